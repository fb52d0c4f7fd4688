/*
 * Shows a list of Promotion items, each with an image loaded from the promotion's own URL and a
 * title. One row position, set through setSelectedPosition, is drawn with the highlighted
 * background.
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
import br.com.ralratro.mobitsplaza.model.Promotion;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ParkingPromotionsAdapter extends BaseListAdapter {
    protected LayoutInflater inflater;
    protected int selectedPosition;
    /**
     * The caller's list, read directly by getCount and getItem.
     */
    protected List<Promotion> items;

    public ParkingPromotionsAdapter(Context context,
	    List<Promotion> promotions) {
	super(context);
	this.items = promotions;
	inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	// -1 matches no row, so the list starts with nothing highlighted.
	selectedPosition = -1;
    }

    /**
     * Stores the highlighted row and asks the list to rebind, so the old and new rows both redraw.
     */
    public void setSelectedPosition(int position) {
	this.selectedPosition = position;
	notifyDataSetChanged();
    }

    @Override
    public int getCount() {
	return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	final ParkingViewHolder holder;
	// The holder travels in the view's tag; an untagged view is inflated again.
	if (convertView == null || convertView.getTag() == null) {

	    convertView = inflater.inflate(
		    R.layout.lista_promocoes_estacionamento_celula, null);

	    holder = new ParkingViewHolder(convertView);
	    convertView.setTag(holder);
	} else {
	    holder = (ParkingViewHolder) convertView.getTag();
	}

	final Promotion item = getItem(position);

	// The backdrop is reset so a recycled cell loses the previous image's colour. The URL comes
	// from getImage unchanged, with no base URL prefixed. The fundo_imagem colour is applied only
	// after a successful load.
	holder.image.setBackgroundResource(android.R.color.transparent);
	Picasso.get()
		.load(Uri.parse(item.getImage()))
		.into(holder.image,
			new Callback() {
			    @Override
			    public void onSuccess() {
				holder.image.setBackgroundColor(context
					.getResources().getColor(
						R.color.fundo_imagem));
			    }

			    @Override
			    public void onError(Exception e) {
				holder.image.setBackgroundResource(android.R.color.transparent);
			    }
			});
	holder.title.setText(item.getTitle());

	// The else branch is needed so recycled views drop a highlight from another position.
	if (selectedPosition == position) {
	    applySelectedBackground(convertView);
	} else {
	    applyTransparentBackground(convertView);
	}
	return convertView;
    }

    @Override
    public Promotion getItem(int position) {
	return items.get(position);
    }

    @Override
    public long getItemId(int position) {
	return position;
    }

    /**
     * Holds the image and title views found once per inflated cell.
     */
    protected class ParkingViewHolder {
	public ImageView image;
	public TextView title;

	public ParkingViewHolder(View v) {
	    this.image = (ImageView) v
		    .findViewById(R.id.promocao_estacionamento_imagem);
	    this.title = (TextView) v
		    .findViewById(R.id.promocao_estacionamento_titulo);
	}
    }
}
