/*
 * Lists the parking payment tickets of the stored client and opens a receipt screen for the ticket
 * tapped. Each load, from onCreate or the refresh menu item, resets the views and starts two
 * requests at once: a client profile refresh using the account cookie, and the payments request
 * for the client's uuid. Both report to the same callbacks, which tell them apart by type. A
 * profile result is saved; any other result is taken as the ticket list and shown in
 * ExtratoLinkcFragment, or as the empty view when it has no tickets. Both requests are cancelled
 * in onDestroy.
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

import br.com.ralratro.mobitsplaza.adapters.PaymentStatementAdapter;
import br.com.ralratro.mobitsplaza.conexao.ClientProfileRequest;
import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.conexao.ParkingPaymentsRequest;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.ParkingTicket;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

import java.util.ArrayList;

/**
 * Classe activity que representa a listagem de notas de pagamento .
 *
 *
 */
public class ExtratoLinkcActivity extends BaseActivity implements
		ConnectionListener, ExtratoLinkcFragment.OnExtratoLinkcItemListener {

	/** Objeto webservice que contem o extrato. */
	protected ParkingPaymentsRequest extratoTask;
	/** Alerta de progresso. */
	protected ProgressDialog progressDialog;
	/**
	 * Starts as an empty list in onCreate and is replaced by each successful payments response.
	 */
	private ArrayList<ParkingTicket> items;
	/** Armazena o usuario. */
	private Cliente cliente;

	/**
	 * The profile request is kept in a field only so onDestroy can cancel it.
	 */
	private ClientProfileRequest shareTask;

	private Activity activity = this;

	private void reload(){
		hideMessageView(R.id.extrato_wrapper_layout);
		resetViews();
		startRequests();
	}

	private void startRequests() {
		shareTask = new ClientProfileRequest(this, AccountStorage.getAccountCookie(this));
		shareTask.start();

		// cliente is read once in onCreate. It is not replaced when the profile request saves
		// an updated client.
		extratoTask = new ParkingPaymentsRequest(this, getApplication(), cliente.getUuid());
		extratoTask.start();

		progressDialog = ProgressDialog.show(this, null,
				getString(R.string.carregando), true);
		progressDialog.setCancelable(true);
		// Cancelling the dialog stops only the payments request; the profile request keeps running
		// and the screen stays open.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (extratoTask != null) {

					extratoTask.cancelRequest();
					extratoTask = null;
				}
			}
		});


	}

	private void showList() {
		// A response with no tickets shows the empty view. Otherwise the list goes to a new
		// fragment under the extrato_linkc key, which ExtratoLinkcFragment reads back in its
		// onCreate.
		if (items.size() == 0) {
			hideMessageView(null);
			showEmptyView(R.id.extrato_wrapper_layout, null);
		} else {
			ExtratoLinkcFragment fragment =
                    RalratroPlazaApplication.getAppServices().createFragment(ExtratoLinkcFragment.class);

			Bundle args = new Bundle();
			args.putParcelableArrayList("extrato_linkc", items);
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
		// Any error from either request dismisses the dialog and ends on the empty view.
		if (progressDialog.isShowing()) progressDialog.dismiss();

        // Only a -401 from the profile request counts as an expired session. The payments request
        // is cancelled, and a non-cancelable dialog appears whose OK button goes to login and then
        // clears the cookie.
        if (connection instanceof ClientProfileRequest && connection.getException().getErrorCode() == -401) {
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
								AccountStorage.clearAccountCookie(activity);
						}
					});
			builder.setCancelable(false);
			builder.show();

		}
		showEmptyView(R.id.extrato_wrapper_layout, null);
	}

	@Override
	public void conexaoRetornouComSucesso(HttpTask connection) {
		// The profile result is saved, but it neither dismisses the dialog nor touches the list;
		// only the payments result does that.
		if (connection instanceof ClientProfileRequest) {
			Cliente clienteAtualizado = (Cliente) connection.getResult();
			clienteAtualizado.salvar(this);

		} else {

			if (progressDialog.isShowing()) progressDialog.dismiss();

			// Any success that is not from the profile request is cast to the ticket list, so the
			// payments request must be the only other task that reports here.
			items = (ArrayList<ParkingTicket>) connection.getResult();
			showList();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.extrato_estacionamento);
		cliente = new Cliente(this);
		items = new ArrayList<ParkingTicket>();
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
		// Refresh logs a recarregar_lista analytics event with the receipts category, then
		// reloads, which starts both requests again.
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
	public void onItemSelected(ParkingTicket item, int position, PaymentStatementAdapter adapater) {
		Bundle params = new Bundle();
		String ga_category = truncarFirebase(getString(R.string.ga_recibos_estacionamento));
		params.putString("categoria", ga_category);
		getAnalytics().logEvent("selecionar_item_na_lista", params);

		// The target class is the runtime class of the instance that createActivity returns. The
		// tapped ticket is passed as the recibo_linkc extra.
		Intent t = new Intent(getApplicationContext(),
                RalratroPlazaApplication.getAppServices().createActivity(
				ReciboLinkcActivity.class).getClass());
		t.putExtra("recibo_linkc", item);
		startActivity(t);
	}
}
