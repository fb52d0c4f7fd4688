/*
 * Explains the account migration step and, when the user continues, authenticates with the stored
 * account cookie and client NTK. The next button logs an event and calls autenticar, which shows a
 * non-cancellable progress dialog and starts an NtkJsonRequest whose outcome arrives through the
 * ConnectionListener callbacks. A returned Cliente with id 0 clears the saved NTK and opens
 * CadastroContaActivity, whose result is passed on to this screen's caller. A non-zero id saves
 * the response cookie and finishes with RESULT_OK. Errors only show a toast and leave the user
 * here to try again, and cancelling finishes with RESULT_CANCELED.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.conexao.NtkJsonRequest;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

public class InstrucaoMigracaoActivity extends BaseActivity implements ConnectionListener {

    /**
     * Kept so that onDestroy can cancel an authentication that is still running.
     */
    private NtkJsonRequest autenticacaoRequisicao;
    private Button proximoBotao;
    private TextView cancelarView;
    /**
     * Created in autenticar and null until then, which is why onDestroy checks it before calling
     * fecharProgresso.
     */
    protected ProgressDialog progresso;

    private void cancelarTutorial () {

        // Envia o evento de cancelar tutorial.
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
        getAnalytics().logEvent("cancelar_tutorial", bundle);

        // Retorna a tela de entrada sem serem realizadas manipulacoes da conta.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void exibirTutorial () {

        // Envia o evento de exibir tutorial.
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
        getAnalytics().logEvent("exibir_tutorial_iniciado", bundle);

        // Inicia a autenticacao.
        this.autenticar();
    }

    /**
     * Assumes progresso exists: the callbacks only run after autenticar created it, and onDestroy
     * guards against null.
     */
    private void fecharProgresso() {
        // Fecha o progresso caso esteja ativo.
        if (progresso.isShowing()) {
            progresso.dismiss();
        }
    }

    private void autenticar() {

        // Cria o dialog e bloqueia o cancelamento do mesmo.
        progresso = ProgressDialog.show(this, null, getString(R.string.autenticando), true);
        // Because the dialog can't be cancelled, the user is held on it until one of the two
        // callbacks or onDestroy dismisses it.
        progresso.setCancelable(false);

        // Inicia a requisicao de autenticacao.
        autenticacaoRequisicao = new NtkJsonRequest(this, AccountStorage.getAccountCookie(this));
        // The cookie, NTK and push token are read from storage on each attempt, so pressing next
        // again after an error uses the current stored values.
        autenticacaoRequisicao.setNtkJson(AccountStorage.getClientNtk(this));
        autenticacaoRequisicao.setToken(RalratroPlazaApplication.getGcmToken(this));
        autenticacaoRequisicao.start();
    }

    private void abrirCadastro () {

        // Limpa o NTK salvo.
        AccountStorage.clearClientNtk(this);

        // Abre a tela de criacao da conta para realizar o cadastro.
        Intent intent = new Intent(this, RalratroPlazaApplication.getAppServices().createActivity(CadastroContaActivity.class).getClass());
        // The NTK was cleared just before this, so registration starts without it; request code 1
        // routes the outcome to onActivityResult.
        intent.putExtra(CadastroContaActivity.EXTRA_NTK, true);
        startActivityForResult(intent, 1);
    }

    @Override
    public void conexaoRetornouComErro(HttpTask conexaoHttp) {

        // Fecha o progresso.
        fecharProgresso();

        // Configura a mensagem de erro.
        if (conexaoHttp.getException().getErrorCode() == -409) {
            // Error code -409 shows the server's message in a long toast and logs its own
            // analytics message; any other code logs a generic login error and shows a short
            // resource toast.
            Toast.makeText(this, conexaoHttp.getException().getErrorMessage(), Toast.LENGTH_LONG).show();
            Bundle shopping = new Bundle();
            shopping.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
            shopping.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
            shopping.putString("mensagem", truncarFirebase(getString(R.string.ga_erro_cliente_ja_existente)));
            getAnalytics().logEvent("login_concluido", shopping);
        } else {
            Bundle shopping = new Bundle();
            shopping.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
            shopping.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
            shopping.putString("mensagem", truncarFirebase(getString(R.string.ga_erro_no_login_conta_shopping)));
            getAnalytics().logEvent("login_concluido", shopping);
            Toast.makeText(this, R.string.erro_conexao_conta, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void conexaoRetornouComSucesso(HttpTask response) {

        // Fecha o progresso.
        fecharProgresso();

        // Salva o cliente retornado.
        Cliente cliente = (Cliente) response.getResult();
        // The client is saved before its id is checked, so the stored Cliente is overwritten even
        // in the id 0 case.
        cliente.salvar(this);

        //se id = zero
        if (cliente.getId() == 0) {
            Bundle b = new Bundle();
            b.putString("categoria", truncarFirebase( getString(R.string.ga_parceiro_estacionamento)));
            b.putString("sucesso", truncarFirebase( getString(R.string.ga_sucesso_nao)));
            b.putString("mensagem", truncarFirebase( getString(R.string.ga_cliente_conta_shopping_nao_existente)));
            getAnalytics().logEvent("login_concluido", b);
            // This screen stays open under registration; the registration outcome decides this
            // screen's result in onActivityResult.
            abrirCadastro();
        }
        else {
            Bundle bundle = new Bundle();
            bundle.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
            bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
            getAnalytics().logEvent("login_concluido", bundle);
            // The stored cookie is what other screens test for emptiness to decide whether the
            // user must register first.
            AccountStorage.saveAccountCookie(this, response.getCookie());
            // The caller receives RESULT_OK for a successful login.
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data
    ) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1: {
                // A RESULT_OK from registration is passed on; otherwise no result is set, so the
                // caller gets the default RESULT_CANCELED. Either way this screen closes.
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK);
                }
                finish();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instrucao_migracao_ntk);

        // Recupera os componentes visuais.
        cancelarView = (TextView) findViewById(R.id.instrucao_migracao_ntk_cancelar);
        proximoBotao = (Button) findViewById(R.id.instrucao_migracao_ntk_proximo);

        proximoBotao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exibirTutorial();
            }
        });

        cancelarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelarTutorial();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (autenticacaoRequisicao != null) {
            autenticacaoRequisicao.cancelRequest();
            autenticacaoRequisicao = null;
        }
        // progresso is null when the user never pressed next, so the dialog is closed only if
        // autenticar ran.
        if (progresso != null) {
            fecharProgresso();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_instrucao_migracao_parceiro_estacionamento));
    }
}
