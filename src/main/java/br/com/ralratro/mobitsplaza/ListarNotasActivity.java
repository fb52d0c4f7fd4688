/*
 * carregarDados, an override from the base activity, clears the views, shows loading and starts a
 * ListarRecibosRequest with the stored account cookie. The ConnectionListener callbacks then hide
 * loading and either bind the list, show the empty view, or handle the error. The loaded list
 * stays in notas so the click listener set in onCreate can pass it on. onDestroy cancels a request
 * still running.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.adapters.GradeAdapter;
import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.conexao.ListarRecibosRequest;
import br.com.ralratro.mobitsplaza.model.Invoice;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

import java.util.ArrayList;

/**
 * The loyalty receipts sent by the member (ListarRecibosRequest), listed with GradeAdapter. A
 * receipt opens the invoice pager NotaActivity on its position. An expired session answers
 * RESULT_CANCELED with "sessaoExpirada" true.
 */
public class ListarNotasActivity extends BaseActivity implements ConnectionListener {

	private ListView listView;
	private ArrayList<Invoice> notas;
	/**
	 * The request in flight; kept so onDestroy can cancel it and nulled afterwards.
	 */
	private ListarRecibosRequest conexao;

	@Override
	protected int getEmptyMessage() {
		return R.string.listar_notas_vazia;
	}

	@Override
	public void carregarDados() {
		resetViews();
		showLoadingView();
		conexao = new ListarRecibosRequest(this, AccountStorage.getAccountCookie(this));
		conexao.start();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void conexaoRetornouComSucesso(HttpTask task) {
		hideLoadingView();
		// The result is taken as an ArrayList<Invoice> and kept for the click listener, which
		// passes the same list to NotaActivity.
		notas = (ArrayList<Invoice>) task.getResult();
		if (notas.isEmpty()) {
			showEmptyView(R.id.listar_notas_lista, null);
			return;
		}
		listView.setAdapter(new GradeAdapter(this, notas));
	}

	@Override
	public void conexaoRetornouComErro(HttpTask task) {
		hideLoadingView();
		// Error code -401 is treated as an expired session; any other code shows the connection
		// error view in place of the list.
		if (task.getException().getErrorCode() == -401) {
			Intent data = new Intent();
			data.putExtra("sessaoExpirada", true);
			setResult(RESULT_CANCELED, data);
			finish();
			return;
		}
		showConnectionErrorView(R.id.listar_notas_lista);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listar_notas);
		setWrapperLayout(R.id.listar_notas_lista);

		listView = (ListView) findViewById(R.id.listar_notas_lista);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The started class comes from createActivity(...).getClass(), so it is whatever
				// class the app services return for NotaActivity.
				Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices()
						.createActivity(NotaActivity.class).getClass());
				// The whole list goes together with the tapped position, so the pager can open on
				// that receipt and move to the others.
				intent.putParcelableArrayListExtra("notas", notas);
				intent.putExtra("posicao", position);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (conexao != null) {
			conexao.cancelRequest();
			conexao = null;
		}
		hideLoadingView();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_nota_parceiros));
	}
}
