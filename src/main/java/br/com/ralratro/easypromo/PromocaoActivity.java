/*
 * Shows a promotion and drives a user through joining it and then submitting items for it.
 * Participation runs as a chain of child screens keyed by request codes: login or registration
 * (1), rules (2), question (3), and account edit (4), after which onActivityResult starts the
 * participation request. Three ApiTask requests (details, participation, status) report back to
 * onSuccess and onFailure, which dispatch on the task's class and update the shared promocao field
 * and the visible layouts. hasConfirmed() on promocao picks between the details view with its
 * retry path and the status view with its retry path. Once participating in NORMAL mode, the
 * status items and the guess, print and QR code buttons are built from the latest status response.
 */
package br.com.ralratro.easypromo;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import br.com.ralratro.easypromo.conexao.ApiTask;
import br.com.ralratro.easypromo.conexao.ErroConexaoException;
import br.com.ralratro.easypromo.conexao.PromoDetailsRequest;
import br.com.ralratro.easypromo.conexao.PromoParticipationRequest;
import br.com.ralratro.easypromo.conexao.PromoStatusRequest;
import br.com.ralratro.easypromo.model.UserData;
import br.com.ralratro.easypromo.util.BundleBuilder;
import br.com.ralratro.easypromo.util.ScreenTracker;
import br.com.ralratro.mobitsplaza.componente.ButtonCustomFont;
import br.com.ralratro.mobitsplaza.componente.ButtonWithIconCustomFont;
import br.com.ralratro.mobitsplaza.componente.TextViewCustomFont;

import com.google.android.material.snackbar.Snackbar;

public class PromocaoActivity extends BaseActivity implements ApiTask.Listener {

    /**
     * Holds the request code of the last child screen that returned RESULT_OK; onSuccess only
     * tests it for 1, to resume participating after a login.
     */
    private int pendingRequest = -1;
    /**
     * Replaced by the results of the details and status requests, so every method reads whichever
     * version arrived last.
     */
    protected br.com.ralratro.easypromo.model.Participation promocao;

    private ProgressDialog progressDialog;
    /**
     * The three running requests are kept so onDestroy can cancel them.
     */
    private PromoDetailsRequest consultaTask;
    private PromoParticipationRequest participarTask;
    private PromoStatusRequest atualizarTask;

    TextViewCustomFont validadeTextView;
    ButtonCustomFont participarButton;
    ButtonWithIconCustomFont novaNotaButton;

