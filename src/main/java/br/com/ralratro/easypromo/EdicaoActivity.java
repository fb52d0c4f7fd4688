/*
 * Reuses the registration screen of CadastroActivity to edit the stored user's profile. onCreate
 * fills the form from UserData, locks the CPF, hides the terms of use and shows the RG field.
 * Typing an 8-character CEP starts a CepRequest that fills in the address, and enviar sends the
 * edited data in a ClienteUpdateTask. Both tasks report to the same onSuccess/onFailure pair,
 * which tells them apart by type, and they share one progress dialog. A successful update saves
 * the returned UserData, returns RESULT_OK and closes.
 */
package br.com.ralratro.easypromo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import br.com.ralratro.easypromo.conexao.ApiTask;
import br.com.ralratro.easypromo.conexao.CepRequest;
import br.com.ralratro.easypromo.conexao.ClienteUpdateTask;
import br.com.ralratro.easypromo.conexao.ErroConexaoException;
import br.com.ralratro.easypromo.model.UserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EdicaoActivity extends CadastroActivity {

    private ClienteUpdateTask cadastroTask;
    private CepRequest cepTask;
    private LinearLayout termoDeUsoLayout;
    private EditText rgEditText;
    private EditText dddEditText;
    private EditText telefoneEditText;
    private EditText tipoLogradouroEditText;
    private EditText logradouroEditText;
    private EditText numeroEditText;
    private EditText complementoEditText;
    private EditText bairroEditText;
    private EditText cidadeEditText;
    private EditText cepEditText;
    private Spinner estadoSpinner;

    /**
     * Lists, in a fixed order starting with CPF and RG, only the fields that are both visible and
     * enabled, so the result changes as address fields are locked and unlocked. CPF drops out on
     * this screen because onCreate disables it.
     */
    @Override
    protected List<EditText> getEditableFields() {
        List<EditText> list = new ArrayList<EditText>();
        if (cpfEditText.getVisibility() == View.VISIBLE && cpfEditText.isEnabled()) {
            list.add(cpfEditText);
        }
        if (rgEditText.getVisibility() == View.VISIBLE && rgEditText.isEnabled()) {
            list.add(rgEditText);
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
        if (dddEditText.getVisibility() == View.VISIBLE && dddEditText.isEnabled()) {
            list.add(dddEditText);
        }
        if (telefoneEditText.getVisibility() == View.VISIBLE && telefoneEditText.isEnabled()) {
            list.add(telefoneEditText);
        }
        if (cepEditText.getVisibility() == View.VISIBLE && cepEditText.isEnabled()) {
            list.add(cepEditText);
        }
        if (tipoLogradouroEditText.getVisibility() == View.VISIBLE && tipoLogradouroEditText.isEnabled()) {
            list.add(tipoLogradouroEditText);
        }
        if (logradouroEditText.getVisibility() == View.VISIBLE && logradouroEditText.isEnabled()) {
            list.add(logradouroEditText);
        }
        if (numeroEditText.getVisibility() == View.VISIBLE && numeroEditText.isEnabled()) {
            list.add(numeroEditText);
        }
        if (complementoEditText.getVisibility() == View.VISIBLE && complementoEditText.isEnabled()) {
            list.add(complementoEditText);
        }
        if (bairroEditText.getVisibility() == View.VISIBLE && bairroEditText.isEnabled()) {
            list.add(bairroEditText);
        }
        if (cidadeEditText.getVisibility() == View.VISIBLE && cidadeEditText.isEnabled()) {
            list.add(cidadeEditText);
        }
        return list;
    }

    /**
     * The gender is mapped from the spinner label: the female label gives "F", the
     * prefer-not-to-say label gives "", and any other label gives "M".
     */
    @Override
    public void enviar(View v) {
        if (validateForm()) {
            String sexo = null;
            if (sexoSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.cadastro_feminino))) {
                sexo = "F";
            } else if (sexoSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.cadastro_prefiro_nao_informar))) {
                sexo = "";
            } else {
                sexo = "M";
            }
            String rg = rgEditText.getText().toString();
            String nome = nomeEditText.getText().toString();
            String dataNasc = dataNascimentoEditText.getText().toString();
            String email = emailEditText.getText().toString();
            String ddd = dddEditText.getText().toString();
            String telefone = telefoneEditText.getText().toString();
            String tipoLogradouro = tipoLogradouroEditText.getText().toString();
            String logradouro = logradouroEditText.getText().toString();
            String numero = numeroEditText.getText().toString();
            String complemento = complementoEditText.getText().toString();
            String bairro = bairroEditText.getText().toString();
            String cidade = cidadeEditText.getText().toString();
            // Position 0 of the state spinner counts as no state and is sent as an empty string;
            // any other position sends its label.
            String estado = estadoSpinner.getSelectedItemPosition() == 0 ? "" : estadoSpinner.getSelectedItem().toString();
            String cep = cepEditText.getText().toString();

            progressDialog = ProgressDialog.show(this, null, getString(R.string.ep_aguarde), true);
            progressDialog.setCancelable(false);

            // CPF is not sent, in line with its locked field; all text values go out untrimmed.
            cadastroTask = new ClienteUpdateTask(this, this, nome, email, sexo, dataNasc,
                    ddd, telefone, tipoLogradouro, logradouro, numero, complemento, bairro, cidade, estado, cep, rg);
            cadastroTask.start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The registration setup runs first and is then turned into an edit form.
        super.onCreate(savedInstanceState);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.ep_cadastro);

        UserData user = UserData.getInstance(this);

        View edicaoLayout = findViewById(R.id.edicaoLayout);
        edicaoLayout.setVisibility(View.VISIBLE);

        final TextView subtituloTextView = (TextView) findViewById(R.id.subtituloTextView);
        subtituloTextView.setText(R.string.ep_matenha_cadastro_atualizado);

        termoDeUsoLayout = (LinearLayout) findViewById(R.id.termoDeUsoLayout);
        termoDeUsoLayout.setVisibility(View.GONE);

        // Send starts enabled because the form opens already filled.
        enviarButton.setEnabled(true);
        cpfEditText.setEnabled(false);
        cpfEditText.setText(user.getCpf());
        emailEditText.setEnabled(true);
        nomeEditText.requestFocus();

        rgEditText = (EditText) findViewById(R.id.rgEditText);
        rgEditText.setText(user.getRg());
        rgEditText.setVisibility(View.VISIBLE);

        nomeEditText.setText(user.getName());
        dataNascimentoEditText.setText(user.getBirthDate());
        emailEditText.setText(user.getEmail());

        // Spinner position follows the stored gender: none gives 0, female 1, male 2 and any other
        // stored value 3.
        if (user.getGender() == null) {
            sexoSpinner.setSelection(0);
        } else {
            if (user.getGender().equals(UserData.GENDER_FEMALE)) {
                sexoSpinner.setSelection(1);
            } else if (user.getGender().equals(UserData.GENDER_MALE)) {
                sexoSpinner.setSelection(2);
            } else {
                sexoSpinner.setSelection(3);
            }
        }

        dddEditText = (EditText) findViewById(R.id.dddEditText);
        dddEditText.setText(user.getAreaCode());
        telefoneEditText = (EditText) findViewById(R.id.telefoneEditText);
        telefoneEditText.setText(user.getPhone());
        tipoLogradouroEditText = (EditText) findViewById(R.id.tipoLogradouroEditText);
        tipoLogradouroEditText.setText(user.getStreetType());
        logradouroEditText = (EditText) findViewById(R.id.logradouroEditText);
        logradouroEditText.setText(user.getStreet());
        numeroEditText = (EditText) findViewById(R.id.numeroEditText);
        numeroEditText.setText(user.getNumber());
        complementoEditText = (EditText) findViewById(R.id.complementoEditText);
        complementoEditText.setText(user.getComplement());
        bairroEditText = (EditText) findViewById(R.id.bairroEditText);
        bairroEditText.setText(user.getNeighborhood());
        cidadeEditText = (EditText) findViewById(R.id.cidadeEditText);
        cidadeEditText.setText(user.getCity());
        cepEditText = (EditText) findViewById(R.id.cepEditText);
        // The CEP text is set before the watcher is attached, so prefilling neither starts a
        // lookup nor clears the address.
        cepEditText.setText(user.getZipCode());
        cepEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exactly 8 characters start a lookup. Any other length, for example after
                // deleting one digit, wipes and locks the address fields. checkFields runs after
                // either branch.
                if (s.length() == 8) {
                    fetchAddress();
                } else {
                    clearAddressFields();
                    disableAddressFields();
                }
                checkFields();
            }
        });

        estadoSpinner = (Spinner) findViewById(R.id.estadoSpinner);
        // The state spinner starts locked and is set to the stored state by exact label match;
        // with no match the selection stays where it was. The enableAddressFields call below then
        // unlocks fields according to the prefilled CEP and values.
        estadoSpinner.setEnabled(false);
        for (int i = 0; i < getResources().getStringArray(R.array.estados).length; i++) {
            String item = getResources().getStringArray(R.array.estados)[i];
            if (item.equals(user.getState())) {
                estadoSpinner.setSelection(i);
                break;
            }
        }

        enableAddressFields();
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending update and CEP lookup so they do not report back to a destroyed activity.
        if (cadastroTask != null) {
            cadastroTask.cancelRequest();
            cadastroTask = null;
        }
        if (cepTask != null) {
            cepTask.cancelRequest();
            cepTask = null;
        }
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

    /**
     * Serves both the CEP lookup and the update, so a failed lookup shows the same messages as a
     * failed save. -401 shows a session-expired toast and opens LoginActivity under request code
     * 1, and -422 shows the server's detail through showError. Anything else hides the error panel
     * and shows a generic toast.
     */
    @Override
    public void onFailure(ApiTask task) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (task.getException() instanceof ErroConexaoException) {
            ErroConexaoException exception = (ErroConexaoException) task.getException();
            if (exception.getCode() == -401) {
                showToast(R.string.ep_erro_conexao_sessao_expirada);
                Intent it = new Intent(this, LoginActivity.class);
                startActivityForResult(it, 1);
            } else if (exception.getCode() == -422) {
                showError(exception.getDetail());
            } else {
                erroLayout.setVisibility(View.GONE);
                showToast(R.string.ep_erro_conexao_editar_cadastro);
            }
        } else {
            erroLayout.setVisibility(View.GONE);
            showToast(R.string.ep_erro_conexao_editar_cadastro);
        }
    }

    @Override
    public void onSuccess(ApiTask task) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // A CEP reply always unlocks number and complement, fills the address from the result map
        // keys and selects the state by exact label. enableAddressFields then unlocks only the
        // fields the lookup left empty, so filled ones stay read-only. Focus goes to the first of
        // street type, street or number that still needs input.
        if (task instanceof CepRequest) {
            numeroEditText.setEnabled(true);
            complementoEditText.setEnabled(true);

            HashMap<String, String> result = (HashMap<String, String>) task.getResult();
            tipoLogradouroEditText.setText(result.get("tipo_logradouro"));
            logradouroEditText.setText(result.get("logradouro"));
            bairroEditText.setText(result.get("bairro"));
            cidadeEditText.setText(result.get("cidade"));
            for (int i = 0; i < getResources().getStringArray(R.array.estados).length; i++) {
                String item = getResources().getStringArray(R.array.estados)[i];
                if (item.equals(result.get("estado"))) {
                    estadoSpinner.setSelection(i);
                    break;
                }
            }

            enableAddressFields();

            checkFields();

            if (tipoLogradouroEditText.getText() == null || tipoLogradouroEditText.getText().length() <= 0) {
                tipoLogradouroEditText.requestFocus();
            } else if (logradouroEditText.getText() == null || logradouroEditText.getText().length() <= 0) {
                logradouroEditText.requestFocus();
            } else {
                numeroEditText.requestFocus();
            }
        } else {
            // Any other task is the update; a null result counts as a failure and keeps the form
            // open.
            UserData user = (UserData) task.getResult();
            if (user != null) {
                user.save();

                Toast.makeText(this, R.string.ep_cadastro_atualizado_sucesso, Toast.LENGTH_SHORT).show();

                setResult(Activity.RESULT_OK);
                finish();
            } else {
                showToast(R.string.ep_erro_conexao_editar_cadastro);
            }
        }
    }

    /**
     * Clears the old address first so values from a previous CEP do not stay on screen while the
     * lookup runs; the non-cancelable dialog blocks input until a callback dismisses it.
     */
    private void fetchAddress() {
        progressDialog = ProgressDialog.show(this, null, getString(R.string.ep_aguarde), true);
        progressDialog.setCancelable(false);

        clearAddressFields();

        cepTask = new CepRequest(this, this, cepEditText.getText().toString());
        cepTask.start();
    }

    /**
     * Street type, street, neighbourhood, city and state are always locked. Number and complement
     * are locked only when the CEP is empty or shorter than 8, so with a CEP longer than 8 they
     * stay enabled.
     */
    private void disableAddressFields() {
        tipoLogradouroEditText.setEnabled(false);
        logradouroEditText.setEnabled(false);
        if (cepEditText.getText() == null || cepEditText.getText().toString().isEmpty() || cepEditText.getText().length() < 8) {
            numeroEditText.setEnabled(false);
            complementoEditText.setEnabled(false);
        }
        bairroEditText.setEnabled(false);
        cidadeEditText.setEnabled(false);
        estadoSpinner.setEnabled(false);
    }

    /**
     * Does nothing unless the CEP has at least 8 characters. Then number and complement open, each
     * other address field opens only if it is empty, and the state spinner opens only when its
     * selected item id is 0.
     */
    private void enableAddressFields() {
        if (cepEditText.getText() != null && !cepEditText.getText().toString().isEmpty() && cepEditText.getText().length() >= 8) {
            numeroEditText.setEnabled(true);
            complementoEditText.setEnabled(true);
            if (tipoLogradouroEditText.getText() == null || tipoLogradouroEditText.getText().toString().isEmpty()) {
                tipoLogradouroEditText.setEnabled(true);
            }
            if (logradouroEditText.getText() == null || logradouroEditText.getText().toString().isEmpty()) {
                logradouroEditText.setEnabled(true);
            }
            if (bairroEditText.getText() == null || bairroEditText.getText().toString().isEmpty()) {
                bairroEditText.setEnabled(true);
            }
            if (cidadeEditText.getText() == null || cidadeEditText.getText().toString().isEmpty()) {
                cidadeEditText.setEnabled(true);
            }
            if (estadoSpinner.getSelectedItemId() == 0) {
                estadoSpinner.setEnabled(true);
            }
        }
    }

    /**
     * Resets number and complement as well as the looked-up fields, and puts the state spinner
     * back on its first entry.
     */
    private void clearAddressFields() {
        tipoLogradouroEditText.setText("");
        logradouroEditText.setText("");
        numeroEditText.setText("");
        bairroEditText.setText("");
        cidadeEditText.setText("");
        complementoEditText.setText("");
        estadoSpinner.setSelection(0);
    }
}
