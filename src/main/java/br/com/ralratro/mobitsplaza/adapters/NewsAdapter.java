/*
 * Shows a list of News items, each with a title, optional date, optional description and optional
 * image. Whether the date and description can appear at all is fixed by their visibility in the
 * inflated layout, captured once per cell in the holder. setSelectedPosition marks one row for the
 * highlighted background and redraws the list.
 */
package br.com.ralratro.mobitsplaza.adapters;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.News;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NewsAdapter extends BaseListAdapter {
    protected LayoutInflater inflater;
    /**
     * Starts at -1, which matches no row, so nothing is highlighted until a position is set.
     */
    protected int selectedPosition;
    private List<News> items;

    public NewsAdapter(Context context, List<News> items) {
	super(context);
	this.items = items;
	this.inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	this.selectedPosition = -1;
    }

    @Override
    public int getCount() {
	return items.size();
    }

    @Override
    public News getItem(int position) {
	return items.get(position);
    }

    @Override
    public long getItemId(int position) {
	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	final NewsViewHolder holder;
	// The holder is kept as the view's tag; a view without one is inflated again.
	if (convertView == null || convertView.getTag() == null) {
	    convertView = inflater.inflate(R.layout.lista_noticias_celula, null);
	    holder = new NewsViewHolder(convertView);
	    convertView.setTag(holder);
	} else {
	    holder = (NewsViewHolder) convertView.getTag();
	}

	News news = getItem(position);

	holder.title.setText(news.getTitle());

	// The view's visibility in the inflated layout acts as a switch, so a layout that ships the date as GONE
	// never shows dates. A null date, or a time of 0 or below, counts as missing.
	if (holder.showDate
		&& news.getDate() != null && news.getDate().getTime() > 0) {

	    holder.date.setVisibility(View.VISIBLE);
	    holder.date.setText(news.getFormattedDate(context));
	} else {
	    holder.date.setVisibility(View.GONE);
	}
	// Same rule for the description: it shows only when the layout shows the view and the text is
	// neither null nor empty.
	if (holder.showDescription
		&& !TextUtils.isEmpty(news.getDescription())) {

	    holder.description.setVisibility(View.VISIBLE);
	    holder.description.setText(news.getDescription());
	    holder.description.setMaxLines(3);
	} else {
	    holder.description.setVisibility(View.GONE);
	}
	// Imagem
	if (holder.image != null) {
	    bindImage(holder, news);
	}

	// Non-selected rows are set transparent explicitly so a recycled view does not keep an old
	// highlight.
	if (position == selectedPosition) {
	    applySelectedBackground(convertView);
	} else {
	    applyTransparentBackground(convertView);
	}
	return convertView;
    }

    private void bindImage(final NewsAdapter.NewsViewHolder holder, News news) {
	if (holder.image != null) {
	    // The backdrop is cleared before loading so a recycled row does not keep it. The item's
	    // image URL is parsed as-is, with no base URL prefixed. Only onSuccess sets the
	    // fundo_imagem colour.
	    holder.image.setBackgroundResource(android.R.color.transparent);
	    Picasso.get().load(Uri.parse(news.getImageUrl()))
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
	}
    }

    /**
     * A value of -1 clears the highlight; the notify call rebinds visible rows.
     */
    public void setSelectedPosition(int position) {
	this.selectedPosition = position;
	notifyDataSetChanged();
    }

    protected class NewsViewHolder {
	public TextView title;
	public TextView description;
	public TextView date;
	public ImageView image;
	public boolean showDate;
	public boolean showDescription;

	public NewsViewHolder(View v) {
	    this.title = (TextView) v.findViewById(R.id.noticia_lista_titulo);
	    this.description = (TextView) v
		    .findViewById(R.id.noticia_lista_descricao);
	    this.date = (TextView) v.findViewById(R.id.noticia_lista_data);
	    // Both flags are read here, while the views still have their inflated visibility. getView
	    // toggles these views to GONE later, so reading them again on a recycled cell would lose
	    // the layout's setting.
	    this.showDate = this.date.getVisibility() == View.VISIBLE;
	    this.showDescription = this.description.getVisibility() == View.VISIBLE;

	    // The image id is looked up by name at runtime, so the id need not exist. getIdentifier
	    // returns 0 when it is missing, and image then stays null.
	    int imageResId = v.getResources().getIdentifier("noticia_imagem",
		    "id", v.getContext().getPackageName());

	    if (imageResId > 0) {
		this.image = (ImageView) v.findViewById(imageResId);
	    }
	}
    }
}
