/*
 * Edit text that loads a font from the assets path named by the customFont attribute when inflated
 * from XML; the one-argument constructor skips this and keeps the default font.
 */
package br.com.ralratro.mobitsplaza.componente;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatEditText;

import br.com.ralratro.mobitsplaza.R;

public class EditTextCustomFont extends AppCompatEditText {

    private static final String logTag = EditTextCustomFont.class.getSimpleName();

    public EditTextCustomFont(Context context) {
        super(context);
    }

    public EditTextCustomFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFontAttribute(context, attrs);
    }

    public EditTextCustomFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFontAttribute(context, attrs);
    }

    /**
     * A missing customFont attribute gives null, which loadFont rejects, so the default font
     * stays; the TypedArray is recycled once read.
     */
    private void applyFontAttribute(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TextViewCustomFont);
        String fontPath = attributes.getString(R.styleable.TextViewCustomFont_customFont);
        loadFont(context, fontPath);
        attributes.recycle();
    }

    /**
     * Public so the font can be changed later; returns false for a null path or an asset that
     * fails to load (which is logged), and on success sets the typeface and adds subpixel
     * rendering to the current paint flags.
     */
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
}
