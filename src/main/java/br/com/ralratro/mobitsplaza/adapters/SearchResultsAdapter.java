/*
 * Feeds a sectioned list of search results. Each GrupoItens becomes a header row showing its name,
 * followed by one row per LabeledRecord from its items, each with a title and an optional
 * subtitle. Header and item views are reused from convertView when the base adapter passes one in.
 */
package br.com.ralratro.mobitsplaza.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.GrupoItens;
import br.com.ralratro.mobitsplaza.model.LabeledRecord;

import java.util.List;

public class SearchResultsAdapter extends BaseSectionAdapter {
	
	private LayoutInflater inflater;
	/**
	 * The caller's list itself is kept, so group and child positions from the base adapter index
	 * straight into it.
	 */
	private List<GrupoItens> sections;

	public SearchResultsAdapter(Context context, List<GrupoItens> sections) {
		super(context);
		inflater = LayoutInflater.from(context);
		this.sections = sections;
	}

	/**
	 * Caches the title and subtitle views so recycled rows skip the findViewById calls.
	 */
	private class SearchViewHolder {
		TextView title;
		TextView subtitle;
		
		SearchViewHolder(View view) {
			title = (TextView) view.findViewById(R.id.busca_celula_titulo);
			subtitle = (TextView) view.findViewById(R.id.busca_celula_subtitulo);
		}
	}

	@Override
	protected int getGroupCount() {
		return sections.size();
	}

	@Override
	protected int getChildrenCount(int groupPosition) {
		return sections.get(groupPosition).getItens().size();
	}

	@Override
	protected Object getChild(int groupPosition, int childPosition) {
		return sections.get(groupPosition).getItens().get(childPosition);
	}

	@Override
	protected long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	protected View getGroupView(int groupPosition, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		// Headers are inflated only when no view is offered for reuse, and the lista_secao layout
		// must have a TextView root for the cast to hold.
		if (tv == null) {
			tv = (TextView) inflater.inflate(R.layout.lista_secao, null);
		}
		tv.setText(sections.get(groupPosition).getNome());
		return tv;
	}

	@Override
	protected View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
		final SearchViewHolder holder;
		// A recycled view with no holder tag is inflated again rather than cast to a holder.
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.lista_busca_celula, null);
			holder = new SearchViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (SearchViewHolder) convertView.getTag();
		}

		// Reads the same record that getChild returns as an Object, but typed as LabeledRecord.
		LabeledRecord labeledRecord = sections.get(groupPosition).getItens().get(childPosition);
		holder.title.setText(labeledRecord.getTitle());

		// getSubtitle() must not be null because equalsIgnoreCase is called on it. The literal text
		// "null", in any letter case, hides the subtitle.
		if (!labeledRecord.getSubtitle().equalsIgnoreCase("null")) {
			holder.subtitle.setText(labeledRecord.getSubtitle());
			holder.subtitle.setVisibility(View.VISIBLE);
		} else {
			holder.subtitle.setVisibility(View.GONE);
		}

		return convertView;
	}

}
