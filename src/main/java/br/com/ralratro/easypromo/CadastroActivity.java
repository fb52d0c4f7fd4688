/*
 * The form's lifecycle works as follows. onCreate fills the fields from the intent extras and
 * attaches one watcher that re-enables the send button as text changes. enviar validates the
 * fields, maps the spinner label to a gender code, shows a blocking progress dialog and starts a
 * ClienteRequest with this activity as listener. onSuccess and onFailure dismiss that dialog and
 * then either save the client and finish, or show the error. The request and the dialog are kept
 * in fields so onDestroy can cancel the one and dismiss the other.
 */
package br.com.ralratro.easypromo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import br.com.ralratro.easypromo.componente.TextMasks;
import br.com.ralratro.easypromo.conexao.ApiTask;
import br.com.ralratro.easypromo.conexao.ClienteRequest;
import br.com.ralratro.easypromo.conexao.ErroConexaoException;
import br.com.ralratro.easypromo.model.UserData;
import br.com.ralratro.easypromo.util.DateUtils2;
import br.com.ralratro.easypromo.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Registration form of the standalone build, opened by AutenticacaoActivity once the access code
 * of a new client is confirmed (extras cpf, email, dataNascimento, nome, genero). It sends a
 * ClienteRequest, saves the returned client and answers RESULT_OK. EdicaoActivity reuses the form
 * to edit the profile.
 */
public class CadastroActivity extends BaseActivity implements ApiTask.Listener {

    /**
     * Protected so a subclass can work with the same views; all are looked up in onCreate and stay
     * null until setContentView has run.
     */
    protected EditText cpfEditText;
    protected EditText nomeEditText;
    protected EditText dataNascimentoEditText;
    protected EditText emailEditText;
    protected Spinner sexoSpinner;
    protected View enviarButton;
    protected View erroLayout;
    protected ProgressDialog progressDialog;
    /**
     * Replaced on each send and kept so onDestroy can cancel a request that is still running.
     */
    private ClienteRequest cadastroTask;

    /**
     * The fields the user can change; their errors are cleared before each validation.
     */
    protected List<EditText> getEditableFields() {
        // Only visible, enabled fields count, so a CPF locked in onCreate is left out, just as
        // validateForm skips its check.
        List<EditText> list = new ArrayList<EditText>();
        if (cpfEditText.getVisibility() == View.VISIBLE && cpfEditText.isEnabled()) {
            list.add(cpfEditText);
        }
        if (nomeEditText.getVisibility() == View.VISIBLE && nomeEditText.isEnabled()) {
            list.add(nomeEditText);
        }
        if (dataNascimentoEditText.getVisibility() == View.VISIBLE && dataNascimentoEditText.isEnabled()) {
            list.add(dataNascimentoEditText);
        }
        if (emailEditText.getVisibility() == View.VISIBLE && emailEditText.isEnabled()) {
            list.add(emailEditText);
        }
        return list;
    }

    /**
     * Marks each invalid field with its error and returns false if there is any.
     */
    boolean validateForm() {
        for (EditText field : getEditableFields()) {
            field.setError(null);
        }

        boolean valid = true;
        // The CPF is checked only while it is editable; a CPF passed in the intent is locked and
        // sent as it came.
        if (cpfEditText.isEnabled() && !StringUtils.isValidCpf(cpfEditText.getText().toString())) {
            cpfEditText.setError(getString(R.string.ep_cpf_invalido));
            valid = false;
        }
        // Trimmed, so a name made only of spaces counts as empty.
        if (nomeEditText.getText().toString().trim().isEmpty()) {
            nomeEditText.setError(getString(R.string.ep_campo_obrigatorio));
            valid = false;
        }
        String dataNascimento = dataNascimentoEditText.getText().toString();
        // The mask gives the value the dd/MM/yyyy shape but not a real date, so unparseable and
        // future dates both get the same error here.
        if (!DateUtils2.isValidDate(dataNascimento, "dd/MM/yyyy") || DateUtils2.isFutureDate(dataNascimento, "dd/MM/yyyy")) {
            dataNascimentoEditText.setError(getString(R.string.ep_data_nascimento_invalida));
            valid = false;
        }
        // Every check runs even after one fails, so each invalid field shows its error at once
        // rather than one per tap.
        if (!StringUtils.isValidEmail(emailEditText.getText().toString().trim())) {
            emailEditText.setError(getString(R.string.ep_email_invalido));
            valid = false;
        }
        return valid;
    }

    /**
     * The send button is enabled once CPF, name, birth date and e-mail are filled in.
     */
    void checkFields() {
        // Only non-empty text counts here; correctness is checked on send, so a field of spaces
        // still enables the button.
        enviarButton.setEnabled(cpfEditText.length() > 0 && nomeEditText.length() > 0
                && dataNascimentoEditText.length() > 0 && emailEditText.length() > 0);
    }