    /**
     * Either path answers on request code 1, which stores the returned token and reloads the
     * details. When the host class cannot be loaded, only a stack trace is printed and no screen
     * opens.
     */
    private void abrirCadastro(boolean callback) {

        // Outside standalone mode, the host app's account screens are used.
        if (getResources().getBoolean(R.bool.standalone)) {

            Intent i = new Intent(this, LoginActivity.class);
            startActivityForResult(i, 1);
        } else {

            try {
                Class cadastroActivity = Class.forName("br.com.ralratro.mobitsplaza.CadastrarContaActivity");
                Intent i = new Intent(this, cadastroActivity);

                // The extra is added only on the first attempt from participar, not when reopened
                // after an expired session.
                if (!callback) {
                    i.putExtra("index_tela", 103);
                }

                startActivityForResult(i, 1);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The server's error detail is forwarded as "erros"; request code 4 makes onActivityResult
     * save any new token and retry the participation.
     */
    private void abrirEdicaoConta(String erros) {

        if (getResources().getBoolean(R.bool.standalone)) {

            Intent i = new Intent(this, EdicaoActivity.class);
            i.putExtra("erros", erros);
            startActivityForResult(i, 4);
        } else {

            try {
                Class cadastroActivity = Class.forName("br.com.ralratro.mobitsplaza.EditarContaActivity");
                Intent i = new Intent(this, cadastroActivity);
                i.putExtra("erros", erros);
                startActivityForResult(i, 4);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the spinner's visibility depends on the argument; the status area is always shown and
     * the attributes and status error are always hidden, so callers re-show those afterwards.
     */
    private void mostrarCarregando(int visibilidade) {
        findViewById(R.id.carregandoLayout).setVisibility(visibilidade);
        findViewById(R.id.statusLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.atributosPartipacaoLayout).setVisibility(View.GONE);
        findViewById(R.id.erroStatusTextView).setVisibility(View.GONE);
    }

    private void mostrarToast(int mensagem) {

        Toast toast = Toast.makeText(this, mensagem, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Swaps the participate button for the participating badge. In NORMAL mode it also builds the
     * status rows from the current promocao.
     */
    protected void mostrarParticipando() {

        ImageView participandoImageView = (ImageView) findViewById(R.id.participandoImageView);
        Button participarButton = (Button) findViewById(R.id.partiparButton);
        LinearLayout participandoLayout = (LinearLayout) findViewById(R.id.participandoLayout);

        participarButton.setVisibility(View.GONE);
        participandoLayout.setVisibility(View.VISIBLE);
        participandoImageView.setVisibility(View.VISIBLE);

        if (promocao.getMode() == br.com.ralratro.easypromo.model.Participation.PrizeMode.NORMAL)
            exibirBotoesParticipacao();
    }

    private void abrirRegulamento(boolean somenteLeitura) {
        Intent i = new Intent(this, RegulamentoActivity.class);
        i.putExtra("promocao", promocao);
        i.putExtra("somenteLeitura", somenteLeitura);
        startActivityForResult(i, 2);
    }

    private void abrirPergunta() {
        Intent i = new Intent(this, PerguntaActivity.class);
        i.putExtra("promocao", promocao);
        startActivityForResult(i, 3);
    }

    /**
     * Skips creating a second dialog while one is showing. Back cannot dismiss it, so it goes away
     * only in onSuccess, onFailure or onDestroy.
     */
    protected void mostrarProgresso() {

        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this, null, getString(R.string.ep_aguarde), true);
            progressDialog.setCancelable(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Code 2 here is the camera request from abrirNovaNota; permission codes are separate from
        // the activity request code 2 used for the rules.
        if (requestCode == 2) {
            // An empty result, which the platform delivers when the request is interrupted, is
            // handled the same as a denial.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Snackbar.make(findViewById(android.R.id.content), R.string.ep_sem_permissao_envio_nota,
                        Snackbar.LENGTH_LONG).show();
                return;
            }

            // Now that the camera is granted, the permission check in abrirNovaNota passes and the
            // right capture screen opens.
            abrirNovaNota();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void abrirNovaNota() {

        br.com.ralratro.easypromo.model.Participation.ParticipationType tipoParticipacao = promocao.getType();
        if (tipoParticipacao == br.com.ralratro.easypromo.model.Participation.ParticipationType.TODOS) {
            Intent i = new Intent(this, TipoEnvioNotasActivity.class);
            i.putExtra("promocao", promocao);
            startActivityForResult(i, 11);
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

            if (tipoParticipacao == br.com.ralratro.easypromo.model.Participation.ParticipationType.FOTO) {
                abrirNotaFoto();
            } else if (tipoParticipacao == br.com.ralratro.easypromo.model.Participation.ParticipationType.QRCODE) {
                abrirNotaQrCode();
            }
        } else {
            androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
        }
    }

    private void abrirNotaFoto() {
        BundleBuilder builder = BundleBuilder.create(this);
        builder.putStringResource("categoria", R.string.ep_ga_categoria_promocao_ep);
        builder.putString("item_nome", promocao.getName());
        builder.putStringResource("meio", R.string.ep_ga_meio_foto);
        getFirebaseAnalytics().logEvent("enviar_item", builder.getBundle());

        Intent i = new Intent(this, NotasActivity.class);
        i.putExtra("promocao", promocao);
        // novaNota is 2 for photo capture and 1 for QR code capture; each flow returns on its own
        // request code (9 and 10).
        i.putExtra("novaNota", 2);
        try {
            startActivityForResult(i, 9);
        } catch (SecurityException e) {
            Log.w("PromocaoActivity", "abrirCamera: ", e);
        }
    }

    private void abrirNotaQrCode() {
        BundleBuilder builder = BundleBuilder.create(this);
        builder.putStringResource("categoria", R.string.ep_ga_categoria_promocao_ep);
        builder.putString("item_nome", promocao.getName());
        builder.putStringResource("meio", R.string.ep_ga_meio_qr_code);
        getFirebaseAnalytics().logEvent("enviar_item", builder.getBundle());

        Intent i = new Intent(this, NotasActivity.class);
        i.putExtra("promocao", promocao);
        i.putExtra("novaNota", 1);
        startActivityForResult(i, 10);
    }

    private void abrirInstrucaoImpressao() {
        Intent i = new Intent(this, InstrucaoImpressaoActivity.class);
        i.putExtra("promocao", promocao);
        startActivityForResult(i, 6);
    }

    private void abrirQrcode() {
        Intent i = new Intent(this, QrcodeActivity.class);
        i.putExtra("promocao", promocao);
        startActivityForResult(i, 12);
    }

    private void abrirQuestionario() {
        BundleBuilder builder = BundleBuilder.create(this);
        builder.putStringResource("categoria", R.string.ep_ga_categoria_questionario);
        builder.putString("item_nome", promocao.getName());
        getFirebaseAnalytics().logEvent("ver_item", builder.getBundle());

        Intent i = new Intent(this, QuestionarioWebViewActivity.class);
        i.putExtra("promocao", promocao);
        startActivity(i);
    }

    /**
     * Uses the inline spinner in the status area instead of the blocking dialog, so the rest of
     * the screen stays usable.
     */
    private void atualizarPromocao() {
        mostrarCarregando(View.VISIBLE);
        atualizarTask = new PromoStatusRequest(this, this, promocao);
        atualizarTask.execute();
    }

    @Override
    public void onSuccess(ApiTask task) {

        // Every response, whatever its type, first closes a blocking dialog that may be open.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (task instanceof PromoParticipationRequest) {

            BundleBuilder builder = BundleBuilder.create(this);
            builder.putStringResource("categoria", R.string.ep_ga_categoria_promocao_ep);
            builder.putString("item_nome", promocao.getName());
            getFirebaseAnalytics().logEvent("participar_concluido", builder.getBundle());

            // The local flag is set from the successful response without waiting for a refresh.
            promocao.setConfirmed(true);
            // A non-null getSurveyUrl() opens the questionnaire with startActivity, so no result
            // comes back here.
            if (promocao.getSurveyUrl() != null) {
                abrirQuestionario();
            }

            if (promocao.getConfirmed()) {
                mostrarParticipando();

                if (promocao.getMode() == br.com.ralratro.easypromo.model.Participation.PrizeMode.NORMAL) {
                    atualizarPromocao();
                }
            }

            // Tells the launching screen that the participation changed.
            setResult(RESULT_OK);
        } else if (task instanceof PromoDetailsRequest) {

            // This local variable hides the field, so the checks below look at the fresh response
            // while this.promocao still holds the previous version.
            br.com.ralratro.easypromo.model.Participation promocao = (br.com.ralratro.easypromo.model.Participation) task.getResult();
            if (promocao.getValidity() == null) {
                validadeTextView.setVisibility(View.GONE);
            } else {
                validadeTextView.setVisibility(View.VISIBLE);
            }

            ocultarBotoes(promocao);

            // Details reloaded after login: resume the participation flow.
            if (pendingRequest == 1) {

                pendingRequest = -1;
                this.promocao = promocao;
                exibirDetalhes();

                // Same order as participar(): already confirmed, then rules if getRulesUrl() is
                // set, then question if getQuestion() is set, else participate directly.
                if (promocao.getConfirmed()) {
                    mostrarParticipando();
                } else if (promocao.getRulesUrl() != null) {
                    abrirRegulamento(false);
                } else if (promocao.getQuestion() != null) {
                    abrirPergunta();
                } else {
                    iniciarParticipacao();
                }
            } else {

                // Tests the previous version: if participation was already known, the fresh data
                // goes straight to the status buttons; otherwise the full details are drawn.
                if (this.promocao.hasConfirmed()) {
                    this.promocao = promocao;
                    mostrarCarregando(View.GONE);
                    exibirBotoesParticipacao();
                } else {
                    this.promocao = promocao;
                    exibirDetalhes();
                    if (this.promocao.getConfirmed()) {
                        mostrarParticipando();
                    }
                }
            }
        } else if (task instanceof PromoStatusRequest) {

            // The status response replaces the whole promotion. The buttons are rebuilt only when
            // it reports hasConfirmed().
            promocao = (br.com.ralratro.easypromo.model.Participation) task.getResult();
            if (promocao.hasConfirmed()) {
                mostrarCarregando(View.GONE);
                exibirBotoesParticipacao();
            }
        }
    }

    @Override
    public void onFailure(ApiTask task) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // ErroConexaoException codes select the reaction: -400 shows the server's detail text,
        // -401 treats the session as expired and reopens login with callback true, -422 sends the
        // user to edit the account with the server's detail, and any other code or exception shows
        // a generic participation error.
        if (task instanceof PromoParticipationRequest) {
            if (task.getException() instanceof ErroConexaoException) {
                ErroConexaoException e = (ErroConexaoException) task.getException();

                if (e.getCode() == -400) {
                    Toast.makeText(this, e.getDetail(), Toast.LENGTH_SHORT).show();
                } else if (e.getCode() == -401) {
                    mostrarToast(R.string.ep_erro_conexao_sessao_expirada);
                    abrirCadastro(true);
                } else if (e.getCode() == -422) {

                    BundleBuilder builder = BundleBuilder.create(this);
                    builder.putStringResource("categoria", R.string.ep_ga_categoria_promocao_ep);
                    builder.putString("item_nome", promocao.getName());
                    getFirebaseAnalytics().logEvent("solicitar_cadastro", builder.getBundle());

                    abrirEdicaoConta(e.getDetail());
                } else {
                    Toast.makeText(this, R.string.ep_erro_conexao_participar, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, R.string.ep_erro_conexao_participar, Toast.LENGTH_SHORT).show();
            }
        } else if (task instanceof PromoDetailsRequest) {

            // The same hasConfirmed() test as tentarNovamente: with a known participation only the
            // status error shows, else the whole details area is replaced by the error text.
            if (promocao.hasConfirmed()) {
                mostrarCarregando(View.GONE);
                findViewById(R.id.statusLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.erroStatusTextView).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.erroTextView).setVisibility(View.VISIBLE);
                findViewById(R.id.detalhesLayout).setVisibility(View.GONE);
            }
        } else if (task instanceof PromoStatusRequest) {

            // The status failure is drawn 400 ms later on the main looper, applying the same two
            // error layouts as a details failure.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (promocao.hasConfirmed()) {
                        mostrarCarregando(View.GONE);
                        findViewById(R.id.statusLayout).setVisibility(View.VISIBLE);
                        findViewById(R.id.erroStatusTextView).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.erroTextView).setVisibility(View.VISIBLE);
                        findViewById(R.id.detalhesLayout).setVisibility(View.GONE);
                    }
                }
            }, 400);
        }
    }

    private void salvarTokenUsuario(Intent data) {

        // Does nothing unless a token came back. The CPF is stored as given, null when absent, and
        // save() persists both.
        if (data.hasExtra("tokenUsuario")) {
            String authorization = data.getStringExtra("tokenUsuario");
            String cpf = data.getStringExtra("cpfUsuario");
            UserData.getInstance(this).setToken(authorization);
            UserData.getInstance(this).setCpf(cpf);
            UserData.getInstance(this).save();
        }
    }

    /**
     * Uses the blocking dialog; the result arrives in onSuccess or onFailure as a
     * PromoDetailsRequest.
     */
    private void carregarPromocao() {

        mostrarProgresso();
        consultaTask = new PromoDetailsRequest(this, this, promocao);
        consultaTask.execute();
    }

    private void iniciarParticipacao() {

        mostrarProgresso();
        participarTask = new PromoParticipationRequest(this, this, promocao);
        participarTask.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            // Any successful child screen overwrites pendingRequest. Codes 5, 6, 9, 10, 11 and 12
            // only record it here.
            pendingRequest = requestCode;

            // After login the details are reloaded; with pendingRequest at 1, onSuccess then
            // continues the same steps participar would take. RESULT_OK is also passed up so the
            // caller knows the login changed.
            if (requestCode == 1) {
                if (data != null) {
                    salvarTokenUsuario(data);
                }
                setResult(RESULT_OK);
                carregarPromocao();
            } else if (requestCode == 2) {
                // Rules accepted: ask the question if there is one, otherwise participate. A
                // correct answer (3) and an edited account (4) go straight to the request.
                if (promocao.getQuestion() != null) {
                    abrirPergunta();
                } else {
                    iniciarParticipacao();
                }
            } else if (requestCode == 3) {
                iniciarParticipacao();
            } else if (requestCode == 4) {
                if (data != null) {
                    salvarTokenUsuario(data);
                }
                iniciarParticipacao();
            } else if (requestCode == 8) {
                atualizarPromocao();
            }
        } else if (resultCode == RESULT_CANCELED) {

            if (promocao.getMode() == br.com.ralratro.easypromo.model.Participation.PrizeMode.NORMAL) {
                atualizarPromocao();
            }
        }
    }

