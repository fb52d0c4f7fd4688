/*
 * A text span that draws and measures text with a typeface loaded from the "fontes/" assets
 * folder. Typefaces are kept in a cache of 12 entries, keyed by file name and shared by all
 * instances.
 */
package br.com.ralratro.mobitsplaza.componente;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import androidx.collection.LruCache;

/**
 * Classe que define uma fonte customizada para ser usado por um span.
 */
public class CustomFontSpan extends MetricAffectingSpan {

    private Typeface typeface = null;

    /**
     * LRU of 12 entries; the least recently used typeface is evicted when a thirteenth name is
     * loaded.
     */
    private static LruCache<String, Typeface> fontCache = new LruCache<String, Typeface>(12);

    public CustomFontSpan(Context context, String fontName) {
        this.typeface = fontCache.get(fontName);

        // On a cache miss the font is read through the application context, so the cached typeface
        // holds no reference to a short-lived context.
        if (this.typeface == null) {
            this.typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(),
                    String.format("fontes/%s", fontName));
            fontCache.put(fontName, this.typeface);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setTypeface(this.typeface);
        // ORs in subpixel positioning and keeps the paint's other flags; measuring does the same,
        // so measured and drawn widths agree.
        ds.setFlags(ds.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(this.typeface);
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
