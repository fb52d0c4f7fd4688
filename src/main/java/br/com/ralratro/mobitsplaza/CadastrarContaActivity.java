package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.conexao.PasswordRecoveryRequest;
import br.com.ralratro.mobitsplaza.conexao.SignInRequest;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.support.IntentHelper;

import com.google.android.material.snackbar.Snackbar;

/**
 * Sign-in screen of the mall account, opened wherever an account is needed and none is stored.
 * Login (e-mail or CPF, by the login mode) and password go through SignInRequest; "forgot
 * password" asks for the login in EsqueciSenhaDialogFragment and sends PasswordRecoveryRequest;
 * "create account" opens CadastroContaActivity. A signed-in client whose profile lacks CPF, name
 * or birth date completes it in CompletarCadastroContaActivity first. Answers RESULT_OK with
 * "tokenUsuario" (the account cookie) and "cpfUsuario" once signed in or signed up, and
 * RESULT_CANCELED on back.
 */
public class CadastrarContaActivity extends BaseActivity implements ConnectionListener {

	private static final int REQUEST_CADASTRO = 1;
	private static final int REQUEST_COMPLETAR_CADASTRO = 2;

	private EditText loginField, senhaField;
	private ProgressDialog progressDialog;
	private HttpTask conexao;

	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/**
	 * Gives the stored cookie and CPF back to the caller and closes the screen.
	 */
	private void finishSignedIn() {
		Intent data = new Intent();
		data.putExtra("tokenUsuario", AccountStorage.getAccountCookie(this));
		data.putExtra("cpfUsuario", new Cliente(this).getCpf());
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	private void showAlert(String mensagem) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.aviso);
		builder.setMessage(mensagem);
		builder.setPositiveButton(R.string.ok, null);
		builder.show();
	}

	public void entrar(View view) {
		IntentHelper.hideKeyboard(this);
		String login = loginField.getText().toString().trim();
		String senha = senhaField.getText().toString();

		// Empty fields are refused before anything is sent.
		if (login.length() == 0) {
			if (RalratroPlazaApplication.isLoginEmailOnly()) {
				loginField.setError(getString(R.string.email_preencha));
			} else if (RalratroPlazaApplication.isLoginCpfOnly()) {
				loginField.setError(getString(R.string.cpf_preencha));
			} else {
				loginField.setError(getString(R.string.email_cpf_preencha));
			}
			loginField.requestFocus();
			return;
		}
		if (senha.length() == 0) {
			senhaField.setError(getString(R.string.senha_vazio));
			senhaField.requestFocus();
			return;
		}

		Bundle params = new Bundle();
		params.putString("categoria", truncarFirebase(getString(R.string.ga_conta_shopping)));
		getAnalytics().logEvent("login_iniciado", params);

		progressDialog = ProgressDialog.show(this, null, getString(R.string.autenticando), true);
		progressDialog.setCancelable(false);

		SignInRequest signIn = new SignInRequest(this, AccountStorage.getAccountCookie(this));
		signIn.setLogin(login);
		signIn.setSenha(senha);
		signIn.setToken(RalratroPlazaApplication.getGcmToken(this));
		conexao = signIn;
		conexao.start();
	}

	public void esqueciSenha(View view) {
		EsqueciSenhaDialogFragment dialog = EsqueciSenhaDialogFragment.newInstance();
		dialog.show(getSupportFragmentManager(), "EsqueciSenhaDialogFragment");
	}

	public void criarConta(View view) {
		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices()
				.createActivity(CadastroContaActivity.class).getClass());
		startActivityForResult(intent, REQUEST_CADASTRO);
	}

	/**
	 * Called by EsqueciSenhaDialogFragment with the login typed there.
	 */
	public void iniciarRecuperacaoSenha(String login) {
		progressDialog = ProgressDialog.show(this, null, getString(R.string.enviando), true);
		progressDialog.setCancelable(false);

		conexao = new PasswordRecoveryRequest(this, login, AccountStorage.getAccountCookie(this));
		conexao.start();
	}

	@Override
	public void conexaoRetornouComSucesso(HttpTask task) {
		dismissProgress();

		if (task instanceof PasswordRecoveryRequest) {
			String mensagem = (String) task.getResult();
			showAlert(mensagem == null || mensagem.equals("") ? getString(R.string.instrucoes_enviadas_por_email) : mensagem);
			return;
		}

		Bundle params = new Bundle();
		params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
		getAnalytics().logEvent("login_concluido", params);

		Cliente cliente = (Cliente) task.getResult();
		AccountStorage.saveAccountCookie(this, task.getCookie());
		cliente.salvar(this);

		if (cliente.getCpf().equals("") || cliente.getNome().equals("") || cliente.getDataNascimento().equals("")) {
			Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices()
					.createActivity(CompletarCadastroContaActivity.class).getClass());
			intent.putExtra("DADOS_CLIENTE_JSON", ((SignInRequest) task).getRawResponse());
			startActivityForResult(intent, REQUEST_COMPLETAR_CADASTRO);
			return;
		}

		finishSignedIn();
	}

	@Override
	public void conexaoRetornouComErro(HttpTask task) {
		dismissProgress();
		int codigo = task.getException().getErrorCode();

		if (task instanceof SignInRequest) {
			Bundle params = new Bundle();
			params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
			getAnalytics().logEvent("login_concluido", params);
		}

		if (task instanceof SignInRequest && codigo == -401) {
			showAlert(getString(R.string.erro_usuario_senha_invalido));
		} else if (codigo == -400) {
			showAlert(task.getException().getErrorMessage());
		} else {
			Snackbar.make(findViewById(R.id.cadastrar_conta_layout), R.string.erro_conexao_conta, Snackbar.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CADASTRO && resultCode == RESULT_OK) {
			finishSignedIn();
		} else if (requestCode == REQUEST_COMPLETAR_CADASTRO) {
			if (resultCode == RESULT_OK) {
				finishSignedIn();
			} else {
				// An account left incomplete is not kept signed in.
				AccountStorage.clearAccountCookie(this);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cadastrar_conta);

		loginField = (EditText) findViewById(R.id.cadastrar_conta_login);
		senhaField = (EditText) findViewById(R.id.cadastrar_conta_senha);

		if (RalratroPlazaApplication.isLoginEmailOnly()) {
			loginField.setHint(R.string.conta_email);
			loginField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		} else if (RalratroPlazaApplication.isLoginCpfOnly()) {
			loginField.setHint(R.string.conta_cpf);
			loginField.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else {
			loginField.setHint(R.string.conta_email_ou_cpf);
		}
	}

	@Override
	protected void onDestroy() {
		if (conexao != null) {
			conexao.cancelRequest();
			conexao = null;
		}
		dismissProgress();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_conta_shopping));
	}
}
