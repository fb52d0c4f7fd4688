/*
 * Signs a user in to a parking partner account in two network steps and hands the app's account
 * cookie back to the caller. entrar validates the fields, shows a non-cancelable progress dialog
 * and sends an encrypted payload of email, password and app key through AuthUserRequest. The
 * string result of that request goes to LinkMobilicidadeRequest together with the stored account
 * cookie and push token. Every request reports back through the ConnectionListener callbacks,
 * which branch on the request type, log analytics events and then show a message, open account
 * registration, or finish with RESULT_OK and a tokenUsuario extra. Password recovery uses the same
 * callbacks, and TokenErrorHandler can call onRetry to resend the login or recovery request.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import br.com.ralratro.mobitsplaza.conexao.AuthUserRequest;
import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.conexao.LinkMobilicidadeRequest;
import br.com.ralratro.mobitsplaza.conexao.RecuperarSenhaRequest;
import br.com.ralratro.mobitsplaza.crypto.EncryptionUtils;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

/**
 * The activity is both the listener for its own requests and the callback for TokenErrorHandler,
 * so every result and retry comes back to this instance.
 */
public class MobilicidadeLoginActivity extends BaseActivity implements ConnectionListener
		, TokenErrorHandler.TokenErrorCallback {

	/**
	 * Created in onCreate with this activity as both context and callback. Its counters are reset
	 * after any successful request, and its pending request is cancelled in onDestroy.
	 */
	private TokenErrorHandler errorHandler;
	/**
	 * Each start overwrites the previous reference, and onDestroy cancels whatever is held here.
	 */
	private AuthUserRequest loginRequest;
	private LinkMobilicidadeRequest linkRequest;

	/**
	 * Filled by validateFields and shown by entrar, with one line for each empty field.
	 */
	private String errorMessage;

	private EditText emailField;
	private EditText passwordField;

	private ProgressDialog progressDialog;

	private RecuperarSenhaRequest recoverRequest;
	/**
	 * Email of the last recovery attempt, kept so onRetry can resend the recovery request without
	 * asking the user again.
	 */
	private String pendingEmail;

	//@formatter:off
	@Override protected void onCreate(Bundle savedInstanceState) {
	//@formatter:on
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_mobilicidade);

        emailField = (EditText) findViewById(R.id.login_mobilicidade_email);
        passwordField = (EditText) findViewById(R.id.login_mobilicidade_senha);

		errorHandler = new TokenErrorHandler(this, this);

		// An email passed in the emailmobilicidade extra is prefilled and locked, so only the
		// password can be typed. If the extra gives no text, the field stays editable.
		if (getIntent() != null) {
			emailField.setText(getIntent().getStringExtra("emailmobilicidade"));
			if (emailField.getText().length() > 0) {
				emailField.setEnabled(false);
			}
		}
    }

	/**
	 * Returns true when there is an error, not when the fields are valid. For example, with both
	 * fields empty it returns true, and errorMessage holds the empty-email text, a newline, then
	 * the empty-password text.
	 */
	private boolean validateFields() {
		boolean error = false;

		errorMessage = "";

		if (emailField.length() == 0) {
			// A separator is added only when an earlier message exists, so the first message has
			// no leading newline.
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
	 * The null check is needed because onDestroy and the error handlers can run before any dialog
	 * has been shown.
	 */
	private void dismissProgress() {
		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
	}

	/**
	 * Expects the caller to have shown the progress dialog already. If encryption or setting up
	 * the request throws, the dialog is dismissed and a centered toast is shown instead of
	 * sending.
	 */
	private void sendLogin() {
		try {
			// The whole form-encoded string email=…&password=…&appKey=… is encrypted with the key
			// from EncryptionUtils.getKey. Only the email is also passed in clear to
			// AuthUserRequest.
			String senhaEncriptada = EncryptionUtils.encrypt("email="
					+ emailField.getText().toString()
					+ "&password=" + passwordField.getText().toString()
					+ "&appKey=" + getString(R.string.mobilicidade_api_key), EncryptionUtils.getKey(this));

			loginRequest = new AuthUserRequest(this, this, emailField.getText()
					.toString(), senhaEncriptada);
			loginRequest.start();

		} catch (Exception e) {
			dismissProgress();
			Toast t = Toast.makeText(this, R.string.erro_criptografar_dados,
					Toast.LENGTH_SHORT);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
			e.printStackTrace();
		}
	}

	/**
	 * Request code 1 is the one onActivityResult checks: when registration returns RESULT_OK, this
	 * screen closes and returns the stored cookie.
	 */
	private void openRegisterAccount() {
		Intent intent = new Intent(this, RalratroPlazaApplication
				.getAppServices().createActivity(CadastroContaActivity.class).getClass());
		intent.putExtra(CadastroContaActivity.EXTRA_MOBILCIDADE, true);
		startActivityForResult(intent, 1);
	}

	/**
	 * When the token handler returns 4, the progress dialog stays up. Any other status dismisses
	 * it, and only -1 leads to a toast and an analytics event here.
	 */
	private void handleLoginError(HttpTask requisicao) {
		int statusError = errorHandler.tratarErroToken(requisicao,
                getString(R.string.ga_erro_no_login_mobilicidade));

		if (statusError != 4) {
			dismissProgress();

			if (statusError == -1) {
				onError(requisicao.getException().getErrorMessage());
				// Error code -404 also opens CadastrarContaActivity after the toast, and its event
				// carries no message. Other codes log the server message instead.
				if (requisicao.getException().getErrorCode() == -404) {
					Bundle params = new Bundle();
					params.putString("categoria",
                            truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
					params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
					getAnalytics().logEvent("login_concluido", params);
					Intent autenticar = new Intent(this, RalratroPlazaApplication.getAppServices()
                            .createActivity(CadastrarContaActivity.class).getClass());
					startActivity(autenticar);
				} else {
					Bundle params = new Bundle();
					params.putString("categoria",
                            truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
					params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
					params.putString("mensagem", truncarFirebase(requisicao.getException().getErrorMessage()));
					getAnalytics().logEvent("login_concluido", params);
				}
			}
		}
	}

	/**
	 * Only codes -400 and -409 give feedback, and both get the same analytics event and a long
	 * toast with the server message. Any other code leaves just the dialog dismissed by the
	 * caller.
	 */
	private void handleLinkError(HttpTask requisicao) {
		if(requisicao.getException().getErrorCode()==-400){
			Bundle params = new Bundle();
			params.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
			params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
			getAnalytics().logEvent("vinculo_login_concluido", params);
			Toast t = Toast.makeText(this, requisicao.getException().getErrorMessage(),
					Toast.LENGTH_LONG);
			t.show();
		} else if(requisicao.getException().getErrorCode()==-409){
			Bundle params = new Bundle();
			params.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
			params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
			getAnalytics().logEvent("vinculo_login_concluido", params);
			Toast t = Toast.makeText(this, requisicao.getException().getErrorMessage(),
					Toast.LENGTH_LONG);
			t.show();
		}
	}

	/**
	 * Stores the email first so a retry can reuse it, then encrypts the email and app key and
	 * starts RecuperarSenhaRequest. An encryption failure is handled the same way as in sendLogin.
	 */
	public void requestPasswordRecovery(String email) {
		pendingEmail = email;
		progressDialog = ProgressDialog.show(this, null,
				getString(R.string.enviando), true);
		progressDialog.setCancelable(false);

		try {
			String senhaEncriptada = EncryptionUtils.encrypt("email="
					+ email+ "&appKey=" + getString(R.string.mobilicidade_api_key), EncryptionUtils.getKey(this));

			recoverRequest = new RecuperarSenhaRequest(this, this, senhaEncriptada);
			recoverRequest.start();

		} catch (Exception e) {
			dismissProgress();
			Toast t = Toast.makeText(this, R.string.erro_criptografar_dados, Toast.LENGTH_SHORT);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
			e.printStackTrace();
		}
	}

	/**
	 * Called with the string result of a successful AuthUserRequest. A new dialog is needed
	 * because the success callback dismissed the previous one just before this call.
	 */
	private void startAuthentication(String mobilicidadeJson) {
		progressDialog = ProgressDialog.show(this, null,
				getString(R.string.autenticando), true);
		progressDialog.setCancelable(false);

		// The current account cookie is sent so the partner login can be attached to the stored
		// account. The push token goes with it.
		linkRequest = new LinkMobilicidadeRequest(this, AccountStorage
                .getAccountCookie(this));

		linkRequest.setMobilicidadeJson(mobilicidadeJson);
		linkRequest.setToken(RalratroPlazaApplication.getGcmToken(this));
		linkRequest.start();
	}

	/**
	 * Only login and recovery requests are resent, through two separate ifs. A link request
	 * reaching this method does nothing.
	 */
	@Override
	public void onRetry(HttpTask requisicao) {
		if(requisicao instanceof AuthUserRequest){
			sendLogin();
		}
		if(requisicao instanceof RecuperarSenhaRequest){
			requestPasswordRecovery(pendingEmail);
		}

	}

	/**
	 * handleLoginError also uses this to show the server's message centered.
	 */
	@Override
	public void onError(String mensagem) {
		Toast t = Toast.makeText(this, mensagem, Toast.LENGTH_LONG);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
	}

	/**
	 * Login and recovery errors go to handlers that dismiss the dialog themselves, because the
	 * token handler may still be working. All other request types dismiss it here at once.
	 */
	@Override
	public void conexaoRetornouComErro(HttpTask requisicao) {
		if (requisicao instanceof AuthUserRequest) {
			handleLoginError(requisicao);

		} else if (requisicao instanceof RecuperarSenhaRequest) {
			handleRecoveryError(requisicao);
		}else{
			dismissProgress();
			if(requisicao instanceof LinkMobilicidadeRequest){
				handleLinkError(requisicao);
			} else {
				Toast.makeText(this, R.string.erro_conexao_conta,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public void conexaoRetornouComSucesso(HttpTask requisicao) {
		dismissProgress();

		//Zera a contagem da tentativa de obter o token de acesso.
		errorHandler.resetarContadores();

		// The login result string becomes the link request's payload. The login success event is
		// logged after that next request has already started.
		if (requisicao instanceof AuthUserRequest) {
			startAuthentication((String) requisicao.getResult());

			Bundle params = new Bundle();
			params.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
			params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
			getAnalytics().logEvent("login_concluido", params);

		} else if(requisicao instanceof LinkMobilicidadeRequest){
			Cliente cliente = (Cliente)requisicao.getResult();
			cliente.salvar(this);

			// The client is saved before this check, so it is stored even with id 0. An id of 0
			// opens account registration instead of finishing this screen.
			if (cliente.getId() == 0) {
				Bundle params = new Bundle();
				params.putString("categoria",
                        truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
				params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
				getAnalytics().logEvent("login_concluido", params);
				openRegisterAccount();
			} else {
				Bundle params = new Bundle();
				params.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
				params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
				getAnalytics().logEvent("vinculo_login_concluido", params);

				// A non-empty cookie from the link response replaces the stored one. Otherwise the
				// cookie already stored is returned in tokenUsuario.
				if (requisicao.getCookie() != null
						&& !requisicao.getCookie().equalsIgnoreCase("")) {
					AccountStorage.saveAccountCookie(this, requisicao.getCookie());
				}
				Intent returnIntent = new Intent();
				returnIntent.putExtra("tokenUsuario", AccountStorage.getAccountCookie(this));
				setResult(Activity.RESULT_OK, returnIntent);
				finish();
			}
		} else if(requisicao instanceof RecuperarSenhaRequest){
			Bundle params = new Bundle();
			params.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
			params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
			getAnalytics().logEvent("recuperar_senha_concluido", params);
			Toast t = Toast.makeText(MobilicidadeLoginActivity.this,
                    R.string.instrucoes_enviadas_por_email, Toast.LENGTH_SHORT);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		}
	}

	@Override
	public void onFailure(String evento, String categoria, String sucesso,
			String mensagem) {
		Bundle params = new Bundle();
		params.putString("categoria", truncarFirebase(categoria));
		params.putString("sucesso", truncarFirebase(sucesso));
		params.putString("mensagem", truncarFirebase(mensagem));
		getAnalytics().logEvent(evento, params);
	}

	public void entrar(View view) {
		Bundle params = new Bundle();
		params.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
		getAnalytics().logEvent("login_iniciado", params);
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(view.getWindowToken(), 0);

		if (validateFields()) {
			Toast t = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		} else {
			progressDialog = ProgressDialog.show(this, null, getString(R.string.autenticando), true);
			progressDialog.setCancelable(false);

			sendLogin();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Matches the request code used by openRegisterAccount. A cancelled registration leaves
		// this screen open.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("tokenUsuario", AccountStorage.getAccountCookie(this));
			setResult(Activity.RESULT_OK, returnIntent);
			finish();
		}
	}

	/**
	 * Cancels every request this screen may have started, plus the error handler's own request,
	 * then dismisses the dialog before the superclass teardown.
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

		if (errorHandler != null) {
			errorHandler.cancelarRequisicao();
		}

		dismissProgress();

		super.onDestroy();
	}

	/**
	 * The screen name reported to analytics depends on the stored account cookie: an empty cookie
	 * selects one name, and any other value selects the other.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (AccountStorage.getAccountCookie(this).equalsIgnoreCase("")) {
			AnalyticsUtils
					.setCurrentScreen(this, getString(R.string.ga_login_conta_parceiro_estacionamento));
		} else {
			AnalyticsUtils
					.setCurrentScreen(this, getString(R.string.ga_login_para_vinculo_parceiro_estacionamento));
		}
	}

	/**
	 * Prefills the recovery dialog with whatever is in the email field, which may be empty.
	 */
	public void recuperarSenha(View view) {
		Bundle params = new Bundle();
		params.putString("categoria",
                truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
		getAnalytics().logEvent("recuperar_senha", params);

		EsqueciMinhaSenhaMobilicidadeDialogFragment recuperarSenhaMobilicidadeDialogFragment =
				EsqueciMinhaSenhaMobilicidadeDialogFragment.newInstance();
		recuperarSenhaMobilicidadeDialogFragment.setEmail(emailField.getText().toString());
		recuperarSenhaMobilicidadeDialogFragment.show(getSupportFragmentManager(),
                "EsqueciMinhaSenhaMobilicidadeDialogFragment");
	}

	/**
	 * Unlike the login path, the dialog is dismissed before the token handler runs, whatever
	 * status it returns. Only status -1 logs the failure, with the error code formatted into the
	 * message, and shows the server text.
	 */
	private void handleRecoveryError(HttpTask requisicao) {
		dismissProgress();

		int statusError = errorHandler.tratarErroToken(requisicao,
				getString(R.string.ga_erro_no_login_mobilicidade));

		if (statusError == -1) {
			Bundle params = new Bundle();
			params.putString("categoria",
					truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
			params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
			params.putString("mensagem",
					truncarFirebase(getString(R.string.ga_nao_foi_possivel_obter_accesstoken,
                            requisicao.getException().getErrorCode())));
			getAnalytics().logEvent("recuperar_senha_concluido", params);
			Toast t = Toast.makeText(this, requisicao.getException().getErrorMessage(),
					Toast.LENGTH_LONG);
			t.show();
		}
	}
}