    /**
     * Steps are rules, then question, then the request, each entered only when the promotion has
     * it. Without a token the user signs in first, and onActivityResult resumes from code 1.
     */
    public void participar(View v) {

        BundleBuilder builder = BundleBuilder.create(this);
        builder.putStringResource("categoria", R.string.ep_ga_categoria_promocao_ep);
        builder.putString("item_nome", promocao.getName());
        getFirebaseAnalytics().logEvent("participar_iniciado", builder.getBundle());

        if (UserData.getInstance(this).hasToken()) {
            if (promocao.getRulesUrl() != null) {
                abrirRegulamento(false);
            } else if (promocao.getQuestion() != null) {
                abrirPergunta();
            } else {
                iniciarParticipacao();
            }
        } else {
            abrirCadastro(false);
        }
    }

    public void adicionarNota(View v) {
        abrirNovaNota();
    }

    public void exibirLista(View v) {
        BundleBuilder builder = BundleBuilder.create(this);
        builder.putStringResource("categoria", R.string.ep_ga_categoria_nota_promo);
        builder.putString("item_nome", promocao.getName());
        getFirebaseAnalytics().logEvent("ver_lista_de_itens", builder.getBundle());

        Intent i = new Intent(this, NotasActivity.class);
        i.putExtra("promocao", promocao);
        startActivityForResult(i, 5);
    }

