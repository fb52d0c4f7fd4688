/*
 * Downloads the promotion list for the signed-in account and shows it in a list fragment, or an
 * empty view when the list comes back empty. carregarLista clears the message views, starts a
 * PromoListRequest with the stored account cookie and opens a cancelable progress dialog. The
 * ConnectionListener callbacks dismiss the dialog and either hand the list to exibirFragmento or
 * show an error. Taps on a list item arrive through onPromocaoSelecionada, which opens either an
 * EasyPromoLauncher flow or the regular detail screen. The refresh menu item and the return from a
 * launched promo both run carregarLista again.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.adapters.PromotionsAdapter;
import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.conexao.PromoListRequest;
import br.com.ralratro.mobitsplaza.conexao.SessionRequest;
import br.com.ralratro.mobitsplaza.integracao.EasyPromoLauncher;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.Promotion2;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class ListarPromocoesActivity extends BaseActivity
		implements ConnectionListener, ListarPromocoesFragment.OnPromocaoSelecionadaListener {
	/**
	 * Last list received; it starts empty in onCreate and is replaced by each successful response.
	 */
	private ArrayList<Promotion2> promocoes;
	private ProgressDialog progressDialog;
	/**
	 * Request in flight; nulled when the user cancels the dialog, so the cancel listener does not
	 * cancel the same request twice.
	 */
	private SessionRequest conexao;

	private void carregarLista() {
		// Takes any earlier empty or error view off the wrapper layout before each reload, so it
		// does not stay over the new result.
		hideMessageView(Integer.valueOf(R.id.promocoes_wrapper_layout));
		resetViews();
		iniciarConexao();
	}

	private void iniciarConexao() {
		conexao = new PromoListRequest(this, this,
				AccountStorage.getAccountCookie(this));
		conexao.start();

		// Shown as an indeterminate, cancelable dialog; cancelling it aborts the request through
		// the listener below.
		progressDialog = ProgressDialog.show(this, null,
				getString(R.string.carregando), true);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (conexao != null) {
					conexao.cancelRequest();
					conexao = null;
				}
			}
		});
	}

	private void mostrarLista() {
		// An empty list shows the empty view in the wrapper layout and builds no fragment.
		if (promocoes.size() == 0) {
			hideMessageView(null);
			showEmptyView(Integer.valueOf(R.id.promocoes_wrapper_layout), null);
			return;
		}
		exibirFragmento(promocoes);
	}

    @Override
    protected int getEmptyImage() {
        return R.drawable.sem_promocoes;
    }

    @Override
    protected int getEmptyMessage() {
        return R.string.nao_ha_promocoes;
    }

    @Override
	public void conexaoRetornouComErro(HttpTask request) {
		// The dialog is dismissed first, so the error view or snackbar is not left behind it.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		String tag = ListarPromocoesActivity.class.getSimpleName();
		String msg = getResources().getString(R.string.erro_conexao_promocoes);
		Log.e(tag, msg);

		// os codigos -1000 e -1002 exibem o aviso de erro na propria tela
		if (request.getException().getErrorCode() == -1000
				|| request.getException().getErrorCode() == -1002) {
			showConnectionErrorView(Integer.valueOf(R.id.promocoes_wrapper_layout));
		}
		else {
			// Any other code keeps the current screen and only shows the request's own error
			// message for a long snackbar duration.
			Snackbar mensagem = Snackbar.make(findViewById(R.id.lista_promocoes_layout),
					request.getException().getErrorMessage(), Snackbar.LENGTH_LONG);
			mensagem.show();
		}
	}

	@Override
	public void conexaoRetornouComSucesso(HttpTask request) {
		// Unchecked cast: the request result is expected to be the parsed list of Promotion2.
		promocoes = (ArrayList<Promotion2>) request.getResult();
		mostrarLista();
		
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);
		// retorno da promocao aberta pelo EasyPromoLauncher
		if (request == 1) {
			// Request code 1 matches the startActivityForResult call in onPromocaoSelecionada; the
			// list reloads whatever result code came back.
			carregarLista();
		}
	}

	@Override
	public void onBackPressed() {
		// Reports RESULT_OK to the caller on every back press, whether or not the list loaded.
		setResult(RESULT_OK);

		super.onBackPressed();
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_promocoes);
		promocoes = new ArrayList<Promotion2>();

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
		// Dismisses the dialog and cancels the request, so neither outlives the activity.
		if (progressDialog != null) {
            progressDialog.dismiss();
        }
		if (conexao != null) {
            conexao.cancelRequest();
        }
        super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // The refresh button logs a "recarregar_lista" event with the truncated category name,
        // then reloads.
        if (item.getItemId() == R.id.menu_bt_atualizar) {
            Bundle params = new Bundle();
            params.putString("categoria",
                    truncarFirebase(getString(R.string.ga_promocao)));
            getAnalytics().logEvent("recarregar_lista", params);
            carregarLista();
            return true;
        }
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
        AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_promocoes));
	}

	@Override
	public void onPromocaoSelecionada(Promotion2 promocao,
			int posicao, PromotionsAdapter adapter) {

		Bundle params = new Bundle();
		params.putString("categoria",
				truncarFirebase(getString(R.string.ga_promocao)));
		// The promotion id is sent as the event's item name.
		params.putString("item_nome", truncarFirebase(String.valueOf(promocao.getId())));
		getAnalytics().logEvent("selecionar_item_na_lista", params);

        // EasyPromo and instant promotions try the external flow first, built from the raw source,
        // the account cookie and the client's CPF. If no intent can be built, they fall through to
        // the regular detail screen below.
        if (promocao.isEasyPromo() || promocao.isInstantPromo()) {
            Cliente cliente = new Cliente(this);

            Intent launchIntent = EasyPromoLauncher.createPromocaoIntentFromJson(this,
                    promocao.getSource(),
                    AccountStorage.getAccountCookie(this),
                    cliente.getCpf());

            if (launchIntent != null) {
                startActivityForResult(launchIntent, 1);
                return;
            }
        }

		// The target class is taken from the instance the app services factory creates for
		// PromocaoActivity, not from PromocaoActivity directly.
		Intent intent = new Intent(getApplicationContext(),
				RalratroPlazaApplication.getAppServices().createActivity(PromocaoActivity.class).getClass());
		intent.putExtra("promocao", promocao);
		startActivity(intent);
	}

	protected void exibirFragmento(ArrayList<Promotion2> promocoes) {
		Fragment frag =
                RalratroPlazaApplication.getAppServices().createFragment(ListarPromocoesFragment.class);

		Bundle args = new Bundle();
		// Passes the list as a parcelable argument under "promocoes", the key
		// ListarPromocoesFragment reads in onCreate.
		args.putParcelableArrayList("promocoes", promocoes);
		frag.setArguments(args);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.promocoes_lista_frag, frag);
		// replace swaps out any earlier list fragment. commitAllowingStateLoss lets the commit go
		// through even when the response arrives after the activity state was saved.
		transaction.commitAllowingStateLoss();
	}

}
