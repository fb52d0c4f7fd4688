/*
 * Binds highlighted coupons to cards in a RecyclerView, each card showing the Offer's image, its
 * description and, when present, its store name. Tapping a card passes its Offer to the listener,
 * which is the constructor's context when that context implements CouponClickListener. The first
 * and last cards get a fixed outer margin scaled by density, while the others keep the margins
 * read from the layout when their holder was created.
 */
package br.com.ralratro.mobitsplaza.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.Offer;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class CouponHighlightAdapter extends Adapter<ViewHolder> {
	/**
	 * Implemented by the hosting context to receive card taps; the adapter looks for it only
	 * through the context given to the constructor.
	 */
	public interface CouponClickListener {
		public void onCouponClick(Offer coupon);
	}

	private List<Offer> items;
	private Context context;
	private float density;
	private CouponClickListener listener;

	public CouponHighlightAdapter(Context context,
			List<Offer> items, float density) {
		this.items = items;
		this.context = context;
		this.density = density;
		// If the context does not implement CouponClickListener the cast fails, the exception is
		// dropped and listener stays null, so taps then do nothing.
		try {
			listener = (CouponClickListener) context;
		} catch (ClassCastException e) {
		}
	}

	private class HighlightViewHolder extends ViewHolder {
		public LinearLayout cellLayout;
		public ImageView image;
		TextView title;
		TextView store;
		public RelativeLayout imageLayout;
		int baseLeftMargin;
		int baseRightMargin;

		public HighlightViewHolder(View view) {
			super(view);
			cellLayout = (LinearLayout) view.findViewById(R.id.cell_layout);
			// The layout's own margins are saved here so onBindViewHolder can restore them when a
			// holder that was used as the first or last card is rebound to a middle position.
			MarginLayoutParams initialMargins = (MarginLayoutParams) cellLayout.getLayoutParams();
			baseLeftMargin = initialMargins.leftMargin;
			baseRightMargin = initialMargins.rightMargin;
			image = (ImageView) view.findViewById(R.id.imagem);
			ImageView background = (ImageView) view.findViewById(R.id.imagem_fundo);
			title = (TextView) view.findViewById(R.id.titulo);
			store = (TextView) view.findViewById(R.id.loja);
			// A fixed four-line title keeps the cards the same height whatever the description
			// length.
			title.setLines(4);
			imageLayout = (RelativeLayout) view.findViewById(R.id.imagem_layout);
			
			// Clips the image to the outline of its container, so it takes on the container's
			// background shape.
			imageLayout.setClipToOutline(true);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.lista_cupons_destaques_celula, parent, false);
		return new HighlightViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		if (viewHolder instanceof HighlightViewHolder) {
			final HighlightViewHolder holder = (HighlightViewHolder) viewHolder;

			final Offer coupon = items.get(position);

			MarginLayoutParams margins = (MarginLayoutParams) holder.cellLayout
					.getLayoutParams();
			if (position == 0) {
				// Rounds 10dp to the nearest pixel: at density 2.75, 10 × 2.75 + 0.5 = 28, giving
				// 28px; at density 1.5 it gives 15px. A list of one item gets this margin on both
				// sides.
				margins.leftMargin = (int) (10 * density + 0.5f);
			} else {
				margins.leftMargin = holder.baseLeftMargin;
			}
			if (position == items.size() - 1) {
				margins.rightMargin = (int) (10 * density + 0.5f);
			} else {
				margins.rightMargin = holder.baseRightMargin;
			}
			// Assigning the params again makes the view lay out with the changed margins.
			holder.cellLayout.setLayoutParams(margins);

			// The offer's image path is appended to this resource string as it stands, with no
			// separator added.
			String baseUrl = context.getResources().getString(R.string.base_url);
			final String path = coupon.getImage();

			holder.cellLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onCouponClick(coupon);
					}
				}
			});

			if (coupon.getStore() != null) {
				holder.store.setText(coupon.getStore().getName());
				holder.store.setVisibility(View.VISIBLE);
			} else {
				holder.store.setVisibility(View.GONE);
			}
			holder.title.setText(coupon.getDescription());

			// fit() and centerCrop() scale the image to the view's measured size and crop it to
			// fill, and into() replaces any earlier request for the same recycled ImageView.
			RequestCreator picassoRequest = Picasso.get()
					.load(baseUrl + path);
			picassoRequest.fit();
			picassoRequest.centerCrop();
			picassoRequest.into(holder.image, new Callback() {

						@Override
						public void onSuccess() {
							holder.image
									.setBackgroundResource(R.color.fundo_imagem);
						}

						@Override
						public void onError(Exception e) {
							holder.image
							.setBackgroundResource(android.R.color.transparent);
						}
					});
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

}
