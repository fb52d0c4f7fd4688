/*
 * Shows a gallery of offer photos, one cell per image path in urls, each loaded with Picasso from
 * the server base URL plus the path. A progress bar covers each load and is hidden when the load
 * ends, whether it succeeds or fails. Empty paths clear the cell instead of loading anything.
 */
package br.com.ralratro.mobitsplaza.adapters;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class OfferGalleryAdapter extends BaseListAdapter {
	private LayoutInflater inflater;
	private ArrayList<String> urls;

	public OfferGalleryAdapter(Context context, ArrayList<String> urls) {
		super(context);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.urls = urls;
	}

	protected void loadImage(final ImageViewHolder holder,
			String path) {
		// TextUtils.isEmpty treats both null and "" as empty, so either one takes the else branch.
		if (!TextUtils.isEmpty(path)) {
			// Stops any animation left running on a recycled image view before the new load
			// starts.
			holder.image.clearAnimation();
			holder.progress.setVisibility(View.VISIBLE);
			
			RequestCreator picassoImageRequest = Picasso.get()
					.load(Uri.parse(HttpTask.getBaseUrl() + path));
			// The transparent placeholder keeps a recycled cell from showing its previous photo
			// while the new one loads.
			picassoImageRequest.placeholder(android.R.color.transparent);
			picassoImageRequest.into(holder.image,
					new Callback() {

						@Override
						public void onSuccess() {
							holder.progress.setVisibility(View.GONE);
						}

						@Override
						public void onError(Exception e) {
							holder.progress.setVisibility(View.GONE);
						}
					});
		} else {
			// Cancelling the pending request stops an earlier load from filling this recycled cell
			// after it has been cleared.
			Picasso.get().cancelRequest(holder.image);
			holder.image.setImageDrawable(null);
			holder.progress.setVisibility(View.GONE);
		}
	}

	public int getCount() {
		return urls.size();
	}

	public Object getItem(int position) {
		return urls.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ImageViewHolder holder;
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(
					R.layout.galeria_fotos_oferta_celula,
					null);
			holder = new ImageViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ImageViewHolder) convertView.getTag();
		}
		loadImage(holder, (String) getItem(position));
		return convertView;
	}

	protected class ImageViewHolder {
		public ImageView image;
		public ProgressBar progress;

		public ImageViewHolder(View view) {
			image = (ImageView) view.findViewById(R.id.oferta_galeria_foto);
			progress = (ProgressBar) view
					.findViewById(R.id.oferta_galeria_foto_progress);
		}
	}
}
