/*
 * Lets a signed-in user change the account password: three fields are checked locally, then their
 * values go to the server in a ChangePasswordRequest sent with the stored account cookie. Local
 * errors and server messages share one inline error panel plus a short snackbar, both shown by
 * showValidationErrors. The request reports back through the two ConnectionListener callbacks, and
 * each one first closes the progress dialog opened when the request started. Success logs an
 * analytics event, shows a toast and finishes; failure clears fields or, on error code -401,
 * clears the cookie and sends the user to login.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.conexao.ChangePasswordRequest;
import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.support.IntentHelper;

import com.google.android.material.snackbar.Snackbar;

public class TrocarSenhaContaActivity extends BaseActivity implements ConnectionListener {

	private EditText senhaAtualField, novaSenhaField, confirmacaoSenhaField;
	private TextView senhaHintText;
	private ChangePasswordRequest pendingRequest;
	protected ProgressDialog progressDialog;
	private LinearLayout vErroLayout;
	private TextView tTxtErros;
	private String erro;
	/**
	 * Captured so the anonymous dialog listener in the error callback can pass the activity to
	 * redirectToLogin, where a bare this would be the listener itself.
	 */
	private Activity activity = this;

	/**
	 * Assumes progressDialog was created in onClickTrocarSenha; it is only called from the
	 * connection callbacks, which follow a request started there.
	 */
	private void dismissProgress() {
		if(progressDialog.isShowing())
			progressDialog.dismiss();
	}
	
	private void clearAllFields(){
		senhaAtualField.setText("");
		novaSenhaField.setText("");
		confirmacaoSenhaField.setText("");
	}
	
	private void clearNewPasswordFields(){
		novaSenhaField.setText("");
		confirmacaoSenhaField.setText("");
	}
	
	private void clearCurrentPasswordField(){
		senhaAtualField.setText("");
	}
	
	/**
	 * Returns true when the form is invalid and leaves the joined messages in erro for
	 * showValidationErrors. Each empty field adds its own line, and the mismatch message is added
	 * only when no field was empty. Example: new password "abc" with an empty confirmation yields
	 * just the confirmation-empty line, although the values also differ; two filled but different
	 * values yield only the mismatch line.
	 */
	private boolean validateFields() {
		boolean invalid = false;
		erro = "";
		
		if(senhaAtualField.length() == 0){
			invalid = true;
			erro = getString(R.string.senha_atual_vazia);
		}
		
		if(novaSenhaField.length() == 0){
			invalid = true;
			// The separator goes only between messages, so the text never starts with a blank
			// line.
			if(!erro.equalsIgnoreCase("")) erro += "\n";
			erro += getString(R.string.nova_senha_vazia);
		}
		
		if(confirmacaoSenhaField.length() == 0){
			invalid = true;
			if(!erro.equalsIgnoreCase("")) erro += "\n";
			erro += getString(R.string.confirmacao_senha_nova_vazia);
		}
		
		// Compares the raw texts exactly, so a difference in case or whitespace counts as a
		// mismatch.
		if(!novaSenhaField.getText().toString().equals(confirmacaoSenhaField.getText().toString())){
			if(!invalid){
				invalid = true;				
				if(!erro.equalsIgnoreCase("")) erro += "\n";
				erro += getString(R.string.senhas_nao_conferem);
			}
		}
		return invalid;
	}
	
	private void showValidationErrors(String message) {
		View rootLayout = findViewById(R.id.trocar_senha_conta_layout);
		vErroLayout.setVisibility(View.VISIBLE);
		tTxtErros.setText(message);
		Snackbar snackbar = Snackbar.make(rootLayout, R.string.campos_senha_invalidos, Snackbar.LENGTH_SHORT);
			
		snackbar.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 with RESULT_OK wipes all three fields; other results pass straight to the
		// superclass.
		if(requestCode == 1){
			if(resultCode == RESULT_OK){
				clearAllFields();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onClickTrocarSenha(View view) {
		// Start analytics
		Bundle trackerProperties = new Bundle();
		trackerProperties.putString("categoria", truncarFirebase(getString(R.string.ga_senha)));
		getAnalytics().logEvent("editar_conta_iniciado", trackerProperties);

		// A true result means at least one check failed, so nothing is sent.
		if (validateFields()) {
			showValidationErrors(this.erro);
		} else {
			// Hides any panel left from an earlier failed attempt before the new request goes out.
			vErroLayout.setVisibility(View.GONE);
			// Indeterminate and not cancelable, so the user waits until a connection callback or
			// onDestroy closes it.
			progressDialog = ProgressDialog.show(this, null, getString(R.string.enviando), true);
			progressDialog.setCancelable(false);
			// This activity is passed as the listener, so the outcome arrives in
			// conexaoRetornouComErro or conexaoRetornouComSucesso.
			pendingRequest = new ChangePasswordRequest(this, this, AccountStorage.getAccountCookie(this));
			pendingRequest.setCurrentPassword(senhaAtualField.getText().toString());
			pendingRequest.setNewPassword(novaSenhaField.getText().toString());
			pendingRequest.setPasswordConfirmation(confirmacaoSenhaField.getText().toString());
			pendingRequest.start();
		}
	}

	// ### Activity lifecycle methods ###
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trocar_senha_conta);

		senhaAtualField = (EditText) findViewById(R.id.trocar_senha_conta_senha_atual);
		novaSenhaField = (EditText) findViewById(R.id.trocar_senha_conta_nova_senha);
		confirmacaoSenhaField = (EditText) findViewById(R.id.trocar_senha_conta_nova_senha_confirmacao);
		senhaHintText = (TextView) findViewById(R.id.trocar_senha_hint_senha);

		vErroLayout = (LinearLayout) findViewById(R.id.trocar_senha_conta_layout_erros);
		tTxtErros = (TextView) findViewById(R.id.trocar_senha_conta_texto_erros);

		// The hint keeps its layout visibility unless the configured hint text is non-empty.
		if (!IntentHelper.getConfigHint(this).equals("")) {
			senhaHintText.setVisibility(View.VISIBLE);
			senhaHintText.setText(IntentHelper.getConfigHint(this));
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels any request still held and closes its progress dialog before the activity goes
		// away.
		if (pendingRequest != null) {
			pendingRequest.cancelRequest();
			pendingRequest = null;
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		}
		super.onDestroy();

	}
	// ### ConnectionListener implementation ###

	@Override
	public void conexaoRetornouComErro(HttpTask task) {
		dismissProgress();
		// The two checks are independent: an error body containing both words clears all three
		// fields.
		if(task.getErrorBody().contains("senha")){
			clearCurrentPasswordField();
		}
		if(task.getErrorBody().contains("password")){
			clearNewPasswordFields();
		}
		// Error code -401 takes the session-expired path; every other code shows a message and
		// leaves the user on the form.
		if (task.getException().getErrorCode() == -401) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.aviso);
			builder.setMessage(R.string.erro_sessao_expirada);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					redirectToLogin(activity);
				}
			});
			builder.setCancelable(false);
			builder.show();

			// The cookie is cleared right after the dialog appears; since the dialog cannot be
			// cancelled, the only way on is OK, which redirects to login.
			AccountStorage.clearAccountCookie(this);
		} else {
			// An empty server message falls back to a generic connection snackbar; a non-empty one
			// is shown in the inline panel like a local validation error.
			if (task.getException().getErrorMessage().equalsIgnoreCase("")) {
				View rootLayout = findViewById(R.id.trocar_senha_conta_layout);
				Snackbar snackbar = Snackbar.make(rootLayout, R.string.erro_conexao_conta,
						Snackbar.LENGTH_SHORT);
				
				snackbar.show();
			} else {
				String message = task.getException().getErrorMessage();
				showValidationErrors(message);
			}
		}
	}

	@Override
	public void conexaoRetornouComSucesso(HttpTask task) {
		dismissProgress();

		// Logged only on success, pairing with the started event that onClickTrocarSenha logs on
		// every tap, including taps that fail validation.
		Bundle trackerProperties = new Bundle();
		trackerProperties.putString("categoria", truncarFirebase(getString(R.string.ga_senha)));
		trackerProperties.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
		
		getAnalytics().logEvent("editar_conta_concluido", trackerProperties);

		Toast.makeText(this, R.string.senha_alterada_sucesso, Toast.LENGTH_SHORT).show();

		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_alteracao_de_senha_conta));
	}
}
