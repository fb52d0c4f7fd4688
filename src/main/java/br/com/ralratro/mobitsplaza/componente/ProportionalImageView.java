/*
 * ImageView that sizes itself to keep the drawable's aspect ratio. By default the width comes from
 * the measure spec and the height follows it; the fixed_height attribute reverses this. With no
 * drawable, or with a zero intrinsic size, it measures as a plain ImageView.
 */
package br.com.ralratro.mobitsplaza.componente;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import br.com.ralratro.mobitsplaza.R;

public class ProportionalImageView extends ImageView {
    /**
     * Set only from the fixed_height XML attribute; the one-argument constructor leaves it false.
     */
    boolean fixedHeight = false;

    public ProportionalImageView(Context context) {
        super(context);
    }

    public ProportionalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }


    public ProportionalImageView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        readAttributes(context, attr);
    }

    private void readAttributes(Context context, AttributeSet attr) {
        TypedArray attributes = context.obtainStyledAttributes(attr, R.styleable.ProportionalImageView);
        fixedHeight = attributes.getBoolean(R.styleable.ProportionalImageView_fixed_height, false);
        attributes.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        Drawable myDrawable = getDrawable();

        int measuredWidth;
        if (myDrawable != null) {
            try {
                int measuredHeight;
                if (fixedHeight) {
                    measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
                    // Width follows height, e.g. a 200x100 drawable at height 150 gives width
                    // 200*150/100 = 300.
                    measuredWidth = (myDrawable.getIntrinsicWidth() * measuredHeight) / myDrawable.getIntrinsicHeight();
                } else {
                    measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
                    // Height follows width, e.g. a 200x100 drawable at width 400 gives height 200;
                    // integer division truncates.
                    measuredHeight = (measuredWidth * myDrawable.getIntrinsicHeight()) / myDrawable.getIntrinsicWidth();
                }

                setMeasuredDimension(measuredWidth, measuredHeight);
            } catch (ArithmeticException e) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
