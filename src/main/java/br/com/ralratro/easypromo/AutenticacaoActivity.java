/*
 * Screen where the user types the access code that the server sent to their email. It takes a
 * token, an email and a registration flag from the launching Intent. confirmar sends the typed
 * code through AccessCodeRequest, and reenviar asks for a new code through
 * AccessCodeUpdateRequest. Both requests report back to onSuccess or onFailure, which close the
 * shared progress dialog, log an analytics event and then act. The result may refresh the prompt,
 * open CadastroActivity, save the user and finish, or show an error alert.
 */
package br.com.ralratro.easypromo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.text.util.LinkifyCompat;

import br.com.ralratro.easypromo.conexao.AccessCodeRequest;
import br.com.ralratro.easypromo.conexao.AccessCodeUpdateRequest;
import br.com.ralratro.easypromo.conexao.ApiTask;
import br.com.ralratro.easypromo.conexao.ErroConexaoException;
import br.com.ralratro.easypromo.model.UserData;
import br.com.ralratro.easypromo.util.BundleBuilder;
import br.com.ralratro.easypromo.util.ScreenTracker;
import br.com.ralratro.mobitsplaza.componente.EditTextCustomFont;
import br.com.ralratro.mobitsplaza.componente.TextViewCustomFont;
import br.com.ralratro.mobitsplaza.support.IntentHelper;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * Tela responsável pela validação do código de acesso. Entra nesta tela quando o usuário faz o
 * cadastro ou quando seu acesso é liberado.
 */
public class AutenticacaoActivity extends BaseActivity implements ApiTask.Listener {

