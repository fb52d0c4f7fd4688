/*
 * Feeds a sectioned list of benefit announcements. Each NamedList in sections becomes a header row
 * showing its name, followed by one cell per Announcement in its items. The base adapter asks for
 * counts, children and views by group and child position, and both view methods reuse the recycled
 * convertView when one is passed in. Each cell loads its image asynchronously with Picasso from
 * the server base URL joined with the announcement's image path, and shows or hides its points and
 * text lines for each item.
 */
package br.com.ralratro.mobitsplaza.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.model.Announcement;
import br.com.ralratro.mobitsplaza.support.NamedList;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BenefitListAdapter extends BaseSectionAdapter {
	/**
	 * Kept only to resolve the por_pontos string in getChildView.
	 */
	private Context context;
	
	private LayoutInflater inflater;
	private List<NamedList> sections;

	public BenefitListAdapter(Context context, List<NamedList> sections) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.sections = sections;
	}

	/**
	 * Holds the four cell views, looked up once when a cell is inflated, so a recycled cell skips
	 * the findViewById calls.
	 */
	private class BenefitViewHolder {
		TextView title;
		TextView subtitle;
		TextView description;
		ImageView image;
		
		BenefitViewHolder(View view) {
			title = (TextView) view.findViewById(R.id.beneficio_celula_titulo);
			subtitle = (TextView) view.findViewById(R.id.beneficio_celula_subtitulo);
			description = (TextView) view.findViewById(R.id.beneficio_celula_descricao);
			image = (ImageView) view.findViewById(R.id.beneficio_celula_imagem);
		}
	}

	@Override
	protected int getGroupCount() {
		return sections.size();
	}

	@Override
	protected int getChildrenCount(int groupPosition) {
		return sections.get(groupPosition).getItems().size();
	}

	@Override
	protected Announcement getChild(int groupPosition, int childPosition) {
		return sections.get(groupPosition).getItems().get(childPosition);
	}

	@Override
	protected long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	protected View getGroupView(int groupPosition, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		// A header is inflated only when no view is offered for reuse, and the
		// lista_beneficios_secao layout must have a TextView as its root for the cast to hold.
		if (tv == null) {
			tv = (TextView) inflater.inflate(R.layout.lista_beneficios_secao, null);
		}
		tv.setText(sections.get(groupPosition).getName());
		return tv;
	}

	@Override
	protected View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
		final BenefitViewHolder holder;
		// A recycled view that carries no holder tag is inflated again rather than cast to a
		// holder.
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.lista_beneficios_celula, null);
			holder = new BenefitViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (BenefitViewHolder) convertView.getTag();
		}

		final Announcement announcement = sections.get(groupPosition).getItems().get(childPosition);
		
		// The background is cleared first so a recycled cell does not keep its previous item's
		// image background while the new image loads; the success callback sets it only once an
		// image is shown.
		holder.image.setBackgroundResource(android.R.color.transparent);
		Picasso.get()
		.load(Uri.parse(HttpTask.getBaseUrl() + announcement.getImage()))
		.into(holder.image, new Callback() {

			@Override
			public void onSuccess() {
				holder.image.setBackgroundResource(R.color.fundo_imagem);
			}

			@Override
			public void onError(Exception e) {
				holder.image.setBackgroundResource(android.R.color.transparent);
			}

		});

		holder.title.setText(announcement.getTitle());

		// Points of zero or below hide the subtitle; for 150 points the por_pontos string receives
		// the text "150".
		if (announcement.getPoints() > 0) {
			holder.subtitle.setText(context.getString(R.string.por_pontos, String.valueOf(announcement.getPoints())));
			holder.subtitle.setVisibility(View.VISIBLE);
		} else {
			holder.subtitle.setVisibility(View.GONE);
		}
		
		// Only a null text hides the description; an empty string leaves the view visible with no
		// text.
		if (announcement.getText() != null) {
			holder.description.setText(announcement.getText());
			holder.description.setVisibility(View.VISIBLE);
		} else {
			holder.description.setVisibility(View.GONE);
		}		

		return convertView;
	}

}
