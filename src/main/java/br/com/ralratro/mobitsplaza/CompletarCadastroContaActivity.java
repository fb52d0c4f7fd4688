/*
 * Lets a signed-in user complete their account: onCreate builds the form and fills it from the
 * client JSON in the intent, cadastrar validates the form and sends the edited JSON through a
 * CompleteAccountRequest, and the two ConnectionListener callbacks end the exchange. The raw JSON
 * string is kept in a field so that submission can rebuild the request body from it.
 * progressDialog and cadastroTask are created by cadastrar and torn down by the callbacks and by
 * onDestroy. validateNascimento reuses the DateRange bounds at submit time.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.CompleteAccountRequest;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.support.DateFormatter;
import br.com.ralratro.mobitsplaza.support.DateRange;
import br.com.ralratro.mobitsplaza.support.IntentHelper;
import br.com.ralratro.mobitsplaza.support.StringUtils;

import com.google.android.material.snackbar.Snackbar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that completes an account from the client JSON passed in "DADOS_CLIENTE_JSON". As a
 * DateRange, getMaxDate is the latest birth date allowed (18 years ago today) and getMinDate the
 * earliest (1 January 1900).
 */
public class CompletarCadastroContaActivity extends BaseActivity implements ConnectionListener, DateRange{
	
	private static String TAG = "CompletarCadastroContaActivity";
	
	private LinearLayout layoutErros;
	private TextView textoErros;
	private EditText cpfField, emailField, nomeField, nascimentoField;
	private CheckBox termoCheck;
	private Button cadastrarButton;
	private Spinner sexoSpinner;
	
	/**
	 * Rebuilt by validateForm on every submit, with one message per line.
	 */
	private String mensagemErro;
	/**
	 * Raw intent extra. fillFromJson reads it, and cadastrar parses it again as the base of the
	 * request body.
	 */
	private String dadosClienteJson;
	
	/**
	 * Set in cadastrar before the request starts, so it exists whenever a callback calls
	 * hideProgress.
	 */
	protected ProgressDialog progressDialog;
	/**
	 * Kept so that onDestroy can cancel a request that is still running.
	 */
	protected CompleteAccountRequest cadastroTask;
	/**
	 * Holds the last value returned by getCurrentCalendar.
	 */
	protected Calendar calendario;
	
