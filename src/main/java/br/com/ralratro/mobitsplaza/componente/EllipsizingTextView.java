/*
 * A TextView that truncates its own text at word boundaries and adds "..." once the text exceeds
 * the max line count. Any text or max-lines change marks the view pending. The next onDraw
 * measures the full text with a StaticLayout built from the view's paint, width and line spacing.
 * It then sets the shortened text and notifies listeners if the truncated state flipped. The
 * built-in ellipsize is disabled in favour of this.
 */
package br.com.ralratro.mobitsplaza.componente;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

public class EllipsizingTextView extends AppCompatTextView {
    public interface EllipsizeListener {
        void onEllipsizeChanged(boolean ellipsized);
    }

    private boolean isEllipsized;
    /**
     * True while applyEllipsis sets the shortened text, so onTextChanged does not store it as the
     * new original.
     */
    private boolean settingText;
    /**
     * Set by text or max-lines changes and cleared once onDraw has applied the truncation.
     */
    private boolean pendingEllipsis;

    /**
     * Notified from applyEllipsis only when the truncated state changes.
     */
    private final List<EllipsizeListener> listeners = new ArrayList<EllipsizingTextView.EllipsizeListener>();
    private String originalText;
    private int maxLinesValue = -1;
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingExtra = 0.0f;

    public EllipsizingTextView(Context context) {
        super(context);
        syncFromSuper();
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        syncFromSuper();
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        syncFromSuper();
    }

    private void syncFromSuper() {
        // TextView reports no line limit as Integer.MAX_VALUE; here it is -1.
        int maxLines = super.getMaxLines();
        maxLinesValue = maxLines == Integer.MAX_VALUE ? -1 : maxLines;
        lineSpacingMultiplier = getLineSpacingMultiplier();
        lineSpacingExtra = getLineSpacingExtra();
    }

    /**
     * Ignored so callers cannot turn the built-in ellipsize back on; onDraw clears it through
     * super instead.
     */
    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        // do nothing
    }

    /**
     * Returns -1 for "no limit", which applyEllipsis treats as "never truncate".
     */
    @Override
    public int getMaxLines() {
        return maxLinesValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pendingEllipsis) {
            // Disable the built-in ellipsizing and apply our own.
            super.setEllipsize(null);
            applyEllipsis();
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);

        if (!settingText) {
            originalText = text.toString();
            pendingEllipsis = true;
        }
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        // Kept locally because buildLayout needs the same spacing to measure line counts the way
        // the view draws them.
        this.lineSpacingExtra = add;
        this.lineSpacingMultiplier = mult;
        super.setLineSpacing(add, mult);
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLinesValue = maxLines;
        pendingEllipsis = true;
    }

    /**
     * The available width is the view width minus horizontal padding, so the result is only
     * meaningful after the view has been laid out.
     */
    private Layout buildLayout(String text) {
        return new StaticLayout(text, getPaint(), getWidth() - getPaddingLeft() - getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, false);
    }

    private void applyEllipsis() {
        int maxLines = getMaxLines();
        boolean changed = false;
        String newText = originalText;

        if (maxLines != -1) {
            Layout layout = buildLayout(newText);

            if (layout.getLineCount() > maxLines) {
                // Cut at the end of the last allowed line, then drop whole words until "..." fits
                newText = originalText.substring(0, layout.getLineEnd(maxLines - 1)).trim();

                while (buildLayout(newText + "...").getLineCount() > maxLines) {
                    int lastSpace = newText.lastIndexOf(' ');
                    if (lastSpace == -1) {
                        break;
                    }

                    newText = newText.substring(0, lastSpace);
                }

                newText += "...";
                changed = true;
            }
        }

        // Text is set only when it differs, and the flag is reset in finally so that an exception
        // from setText still leaves later changes tracked.
        if (!newText.equals(getText())) {
            settingText = true;
            try {
                setText(newText);
            } finally {
                settingText = false;
            }
        }

        pendingEllipsis = false;
        // Listeners hear only transitions, not every recomputation.
        if (changed != isEllipsized) {
            isEllipsized = changed;
            for (EllipsizeListener listener : listeners) {
                listener.onEllipsizeChanged(changed);
            }
        }
    }
}
