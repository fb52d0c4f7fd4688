package br.com.ralratro.mobitsplaza;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import br.com.ralratro.mobitsplaza.conexao.HttpTask;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Shows one photo full screen. The "urlFoto" extra is a path relative to the server base URL (offer
 * and promotion photos), or a full URL (parking promotion photos).
 */
public class FotoVitrineZoomActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foto_vitrine_zoom);

		final ImageView foto = (ImageView) findViewById(R.id.foto_vitrine_zoom_imagem);
		final ProgressBar progress = (ProgressBar) findViewById(R.id.foto_vitrine_zoom_progress);

		String urlFoto = getIntent().getStringExtra("urlFoto");
		if (TextUtils.isEmpty(urlFoto)) {
			progress.setVisibility(View.GONE);
			return;
		}
		if (!urlFoto.startsWith("http")) {
			urlFoto = HttpTask.getBaseUrl() + urlFoto;
		}

		Picasso.get().load(Uri.parse(urlFoto)).into(foto, new Callback() {
			@Override
			public void onSuccess() {
				progress.setVisibility(View.GONE);
			}

			@Override
			public void onError(Exception e) {
				progress.setVisibility(View.GONE);
			}
		});

		// A tap on the photo closes the zoom.
		foto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