	private void initViews() {
		setContentView(R.layout.completar_cadastro_conta);
		layoutErros = (LinearLayout) findViewById(R.id.cadastro_conta_layout_erros);
		textoErros = (TextView) findViewById(R.id.cadastro_conta_texto_erros);
		cpfField = (EditText) findViewById(R.id.cadastro_conta_cpf);
		emailField = (EditText) findViewById(R.id.cadastro_conta_email);
		nomeField = (EditText) findViewById(R.id.cadastro_conta_nome);
		nascimentoField = (EditText) findViewById(R.id.cadastro_conta_nascimento);
		termoCheck = (CheckBox) findViewById(R.id.cadastro_conta_termo_check);
		cadastrarButton = (Button) findViewById(R.id.cadastro_conta_cadastrar);
		sexoSpinner = (Spinner) findViewById(R.id.cadastro_conta_sexo);

		// With CPF login the CPF is fixed and the email is editable; otherwise the email is fixed
		// and the CPF is editable. cadastrar sends the email only when its field is enabled.
		if(RalratroPlazaApplication.isLoginCpfOnly()) {
			cpfField.setEnabled(false);
			nomeField.requestFocus();
		} else {
			emailField.setEnabled(false);
			cpfField.requestFocus();
		}
		
		// validateForm treats position 0 of R.array.sexo as "nothing chosen"; fillFromJson selects
		// position 1, 2 or 3 by code.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, this.getResources().getStringArray(R.array.sexo));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sexoSpinner.setAdapter(adapter);
		
		TextView termoView = (TextView) findViewById(R.id.cadastro_conta_termo);
		termoView.setOnClickListener(new View.OnClickListener() {
			@Override
  			public void onClick(View v) {
				openTermos();
  			}
		});
		
		termoCheck.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Ticking the terms box is the only thing that enables the submit button; the form
				// contents are checked only when it is pressed.
				cadastrarButton.setEnabled(termoCheck.isChecked());
			}
		});
		
		// The date can't be typed: the field takes no focus or cursor, and a tap hides any open
		// keyboard and opens the picker instead. The DateRange methods below read, check and write
		// the field's dd/MM/yyyy text.
		nascimentoField.setCursorVisible(false);
		nascimentoField.setFocusable(false);
		nascimentoField.setClickable(true);
		nascimentoField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)CompletarCadastroContaActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				DatePickerFragment datePicker = new DatePickerFragment();
				datePicker.show(CompletarCadastroContaActivity.this.getSupportFragmentManager(), "datePicker");
			}
		});
	}
	
	/**
	 * Returns true when there is an error and leaves the lines in mensagemErro. Checks run in form
	 * order and each failing one adds a line, so an empty name plus the spinner at position 0
	 * gives nome_vazio, a newline, then sexo_vazio. CPF emptiness is checked before CPF format, so
	 * at most one CPF message appears.
	 */
	private boolean validateForm() {
		mensagemErro = "";
		boolean isError = false;

		if (cpfField.length() == 0) {
			isError = true;
			mensagemErro = getString(R.string.cpf_vazio);
		} else if(!StringUtils.isValidCpf(cpfField.getText().toString())) {
			isError = true;
			mensagemErro = getString(R.string.cpf_invalido);
		}
		
		if (nomeField.length() == 0) {
			isError = true;
			if (!mensagemErro.equalsIgnoreCase("")) {
				mensagemErro += "\n";
			}
			mensagemErro += getString(R.string.nome_vazio);
		}
		
		if (sexoSpinner.getSelectedItemPosition() == 0) {
			isError = true;
			if (!mensagemErro.equalsIgnoreCase("")) {
				mensagemErro += "\n";
			}
			mensagemErro += getString(R.string.sexo_vazio);
		}
		
		if (nascimentoField.length() == 0) {
			isError = true;
			if (!mensagemErro.equalsIgnoreCase("")) {
				mensagemErro += "\n";
			}
			mensagemErro += getString(R.string.nascimento_vazio);
		}

		// This check also rejects dates earlier than getMinDate, which isDateAllowed never checks.
		String dataNascimentoError = validateNascimento();
		if(dataNascimentoError != null) {
			isError = true;
			if (!mensagemErro.equalsIgnoreCase("")) {
				mensagemErro += "\n";
			}
			mensagemErro += dataNascimentoError;
		}
		
		return isError;
	}
	
	/**
	 * Called only from the callbacks and onDestroy, after cadastrar has created the dialog.
	 */
	private void hideProgress() {
		// Ocultando notificacao
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	private void hideErrors() {
		layoutErros.setVisibility(View.GONE);
	}
	
	/**
	 * Scrolls to the top, where the error panel sits, then fills the panel and shows a short
	 * snackbar.
	 */
	private void showErrors(String erros) {
  		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
  		scrollView.smoothScrollTo(0, 0);

		layoutErros.setVisibility(View.VISIBLE);
		textoErros.setText(erros);
		
		Snackbar.make(findViewById(R.id.completar_cadastro_conta_layout), R.string.campos_cadastro_invalidos, Snackbar.LENGTH_SHORT).show();
	}
	
	/**
	 * Maps the spinner label back to the code sent as sexo: the feminine label gives F, the
	 * masculine label gives M, and prefer-not-to-say gives an empty string. This is the inverse of
	 * fillFromJson. Any other label keeps the cadastro_sexo text.
	 */
	private String getSexoCode() {
		String sexoCode = getString(R.string.cadastro_sexo);
		
		if (sexoSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.cadastro_feminino))) {
			sexoCode = "F";
		} else if (sexoSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.cadastro_prefiro_nao_informar))) {
			sexoCode = "";
		} else if (sexoSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.cadastro_masculino))) {
			sexoCode = "M";
		}
		
		return sexoCode;
	}
	
	/**
	 * Logs the terms event, then opens the terms activity class supplied by the app services, with
	 * VERTERMO set.
	 */
	private void openTermos() {
		Bundle params = new Bundle();
		params.putString("categoria", truncarFirebase(getString(R.string.ga_conta_shopping)));
		getAnalytics().logEvent("exibir_termos", params);
		Intent intentTermos = new Intent(getApplicationContext(),
				RalratroPlazaApplication.getAppServices().createActivity(TermoDeUsoRalratroPlazaActivity.class).getClass());
		intentTermos.putExtra("VERTERMO", true);
		startActivity(intentTermos);
	}
	
	/**
	 * cpf, nome and email are optional and are copied only when present and not null.
	 * data_nascimento and sexo are read with getString, so if either is missing the JSONException
	 * stops the fill at that point and keeps the fields already set. The date is reformatted to
	 * dd/MM/yyyy for display.
	 */
	private void fillFromJson() {
		try {
			JSONObject responseJson = new JSONObject(dadosClienteJson);
			JSONObject clienteJson = responseJson.getJSONObject("cliente");
			
			if (!clienteJson.isNull("cpf"))
				cpfField.setText(clienteJson.getString("cpf"));

			if (!clienteJson.isNull("nome")) {
				nomeField.setText(clienteJson.getString("nome"));
			}
			
			if (!clienteJson.isNull("email")) {
				emailField.setText(clienteJson.getString("email"));
			}
			
			String dataNascimento = clienteJson.getString("data_nascimento");
			nascimentoField.setText(DateFormatter.reformatDate(dataNascimento, "dd/MM/yyyy"));
			
			String sexo = clienteJson.getString("sexo");
			
			// Spinner positions: F maps to 1, M to 2 and an empty code to 3. Any other code maps
			// to 0, which validateForm rejects until the user picks a value.
			if (sexo.equalsIgnoreCase("M")) {
				sexoSpinner.setSelection(2);
			} else if (sexo.equalsIgnoreCase("F")) {
				sexoSpinner.setSelection(1);
			} else if (sexo.equalsIgnoreCase("")) {
				sexoSpinner.setSelection(3);
			} else {
				sexoSpinner.setSelection(0);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the error text, or null when the date is valid. A date that doesn't parse, or one
	 * before getMinDate, is reported as invalid; a date after getMaxDate (under 18) gets its own
	 * message.
	 */
	private String validateNascimento() {
		Date dataNascimento = DateFormatter.parseWithPattern(nascimentoField.getText().toString(),"dd/MM/yyyy");
		
		if( dataNascimento == null) {
			return getString(R.string.data_nascimento_invalida);
		}
		
		if ( getMinDate().after(dataNascimento) ) {
			return getString(R.string.data_nascimento_invalida);
		}
		
		if(getMaxDate().before(dataNascimento)) {
			return getString(R.string.data_nascimento_menor_dezoito);
		}
		
		return null;
	}
	
	public void cadastrar (View v) {
		
		// Logged before validation, so every tap counts as a started sign-up, including ones that
		// validateForm rejects.
		Bundle params = new Bundle();
		params.putString("categoria", truncarFirebase(getString(R.string.ga_cadastro_conta)));
		getAnalytics().logEvent("cadastrar_conta_iniciado", params);
		
		if (validateForm()) {
			showErrors(mensagemErro);
			return;
		}
		
		hideErrors();

		// Starts again from the received JSON so keys the form doesn't edit are sent unchanged; the
		// four edited fields are overwritten, and the email too when its field can be edited (CPF
		// login). The date goes out as shown, dd/MM/yyyy.
		JSONObject mensagemJson;
		try {
			mensagemJson = new JSONObject(dadosClienteJson);
			JSONObject cliente = mensagemJson.getJSONObject("cliente");
			cliente.put("cpf", cpfField.getText().toString());
			cliente.put("nome", nomeField.getText().toString());
			cliente.put("sexo", getSexoCode());
			cliente.put("data_nascimento", nascimentoField.getText().toString());
			if (emailField.isEnabled()) {
				cliente.put("email", emailField.getText().toString());
			}
		} catch(JSONException e) {
			showAlert(getString(R.string.erro_nao_foi_possivel_criar_conta));
			return;		
		}
		
		// Criando notificacao
		progressDialog = ProgressDialog.show(this, null, getString(R.string.cadastrando), true);
		progressDialog.setCancelable(false);

		// Instanciando task
		cadastroTask = new CompleteAccountRequest(this, this, AccountStorage.getAccountCookie(this), mensagemJson.toString());
		cadastroTask.setToken(RalratroPlazaApplication.getGcmToken(this));
		cadastroTask.start();
	}
	
	/**
	 * Branches on the task's error code. -401 clears the stored cookie and warns that the session
	 * expired. -409 shows the server's message and closes the screen on OK. -423 shows the
	 * already-registered alert. Otherwise, an empty message gives a generic connection snackbar
	 * and a non-empty one goes to the error panel.
	 */
	@Override
	public void conexaoRetornouComErro(HttpTask task) {
		hideProgress();
		Bundle params = new Bundle();
		params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
		getAnalytics().logEvent("cadastrar_conta_concluido", params);
		
		// Sessão expirada
		if(task.getException().getErrorCode() == -401) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.aviso);
			builder.setMessage(R.string.erro_sessao_expirada);
			builder.setPositiveButton(android.R.string.ok, null);
			builder.setCancelable(false);
			builder.show();

			// The user stays on this screen; only the stored cookie is removed.
			AccountStorage.clearAccountCookie(this);
			return;
		}
		
		if(task.getException().getErrorCode() == -409) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setMessage(task.getException().getErrorMessage());
			builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.create().show();
			return;
		}
		
		// Conta já cadastrada
		if(task.getException().getErrorCode() == -423) {
			showAlert(getString(R.string.erro_conta_ja_cadastrada));
			return;
		}
		
		if(task.getException().getErrorMessage().equalsIgnoreCase("")) {
			Snackbar.make(findViewById(R.id.completar_cadastro_conta_layout), R.string.erro_conexao_conta, Snackbar.LENGTH_SHORT).show();
		} else {
			showErrors(task.getException().getErrorMessage());
		}
	}
	
	private void showAlert(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(msg);
		builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}
	
	/**
	 * The new cookie from the response is stored before the returned Cliente is saved, and then
	 * RESULT_OK tells the caller the account is complete.
	 */
	@Override
	public void conexaoRetornouComSucesso(HttpTask task) {
		hideProgress();
		Bundle params = new Bundle();
		params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
		getAnalytics().logEvent("cadastrar_conta_concluido", params);
		Cliente cliente = (Cliente) task.getResult();
		
		AccountStorage.saveAccountCookie(this, task.getCookie());
		
		cliente.salvar(this);
		
		Toast.makeText(this, R.string.cadastrado_com_sucesso, Toast.LENGTH_SHORT).show();
		
		IntentHelper.hideKeyboard(this);
		setResult(Activity.RESULT_OK);
		finish();
	}

	/**
	 * Only year, month and day are set, so the result keeps the current time of day. Calendar is
	 * lenient by default, so on 29 February a target year without that day rolls over to 1 March.
	 */
	@Override
	public Date getMaxDate() {
			Calendar calendario = Calendar.getInstance();
			calendario.set(calendario.get(Calendar.YEAR) - 18, calendario.get(Calendar.MONTH), calendario.get(Calendar.DAY_OF_MONTH));
			return calendario.getTime();
	}
	
	/**
	 * Like getMaxDate, this keeps the current time of day, because only year, month and day are
	 * set.
	 */
	@Override
	public Date getMinDate() {
			Calendar calendario = Calendar.getInstance();
			calendario.set(1900, Calendar.JANUARY, 1);
			return calendario.getTime();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initViews();
		
		// initViews runs first because fillFromJson writes into the views.
		if (getIntent() != null) {
			dadosClienteJson = getIntent().getStringExtra("DADOS_CLIENTE_JSON");
			fillFromJson();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Cancels any running request and drops the reference before the dialog is hidden.
		if (cadastroTask != null) {
			cadastroTask.cancelRequest();
			cadastroTask = null;
		}
		if (progressDialog != null) {
			hideProgress();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_cadastro_conta));
	}

	/**
	 * Starts from the field's date, or from today when the field is empty. Malformed text throws
	 * ParseException to the caller. The result is also stored in calendario.
	 */
	@Override
	public Calendar getCurrentCalendar() throws ParseException {
		this.calendario = Calendar.getInstance();
		if( !this.nascimentoField.getText().toString().equalsIgnoreCase("")) {
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",Locale.getDefault());
			this.calendario.setTime( sdf.parse( this.nascimentoField.getText().toString() ) );
		}

		return this.calendario;
	}

	@Override
	public boolean isDateAllowed(String dateStr) {
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
	    Date aimDate = null;
		try {
			aimDate = formatter.parse(dateStr);
		}catch (ParseException e) {
			Log.e(TAG,"Erro na conversão de data.", e);
		}
	    
	    if(this.getMaxDate().before(aimDate)) {
			Snackbar.make(findViewById(R.id.completar_cadastro_conta_layout), R.string.data_nascimento_menor_dezoito, Snackbar.LENGTH_SHORT).show();
	    	return false;
	    } else {
	    	return true;
	    }
	}
	
	@Override
	public void setDate(String date) {
		this.nascimentoField.setText(date);
	}
}