    void showToast(int message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Fills and shows the panel used for server field errors; the failure branches hide it again
     * when they show a toast instead.
     */
    void showError(String message) {
        ((TextView) findViewById(R.id.erroCadastroTextView)).setText(message);
        erroLayout.setVisibility(View.VISIBLE);
    }

    public void enviar(View v) {
        if (validateForm()) {
            // Same mapping as the profile edit: "F", "" for "prefer not to say", "M" otherwise.
            String sexo;
            // The mapping compares the selected label text with the localized strings, ignoring
            // case, so it follows the labels rather than the spinner positions.
            if (sexoSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.cadastro_feminino))) {
                sexo = "F";
            } else if (sexoSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.cadastro_prefiro_nao_informar))) {
                sexo = "";
            } else {
                sexo = "M";
            }

            // Indeterminate and not cancelable, so the form cannot be sent again until a listener
            // callback dismisses the dialog.
            progressDialog = ProgressDialog.show(this, null, getString(R.string.ep_aguarde), true);
            progressDialog.setCancelable(false);

            // The push token goes with the client, as AutenticacaoActivity sends it with the code.
            String token = getSharedPreferences(getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE).getString("gcmToken", "");
            // The CPF and birth date go as typed, while the name and e-mail are trimmed, matching
            // what validateForm checked.
            cadastroTask = new ClienteRequest(this, this, cpfEditText.getText().toString(), nomeEditText.getText().toString().trim(),
                    emailEditText.getText().toString().trim(), sexo, dataNascimentoEditText.getText().toString(), token);
            cadastroTask.start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_cadastro);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.ep_cadastro);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        cpfEditText = (EditText) findViewById(R.id.cpfEditText);
        nomeEditText = (EditText) findViewById(R.id.nomeEditText);
        dataNascimentoEditText = (EditText) findViewById(R.id.dataNascimentoEditText);
        emailEditText = (EditText) findViewById(R.id.emailEditText);
        sexoSpinner = (Spinner) findViewById(R.id.sexoSpinner);
        enviarButton = findViewById(R.id.enviarButton);
        erroLayout = findViewById(R.id.erroLayout);

        // Inserts the slashes as digits are typed, giving the dd/MM/yyyy shape the validation
        // expects.
        dataNascimentoEditText.addTextChangedListener(TextMasks.createMaskWatcher("##/##/####", dataNascimentoEditText));
        // One watcher shared by the four fields; only afterTextChanged does anything, and it
        // re-evaluates the send button after each edit.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkFields();
            }
        };
        cpfEditText.addTextChangedListener(watcher);
        nomeEditText.addTextChangedListener(watcher);
        dataNascimentoEditText.addTextChangedListener(watcher);
        emailEditText.addTextChangedListener(watcher);

        // The data already known from the access-code step fill the form; a known CPF stays locked.
        String cpf = getIntent().getStringExtra("cpf");
        // A missing or empty CPF leaves the field empty and editable, so the user types it and it
        // is validated.
        if (cpf != null && !cpf.isEmpty()) {
            cpfEditText.setText(cpf);
            cpfEditText.setEnabled(false);
        }
        // A missing extra is passed as null, and setText shows that as an empty field.
        nomeEditText.setText(getIntent().getStringExtra("nome"));
        dataNascimentoEditText.setText(getIntent().getStringExtra("dataNascimento"));
        emailEditText.setText(getIntent().getStringExtra("email"));

        // Spinner positions as in the profile edit: 0 none, 1 female, 2 male, 3 not informed.
        String genero = getIntent().getStringExtra("genero");
        // Any non-null value other than the two known codes, including an empty string, selects
        // position 3; null leaves the spinner on its default position.
        if (UserData.GENDER_FEMALE.equals(genero)) {
            sexoSpinner.setSelection(1);
        } else if (UserData.GENDER_MALE.equals(genero)) {
            sexoSpinner.setSelection(2);
        } else if (genero != null) {
            sexoSpinner.setSelection(3);
        }

        // Field errors the server gave when it refused a participation (see PromocaoActivity).
        String erros = getIntent().getStringExtra("erros");
        // Shown before the user edits anything, so the refused fields are visible as soon as the
        // form opens.
        if (erros != null && !erros.isEmpty()) {
            showError(erros);
        }

        // Sets the button state for the form as filled, including the case where every field
        // starts empty.
        checkFields();
    }

    @Override
    protected void onDestroy() {
        // Cancels a request that is still running and drops the reference, so nothing keeps
        // pointing at this destroyed screen.
        if (cadastroTask != null) {
            cadastroTask.cancelRequest();
            cadastroTask = null;
        }
        // Dismissed here because a dialog still showing when its activity is destroyed leaks its
        // window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFailure(ApiTask task) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (task.getException() instanceof ErroConexaoException) {
            ErroConexaoException exception = (ErroConexaoException) task.getException();
            // -422 lists the fields the server refused; -401 means the access-code session is gone.
            if (exception.getCode() == -422) {
                // Returning keeps the panel visible with the server's detail, and the form stays
                // open for correction.
                showError(exception.getDetail());
                return;
            } else if (exception.getCode() == -401) {
                showToast(R.string.ep_erro_conexao_sessao_expirada);
                finish();
                return;
            }
            // Any other server code hides an old field-error panel and shows the standard message
            // for that code.
            erroLayout.setVisibility(View.GONE);
            showToast(ErroConexaoException.messageResId(exception.getCode()));
        } else {
            // A failure that is not a connection error gets the generic unexpected-error message.
            erroLayout.setVisibility(View.GONE);
            showToast(R.string.ep_erro_conexao_inesperado);
        }
    }

    @Override
    public void onSuccess(ApiTask task) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // The result is cast to UserData and saved before RESULT_OK, so the client is stored by
        // the time the caller resumes.
        UserData user = (UserData) task.getResult();
        user.save();

        setResult(Activity.RESULT_OK);
        finish();
    }
}
