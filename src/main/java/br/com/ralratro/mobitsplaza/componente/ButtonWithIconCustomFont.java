/*
 * Button that keeps its compound icons and text grouped in the centre.
 * setCompoundDrawablesWithIntrinsicBounds records the total icon width and which sides carry
 * icons. onLayout measures the text and turns those numbers into side padding and a negative
 * drawable padding. The XML constructors also load the customFont asset and set an 8dp gap between
 * icon and text.
 */
package br.com.ralratro.mobitsplaza.componente;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;

import br.com.ralratro.mobitsplaza.R;

public class ButtonWithIconCustomFont extends ButtonCustomFont {

    private static final String logTag = ButtonWithIconCustomFont.class.getSimpleName();
    /**
     * Reused by onLayout for every text measurement.
     */
    Rect textBounds = new Rect();

    /**
     * Sum of the intrinsic widths of the left and right icons; left unchanged when no icon is set.
     */
    protected int iconsWidth;

    protected IconPosition iconPosition;

    private int iconPadding;

    public ButtonWithIconCustomFont(Context context) {
        super(context);
    }

    public ButtonWithIconCustomFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        readCapitalizeAttribute(context, attrs);
    }

    public ButtonWithIconCustomFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readCapitalizeAttribute(context, attrs);
    }

    /**
     * Loads the customFont asset again, after the superclass constructor already did, and sets the
     * icon gap to 8dp in pixels, e.g. 24 px at density 3; requestLayout makes onLayout use the
     * gap.
     */
    private void readCapitalizeAttribute(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TextViewCustomFont);
        String fontPath = attributes.getString(R.styleable.TextViewCustomFont_customFont);
        loadFont(context, fontPath);
        attributes.recycle();
        if (textBounds == null) {
            textBounds = new Rect();
        }
        iconPadding = (int) (8 * getResources().getDisplayMetrics().density);
        requestLayout();
    }

    @Override
    public boolean loadFont(Context context, String fontPath) {
        if (fontPath == null)
            return false;

        Typeface typeface;
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
        } catch (Exception e) {
            Log.e(logTag, "Fonte nao encontrada!");
            return false;
        }
        setTypeface(typeface);
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Paint paint = getPaint();
        String text = getText().toString();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        int textWidth = textBounds.width();

        int iconPaddingMultiplier = 1;
        if (iconPosition == IconPosition.LEFT_AND_RIGHT) {
            iconPaddingMultiplier = 2;
        }

        // Width of the icon-and-text group: text plus icons plus one gap, or two gaps when icons
        // sit on both sides.
        int totalPadding = textWidth + iconsWidth + iconPadding * iconPaddingMultiplier;
        // Left offset that centres the group, e.g. a 300 px button with 100 px text, a 48 px icon
        // and a 24 px gap gives a group of 172 and an offset of 150 - 86 = 64.
        double left2 = (getWidth() / 2.0) - (totalPadding / 2.0);
        int padding = (int) left2;
        // The drawable padding becomes the gap minus the offset, e.g. 24 - 64 = -40 with the
        // numbers above.
        setCompoundDrawablePadding(-padding + iconPadding);

        // Padding goes only on the sides that carry icons; NONE clears both sides.
        switch (iconPosition) {
            case LEFT:
                setPadding(padding, getPaddingTop(), 0, getPaddingBottom());
                break;
            case RIGHT:
                setPadding(0, getPaddingTop(), padding, getPaddingBottom());
                break;
            case LEFT_AND_RIGHT:
                setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
                break;
            default:
                setPadding(0, getPaddingTop(), 0, getPaddingBottom());
                break;
        }
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top,
                                                        Drawable right, Drawable bottom) {
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);

        // The recorded position selects the padding branch in onLayout: both sides, left only,
        // right only or none.
        if (left != null && right != null) {
            iconsWidth = left.getIntrinsicWidth() + right.getIntrinsicWidth();
            iconPosition = IconPosition.LEFT_AND_RIGHT;
        } else if (left != null) {
            iconsWidth = left.getIntrinsicWidth();
            iconPosition = IconPosition.LEFT;
        } else if (right != null) {
            iconsWidth = right.getIntrinsicWidth();
            iconPosition = IconPosition.RIGHT;
        } else {
            iconPosition = IconPosition.NONE;
        }
        // Triggers onLayout so the padding is recomputed for the new icons.
        requestLayout();
    }

    private enum IconPosition {
        NONE, LEFT_AND_RIGHT, LEFT, RIGHT
    }
}
