/*
 * The state shared by the two requests lives in fields. sessao holds the session token while the
 * e-mail step is open, and null means the CPF step; cadastro marks an unknown CPF; contato is
 * passed on to authentication. entrar starts the request for the current step. onSuccess and
 * onFailure move to the e-mail step or open AutenticacaoActivity for a result, and
 * onActivityResult turns its OK into this screen's own result.
 */
package br.com.ralratro.easypromo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import br.com.ralratro.easypromo.conexao.ApiTask;
import br.com.ralratro.easypromo.conexao.ErroConexaoException;
import br.com.ralratro.easypromo.conexao.IdentificationRequest;
import br.com.ralratro.easypromo.conexao.SessionLoginTask;
import br.com.ralratro.easypromo.model.UserData;
import br.com.ralratro.easypromo.util.StringUtils;

import java.util.Map;

/**
 * Sign-in of the standalone build. The CPF is identified first (IdentificationRequest): a known
 * client with an e-mail gets the access code there; otherwise (404, or no e-mail) the e-mail is
 * asked and sent with the session (SessionLoginTask). The code is confirmed in
 * AutenticacaoActivity, which for a new client goes on to CadastroActivity. On its OK this screen
 * answers RESULT_OK with "tokenUsuario" and "cpfUsuario".
 */
public class LoginActivity extends BaseActivity implements ApiTask.Listener {

    /**
     * Only the latest request is kept, which is the one onDestroy cancels.
     */
    private ApiTask request;
    private ProgressDialog progressDialog;
    private EditText cpfEditText;
    private EditText emailEditText;
    private String sessao;
    private String contato;
    private boolean cadastro;

    private void mostrarProgresso() {
        progressDialog = ProgressDialog.show(this, null, getString(R.string.ep_aguarde), true);
        progressDialog.setCancelable(false);
    }

    /**
     * Request code 1 is the one onActivityResult waits for.
     */
    private void abrirAutenticacao(String token, String email, boolean cadastro) {
        Intent intent = new Intent(this, AutenticacaoActivity.class);
        intent.putExtra("token", token);
        intent.putExtra("email", email);
        intent.putExtra("cadastro", cadastro);
        intent.putExtra("contato", contato);
        startActivityForResult(intent, 1);
    }

    private void pedirEmail() {
        findViewById(R.id.emailLayout).setVisibility(View.VISIBLE);
        // The CPF is locked once the e-mail is asked for, because the session that is open belongs
        // to that CPF.
        cpfEditText.setEnabled(false);
        emailEditText.requestFocus();
    }

    /**
     * First the CPF; once the e-mail is being asked, the e-mail for the session.
     */
    public void entrar(View v) {
        if (sessao == null) {
            String cpf = cpfEditText.getText().toString();
            if (!StringUtils.isValidCpf(cpf)) {
                cpfEditText.setError(getString(R.string.ep_cpf_invalido));
                return;
            }
            mostrarProgresso();
            // The mask characters are stripped, so 111.222.333-44 is sent as 11122233344.
            request = new IdentificationRequest(this, this, cpf.replace(".", "").replace("-", ""));
            request.start();
        } else {
            String email = emailEditText.getText().toString().trim();
            if (!StringUtils.isValidEmail(email)) {
                emailEditText.setError(getString(R.string.ep_email_invalido));
                return;
            }
            mostrarProgresso();
            request = new SessionLoginTask(this, this, sessao, email);
            request.start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_login);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.ep_entrar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        cpfEditText = (EditText) findViewById(R.id.cpfEditText);
        emailEditText = (EditText) findViewById(R.id.emailEditText);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK from the authentication request counts; a cancelled authentication leaves
        // this screen open to try again.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Reads the signed-in client from the stored data, because the authentication result
            // itself is not used.
            UserData user = UserData.getInstance(this);
            Intent result = new Intent();
            result.putExtra("tokenUsuario", user.getToken());
            result.putExtra("cpfUsuario", user.getCpf());
            setResult(Activity.RESULT_OK, result);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (request != null) {
            request.cancelRequest();
            request = null;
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

    @Override
    public void onFailure(ApiTask task) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (task.getException() instanceof ErroConexaoException) {
            ErroConexaoException e = (ErroConexaoException) task.getException();
            // An unknown CPF still opens a session (404): the e-mail is asked to register it.
            if (task instanceof IdentificationRequest && e.getCode() == -404
                    && ((IdentificationRequest) task).getToken() != null) {
                sessao = ((IdentificationRequest) task).getToken();
                cadastro = true;
                pedirEmail();
            } else if (e.getCode() == -400) {
                Toast.makeText(this, e.getDetail(), Toast.LENGTH_LONG).show();
            } else {
                // Every other code, including a 404 that comes without a session token, gets the
                // standard message for that code.
                Toast.makeText(this, ErroConexaoException.messageResId(e.getCode()), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.ep_erro_conexao_inesperado, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSuccess(ApiTask task) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (task instanceof IdentificationRequest) {
            Map<String, String> result = ((IdentificationRequest) task).getResult();
            // Kept in a field so abrirAutenticacao can pass it on, on either branch.
            contato = result.get("contato");
            sessao = result.get("token");
            // A known client with an e-mail receives the code there; without one it is asked.
            if (result.get("email") != null && !result.get("email").isEmpty()) {
                abrirAutenticacao(sessao, result.get("email"), false);
                // Cleared so that a later tap on entrar starts again from the CPF step instead of
                // sending an e-mail to a session already used.
                sessao = null;
            } else {
                // sessao keeps the token and cadastro stays false: this is a known client with no
                // e-mail, so the next tap sends the e-mail.
                pedirEmail();
            }
        } else if (task instanceof SessionLoginTask) {
            Map<String, String> result = ((SessionLoginTask) task).getResult();
            // Falls back to the identification session token when the login response carries no
            // new one.
            String token = result.containsKey("token") ? result.get("token") : sessao;
            // cadastro is true only after the 404 branch, which leads authentication on to
            // registration.
            abrirAutenticacao(token, result.get("email"), cadastro);
        }
    }
}
