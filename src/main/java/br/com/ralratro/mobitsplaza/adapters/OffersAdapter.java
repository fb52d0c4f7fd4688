/*
 * Shows a list of Product offers: a thumbnail loaded from the server, the name, an optional price
 * and a two-line description. setSelectedPosition stores one row position to draw with the
 * highlighted background and triggers a redraw.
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
import br.com.ralratro.mobitsplaza.model.Product;
import br.com.ralratro.mobitsplaza.support.NumberUtils;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OffersAdapter extends BaseListAdapter {
    protected LayoutInflater inflater;
    protected int selectedPosition;
    /**
     * The caller's list, read directly by getCount and getItem.
     */
    private List<Product> items;

    public OffersAdapter(Context context, List<Product> items) {
	super(context);
	this.items = items;
	inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	selectedPosition = -1;
    }

    @Override
    public int getCount() {
	return items.size();
    }

    @Override
    public Product getItem(int position) {
	return items.get(position);
    }

    @Override
    public long getItemId(int position) {
	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	OfferViewHolder holder;
	// A view is reused only if it carries a holder tag; otherwise a new cell is inflated and
	// tagged.
	if (convertView == null || convertView.getTag() == null) {
	    convertView = inflater
		    .inflate(R.layout.lista_ofertas_celula, null);
	    holder = new OfferViewHolder(convertView);
	    convertView.setTag(holder);
	} else {
	    holder = (OfferViewHolder) convertView.getTag();
	}

	Product item = getItem(position);

	// Bind image
	bindImage(holder, item);

	holder.name.setText(item.getName());

	// A null price hides the price line, which also clears one left by a recycled row. Otherwise
	// the value is converted to float before NumberUtils.formatCurrency formats it.
	if (item.getPrice() != null) {
	    holder.price.setText(NumberUtils.formatCurrency(item
		    .getPrice().floatValue()));
	    holder.price.setVisibility(View.VISIBLE);
	} else {
	    holder.price.setVisibility(View.GONE);
	}

	holder.description.setText(item.getDescription());
	holder.description.setMaxLines(2);
	
	// selectedPosition starts at -1, so no row matches until one is set; the else branch clears
	// highlights on recycled rows.
	if (selectedPosition == position) {
	    applySelectedBackground(convertView);
	} else {
	    applyTransparentBackground(convertView);
	}

	return convertView;
    }

    /**
     * Stores the row to highlight and makes the list rebind its visible rows.
     */
    public void setSelectedPosition(int position) {
	selectedPosition = position;
	notifyDataSetChanged();
    }

    /**
     * Caches the cell's views once per inflate, kept as the cell's tag.
     */
    protected class OfferViewHolder {
	public ImageView image;
	public TextView name;
	public TextView price;
	public TextView description;

	public OfferViewHolder(View v) {
	    this.image = (ImageView) v.findViewById(R.id.oferta_lista_imagem);
	    this.name = (TextView) v.findViewById(R.id.oferta_lista_nome);
	    this.price = (TextView) v.findViewById(R.id.oferta_lista_preco);
	    this.description = (TextView) v
		    .findViewById(R.id.oferta_lista_descricao);
	}
    }

    /**
     * Carrega a imagem da oferta na celula
     */
    protected void bindImage(final OfferViewHolder holder, Product item) {
	// Clears the previous backdrop, then loads HttpTask.getBaseUrl() joined to the thumbnail path.
	// On success the fundo_imagem colour, resolved through the adapter's context, is set behind
	// the picture; on error the background stays transparent.
	holder.image.setBackgroundResource(android.R.color.transparent);
	Picasso.get()
		.load(Uri.parse(HttpTask.getBaseUrl() + item.getThumbnail()))
		.into(holder.image, new Callback() {
		    @Override
		    public void onSuccess() {
			holder.image.setBackgroundColor(context.getResources()
				.getColor(R.color.fundo_imagem));
		    }

		    @Override
		    public void onError(Exception e) {
			holder.image.setBackgroundResource(android.R.color.transparent);
		    }
		});
    }
}
