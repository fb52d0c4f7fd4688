/*
 * Lists the client's payment receipts from a transaction request and opens a receipt screen for
 * the one tapped. Each load resets the views. Only when the stored client has a non-zero id does
 * it start a client profile refresh and the transaction request together, under a cancelable
 * progress dialog. The shared callbacks tell the two apart by type: the profile result is saved
 * and checked for a term still in force, while any other result becomes the receipt list, shown in
 * ExtratoNEPOSFragment or as the empty view. Errors show the empty view and may add a message or,
 * on an expired session, a login prompt, an analytics event and a canceled result.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.adapters.ExitStatementAdapter;
import br.com.ralratro.mobitsplaza.conexao.ClientProfileRequest;
import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.conexao.TransactionListRequest;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.PaymentReceipt;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

/**
 * Classe activity que representa a listagem de notas de pagamento .
 *
 *
 */
public class ExtratoNEPOSActivity extends BaseActivity implements
        ConnectionListener, ExtratoNEPOSFragment.ItemClickListener {

    /** Objeto webservice que contem o extrato. */
    protected TransactionListRequest extratoTask;
    /** Alerta de progresso. */
	protected ProgressDialog progressDialog;
	private ArrayList<PaymentReceipt> items;
	/** Armazena o usuario. */
	private Cliente cliente;

    private ClientProfileRequest shareTask;

	/**
	 * Held for the dialog listeners, since inside them this would be the listener rather than the
	 * Activity.
	 */
	private Activity activity = this;

	private void reload(){
		hideMessageView(R.id.extrato_wrapper_layout);
		resetViews();
		startRequests();
	}

	private void startRequests() {
		// With an id of 0 nothing is requested and no dialog is shown, so no callback ever fills
		// the list.
		if (cliente.getId() == 0) return;
        shareTask = new ClientProfileRequest(this, AccountStorage.getAccountCookie(this));
        shareTask.start();

		// Unlike the parking payments screen, this request takes the whole Cliente read in
		// onCreate, not the refreshed one that the profile request saves.
		extratoTask = new TransactionListRequest(this, cliente);
		extratoTask.start();

		progressDialog = ProgressDialog.show(this, null,
				getString(R.string.carregando), true);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog stops only the transaction request; the profile request
				// carries on.
				if (extratoTask != null) {

					extratoTask.cancelRequest();
					extratoTask = null;
				}
			}
		});
	}

	private void showList() {
		// An empty receipt list shows the empty view; otherwise the list is passed to a new
		// fragment as the extrato argument.
		if (items.size() == 0) {
			hideMessageView(null);
			showEmptyView(R.id.extrato_wrapper_layout, null);
		} else {
			ExtratoNEPOSFragment fragment =RalratroPlazaApplication.getAppServices().createFragment(
					ExtratoNEPOSFragment.class);

			Bundle args = new Bundle();
			args.putParcelableArrayList("extrato", items);
			fragment.setArguments(args);

			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.extrato_lista_frag, fragment);
			ft.commitAllowingStateLoss();
		}
	}

	@Override
	protected int getEmptyImage() {
		return R.drawable.sem_notas;
	}

	@Override
	protected int getEmptyMessage() {
		return R.string.nao_ha_pagamento_extrato;
	}

	@Override
	public void conexaoRetornouComErro(HttpTask connection) {
		// Every error, from either request, dismisses the dialog and shows the empty view before
		// any handling specific to the error code.
		if (progressDialog.isShowing()) progressDialog.dismiss();
        showEmptyView(R.id.extrato_wrapper_layout, null);
        // For -422 a snackbar shows the server message, or the generic connection error string
        // when that message is empty. Other codes add no snackbar here.
        if(connection.getException().getErrorCode() == -422){
            if (connection.getException().getErrorMessage().equalsIgnoreCase("")){
                Snackbar.make(
                        findViewById(R.id.extrato_estacionamento_layout),
                        R.string.erro_conexao_generico, Snackbar.LENGTH_SHORT).show();
            } else{
                Snackbar.make(
                        findViewById(R.id.extrato_estacionamento_layout),
                        connection.getException().getErrorMessage(), Snackbar.LENGTH_SHORT).show();
            }
        }

		// Unlike the parking payments screen, a -401 from either request counts as an expired
		// session, because the request type is not checked.
		if (connection.getException().getErrorCode() == -401) {
			if (extratoTask != null) {
				extratoTask.cancelRequest();
			}

			AlertDialog.Builder builder =
					new AlertDialog.Builder(this);
			builder.setTitle(R.string.aviso);
			builder.setMessage(R.string.erro_sessao_expirada);
                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                redirectToLogin(activity);
                            }
                        });
			builder.setCancelable(false);
			builder.show();

			// The analytics event is logged under recarregar_lista and records the receipts
			// category, a not-successful flag and the session-expired message.
			Bundle params = new Bundle();
			String ga_category = truncarFirebase(getString(R.string.ga_recibos_estacionamento));
			params.putString("categoria", ga_category);
			String ga_sucesso = truncarFirebase(getString(R.string.ga_sucesso_nao));
			params.putString("sucesso", ga_sucesso);
			String ga_mensagem = truncarFirebase(getString(R.string.ga_sessao_expirada));
			params.putString("mensagem", ga_mensagem);
			getAnalytics().logEvent("recarregar_lista", params);

			// The cookie is cleared as soon as the dialog is shown, not when OK is tapped.
			AccountStorage.clearAccountCookie(this);

			// The caller gets sessaoExpirada=true with RESULT_CANCELED.
			Intent i = new Intent();
			i.putExtra("sessaoExpirada", true);
			setResult(RESULT_CANCELED, i);
        }

	}

	@Override
	public void conexaoRetornouComSucesso(HttpTask connection) {
	    if (connection instanceof ClientProfileRequest) {
	      Cliente clienteAtualizado = (Cliente) connection.getResult();
	      clienteAtualizado.salvar(this);
	      // If the term is no longer in force, a non-cancelable error dialog sends the user to
	      // login, and both requests are cancelled.
	      if(!clienteAtualizado.isTermoNeposVigente()){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.erro);
            builder.setMessage(R.string.erro_compartilhamento_revogado);
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> redirectToLogin(activity));
            builder.setCancelable(false);
            builder.show();
	        shareTask.cancelRequest();
	        if (extratoTask != null) {
	            extratoTask.cancelRequest();
	        }
          }
	    } else {
            // Any success that is not from the profile request dismisses the dialog and is cast to
            // the receipt list.
            if (progressDialog.isShowing()) progressDialog.dismiss();
            items = (ArrayList<PaymentReceipt>) connection.getResult();
            showList();
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.extrato_estacionamento);
		cliente = new Cliente(this);
		items = new ArrayList<PaymentReceipt>();
		resetViews();
		reload();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_bt_atualizar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		if (extratoTask != null) {
			extratoTask.cancelRequest();
			extratoTask = null;
		}
        if (shareTask != null) {
            shareTask.cancelRequest();
            shareTask = null;
        }
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh logs recarregar_lista with the receipts category and then reloads; a reload
		// still does nothing when the client id is 0.
		if (item.getItemId() == R.id.menu_bt_atualizar) {
			Bundle params = new Bundle();
			String ga_category = truncarFirebase(getString(R.string.ga_recibos_estacionamento));
			params.putString("categoria", ga_category);
			getAnalytics().logEvent("recarregar_lista", params);

			reload();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();

		AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_lista_extrato));
	}

	@Override
	public void onItemSelected(PaymentReceipt item, int position, ExitStatementAdapter adapater) {
		Bundle params = new Bundle();
		// Item taps are logged under the parking category, not under the receipts category used
		// for refresh.
		String ga_category = truncarFirebase(getString(R.string.ga_estacionamento));
		params.putString("categoria", ga_category);
		getAnalytics().logEvent("selecionar_item_na_lista", params);

		// The receipt opens in the runtime class of the instance that createActivity returns, and
		// the tapped receipt is passed as the recibo extra.
		Intent t = new Intent(getApplicationContext(),RalratroPlazaApplication.getAppServices().createActivity(
                ReciboNEPOSActivity.class).getClass());
        t.putExtra("recibo", item);
		startActivity(t);
	}
}