    /**
     * The single request in flight, replaced by each confirmar or reenviar call and cancelled in
     * onDestroy.
     */
    private ApiTask request;
    /**
     * Created before each request starts. onSuccess and onFailure use it without a null check, so
     * they rely on a request having been started from this screen.
     */
    private ProgressDialog progressDialog;
    private EditTextCustomFont codigoEditText;
    private TextViewCustomFont textoTextView;
    /**
     * Server token sent with the code. After a resend it is replaced by the "token" value of the
     * AccessCodeUpdateRequest result.
     */
    private String token;
    private String email;
    /**
     * True for the registration flow. It selects the analytics category and screen name, which
     * footer link is shown, and what happens after a valid code.
     */
    private boolean cadastro;
    /**
     * Analytics category, computed once in onCreate and attached to every event except
     * trocarEmail's.
     */
    private String categoria;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.autenticacao);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.ep_entrar);
            setSupportActionBar(toolbar);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        Intent intent = getIntent();
        token = intent.getStringExtra("token");
        email = intent.getStringExtra("email");
        // A missing "cadastro" extra defaults to false, which means the access-release flow.
        cadastro = intent.getBooleanExtra("cadastro", false);
        categoria = getString(cadastro ? R.string.ep_ga_categoria_confirmacao_email_ep : R.string.ep_ga_categoria_liberacao_acesso_ep);

        codigoEditText = (EditTextCustomFont) findViewById(R.id.codigoEditText);
        textoTextView = (TextViewCustomFont) findViewById(R.id.textoTextView);

        // If the "email" extra is absent, null is formatted into the prompt.
        textoTextView.setText(getString(R.string.ep_informe_codigo_de_acesso, email));

        TextView rodapeTextView = (TextViewCustomFont) findViewById(R.id.rodapeTextView);
        // Registration shows the link that goes back to change the email and hides the footer.
        // Otherwise the footer shows contact info, but only when a non-empty "contact" extra was
        // passed.
        if (cadastro) {
            TextViewCustomFont outroEmailTextView = (TextViewCustomFont) findViewById(R.id.outroEmailTextView);
            outroEmailTextView.setVisibility(View.VISIBLE);
            rodapeTextView.setVisibility(View.GONE);
        } else {
            String contato = intent.getStringExtra("contato");
            if (contato != null && !contato.isEmpty()) {
                rodapeTextView.setText(getString(R.string.ep_info_contato, contato));
                // First pass links the standard URL, email and phone patterns found in the contact
                // text.
                LinkifyCompat.addLinks(rodapeTextView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
                // Second pass adds "tel:" links for numbers shaped as an optional "+dd" prefix, an
                // optional two-digit area code (parentheses allowed), an optional single digit,
                // then four or five digits, an optional "-", "." or space, and four digits.
                LinkifyCompat.addLinks(rodapeTextView, Pattern.compile("(\\+?\\d{2}[ ]?)?(\\(?\\d{2}\\)?[ ]?)?(\\d[ ]?)?(\\d{5}|\\d{4})[-. ]?(\\d{4})"), "tel:");
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow only finishes the screen without calling setResult, so the caller gets
        // Android's default canceled result.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the CadastroActivity started in onSuccess. When it returns OK,
        // this screen also reports OK and closes. Any other result keeps the user here.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenTracker.trackScreen(this, getString(cadastro ? R.string.ep_ga_tela_confirmacao : R.string.ep_ga_tela_liberacao));
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending request and drops the reference before the screen is torn down.
        if (request != null) {
            request.cancelRequest();
            request = null;
        }
        // Also closes the progress dialog if it is still open when the activity is destroyed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Click handler for the confirm button. An empty code only marks the field with an error and
     * sends nothing.
     */
    public void confirmar(View view) {
        String value = codigoEditText.getText().toString();
        IntentHelper.hideKeyboard(this);
        if (value.isEmpty()) {
            codigoEditText.setError(getString(R.string.ep_codigo_invalido));
        } else {
            BundleBuilder builder = BundleBuilder.create(this);
            builder.putString("categoria", categoria);
            getFirebaseAnalytics().logEvent("validar_codigo_iniciado", builder.getBundle());

            progressDialog = ProgressDialog.show(this, null, getString(R.string.ep_aguarde), true);
            // The dialog cannot be dismissed by the user, so no second request can start
            // meanwhile. Only onFailure and onSuccess close it.
            progressDialog.setCancelable(false);

            // Reads the push token stored under "gcmToken". It is null if that key was never
            // saved, and is sent together with the token and the typed code.
            SharedPreferences preferences = getSharedPreferences(getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);
            request = new AccessCodeRequest(this, this, token, value, preferences.getString("gcmToken", null));
            request.start();
        }
    }

    /**
     * Click handler that asks the server to send a new code for the current token. The same dialog
     * rule as in confirmar applies.
     */
    public void reenviar(View view) {
        BundleBuilder builder = BundleBuilder.create(this);
        builder.putString("categoria", categoria);
        getFirebaseAnalytics().logEvent("enviar_item_iniciado", builder.getBundle());

        progressDialog = ProgressDialog.show(this, null, getString(R.string.ep_aguarde), true);
        progressDialog.setCancelable(false);
        codigoEditText.getText().clear();

        request = new AccessCodeUpdateRequest(this, this, token);
        request.start();
    }

    /**
     * Finishes without setting a result, which returns the user to the previous screen to enter
     * another email.
     */
    public void trocarEmail(View view) {
        BundleBuilder builder = BundleBuilder.create(this);
        builder.putStringResource("categoria", R.string.ep_ga_categoria_confirmacao_email_ep);
        getFirebaseAnalytics().logEvent("editar_item", builder.getBundle());

        finish();
    }

    @Override
    public void onFailure(ApiTask task) {
        if (progressDialog.isShowing()) progressDialog.dismiss();

        // erro is filled only for code -401 (expired-session text, then the screen closes) or -400
        // (the server's detail). Any other code or exception type leaves it empty, so the generic
        // message is shown.
        String erro = "";
        boolean finalizar = false;
        if (task.getException() instanceof ErroConexaoException) {
            ErroConexaoException e = (ErroConexaoException) task.getException();
            if (e.getCode() == -401) {
                // Sessão expirada: ao confirmar o alerta a tela é encerrada
                erro = getString(R.string.ep_erro_conexao_sessao_expirada);
                finalizar = true;
            } else if (e.getCode() == -400) {
                erro = e.getDetail();
            }
        }

        //Registrar
        BundleBuilder builder = BundleBuilder.create(this);
        builder.putString("categoria", categoria);
        builder.putStringResource("sucesso", R.string.ep_ga_sem_sucesso);
        builder.putString("erro", erro);
        // The event name depends on which request failed. Both events carry the same bundle,
        // including the error text.
        if (task instanceof AccessCodeRequest) {
            getFirebaseAnalytics().logEvent("validar_codigo_concluido", builder.getBundle());
        } else if (task instanceof AccessCodeUpdateRequest) {
            getFirebaseAnalytics().logEvent("enviar_item_concluido", builder.getBundle());
        }

        mostrarErro(erro.isEmpty() ? getString(R.string.ep_erro_conexao_inesperado) : erro, finalizar);
    }

    @Override
    public void onSuccess(ApiTask task) {
        if (progressDialog.isShowing()) progressDialog.dismiss();

        //Registrar
        BundleBuilder builder = BundleBuilder.create(this);
        builder.putString("categoria", categoria);
        builder.putStringResource("sucesso", R.string.ep_ga_com_sucesso);
        // After a resend, the new token and email are stored so the next confirmar uses them, and
        // the prompt is rebuilt with the new email.
        if (task instanceof AccessCodeUpdateRequest) {
            //Registrar
            getFirebaseAnalytics().logEvent("enviar_item_concluido", builder.getBundle());

            AccessCodeUpdateRequest request = (AccessCodeUpdateRequest) task;
            Map<String, String> values = request.getResult();

            token = values.get("token");
            email = values.get("email");
            textoTextView.setText(getString(R.string.ep_informe_codigo_de_acesso, email));
            Toast.makeText(this, R.string.ep_codigo_reenviado, Toast.LENGTH_LONG).show();
        } else if (task instanceof AccessCodeRequest) {
            //Registrar
            getFirebaseAnalytics().logEvent("validar_codigo_concluido", builder.getBundle());

            AccessCodeRequest request = (AccessCodeRequest) task;
            UserData user = request.getResult();

            // Registration passes the returned user fields to CadastroActivity under request code
            // 1, and onActivityResult handles its answer. Otherwise the user is saved and the
            // screen returns RESULT_OK.
            if (cadastro) {
                Intent intent = new Intent(this, CadastroActivity.class);
                intent.putExtra("cpf", user.getCpf());
                intent.putExtra("email", user.getEmail());
                intent.putExtra("dataNascimento", user.getBirthDate());
                intent.putExtra("nome", user.getName());
                intent.putExtra("genero", user.getGender());

                startActivityForResult(intent, 1);
            } else {
                user.save();
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    /**
     * With finalizar set, pressing OK returns result code 2 and closes the screen. Without it the
     * button has no listener, so the alert just closes and the user can retry.
     */
    private void mostrarErro(String message, boolean finalizar) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.ep_erro);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ep_botao_ok, finalizar ? (dialog, which) -> {
            setResult(2);
            finish();
        } : null);
        builder.create().show();
    }

}
