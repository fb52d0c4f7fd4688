/*
 * onCreate reads the "loja" and "veioDaLoja" extras. Only when a store is present does
 * carregarOfertas show a cancelable progress dialog and start a StoreOffersRequest with the stored
 * account cookie. Both ConnectionListener callbacks dismiss that dialog first; success fills the
 * list through mostrarOfertas or shows the empty view, and an error shows either the connection
 * notice or a Snackbar. veioDaLoja decides what Up does, and onDestroy dismisses the dialog and
 * cancels any request still running.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.adapters.OffersAdapter;
import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.conexao.StoreOffersRequest;
import br.com.ralratro.mobitsplaza.model.Establishment;
import br.com.ralratro.mobitsplaza.model.Product;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

/**
 * A store's showcase: the offers of the store in the "loja" extra, from StoreOffersRequest. A tap
 * opens the offer in GaleriaFotosOfertaActivity.
 */
public class ListarOfertasActivity extends BaseActivity implements ConnectionListener {

	private Establishment loja;
	/**
	 * True when the "veioDaLoja" extra says the store screen opened this one; it decides where Up
	 * goes.
	 */
	private boolean veioDaLoja;
	/**
	 * Last successful result, backing the adapter built in mostrarOfertas.
	 */
	private ArrayList<Product> ofertas;
	private OffersAdapter adapter;
	private StoreOffersRequest conexao;
	/**
	 * Created in carregarOfertas before the request starts, so the callbacks can dismiss it
	 * without a null check.
	 */
	private ProgressDialog progressDialog;

	private void carregarOfertas() {
		// Hides any message view left in the wrapper before loading starts.
		hideMessageView(Integer.valueOf(R.id.ofertas_wrapper_layout));

		progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Nulling after cancelling keeps onDestroy from cancelling the same request a
				// second time.
				if (conexao != null) {
					conexao.cancelRequest();
					conexao = null;
				}
			}
		});
		// The request starts only after the dialog exists, because both callbacks call isShowing
		// on it.
		conexao = new StoreOffersRequest(this, loja, AccountStorage.getAccountCookie(this));
		conexao.start();
	}

	private void mostrarOfertas() {
		ListView lista = (ListView) findViewById(R.id.lista_ofertas_lista);
		adapter = new OffersAdapter(this, ofertas);
		lista.setAdapter(adapter);
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped row is marked in the adapter before the offer opens.
				adapter.setSelectedPosition(position);
				abrirOferta(adapter.getItem(position));
			}
		});
	}

	private void abrirOferta(Product oferta) {
		Bundle extras = new Bundle();
		extras.putString("categoria", truncarFirebase(getString(R.string.ga_oferta)));
		// The numeric id is turned into a string so it can be truncated like the other values.
		extras.putString("item_id", truncarFirebase(String.valueOf(oferta.getId())));
		extras.putString("item_nome", truncarFirebase(oferta.getName()));
		getAnalytics().logEvent("selecionar_item_na_lista", extras);

		Intent intent = new Intent(getApplicationContext(),
				RalratroPlazaApplication.getAppServices().createActivity(GaleriaFotosOfertaActivity.class).getClass());
		intent.putExtra("oferta", oferta);
		// Marks that the gallery was opened from this list.
		intent.putExtra("veioDaListaOfertas", true);
		startActivity(intent);
	}

	@Override
	protected int getEmptyImage() {
		return R.drawable.sem_pecas;
	}

	@Override
	protected int getEmptyMessage() {
		return R.string.nao_ha_ofertas;
	}

	@Override
	public void conexaoRetornouComErro(HttpTask request) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// String.valueOf turns a null error message into the text "null" in the log.
		Log.e(ListarOfertasActivity.class.getSimpleName(), String.valueOf(request.getException().getErrorMessage()));
		// -1000 and -1002 show the connection notice in place of the list, like the other lists.
		if (request.getException().getErrorCode() == -1000
				|| request.getException().getErrorCode() == -1002) {
			showConnectionErrorView(R.id.ofertas_wrapper_layout);
		} else {
			// For other codes the server's message is shown in a Snackbar, and the list area is
			// left as it was.
			Snackbar.make(findViewById(R.id.lista_ofertas_layout),
					request.getException().getErrorMessage(), Snackbar.LENGTH_LONG).show();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void conexaoRetornouComSucesso(HttpTask request) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		ofertas = (ArrayList<Product>) request.getResult();
		// A null result and an empty one both show the empty view.
		if (ofertas == null || ofertas.isEmpty()) {
			showEmptyView(Integer.valueOf(R.id.ofertas_wrapper_layout), null);
		} else {
			mostrarOfertas();
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_ofertas);

		Intent intent = getIntent();
		loja = intent.getParcelableExtra("loja");
		veioDaLoja = intent.getBooleanExtra("veioDaLoja", false);

		// Without a store nothing is fetched and no dialog is shown.
		if (loja != null) {
			carregarOfertas();
		}
	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (conexao != null) {
			conexao.cancelRequest();
			conexao = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Opened from the store, Up goes back to it; from the offer screen, Up opens the store.
			if (veioDaLoja) {
				onBackPressed();
			} else {
				// Opens the store screen with the same store, then finishes this one, so Back from
				// the store does not return here.
				Intent intent = new Intent(getApplicationContext(),
						RalratroPlazaApplication.getAppServices().createActivity(LojaActivity.class).getClass());
				intent.putExtra("loja", loja);
				startActivity(intent);
				finish();
			}
			// Returning true marks Up as handled, so the base class never sees it.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_oferta));
	}
}
