/*
 * Button that applies a font from assets named by the customFont attribute and, when
 * capitalizeFirstLetter is set, upper-cases the first character of its text. The XML constructors
 * first load the font and then read the flag. Once the flag is on, every later setText goes
 * through capitalizeFirst. The one-argument constructor skips both, leaving the default font and
 * no capitalisation.
 */
package br.com.ralratro.mobitsplaza.componente;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatButton;

import br.com.ralratro.mobitsplaza.R;

import java.util.Locale;

public class ButtonCustomFont extends AppCompatButton {

    private static final String logTag = ButtonCustomFont.class.getSimpleName();
    /**
     * Turned on only by the XML attribute; this class has no setter, so buttons created in code
     * never capitalise.
     */
    private boolean capitalizeFirstLetter;

    public ButtonCustomFont(Context context) {
        super(context);
    }

    public ButtonCustomFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFontAttribute(context, attrs);
        readCapitalizeAttribute(context, attrs);
    }

    public ButtonCustomFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFontAttribute(context, attrs);
        readCapitalizeAttribute(context, attrs);
    }

    private void applyFontAttribute(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TextViewCustomFont);
        String fontPath = attributes.getString(R.styleable.TextViewCustomFont_customFont);
        loadFont(context, fontPath);
        attributes.recycle();
    }

    private void readCapitalizeAttribute(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TextViewCustomFont);
        boolean caixaAltaPrimeiraLetra = attributes.getBoolean(R.styleable.TextViewCustomFont_capitalizeFirstLetter, false);
        attributes.recycle();
        if (caixaAltaPrimeiraLetra) {
            // The text assigned during inflation is capitalised directly here, because the flag is
            // still false while the superclass constructor sets it; the flag is turned on
            // afterwards for later calls.
            setText(capitalizeFirst(getText()));
            capitalizeFirstLetter = true;
        }
    }

    /**
     * Upper-cases only the first character with Locale.ROOT, so the result does not depend on the
     * device language; e.g. "entrar" becomes "Entrar", "a" becomes "A", and empty text comes back
     * unchanged.
     */
    private CharSequence capitalizeFirst(CharSequence text) {
        if (text.length() > 0) {
            String firstCapitalized = String.valueOf(text.charAt(0)).toUpperCase(Locale.ROOT);
            if (text.length() > 1) {
                CharSequence remaining = text.subSequence(1, text.length());
                text = firstCapitalized + remaining;
            } else
                text = firstCapitalized;
        }
        return text;
    }

    /**
     * Returns false for a null path, or for an asset that cannot be loaded (which is logged); on
     * success it sets the typeface and adds subpixel rendering to the existing paint flags.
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

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(isCapitalizeFirstLetter() ? capitalizeFirst(text) : text, type);
    }

    private boolean isCapitalizeFirstLetter() {
        return capitalizeFirstLetter;
    }
}
