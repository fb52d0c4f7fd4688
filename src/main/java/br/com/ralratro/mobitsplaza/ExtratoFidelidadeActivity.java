/*
 * Fetches the loyalty statement for the stored account cookie, saves the client it returns, and
 * then swaps in the fragment that draws it. onCreate starts the request and shows a cancelable
 * progress dialog; cancelling the dialog closes the screen. The request reports back through the
 * ConnectionListener callbacks. On success they dismiss the dialog, save the result and show the
 * fragment; on error they choose a path by error code. onDestroy cancels any pending request and
 * dismisses the dialog.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.conexao.LoyaltyStatementRequest;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

import com.google.android.material.snackbar.Snackbar;

/**
 * Classe activity que representa a listagem de extrato da fidelidade.
 */
public class ExtratoFidelidadeActivity extends BaseActivity implements
        ConnectionListener{

    /** Objeto webservice que contem o extrato das compras da fidelidade. */
    protected LoyaltyStatementRequest extratoConnection;
    /** Alerta de progresso. */
    protected ProgressDialog progressDialog;

    /**
     * Kept so the anonymous dialog listener can pass the Activity to redirectToLogin, since inside
     * that listener this refers to the listener.
     */
    private Activity activity = this;

    /**
     * The request is started before the dialog is created, and both are kept in fields that the
     * callbacks and onDestroy read.
     */
    private void requestStatement() {
        extratoConnection =
                new LoyaltyStatementRequest(this, AccountStorage
                        .getAccountCookie(this));
        extratoConnection.start();

        progressDialog =
                ProgressDialog.show(this, null,
                        getString(R.string.carregando), true);
        progressDialog.setCancelable(true);
        progressDialog
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // The activity closes on cancel; the request it started is cancelled later
                        // in onDestroy.
                        finish();
                    }
                });

    }

    private void showFragment() {
        ExtratoFidelidadeFragment extrato =
                RalratroPlazaApplication.getAppServices().createFragment(
                        ExtratoFidelidadeFragment.class);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.replace(R.id.extrato_frag, extrato);

        // commitAllowingStateLoss lets the swap happen even when the response arrives after the
        // activity state was saved, where a plain commit would throw.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void conexaoRetornouComErro(HttpTask connection) {
        if (connection instanceof LoyaltyStatementRequest) {
            if (progressDialog.isShowing()) progressDialog.dismiss();
            // An error code of -401 shows a non-cancelable session-expired dialog whose OK button
            // leads to login. The stored cookie is cleared right after the dialog is shown, before
            // the user taps OK.
            if (connection.getException().getErrorCode() == -401) {
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(this);
                builder.setTitle(R.string.aviso);
                builder.setMessage(R.string.erro_sessao_expirada);
                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                redirectToLogin(activity);
                            }
                        });
                builder.setCancelable(false);
                builder.show();
                AccountStorage.clearAccountCookie(this);

            } else if (connection.getException().getErrorCode() == -1000 || connection.getException().getErrorCode() == -1002) {// Sem conexão com a Internet
                // The no-internet layout is made visible, and nothing in this class hides it
                // again.
                findViewById(R.id.sem_internet_layout).setVisibility(
                        View.VISIBLE);
                Snackbar.make(
                        findViewById(R.id.extrato_fidelidade_layout),
                        R.string.erro_conexao_fidelidade, Snackbar.LENGTH_SHORT).show();
            } else {
                // A non-empty server message is shown as it is; otherwise the generic loyalty
                // connection error string is used.
                if (!connection.getException().getErrorMessage().equals("")) {
                    Snackbar.make(findViewById(R.id.extrato_fidelidade_layout),connection.getException().getErrorMessage(),
                            Snackbar.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(findViewById(R.id.extrato_fidelidade_layout),
                            R.string.erro_conexao_fidelidade,
                            Snackbar.LENGTH_SHORT).show();
                }
            }
        }

    }

    @Override
    public void conexaoRetornouComSucesso(HttpTask connection) {
        if (connection instanceof LoyaltyStatementRequest) {
            if (progressDialog.isShowing()) progressDialog.dismiss();
            // The result is cast to Cliente and saved before showFragment runs. The fragment does
            // not receive this object; it builds its own Cliente from the activity.
            Cliente cliente = (Cliente) connection.getResult();
            cliente.salvar(this);
            showFragment();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.extrato_fidelidade);
        requestStatement();
    }

    @Override
    public void onDestroy() {
        // A pending request is cancelled when the screen goes away, including after the progress
        // dialog was cancelled.
        if (extratoConnection != null) {
            extratoConnection.cancelRequest();
            extratoConnection = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.setCurrentScreen(this,
                getString(R.string.ga_extrato_fidelidade));
    }

}
