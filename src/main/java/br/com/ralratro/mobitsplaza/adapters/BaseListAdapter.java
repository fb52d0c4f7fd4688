/*
 * Base for list adapters that keeps the Context for resource lookups and offers two helpers that
 * mark a row view as selected or clear its background again.
 */
package br.com.ralratro.mobitsplaza.adapters;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import br.com.ralratro.mobitsplaza.R;

public abstract class BaseListAdapter extends BaseAdapter {

	protected Context context;
	
	public BaseListAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * Uses the drawable-based background setter, hence the suppressed deprecation warning;
	 * applyTransparentBackground undoes this look on recycled rows.
	 */
	@SuppressWarnings("deprecation")
	public void applySelectedBackground(View view) {
        view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.lista_selector_selecionado));
	}
	
	public void applyTransparentBackground(View view) {
		view.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
	}
	
}
