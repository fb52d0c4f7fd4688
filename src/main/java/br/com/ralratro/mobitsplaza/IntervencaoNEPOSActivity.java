/*
 * Partner terms screen: once the user authorizes, it sends a terms-acceptance request with the
 * stored account cookie while a blocking progress dialog is shown. The results come back through
 * the two ConnectionListener callbacks. On success it saves the returned Cliente and returns
 * RESULT_OK, with the cookie under "tokenUsuario". On error it either clears the cookie after a
 * -401 or shows a generic authorization alert. The remaining overrides only supply the texts,
 * image and analytics names for the partner, and onDestroy cancels any pending request.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.conexao.AcceptTermsRequest;
import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.support.AccountStorage;

public class IntervencaoNEPOSActivity extends IntervencaoParceiroActivity implements ConnectionListener {

    /**
     * Kept so onDestroy can cancel the request while it is in flight; it stays null until
     * autorizar runs.
     */
    private AcceptTermsRequest conexao;

    /**
     * Null until autorizar runs, which is why fecharProgresso checks it before dismissing.
     */
    private ProgressDialog progressDialog;

    /**
     * Shown for every error code except -401, including -409 after that code is logged.
     */
    private void mostrarErroAutorizacao() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setMessage(getString(R.string.alerta_erro_autorizacao_nepos));
        alertBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss());
        alertBuilder.create().show();
    }

    /**
     * Shared by both callbacks and onDestroy; the null check covers a screen destroyed before any
     * authorization started.
     */
    private void fecharProgresso() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    protected void autorizar() {
        // The dialog is indeterminate and, with the next line, cannot be cancelled, so it stays up
        // until a callback or onDestroy dismisses it.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.autenticando), true);
        progressDialog.setCancelable(false);
        // This activity is passed as the listener, so the result arrives in
        // conexaoRetornouComSucesso or conexaoRetornouComErro; the current time in milliseconds
        // travels with the cookie.
        conexao = new AcceptTermsRequest(this, AccountStorage.getAccountCookie(this), System.currentTimeMillis());
        conexao.start();
    }

    @Override
    protected boolean isTermoAceito() {
        // Builds a fresh Cliente from this context on each call and asks whether its partner terms
        // are current.
        return new Cliente(this).isTermoNeposVigente();
    }

    @Override
    protected String getCategoria() {
        return getString(R.string.ga_parceiro_estacionamento);
    }

    @Override
    protected String getNomeEstacionamento() {
        return getString(R.string.nepos_dados);
    }

    @Override
    protected Genero getGenero() {
        return Genero.MASCULINO;
    }

    @Override
    protected int getImagemFundo() {
        return R.drawable.apresentacao_parceiro_nepos;
    }

    @Override
    protected String getNomeParceiro() {
        return getString(R.string.nepos_nome);
    }

    @Override
    protected String getNomeShopping() {
        return getString(R.string.nepos_parceiro);
    }

    @Override
    protected String getNomeTelaGa() {
        return getString(R.string.ga_intervencao_parceiro_estacionamento);
    }

    @Override
    public void conexaoRetornouComErro(HttpTask conexao) {
        // Dismissed before either alert is built, so no dialog is left open behind the alert.
        fecharProgresso();

        // -401: sessão expirada
        if (conexao.getException().getErrorCode() == -401) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setTitle(R.string.aviso);
            alertBuilder.setMessage(R.string.erro_sessao_expirada);
            // The dialog cannot be cancelled, so this OK button, which calls openDestaques, is the
            // only way out.
            alertBuilder.setPositiveButton(android.R.string.ok, (dialog, whichButton) -> openDestaques(this));
            alertBuilder.setCancelable(false);
            alertBuilder.show();

            // Cleared right after the alert is shown, so the rejected session cookie is not sent
            // again.
            AccountStorage.clearAccountCookie(this);
        } else {
            // Only -409 also logs "vinculo_login_concluido" with sucesso set to the "não" string;
            // every non-401 code then gets the same alert.
            if (conexao.getException().getErrorCode() == -409) {
                Bundle params = new Bundle();
                params.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
                params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
                getAnalytics().logEvent("vinculo_login_concluido", params);
            }
            mostrarErroAutorizacao();
        }
    }

    @Override
    public void conexaoRetornouComSucesso(HttpTask conexao) {
        fecharProgresso();

        // Same event name as the -409 branch, told apart only by the sucesso parameter.
        Bundle params = new Bundle();
        params.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
        params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
        getAnalytics().logEvent("vinculo_login_concluido", params);

        // The request's result is cast to Cliente and saved before the result is returned, so the
        // caller gets the stored customer data and the cookie together.
        Cliente cliente = (Cliente) conexao.getResult();

        cliente.salvar(this);

        Intent resultIntent = new Intent();
        resultIntent.putExtra("tokenUsuario", AccountStorage.getAccountCookie(this));
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    protected String getUrlTermo() {
        return getString(R.string.nepos_termos_de_uso);
    }

    @Override
    protected String getItemNome() {
        return "";
    }

    @Override
    protected int getIndexTela() {
        return 101;
    }

    @Override
    public void onDestroy() {
        // Cancels the pending request so that no callback runs against a destroyed activity.
        if (conexao != null)
            conexao.cancelRequest();

        fecharProgresso();

        super.onDestroy();
    }
}
