/*
 * Sends a single text guess for a promotion and closes with RESULT_OK once the server accepts it.
 * onCreate needs a "promocao" extra and finishes when it is missing or the promotion has no guess,
 * then fills the title and texts. enviar asks for confirmation before starting the request, and
 * the answer is kept in a field so both callbacks can log it. A failure leaves the screen open
 * with an error dialog, so the user can send again.
 */
package br.com.ralratro.easypromo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.easypromo.componente.ToolbarCustomFont;
import br.com.ralratro.easypromo.conexao.ApiTask;
import br.com.ralratro.easypromo.conexao.ErroConexaoException;
import br.com.ralratro.easypromo.conexao.PromoResponseTask;
import br.com.ralratro.easypromo.model.Participation;
import br.com.ralratro.easypromo.util.BundleBuilder;
import br.com.ralratro.easypromo.util.ScreenTracker;
import br.com.ralratro.mobitsplaza.componente.EditTextCustomFont;
import br.com.ralratro.mobitsplaza.componente.TextViewCustomFont;

import java.util.Objects;

public class PalpiteActivity extends BaseActivity implements ApiTask.Listener {
    private static final String TAG = PalpiteActivity.class.getSimpleName();

    private ProgressDialog progressDialog;
    private PromoResponseTask respostaTask;
    private ActionBar actionBar;
    private Participation promocao;
    /**
     * The trimmed answer from the last confirmed send, logged with the start event and with both
     * results.
     */
    private String resposta;

    private void mostrarAguardeEnvio() {
        // Not cancellable; only onSuccess, onFailure or onDestroy close it.
        progressDialog = ProgressDialog.show(this, null, "Enviando...");
        progressDialog.setCancelable(false);
    }

    private void preencherDados() {
        actionBar.setTitle(promocao.getGuessTitle());
        TextViewCustomFont titulo = findViewById(R.id.titulo);
        TextViewCustomFont descricao = findViewById(R.id.descricao);
        titulo.setText(promocao.getGuessMessage());

        // The description is hidden when getGuessDetails is null or empty.
        if (promocao.getGuessDetails() == null || promocao.getGuessDetails().equals("")) {
            descricao.setVisibility(View.GONE);
        } else {
            descricao.setText(promocao.getGuessDetails());
        }
    }

    public void enviar(View view) {
        // The text is read and trimmed when the button is pressed, before confirmation, so later
        // edits do not change what is sent.
        resposta = ((EditTextCustomFont) findViewById(R.id.resposta)).getText().toString().trim();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.ep_confirma_palpite);
        builder.setMessage(R.string.ep_palpite_aviso);
        // Only the positive button starts the request; the negative one just closes the dialog,
        // and setCancelable(false) keeps Back from closing it.
        builder.setPositiveButton(R.string.ep_sim, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mostrarAguardeEnvio();

                // Evento do Analytics
                BundleBuilder evento = BundleBuilder.create(PalpiteActivity.this);
                evento.putStringResource("categoria", R.string.ep_ga_categoria_palpite_ep);
                evento.putString("item_nome", promocao.getGuessTitle());
                evento.putString("mensagem", resposta);
                getFirebaseAnalytics().logEvent("enviar_item_iniciado", evento.getBundle());

                respostaTask = new PromoResponseTask(PalpiteActivity.this, PalpiteActivity.this, promocao, resposta);
                respostaTask.start();
            }
        });
        builder.setNegativeButton(R.string.ep_nao, null);
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.palpite);

        ToolbarCustomFont toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Throws if the toolbar set above does not yield an action bar.
        actionBar = Objects.requireNonNull(getSupportActionBar());
        actionBar.setDisplayHomeAsUpEnabled(true);

        if (getIntent() != null && getIntent().hasExtra("promocao")) {
            promocao = getIntent().getParcelableExtra("promocao");

            if (!promocao.hasGuess()) {
                Log.e(TAG, "onCreate: promoção não tem palpite", null);
                finish();
            }
        } else {
            Log.e(TAG, "onCreate: promoção não foi passada", null);
            finish();
            return;
        }

        preencherDados();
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
    protected void onDestroy() {
        // Cancels the pending answer so it does not report back to a destroyed activity.
        if (respostaTask != null) {
            respostaTask.cancelRequest();
            respostaTask = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        ScreenTracker.trackScreen(this, getString(R.string.ep_ga_tela_palpite));
    }

    @Override
    public void onFailure(ApiTask task) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // The exception is cast to ErroConexaoException with no type check.
        ErroConexaoException exception = (ErroConexaoException) task.getException();
        String mensagemErro = exception.getDetail();
        // An empty detail falls back to the generic message for the error code, so the dialog
        // always has some text.
        if (mensagemErro.equals("")) {
            mensagemErro = getString(ErroConexaoException.messageResId(exception.getCode()));
        }

        // Evento do Analytics
        BundleBuilder evento = BundleBuilder.create(this);
        evento.putStringResource("categoria", R.string.ep_ga_categoria_palpite_ep);
        evento.putString("item_nome", promocao.getGuessTitle());
        evento.putString("mensagem", resposta);
        // The failure event carries the shown message under "erro", so the logged text matches
        // what the user saw.
        evento.putStringResource("sucesso", R.string.ep_ga_sem_sucesso);
        evento.putString("erro", mensagemErro);
        getFirebaseAnalytics().logEvent("enviar_item_concluido", evento.getBundle());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.ep_erro);
        builder.setMessage(mensagemErro);
        builder.setPositiveButton(R.string.ep_botao_ok, null);
        builder.show();
    }

    @Override
    public void onSuccess(ApiTask task) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // Evento do Analytics
        BundleBuilder evento = BundleBuilder.create(this);
        evento.putStringResource("categoria", R.string.ep_ga_categoria_palpite_ep);
        evento.putString("item_nome", promocao.getGuessTitle());
        evento.putString("mensagem", resposta);
        evento.putStringResource("sucesso", R.string.ep_ga_com_sucesso);
        getFirebaseAnalytics().logEvent("enviar_item_concluido", evento.getBundle());

        // The caller gets RESULT_OK only here; leaving by Up or Back returns without a result.
        setResult(Activity.RESULT_OK);
        finish();
    }
}
