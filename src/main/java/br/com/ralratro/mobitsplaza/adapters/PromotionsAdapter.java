/*
 * Shows a list of Promotion2 items: an image from the server, the promotion name, the store name
 * when there is a store, and a description when the layout shows one. setSelectedPosition marks a
 * single row for the highlighted background and redraws the list.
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
import br.com.ralratro.mobitsplaza.model.Promotion2;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PromotionsAdapter extends BaseListAdapter {
    protected LayoutInflater inflater;
    protected int selectedPosition;
    /**
     * The caller's list, read directly by getCount and getItem.
     */
    private List<Promotion2> items;

    public PromotionsAdapter(Context context, List<Promotion2> items) {
	super(context);
	this.items = items;
	inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	this.selectedPosition = -1;
    }

    @Override
    public int getCount() {
	return items.size();
    }

    /**
     * Declared to return Object, so getView casts the result back to Promotion2.
     */
    @Override
    public Object getItem(int position) {
	return items.get(position);
    }

    @Override
    public long getItemId(int position) {
	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	PromotionViewHolder holder;
	// Cells are reused only when they carry a holder tag.
	if (convertView == null || convertView.getTag() == null) {
	    convertView = inflater
		    .inflate(R.layout.lista_promocoes_celula, null);
	    holder = new PromotionViewHolder(convertView);
	    convertView.setTag(holder);
	} else {
	    holder = (PromotionViewHolder) convertView.getTag();
	}

	Promotion2 promotion = (Promotion2) getItem(position);

	// Bind image
	bindImage(holder, promotion);

	holder.title.setText(promotion.getName());
	// With no store the subtitle is hidden, which also clears a store name from a recycled cell.
	if (promotion.getStore() != null) {
	    holder.subtitle.setText(promotion.getStore().getName());
	    holder.subtitle.setVisibility(View.VISIBLE);
	} else {
	    holder.subtitle.setVisibility(View.GONE);
	}

	// Nothing here changes the description's visibility, so the inflated layout decides once
	// whether descriptions appear; when visible they are capped at two lines.
	if (holder.description.getVisibility() != View.GONE) {
	    holder.description.setText(promotion.getDescription());
	    holder.description.setMaxLines(2);
	}

	// Rows other than the selected one are reset to transparent so recycling does not carry a
	// highlight over.
	if (position == selectedPosition) {
	    applySelectedBackground(convertView);
	} else {
	    applyTransparentBackground(convertView);
	}

	return convertView;
    }

    /**
     * -1 clears the highlight; the notify call rebinds visible rows.
     */
    public void setSelectedPosition(int position) {
	this.selectedPosition = position;
	notifyDataSetChanged();
    }

    protected class PromotionViewHolder {
	public ImageView image;
	public TextView title;
	public TextView subtitle;
	public TextView description;

	public PromotionViewHolder(View v) {
	    this.image = (ImageView) v.findViewById(R.id.promocao_imagem);
	    ImageView imageBackground = (ImageView) v
		    .findViewById(R.id.promocao_imagem_fundo);
	    this.title = (TextView) v.findViewById(R.id.promocao_titulo);
	    this.subtitle = (TextView) v.findViewById(R.id.promocao_subtitulo);
	    this.description = (TextView) v
		    .findViewById(R.id.promocao_descricao);
	}
    }

    protected void bindImage(final PromotionViewHolder holder,
	    Promotion2 promotion) {
	// Clears the previous backdrop, then loads HttpTask.getBaseUrl() joined to the promotion's
	// image path. Only a successful load sets the fundo_imagem background.
	holder.image.setBackgroundResource(android.R.color.transparent);
	Picasso.get()
		.load(Uri.parse(HttpTask.getBaseUrl() + promotion.getImage()))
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
