/*
 * Contact form: when an account cookie exists, the fields are prefilled with the stored client's
 * name and email. enviarContato validates the input, checks the network and sends a ContactRequest
 * behind a progress dialog. The ConnectionListener callbacks dismiss that dialog and report by
 * snackbar; on success they clear the form, keeping name and email for signed-in users. Tapping
 * the terms text shows platform, device, OS and app version, and the checkbox decides whether
 * device info is sent with the message.
 */
package br.com.ralratro.mobitsplaza;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.componente.CustomFontSpan;
import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.ContactRequest;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.IntentHelper;
import br.com.ralratro.mobitsplaza.support.StringUtils;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public class ContatoActivity extends BaseActivity implements ConnectionListener {
	
	private String plataforma = "Android";
	private String dispositivo, versaoSistema, versaoApp;
	
	private EditText nomeField, emailField, assuntoField, mensagemField;
	private TextView termoView;
	private CheckBox termoCheck;
	
	private ProgressDialog progressDialog;
	private ContactRequest contatoRequest;
	
	/**
	 * Recomputes the app version and device data on each tap and formats them into the dialog
	 * text; dispositivo is manufacturer/brand/model.
	 */
	private void showSystemInfo() {
		try {
			versaoApp = RalratroPlazaApplication.getContext().getPackageManager().getPackageInfo(RalratroPlazaApplication.getContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		dispositivo = Build.MANUFACTURER + "/" + Build.BRAND + "/" + Build.MODEL;
		versaoSistema = Build.VERSION.RELEASE;
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(R.string.contato_informacoes_sistema).setMessage(String.format(getString(R.string.contato_mensagem_dialog_box), plataforma, dispositivo, versaoSistema, versaoApp));
		alert.setCancelable(true);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		alert.create().show();
	}
	/**
	 * Hides the keyboard first. Only an empty validarCampos result goes on to send; with no
	 * network, nothing is sent and a snackbar is shown.
	 */
	private void submitContato(){
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		IntentHelper.hideKeyboard(ContatoActivity.this);
		
		// Verificar campos não preenchidos
		String camposVazios = validarCampos();

		if (camposVazios.length() == 0) {
			if(RalratroPlazaApplication.isNetworkConnected()) {
				// Not cancelable, so the dialog stays until a callback or onDestroy dismisses it.
				progressDialog = ProgressDialog.show(this, null, getString(R.string.enviando_contato), false, false);
				String token = AccountStorage.getAccountCookie(this);
				contatoRequest = new ContactRequest(this, token);
				// Values are trimmed before sending, just as validarCampos trimmed them when
				// checking.
				contatoRequest.setName(nomeField.getText().toString().trim());
				contatoRequest.setEmail(emailField.getText().toString().trim());
				contatoRequest.setSubject(assuntoField.getText().toString().trim());
				contatoRequest.setMessage(mensagemField.getText().toString().trim());
				contatoRequest.setSendDeviceInfo(termoCheck.isChecked());
				contatoRequest.start();
			} else {
				Snackbar.make(findViewById(R.id.contato_layout), R.string.erro_contato, Snackbar.LENGTH_SHORT).show();
			}
		} else {
			Snackbar.make(findViewById(R.id.contato_layout), camposVazios, Snackbar.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * With a cookie, Cliente(this) supplies the saved name and email; without one, both fields are
	 * blanked.
	 */
	private void preencherDadosUsuario(){
		if(AccountStorage.hasAccountCookie(this)){
			Cliente cliente = new Cliente(this);
			nomeField.setText(cliente.getNome());
			emailField.setText(cliente.getEmail());
		} else {
			nomeField.setText("");
			emailField.setText("");
		}
	}

	/**
	 * The subtitle is set only when the menu type isn't drop-down, and the font span is applied
	 * only if a subtitle font name is configured.
	 */
	private void configurarActionBar() {
		// Verifica se o menu dropdown não está ativo
		if(getMenuType() != this.getResources().getInteger(R.integer.config_menu_drop_down)) {
			String requestFontName = getString(R.string.fonte_subtitulo_actionbar);
			
			SpannableString actionBarTitleCriticas = new SpannableString(getString(R.string.criticas));
			if(!requestFontName.isEmpty()) {
				// Aplica o typeface na string do titulo da action bar
				actionBarTitleCriticas.setSpan(new CustomFontSpan(this, requestFontName), 0, actionBarTitleCriticas.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			}
			
			getSupportActionBar().setSubtitle(actionBarTitleCriticas);
		}
	}
	
	/**
	 * Returns an empty string when everything is valid; otherwise it returns the snackbar text.
	 * Missing fields are joined in form order, with commas and " e " before the last. For example,
	 * an empty name and subject give the capitalized name text, then " e " plus the subject text,
	 * then " estão vazios."; a single missing field ends with " está vazio.".
	 */
	private String validarCampos() {
		StringBuffer resultado = new StringBuffer("");
		List<String> camposIncompletos = new ArrayList<String>();
		boolean campoEmailIncompleto = false;
		boolean nenhumCampoIncompleto = false;
		if (nomeField.getText().toString().trim().length() == 0){
			camposIncompletos.add(getString(R.string.nome_em_branco_contato));
		}
		if (emailField.getText().toString().trim().length() == 0) {
			campoEmailIncompleto = true;
			camposIncompletos.add(getString(R.string.email_em_branco_contato));
		}
		if (assuntoField.getText().toString().trim().length() == 0) {
			camposIncompletos.add(getString(R.string.assunto_em_branco_contato));
		}
		if (mensagemField.getText().toString().trim().length() == 0) {
			camposIncompletos.add(getString(R.string.mensagem_em_branco_contato));
		}
		for(int i = 0; i < camposIncompletos.size(); i++){
			if(i == 0){
				resultado.append(StringUtils.capitalize(camposIncompletos.get(i)));
			} else if(i == (camposIncompletos.size() - 1)) {
				resultado.append(" e " + camposIncompletos.get(i));
			} else {
				resultado.append(", " + camposIncompletos.get(i));
			}
		}
		
		if (camposIncompletos.size() > 1) {
			resultado.append(" estão vazios.");
		} else if (camposIncompletos.size() == 1) {
			resultado.append(" está vazio.");
		} else {
			nenhumCampoIncompleto = true;
		}
		
		if (!emailField.getText().toString().trim().matches("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}") && !campoEmailIncompleto) {
			if(nenhumCampoIncompleto) {
				resultado.append(getString(R.string.email_invalido_contato));
			} else {
				resultado.append("\n" + getString(R.string.email_invalido_contato));
			}
		}
		return resultado.toString();
	}

	@Override
	public void conexaoRetornouComErro(HttpTask task) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		Snackbar.make(findViewById(R.id.contato_layout), R.string.erro_contato, Snackbar.LENGTH_SHORT).show();
	}

	@Override
	public void conexaoRetornouComSucesso(HttpTask task) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// The result is a Boolean; false shows the failure snackbar instead of clearing the form.
		Boolean enviado = (Boolean) task.getResult();
		
		if (enviado) {
			Snackbar.make(findViewById(R.id.contato_layout), R.string.contato_mensagem_enviada_sucesso, Snackbar.LENGTH_SHORT).show();
			// Limpar campos
			termoCheck.setChecked(false);
			// Name and email are cleared only for users without an account; signed-in users keep
			// their prefilled values.
			if(!AccountStorage.hasAccountCookie(this)){			
				Cliente cliente = new Cliente(this);
				nomeField.setText("");
				emailField.setText("");
			}
			assuntoField.setText("");
			mensagemField.setText("");
		} else {
			Snackbar.make(findViewById(R.id.contato_layout), R.string.contato_mensagem_enviada_falha, Snackbar.LENGTH_SHORT).show();
		}
		
	}
	
	public void enviarContato(View v){
		submitContato();
	}
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Conteudo
		setContentView(R.layout.contato);
		
		configurarActionBar();
		
		// Campos
		nomeField = (EditText) findViewById(R.id.nome);
		emailField = (EditText) findViewById(R.id.email);
		assuntoField = (EditText) findViewById(R.id.assunto);
		mensagemField = (EditText) findViewById(R.id.mensagem);
		termoView = (TextView) findViewById(R.id.contato_termo);
		termoCheck = (CheckBox) findViewById(R.id.contato_termo_check);
		// Preenchendo dados
		preencherDadosUsuario();
		
		// Show informacoes de sistema		
		termoView.setOnClickListener(new View.OnClickListener() {
  			public void onClick(View v) {
  				showSystemInfo();
  			}
  		});
	}
    
    @Override
	protected void onDestroy() {
		// Cancels a pending request and dismisses a showing dialog, so neither outlives the
		// screen.
		if (contatoRequest != null) {
			contatoRequest.cancelRequest();
			contatoRequest = null;
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
}
