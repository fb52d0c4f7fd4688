/*
 * Signs a user in to a parking partner account in two steps and returns the account cookie to the
 * caller. onClickLogin validates the fields, then sendLogin starts LoginRequest2 with the email
 * and password as typed. startAuthentication passes that request's string result to
 * NtkJsonRequest, along with the stored account cookie and push token. Results come back through
 * the two ConnectionListener callbacks, which branch on request type, log analytics events, and
 * then show feedback, open account registration, or finish with RESULT_OK and a tokenUsuario
 * extra. Password recovery shares these callbacks and the single progressDialog field.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.ForgotPasswordRequest;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.conexao.LoginRequest2;
import br.com.ralratro.mobitsplaza.conexao.NtkJsonRequest;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

public class NtkLoginActivity extends BaseActivity implements ConnectionListener {

	/**
	 * Each start overwrites the previous reference, and onDestroy cancels whatever is still held
	 * here.
	 */
	private LoginRequest2 loginRequest;
	private ForgotPasswordRequest recoverRequest;
	private NtkJsonRequest linkRequest;

	private String errorMessage;

	private EditText emailField;
	private EditText passwordField;

	/**
	 * Replaced by each request start. It is protected, so subclasses and the package can reach it
	 * too.
	 */
	protected ProgressDialog progressDialog;

	//@formatter:off
	@Override protected void onCreate(Bundle savedInstanceState) {
	//@formatter:on
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_ntk);

        emailField = (EditText) findViewById(R.id.login_ntk_email);
        passwordField = (EditText) findViewById(R.id.login_ntk_senha);
    }

	/**
	 * Returns true when a field is empty, not when the form is valid. Each empty field adds its
	 * message on a new line.
	 */
	private boolean validateFields() {
		boolean error = false;

		errorMessage = "";

		if (emailField.length() == 0) {
            
			if(!errorMessage.equalsIgnoreCase(""))
				errorMessage += "\n";
            
			errorMessage += getString(R.string.email_vazio);
			error = true;
		}

		if (passwordField.length() == 0) {
            
			if(!errorMessage.equalsIgnoreCase(""))
				errorMessage += "\n";
            
			errorMessage += getString(R.string.senha_vazio);
			error = true;
		}

		return error;
	}
	/**
	 * Assumes a dialog exists. This holds in the callbacks because every request start shows one
	 * first, and onDestroy checks for null itself.
	 */
	private void dismissProgress(){
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	/**
	 * The email and password go to LoginRequest2 as typed, and the dialog is shown here rather
	 * than in the click handler.
	 */
	private void sendLogin() {
		progressDialog = ProgressDialog.show(this, null, getString(R.string.autenticando), true);
        progressDialog.setCancelable(false);

		loginRequest = new LoginRequest2(this, emailField.getText().toString(), passwordField.getText().toString());
        loginRequest.start();
	}

	/**
	 * Request code 1 is the one onActivityResult checks to close this screen once registration
	 * returns RESULT_OK.
	 */
	private void openRegisterAccount() {
		Intent intent = new Intent(this, RalratroPlazaApplication.getAppServices().createActivity(CadastroContaActivity.class).getClass());
		intent.putExtra(CadastroContaActivity.EXTRA_NTK, true);
		startActivityForResult(intent, 1);
	}

	/**
	 * login_iniciado is logged even when validation fails. A failed check shows the joined
	 * messages in a toast and sends nothing.
	 */
	public void onClickLogin(View view) {

		Bundle params = new Bundle();
		params.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
		getAnalytics().logEvent("login_iniciado", params);

		if (validateFields()) {
			Toast t = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		} else {
			sendLogin();
		}
	}

	/**
	 * Called with the login result string. The previous dialog was dismissed by the success
	 * callback just before, so a new one is shown.
	 */
	private void startAuthentication(String ntkJson) {
		progressDialog = ProgressDialog.show(this, null, getString(R.string.autenticando), true);
        progressDialog.setCancelable(false);

		linkRequest = new NtkJsonRequest(this, AccountStorage.getAccountCookie(this));

		linkRequest.setNtkJson(ntkJson);
		linkRequest.setToken(RalratroPlazaApplication.getGcmToken(this));
		linkRequest.start();
	}

	/**
	 * Runs in two stages: first an analytics event chosen by request type, then feedback chosen by
	 * error code. Code -401 shows a fixed invalid user or password dialog, -422 shows the server
	 * message in a dialog, and any other code shows a generic toast.
	 */
	@Override
	public void conexaoRetornouComErro(HttpTask requisicao) {

		dismissProgress();

		if(requisicao instanceof NtkJsonRequest){

			// A -409 on the link request is the only case that shows the server message as a toast
			// and returns before the shared error-code checks.
			if(requisicao.getException().getErrorCode() == -409){
				Bundle params = new Bundle();
				params.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
				params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
				params.putString("mensagem", truncarFirebase(requisicao.getException().getErrorMessage()));
				getAnalytics().logEvent("login_concluido", params);

				Toast t = Toast.makeText(this, requisicao.getException().getErrorMessage(),
						Toast.LENGTH_LONG);
				t.show();
				return;
			}
			else{
				Bundle params = new Bundle();
				params.putString("categoria",
                        truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
				params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
				getAnalytics().logEvent("vinculo_login_concluido", params);

			}


		} else if(requisicao instanceof LoginRequest2){

			Bundle params = new Bundle();
			params.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
			params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
			getAnalytics().logEvent("login_concluido", params);

		} else if(requisicao instanceof ForgotPasswordRequest){

			Bundle params = new Bundle();
			params.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
			params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
			params.putString("mensagem",
					truncarFirebase(getString(R.string.ga_nao_foi_possivel_obter_accesstoken, requisicao.getException().getErrorCode())));
			getAnalytics().logEvent("recuperar_senha_concluido", params);

		}

		// Every request type reaches this except a link request with -409. So login, recovery and
		// link failures with -401 all get the same dialog.
		if(requisicao.getException().getErrorCode() == -401){
            
			AlertDialog.Builder alert = new AlertDialog.Builder(NtkLoginActivity.this);
            
			alert.setMessage(getString(R.string.erro_usuario_senha_invalido));
			alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
                    // nothing :)
				}
			});
            
			alert.create().show();
			return;
		}

		if(requisicao.getException().getErrorCode() == -422){
            
			AlertDialog.Builder alert = new AlertDialog.Builder(NtkLoginActivity.this);
			alert.setMessage(requisicao.getException().getErrorMessage());
			alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
                    // nothing :)
				}
			});
            
			alert.create().show();

			return;
		}

		Toast.makeText(this, R.string.erro_conexao_conta, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void conexaoRetornouComSucesso(HttpTask requisicao) {

		// Dismissed first, so that startAuthentication can show its own dialog for the next step.
		dismissProgress();

		if(requisicao instanceof LoginRequest2) {
			startAuthentication((String) requisicao.getResult());

			Bundle params = new Bundle();
			params.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
			params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
			getAnalytics().logEvent("login_concluido", params);
		}

		if(requisicao instanceof ForgotPasswordRequest) {
			Bundle params = new Bundle();
			params.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
			params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
			getAnalytics().logEvent("recuperar_senha_concluido", params);
			Toast t = Toast.makeText(this, R.string.instrucoes_enviadas_por_email, Toast.LENGTH_SHORT);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		}

		if(requisicao instanceof NtkJsonRequest){
			Cliente cliente = (Cliente)requisicao.getResult();
			cliente.salvar(this);

			// The client is saved before this check, so an id of 0 is stored too. That case opens
			// account registration instead of finishing.
			if (cliente.getId() == 0) {

				Bundle params = new Bundle();
				params.putString("categoria",
                        truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
				params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
				getAnalytics().logEvent("login_concluido", params);

				openRegisterAccount();
			} else {
				// A non-empty cookie from the link response replaces the stored one. Otherwise the
				// previously stored cookie is returned in tokenUsuario.
				Bundle params = new Bundle();
				params.putString("categoria",
                        truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
				params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
				getAnalytics().logEvent("login_concluido", params);

				if (requisicao.getCookie() != null
						&& !requisicao.getCookie().equalsIgnoreCase("")) {
					AccountStorage.saveAccountCookie(this, requisicao.getCookie());
				}

				Intent returnIntent = new Intent();
				returnIntent.putExtra("tokenUsuario", AccountStorage.getAccountCookie(this));
				setResult(Activity.RESULT_OK, returnIntent);
				finish();
			}
		}
	}

	/**
	 * Sends the email as given, with no encryption and no stored copy for retrying. The dialog
	 * shows the authenticating text.
	 */
	public void requestPasswordRecovery(String email) {
		progressDialog = ProgressDialog.show(this, null, getString(R.string.autenticando), true);
		progressDialog.setCancelable(false);

		recoverRequest = new ForgotPasswordRequest(this, email);
		recoverRequest.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Matches the request code from openRegisterAccount. Any other result leaves this screen
		// open.
		if(requestCode == 1 && resultCode == RESULT_OK)
		{
			Intent returnIntent = new Intent();
			returnIntent.putExtra("tokenUsuario", AccountStorage.getAccountCookie(this));
			setResult(Activity.RESULT_OK, returnIntent);
			finish();
		}
	}

	/**
	 * Cancels each request this screen started. The null check before dismissProgress is needed
	 * because no dialog exists until the first request starts.
	 */
	@Override
	public void onDestroy() {
		if (loginRequest != null) {
			loginRequest.cancelRequest();
			loginRequest = null;
		}
		if (recoverRequest != null) {
			recoverRequest.cancelRequest();
			recoverRequest = null;
		}
		if (linkRequest != null) {
			linkRequest.cancelRequest();
			linkRequest = null;
		}
        
		if (progressDialog != null) {
			dismissProgress();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {

		super.onResume();

		// An empty stored cookie selects one analytics screen name, and any other value selects
		// the other.
		if (AccountStorage.getAccountCookie(this).equalsIgnoreCase("")) {
			AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_login_conta_parceiro_estacionamento));
		}else{
			AnalyticsUtils
					.setCurrentScreen(this, getString(R.string.ga_login_para_vinculo_parceiro_estacionamento));
		}
	}

	/**
	 * Opens the recovery dialog without prefilling the email, and logs recuperar_senha after the
	 * dialog has been shown.
	 */
	public void onClickEsqueciSenha(View view) {
		EsqueciMinhaSenhaNTKDialogFragment newFragment = EsqueciMinhaSenhaNTKDialogFragment.newInstance();
		newFragment.show(getSupportFragmentManager(), "EsqueciMinhaSenhaNTKDialogFragment");

		Bundle params = new Bundle();
		params.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
		getAnalytics().logEvent("recuperar_senha", params);
	}
}
