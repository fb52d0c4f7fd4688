package br.com.ralratro.easypromo.componente;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import br.com.ralratro.mobitsplaza.componente.TextViewCustomFont;

import java.util.ArrayList;
import java.util.List;

/**
 * TextView that trims its text at a word boundary to fit the line limit and appends "...". The
 * untrimmed text is kept in fullText so it can be trimmed again after a size, limit or text
 * change.
 */
public class TextViewMultilineEllipse extends TextViewCustomFont {

    /**
     * Listener for callbacks when the ellipsis status of the text of this view changes.
     */
    public interface EllipsisListener {
        /**
         * Called when the ellipsis status of the text changes.
         *
         * @param ellipsized will be <tt>true</tt> if one or more lines in the view currently
         *                   have ellipses.
         */
        void onEllipsisChanged(boolean ellipsized);
    }
    private final List<EllipsisListener> listeners = new ArrayList<>();
    private String fullText;
    /**
     * -1 means no limit. applyEllipsis then shows fullText unchanged. These initializers run after
     * the TextView constructor, so they read back the limit and spacing that its attributes set
     * through the overridden setters; TextView reports no limit as Integer.MAX_VALUE.
     */
    private int lineLimit = super.getMaxLines() == Integer.MAX_VALUE ? -1 : super.getMaxLines();
    private boolean needsEllipsis;
    private float spacingMultiplier = getLineSpacingMultiplier();
    private float spacingExtra = getLineSpacingExtra();
    /**
     * True only while applyEllipsis writes the trimmed text, so onTextChanged does not replace
     * fullText with the shortened copy.
     */
    private boolean settingText;
    private boolean ellipsized;

    public TextViewMultilineEllipse(Context context) {
        super(context);
    }

    public TextViewMultilineEllipse(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewMultilineEllipse(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This is a delegate method that is called when the view is about to be drawn.
     * If applicable, the text is truncated and an ellipsis is
     * added, then the listener will be notified of changes to the ellipsis status.
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        if (needsEllipsis) {
            // Platform ellipsizing is cleared so it cannot cut the already trimmed text a second
            // time.
            super.setEllipsize(null);
            applyEllipsis();
        }
        super.onDraw(canvas);
    }

    /**
     * Tests whether the full text needs more lines than allowed, and if so it
     * adjusts the string displayed to fit just inside the constraints of this view and
     * then notifies listeners of the new ellipsis status.
     */
    private void applyEllipsis() {
        final int maxLines = getMaxLines();
        boolean ellipsized = false;
        String newText = fullText;
        if (maxLines != -1) {
            Layout layout = buildLayout(newText);
            if (layout.getLineCount() > maxLines) {
                // Character offset just past the last allowed line. For example, with 2 lines and
                // line index 1 ending at 57, the first 57 characters are kept.
                final int lastLineLength = layout.getLineEnd(maxLines - 1);
                newText = fullText.substring(0, lastLineLength).trim();
                // Drops whole trailing words until the text plus "..." fits. If no space is left,
                // the single word is kept even though it may still overflow.
                while (buildLayout(newText + "...").getLineCount() > maxLines) {
                    final int lastSpace = newText.lastIndexOf(' ');
                    if (lastSpace == -1) {
                        break;
                    }
                    newText = newText.substring(0, lastSpace);
                }
                newText += "...";
                ellipsized = true;
            }
        }
        // Avoids calling setText from inside onDraw when the shown text is already correct.
        if (!newText.equals(getText())) {
            settingText = true;
            try {
                setText(newText);
            } finally {
                settingText = false;
            }
        }
        needsEllipsis = false;

        // Listeners are told only about transitions, not about every draw.
        if (ellipsized != this.ellipsized) {
            this.ellipsized = ellipsized;
            for (EllipsisListener listener : listeners) {
                listener.onEllipsisChanged(ellipsized);
            }
        }
    }

    /**
     * This separate methods constructs a calculation-only layout to see how
     * large the text will actually be.
     */
    private Layout buildLayout(String string) {
        TextPaint paint = getPaint();
        // Measures with the view's own paint, content width and line spacing so the line count
        // matches what is drawn.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        return new StaticLayout(string,
                paint,
                width,
                Layout.Alignment.ALIGN_NORMAL,
                spacingMultiplier,
                spacingExtra,
                false
        );
    }

    /**
     * This delegate method is triggered whenever the max lines value is set.
     */
    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        // Stored here because getMaxLines is overridden to return this field.
        lineLimit = maxLines;
        needsEllipsis = true;
    }

    @Override
    public int getMaxLines() {
        // Returns -1 when no limit has been set through setMaxLines.
        return lineLimit;
    }

    /**
     * This delegate method is triggered whenever the text is set by the user,
     * but not by this class's own ellipsis method.
     */
    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        if (!settingText) {
            // text has truly changed
            fullText = text.toString();
            needsEllipsis = true;
        }
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        // Stored so buildLayout measures with the same spacing the view draws with.
        spacingExtra = add;
        spacingMultiplier = mult;
        super.setLineSpacing(add, mult);
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        // Ellipsize settings are not respected - do not call super
    }
}
