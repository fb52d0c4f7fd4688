/*
 * Toolbar whose title is shown in a child TextView instead of the built-in title; both setTitle
 * overloads end up writing there.
 */
package br.com.ralratro.easypromo.componente;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.ralratro.easypromo.R;

public class ToolbarCustomFont extends Toolbar {

    private Context context;

    public ToolbarCustomFont(Context context) {
        super(context);

        this.context = context;
    }

    public ToolbarCustomFont(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    public ToolbarCustomFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
    }

    @Override
    public void setTitle(int resId) {
        setTitle(context.getString(resId));
    }

    @Override
    public void setTitle(CharSequence title) {

        // Clears the built-in title so it is not drawn beside the custom one; the layout must
        // contain a TextView with id tituloToolbarTextView.
        super.setTitle("");

        TextView toolbarTitle = (TextView) findViewById(R.id.tituloToolbarTextView);
        toolbarTitle.setText(title);
    }
}
