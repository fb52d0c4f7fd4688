/*
 * Image view that recolors its image through a color filter taken from a ColorStateList, which is
 * read from the customTint attribute or passed to setColorFilter. Each time the drawable state
 * changes, a stateful list is looked up again for the current state, so pressed or selected states
 * can show another color.
 */
package br.com.ralratro.easypromo.componente;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import br.com.ralratro.easypromo.R;

/**
 * An image view that provides a customizable tint list via
 * {@link #setColorFilter(android.content.res.ColorStateList)} to change the color depending on the
 * current drawable state.
 */
public class TintableImageView extends AppCompatImageView {

    private ColorStateList tintList;

    public TintableImageView(Context context) {
        super(context);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        // The TypedArray is recycled right after the read; the tint is applied only when the
        // attribute was set, and the image stays unfiltered otherwise.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TintableImageView, defStyle, 0);
        tintList = a.getColorStateList(R.styleable.TintableImageView_customTint);
        a.recycle();
        if (tintList != null) {
            applyTint();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        if (tintList != null && tintList.isStateful()) {
            applyTint();
        }
    }

    private void applyTint() {
        // 0 is the fallback color when no entry of the list matches the current state.
        setColorFilter(tintList.getColorForState(getDrawableState(), 0));
    }

    public void setColorFilter(ColorStateList tint) {
        tintList = tint;
        super.setColorFilter(tint.getColorForState(getDrawableState(), 0));
    }

    public TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs, 0);
    }

    public TintableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readAttributes(context, attrs, defStyle);
    }
}
