/*
 * Builds the rows of a coupon list from a list of Offer objects, reusing each recycled row through
 * a CouponViewHolder kept in its tag. For each row, getView loads the coupon image with Picasso,
 * fills in the description, store and loyalty points, and marks sold-out coupons with an overlay
 * image and a faded background. The two hide flags decide whether the store name may appear at
 * all, and setSelectedPosition highlights one row by redrawing the list.
 */
package br.com.ralratro.mobitsplaza.adapters;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.model.Offer;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class CouponListAdapter extends BaseListAdapter {
	protected LayoutInflater inflater;
	/**
	 * Index of the highlighted row; -1, the starting value, matches no position, so no row is
	 * highlighted until setSelectedPosition is called.
	 */
	protected int selectedPosition;
	private java.util.List<Offer> coupons;
	/**
	 * Either hideStore or hideStoreInfo hides the store name; it is shown only when both are false
	 * and the coupon has a store.
	 */
	private boolean hideStore;
	private boolean hideStoreInfo;

	public CouponListAdapter(Activity context, List<Offer> coupons,
			boolean hideStore, boolean hideStoreInfo) {
		super(context);
		this.hideStore = hideStore;
		this.hideStoreInfo = hideStoreInfo;
		this.coupons = coupons;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		selectedPosition = -1;
		
		// The result of this comparison is not used.
		context.getComponentName().getClassName().equals("br.com.ralratro.mobitsplaza.ListarCuponsTipoActivity");
	}

	/**
	 * Holds the cell's views, looked up once when the cell is inflated.
	 */
	protected class CouponViewHolder {
		public ImageView image;
		public TextView title;
		public TextView store;
		public TextView points;
		public RelativeLayout imageLayout;
		public FrameLayout fadeBackground;
		public ImageView soldOutImage;

		public CouponViewHolder(View view) {
			image = (ImageView) view.findViewById(R.id.imagem);
			title = (TextView) view.findViewById(R.id.titulo);
			store = (TextView) view.findViewById(R.id.loja);
			points = (TextView) view.findViewById(R.id.pontos);
			imageLayout = (RelativeLayout) view.findViewById(R.id.imagem_layout);
			fadeBackground = (FrameLayout) view.findViewById(R.id.fundo_esmaecido);
			soldOutImage = (ImageView) view.findViewById(R.id.imagem_esgotado);
			
			imageLayout.setClipToOutline(true);
		}
	}

	/**
	 * Clears the image background before the load so a recycled row does not show its previous
	 * item's background; on success the fade layer is shown for sold-out coupons and hidden
	 * otherwise, and only then is the image background set.
	 */
	protected void showCouponImage(final CouponViewHolder holder,
			final Offer coupon) {
		holder.image.setBackgroundResource(android.R.color.transparent);
		
		RequestCreator picassoRequest = Picasso.get()
				.load(Uri.parse(HttpTask.getBaseUrl() + coupon.getImage()));
		picassoRequest.fit();
		picassoRequest.centerCrop();
		picassoRequest.into(holder.image, new Callback() {

					@Override
					public void onSuccess() {
						if (coupon.isSoldOut()) {
							holder.fadeBackground.setVisibility(View.VISIBLE);
						} else {
							holder.fadeBackground.setVisibility(View.GONE);
						}
						holder.image
								.setBackgroundResource(R.color.fundo_imagem);
					}

					@Override
					public void onError(Exception e) {
						holder.image.setBackgroundResource(android.R.color.transparent);
					}
				});
	}

	public int getCount() {
		return coupons.size();
	}

	public Object getItem(int position) {
		return coupons.get(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final CouponViewHolder holder;
		// Rows whose view carries no tag are inflated again instead of cast to a holder.
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(
					R.layout.lista_cupons_celula, null);
			holder = new CouponViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CouponViewHolder) convertView.getTag();
		}

		final Offer coupon = (Offer) getItem(position);

		showCouponImage(holder, coupon);
		holder.title.setText(coupon.getDescription());
		
		if (hideStore) {
			holder.store.setVisibility(View.GONE);			
		} else {
			if (coupon.getStore() != null && !hideStoreInfo) {
				holder.store.setText(coupon.getStore().getName());
				holder.store.setVisibility(View.VISIBLE);				
			} else {
				holder.store.setVisibility(View.GONE);
			}
		}

		if (coupon.getDescription() != null) {
			holder.title.setText(coupon.getDescription());
		}

		// formatPoints() supplies the single argument of the pontos_fidelidade format string;
		// coupons without loyalty hide the points line.
		if (coupon.hasLoyalty()) {
			holder.points.setText(String.format(context
					.getString(R.string.pontos_fidelidade), coupon.formatPoints()));
			holder.points.setVisibility(View.VISIBLE);
		} else {
			holder.points.setVisibility(View.GONE);
		}

		// For sold-out coupons only the overlay image is turned on here, and the fade layer is
		// switched on by the image callback once the image has loaded; for the rest both are
		// hidden at once.
		if (coupon.isSoldOut()) {
			holder.soldOutImage.setVisibility(View.VISIBLE);
		} else {
			holder.soldOutImage.setVisibility(View.GONE);
			holder.fadeBackground.setVisibility(View.GONE);
		}

		if (position == selectedPosition) {
			applySelectedBackground(convertView);
		} else {
			applyTransparentBackground(convertView);
		}

		return convertView;
	}

	/**
	 * notifyDataSetChanged redraws the visible rows, so the old highlight is removed and the new
	 * one applied; passing -1 clears the highlight.
	 */
	public void setSelectedPosition(int index) {
		selectedPosition = index;
		notifyDataSetChanged();
	}

	/**
	 * The id follows the row position, not the coupon.
	 */
	public long getItemId(int position) {
		return position;
	}
}
