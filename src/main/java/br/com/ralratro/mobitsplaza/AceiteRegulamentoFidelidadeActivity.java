/*
 * Shows the loyalty programme rules in a WebView and returns the user's accept or refuse choice as
 * the activity result. The caller passes "autenticado". A signed-in user's acceptance goes to the
 * server through AceitarFidelidadeRequest, whose ConnectionListener callbacks dismiss the progress
 * dialog and finish. A guest's acceptance just returns RESULT_OK. Refusing, by button or Back,
 * returns RESULT_CANCELED with aceiteRegulamento false. Each outcome logs an analytics event
 * carrying the category and a yes or no flag.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.conexao.AceitarFidelidadeRequest;
import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

import com.google.android.material.snackbar.Snackbar;

/**
 *
 * Activity que exibe o regulamento do programa de fidelidade e a opção de aceitar ou não o
 * regulamento
 *
 */
public class AceiteRegulamentoFidelidadeActivity extends BaseActivity implements ConnectionListener {
	private WebView webView;
	private ProgressDialog progressDialog;
	/**
	 * Kept so onDestroy can cancel a request that is still running when the screen closes.
	 */
	private AceitarFidelidadeRequest connectionTask;
	/**
	 * Read from the launching intent; decides whether accepting calls the server or only reports
	 * back to the caller.
	 */
	private boolean authenticated = false;

	private void sendAcceptance() {
		// Non-cancelable so the user cannot act again while the request runs; both connection
		// callbacks dismiss it.
		progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
		progressDialog.setCancelable(false);

        // The stored account cookie identifies the session; the outcome arrives through this
        // activity's ConnectionListener methods.
        connectionTask = new AceitarFidelidadeRequest(this, AccountStorage.getAccountCookie(this));
        connectionTask.start();
	}

	private void refuseAndClose() {
		// Analytics
		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncarFirebase(getString(R.string.ga_fidelidade)));
		bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
		getAnalytics().logEvent("exibir_termos_concluido", bundle);

		Intent returnIntent = new Intent();
		returnIntent.putExtra("aceiteRegulamento", false);
		setResult(RESULT_CANCELED, returnIntent);
		finish();
	}

    /**
     * Wired from the layout. For a guest, acceptance is returned to the caller without any
     * request.
     */
    public void aceitarTermo(View v) {
        if (authenticated) { // cliente já logado
			sendAcceptance();
        } else { // cliente não logado
			// Analytics
			Bundle bundle = new Bundle();
			bundle.putString("categoria", truncarFirebase(getString(R.string.ga_fidelidade)));
			bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
			getAnalytics().logEvent("exibir_termos_concluido", bundle);

			Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    public void recusarTermo(View v) {
		refuseAndClose();
    }

	@Override
	public void conexaoRetornouComErro(HttpTask requestTask) {
		// progressDialog is set only by sendAcceptance, which starts the request that triggers
		// this callback.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// Se não conseguiu autenticar, destroi a activity
		if (requestTask.getException().getErrorCode() == -401) {
			// The result and cookie clearing below take effect at once; the activity itself stays
			// open behind the dialog until OK is pressed.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(R.string.aviso);
			alertDialogBuilder.setMessage(R.string.erro_sessao_expirada);
			alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			// Not cancelable, so OK is the only way out and finish always runs.
			alertDialogBuilder.setCancelable(false);
			alertDialogBuilder.show();

			// Analytics
			Bundle bundle = new Bundle();
			bundle.putString("categoria", truncarFirebase(getString(R.string.ga_fidelidade)));
			bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
			// This branch logs under aceitar_termos_concluido, unlike the other outcomes, which
			// use exibir_termos_concluido.
			getAnalytics().logEvent("aceitar_termos_concluido", bundle);

			// Zera o cookie de segurança
			AccountStorage.clearAccountCookie(this);

			Intent returnIntent = new Intent();
			// Marks the cancel as caused by the expired session rather than by a refusal.
			returnIntent.putExtra("sessaoExpirada", true);
			setResult(RESULT_CANCELED, returnIntent);
		} else {
			// Other errors keep the screen open, so the user can press accept again.
			Snackbar.make(findViewById(R.id.aceite_regulamento_fidelidade_layout), R.string.erro_conexao_fidelidade,
					Snackbar.LENGTH_SHORT).show();

			// Analytics
			Bundle bundle = new Bundle();
			bundle.putString("categoria", truncarFirebase(getString(R.string.ga_fidelidade)));
			bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
			getAnalytics().logEvent("exibir_termos_concluido", bundle);
		}
	}

	@Override
	public void conexaoRetornouComSucesso(HttpTask requestTask) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// Analytics
		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncarFirebase(getString(R.string.ga_fidelidade)));
		bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
		getAnalytics().logEvent("exibir_termos_concluido", bundle);

		// The request result is the Cliente, saved locally before returning OK.
		Cliente cliente = (Cliente) requestTask.getResult();
		cliente.salvar(this);

		Intent returnIntent = new Intent();
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back is treated as an explicit refusal, with the same result and analytics as the refuse
		// button.
		refuseAndClose();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aceite_regulamento_fidelidade);

		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra defaults to false, which is the guest path.
			authenticated = intent.getBooleanExtra("autenticado", false);
		}

		// Seta na webview a URL com o conteúdo
        String url = RalratroPlazaApplication.getBaseUrl() + "/api/v1/fidelidade/regulamento?plataforma=android";

		// Seta a webview
		webView = (WebView) findViewById(R.id.aceite_regulamento_webview);
		// JavaScript and DOM storage are enabled for the rules page. Wide viewport plus overview
		// mode fit the page to the screen width, with pinch zoom but no on-screen zoom buttons.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets links load inside this WebView instead of opening another
				// app.
				return false;
			}

		});

		webView.loadUrl(url);
	}

	@Override
	protected void onDestroy() {
		// Cancels an in-flight request so its callbacks do not run against a destroyed activity.
		if (connectionTask != null) {
			connectionTask.cancelRequest();
			connectionTask = null;
		}

		// Dismissing here avoids leaking the dialog's window when the activity goes away.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning to this screen reports it again.
		AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_aceite_regulamento_fidelidade));
	}

}