    /**
     * Retries whichever request failed: status when participation is already known, details
     * otherwise, hiding that request's error first.
     */
    public void tentarNovamente(View v) {
        if (promocao.hasConfirmed()) {
            findViewById(R.id.erroStatusTextView).setVisibility(View.GONE);
            atualizarPromocao();
        } else {
            findViewById(R.id.erroTextView).setVisibility(View.GONE);
            carregarPromocao();
        }
    }

    public void verRegulamento(View v) {
        BundleBuilder builder = BundleBuilder.create(this);
        builder.putStringResource("categoria", R.string.ep_ga_categoria_promocao_ep);
        builder.putString("item_nome", promocao.getName());
        getFirebaseAnalytics().logEvent("exibir_termos", builder.getBundle());
        // Opens the rules in read-only mode, using the same request code 2 as the participation
        // flow.
        abrirRegulamento(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promocao_detalhes);

        // These fields must be found before ocultarBotoes runs below, since it hides two of them.
        validadeTextView = (TextViewCustomFont) findViewById(R.id.validadeTextView);
        participarButton = (ButtonCustomFont) findViewById(R.id.partiparButton);
        novaNotaButton = (ButtonWithIconCustomFont) findViewById(R.id.novaNotaButton);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.ep_promocao);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (getIntent() != null) {
            promocao = getIntent().getParcelableExtra("promocao");

            try {
                if (promocao.getValidity() == null) {
                    validadeTextView.setVisibility(View.GONE);
                }
                ocultarBotoes(promocao);
                // After recreation the confirmed flag, user name and token come back from
                // onSaveInstanceState and are saved again; on a fresh start any token in the
                // launching intent is saved instead.
                if (savedInstanceState != null) {
                    promocao.setConfirmed(savedInstanceState.getBoolean("isParticipando"));

                    UserData userData = UserData.getInstance(this);
                    userData.setName(savedInstanceState.getString("nomeUsuario"));
                    userData.setToken(savedInstanceState.getString("tokenUsuario"));
                    userData.save();
                } else {
                    salvarTokenUsuario(getIntent());
                }

                // With a known participation the intent's data is drawn at once and, with a token,
                // refreshed in NORMAL mode; otherwise everything waits for the details request.
                if (promocao.hasConfirmed()) {
                    exibirDetalhes();

                    if (UserData.getInstance(this).hasToken()) {

                        if (promocao.getConfirmed()) {
                            mostrarParticipando();
                        }

                        if (promocao.getMode() == br.com.ralratro.easypromo.model.Participation.PrizeMode.NORMAL) {
                            atualizarPromocao();
                        }
                    }
                } else {
                    carregarPromocao();
                }
            } catch (Exception ignored) {
                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.ep_erro_inesperado, Snackbar.LENGTH_SHORT);
                snackbar.setCallback(new Snackbar.Callback() {
                    @Override
                    public void onShown(Snackbar snackbar) {

                    }

                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        // Close the screen once the error message goes away on its own.
                        if (event == 2) {
                            finish();
                        }
                    }
                });
                snackbar.show();
            }
        }

    }

    @Override
    protected void onDestroy() {

        // Dismissing here keeps a non-cancelable dialog from outliving the activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // Each running request is cancelled and its reference dropped.
        if (participarTask != null) {
            participarTask.cancelRequest();
            participarTask = null;
        }

        if (consultaTask != null) {
            consultaTask.cancelRequest();
            consultaTask = null;
        }

        if (atualizarTask != null) {
            atualizarTask.cancelRequest();
            atualizarTask = null;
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
    protected void onResume() {
        super.onResume();
        ScreenTracker.trackScreen(this, getString(R.string.ep_ga_tela_promocao));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Pairs with the restore in onCreate; the user's name and token are written too so they
        // are restored with the flag.
        outState.putBoolean("isParticipando", promocao.getConfirmed());
        UserData userData = UserData.getInstance(this);
        outState.putString("nomeUsuario", userData.getName());
        outState.putString("tokenUsuario", userData.getToken());

        super.onSaveInstanceState(outState);
    }

    private void ocultarBotoes(br.com.ralratro.easypromo.model.Participation promocao) {
        // Only hides: a promotion that is open leaves the buttons as the layout or an earlier call
        // set them.
        if (promocao.isParticipationClosed()) {
            participarButton.setVisibility(View.GONE);
            novaNotaButton.setVisibility(View.GONE);
        }
    }

    private void exibirDetalhes() {

        findViewById(R.id.detalhesLayout).setVisibility(View.VISIBLE);

        ImageView fotoImageView = (ImageView) findViewById(R.id.fotoImageView);
        // Picasso draws a light background placeholder until the image loads into the view.
        com.squareup.picasso.RequestCreator requestCreator = com.squareup.picasso.Picasso.get().load(promocao.getImageUrl());
        requestCreator.placeholder(android.R.color.background_light);
        requestCreator.into(fotoImageView);

        TextView tituloTextView = (TextView) findViewById(R.id.tituloTextView);
        tituloTextView.setText(promocao.getName());

        TextView validadeTextView = (TextView) findViewById(R.id.validadeTextView);
        // getValidity() is the value formatted into ep_valido_ate_data_promo.
        validadeTextView.setText(getString(R.string.ep_valido_ate_data_promo, promocao.getValidity()));

        TextView descricaoTextView = (TextView) findViewById(R.id.descricaoTextView);
        descricaoTextView.setText(promocao.getDescription());

        // This is the same getRulesUrl() test that makes participar() open the rules first.
        if (promocao.getRulesUrl() != null) {
            findViewById(R.id.regulamentoLayout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.regulamentoLayout).setVisibility(View.GONE);
        }

        exibirBotaoSite(promocao);
    }

    private void exibirBotoesParticipacao() {
        mostrarCarregando(View.GONE);
        findViewById(R.id.statusLayout).setVisibility(View.VISIBLE);

        LinearLayout atributosLayout = (LinearLayout) findViewById(R.id.atributosPartipacaoLayout);
        // Rows are cleared and rebuilt only when status items exist, so repeated calls do not
        // duplicate them. With none, the status error is shown instead and the attribute layout
        // stays hidden by mostrarCarregando.
        if (!promocao.getStatusItems().isEmpty()) {

            atributosLayout.removeAllViews();
            // Buttons go after the item rows in a fixed order. For example two items plus a guess
            // and a QR code give two rows, then the guess button, then the QR code button.
            for (br.com.ralratro.easypromo.model.CouponItem atributo : promocao.getStatusItems()) {

                View atributoLayout = LayoutInflater.from(this).inflate(R.layout.atributo_participacao_item, null);

                TextView nomeTextView = (TextView) atributoLayout.findViewById(R.id.nomeTextView);
                nomeTextView.setText(atributo.getName());

                TextView valorTextView = (TextView) atributoLayout.findViewById(R.id.valorTextView);
                valorTextView.setText(atributo.getValue());

                atributosLayout.addView(atributoLayout);
            }

            // The button is labelled with getGuessTitle(). Its OK result (request 8) triggers a
            // status refresh.
            if (promocao.hasGuess()) {
                View botaoPerguntaLayout = LayoutInflater.from(this).inflate(R.layout.botao_pergunta, null);

                Button perguntaButton = (Button) botaoPerguntaLayout.findViewById(R.id.perguntaButton);
                perguntaButton.setText(promocao.getGuessTitle());

                perguntaButton.setOnClickListener((View v) -> {
                    Intent i = new Intent(this, PalpiteActivity.class);
                    i.putExtra("promocao", promocao);
                    startActivityForResult(i, 8);
                });

                atributosLayout.addView(botaoPerguntaLayout);
            }

            // The print button has no label from the model, unlike the guess and QR code buttons.
            if (promocao.isAppPrintAvailable()) {
                View imprimirLayout = LayoutInflater.from(this).inflate(R.layout.botao_imprimir, null);

                Button imprimirButton = (Button) imprimirLayout.findViewById(R.id.imprimirButton);
                imprimirButton.setOnClickListener((View v) -> {
                    abrirInstrucaoImpressao();
                });

                atributosLayout.addView(imprimirLayout);
            }

            if (promocao.hasQrCode()) {
                View qrcodeLayout = LayoutInflater.from(this).inflate(R.layout.botao_qrcode, null);

                Button qrcodeButton = (Button) qrcodeLayout.findViewById(R.id.qrcodeButton);
                qrcodeButton.setText(promocao.getQrCodeTitle());
                qrcodeButton.setOnClickListener((View v) -> {
                    abrirQrcode();
                });

                atributosLayout.addView(qrcodeLayout);
            }

            atributosLayout.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.erroStatusTextView).setVisibility(View.VISIBLE);
        }
    }

    private void exibirBotaoSite(br.com.ralratro.easypromo.model.Participation promocao) {

        ButtonCustomFont button = (ButtonCustomFont) findViewById(R.id.verSitePromoButton);

        // The site button requires a non-empty getUrl() and NORMAL mode. A non-empty
        // getUrlTitle() replaces its label.
        if (promocao.getUrl() != null && !promocao.getUrl().isEmpty() && promocao.getMode().equals(br.com.ralratro.easypromo.model.Participation.PrizeMode.NORMAL)) {

            if (promocao.getUrlTitle() != null && !promocao.getUrlTitle().isEmpty()) {
                button.setText(promocao.getUrlTitle());
            }

            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
    }

    public void irParaSite(View v) {
        if (promocao == null) {
            Snackbar.make(findViewById(android.R.id.content), R.string.ep_erro_conexao_inesperado,
                    Snackbar.LENGTH_LONG).show();
            return;
        }

        if (promocao.getUrl() == null) {
            Snackbar.make(findViewById(android.R.id.content), R.string.ep_erro_conexao_inesperado,
                    Snackbar.LENGTH_LONG).show();
            return;
        }

        if (!promocao.getUrl().contains("http://") && !promocao.getUrl().contains("https://")) {
            promocao.setUrl("http://" + promocao.getUrl());
        }

        BundleBuilder builder = BundleBuilder.create(this);
        builder.putString("categoria", getString(R.string.ep_ga_categoria_promocao_ep));
        builder.putString("item_nome", promocao.getName());
        // The event always records the sem_sucesso string under mini_browser.
        builder.putStringResource("mini_browser", R.string.ep_ga_sem_sucesso);
        getFirebaseAnalytics().logEvent("abrir_navegador", builder.getBundle());

        // The URL goes to whichever app handles ACTION_VIEW.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(promocao.getUrl())));
    }
}
