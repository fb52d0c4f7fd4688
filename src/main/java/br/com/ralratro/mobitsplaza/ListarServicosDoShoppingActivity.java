/*
 * Loads the mall's service contacts for the signed-in account and shows them in
 * ListarServicosDoShoppingFragment. carregarLista hides the message view, opens a cancelable
 * progress dialog and starts a ListarServicosRequest with the stored account cookie. The
 * ConnectionListener callbacks dismiss the dialog and show one of three things: the list, the
 * empty view for a null or empty result, or an error view or snackbar. The refresh menu item
 * repeats the load, and the list items have no tap action.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.conexao.ListarServicosRequest;
import br.com.ralratro.mobitsplaza.model.ContactInfo;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class ListarServicosDoShoppingActivity extends BaseActivity
		implements ConnectionListener {
	/**
	 * Last received list; a null or empty result never reaches the fragment.
	 */
	private ArrayList<ContactInfo> servicos;
	private ProgressDialog progressDialog;
	/**
	 * Live request; cancelled and set to null by a dialog cancel or by onDestroy.
	 */
	private ListarServicosRequest conexao;

	private void carregarLista() {
		hideMessageView(Integer.valueOf(R.id.servicos_shopping_wrapper_layout));
		iniciarConexao();
	}

	private void iniciarConexao() {
		progressDialog = ProgressDialog.show(this, null,
				getString(R.string.carregando), true);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// A cancelled dialog aborts the download and forgets the request.
				if (conexao != null) {
					conexao.cancelRequest();
					conexao = null;
				}
			}
			
		});
		// The request is created only after the dialog exists, so the callbacks always find
		// progressDialog set.
		conexao = new ListarServicosRequest(this,
				AccountStorage.getAccountCookie(this));
		conexao.start();
	}

	private void mostrarLista() {
		// Called only with a non-empty list; conexaoRetornouComSucesso handles the empty case.
		exibirFragmento(servicos);
	}

    @Override
    protected int getEmptyImage() {
        return R.drawable.sem_servicos;
    }

    @Override
    protected int getEmptyMessage() {
        return R.string.nao_ha_servicos_do_shopping;
    }

    @Override
	public void conexaoRetornouComErro(HttpTask request) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Logs the request's own error message under this class's simple name.
		Log.e(ListarServicosDoShoppingActivity.class.getSimpleName(), request.getException().getErrorMessage());
		// os codigos -1000 e -1002 exibem o aviso de erro na propria tela
		if (request.getException().getErrorCode() == -1000
				|| request.getException().getErrorCode() == -1002) {
			showConnectionErrorView(Integer.valueOf(R.id.servicos_shopping_wrapper_layout));
		}
		else {
			// Any other code keeps the screen and shows the error message in a snackbar over the
			// services layout.
			Snackbar mensagem = Snackbar.make(findViewById(R.id.lista_servicos_shopping_layout), 
		            request.getException().getErrorMessage(), Snackbar.LENGTH_LONG);
			mensagem.show();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void conexaoRetornouComSucesso(HttpTask request) {
		servicos = (ArrayList<ContactInfo>) request.getResult();
		// A null result and an empty result both show the empty view built for the wrapper layout.
		if (servicos == null || servicos.isEmpty()) {
			showEmptyView(Integer.valueOf(R.id.servicos_shopping_wrapper_layout), null);
		}
		else {
			mostrarLista();
		}
		
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.servicos_shopping);
		servicos = new ArrayList<ContactInfo>();

		resetViews();
		carregarLista();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_bt_atualizar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Cancels and drops the request, then dismisses the dialog only if it is still showing.
		if (conexao != null) {
			conexao.cancelRequest();
			conexao = null;
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_bt_atualizar) {
			// Refresh here reloads without logging an analytics event.
			carregarLista();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
        AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_servicos_do_shopping));
	}

	private void exibirFragmento(ArrayList<ContactInfo> servicos) {
		Fragment frag =
                RalratroPlazaApplication.getAppServices().createFragment(ListarServicosDoShoppingFragment.class);

		Bundle args = new Bundle();
		// The key "servicosShopping" matches the one ListarServicosDoShoppingFragment reads.
		args.putParcelableArrayList("servicosShopping", servicos);
		frag.setArguments(args);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.shopping_servicos_frag, frag);
		// replace swaps out any earlier list. commitAllowingStateLoss lets a late response commit
		// after the state is saved.
		transaction.commitAllowingStateLoss();
	}
}
