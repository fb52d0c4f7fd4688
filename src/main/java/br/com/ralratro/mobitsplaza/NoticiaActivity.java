/*
 * Hosts a NoticiaFragment for one news item taken from the intent, and handles the Up button and
 * the share menu entry; the fragment's listener callbacks are left empty here.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.model.News;

public class NoticiaActivity extends BaseActivity implements NoticiaFragment.FuncoesNoticiaListener {

	protected News noticia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noticia);

		Intent intent = getIntent();
		if (intent != null) {
			// The news item is read from the "noticia" extra and handed to the fragment under the
			// same key.
			noticia = intent.getParcelableExtra("noticia");
			NoticiaFragment noticiaFrag = RalratroPlazaApplication.getAppServices().createFragment(NoticiaFragment.class);
			Bundle args = new Bundle();
			args.putParcelable("noticia", noticia);
			noticiaFrag.setArguments(args);

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.noticias_detalhes_frag, noticiaFrag);
			// Allows the commit even if state has already been saved, at the cost of the
			// transaction being lost if the activity is restored.
			transaction.commitAllowingStateLoss();
		}
	}

	@Override
	public void rolarParaPosicao(int posicao) {
	}

	@Override
	public void finalizarNoticia() {
	}

	@Override
	public void pausarNoticia() {
	}

	@Override
	public void atualizarDados() {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Respond to the action bar's Up/Home button
			Intent upIntent = new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices().createActivity(ListarNoticiasActivity.class).getClass());
			// Together these flags bring an existing list instance to the top and close what is
			// above it, instead of stacking a new copy.
			upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			upIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(upIntent);
			finish();
			return true;
		} else if (item.getItemId() == R.id.menu_bt_compartilhar) {
			Bundle bundle = new Bundle();
			bundle.putString("categoria", truncarFirebase(getString(R.string.ga_noticia)));
			bundle.putString("item_nome", truncarFirebase(noticia.getTitle()));
			bundle.putString("meio", truncarFirebase(getString(R.string.ga_sistema)));
			// The analytics event is logged first; sharing itself is delegated to the fragment in
			// the container, if one is attached.
			this.getAnalytics().logEvent("compartilhar", bundle);

			NoticiaFragment frag = (NoticiaFragment) getSupportFragmentManager().findFragmentById(R.id.noticias_detalhes_frag);
			if (frag != null) {
				frag.compartilharNoticia();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_bt_compartilhar, menu);
		return true;
	}

}
