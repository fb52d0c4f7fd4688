/*
 * Account deletion screen. onCreate builds the explanatory text, and the confirm button opens an
 * OK/cancel dialog. OK sends AccountDeletionRequest with the stored account cookie behind a
 * progress dialog. The ConnectionListener callbacks dismiss that dialog and log the outcome. On
 * success the stored cookie is cleared and the activity finishes with RESULT_OK. On error the
 * server message is shown, and an expired session also finishes the activity, with
 * RESULT_FIRST_USER.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.componente.TextViewCustomFont;
import br.com.ralratro.mobitsplaza.conexao.AccountDeletionRequest;
import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

public class ExcluirContaActivity extends BaseActivity implements ConnectionListener {

    private Resources resources;

    private AccountDeletionRequest excluirRequest;

    private ProgressDialog progressDialog;

    private AlertDialog alertDialog;

    /**
     * Only the positive button starts deletion; cancel just closes the dialog and nothing is sent.
     */
    private void mostrarConfirmacao() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.texto_caixa_alerta));
        builder.setTitle(getString(R.string.titulo_caixa_alerta));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                excluirConta();
            }
        });
        builder.setNegativeButton(getText(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Reads the POSSUI_FIDELIDADE boolean from the app's manifest meta-data. No meta-data, a
     * missing key or a failed lookup all count as false.
     */
    private boolean possuiFidelidade() {
        PackageManager packageManager = this.getPackageManager();
        ApplicationInfo appInfo;
        try {
            appInfo = packageManager.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);

            return appInfo.metaData != null ?
                    appInfo.metaData.getBoolean("POSSUI_FIDELIDADE") : false;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("ExcluirContaActivity", "getMetadata: ", e);
        }
        return false;
    }

    /**
     * Envia um evento para o Firebase informando que a consulta terminou.
     *
     * @param sucesso  True se a consulta foi bem sucedida e False, caso contrário.
     */
    private void rastrearConsulta(boolean sucesso) {
        final Bundle firebaseParams = new Bundle();
        firebaseParams.putString("categoria", truncarFirebase(this.getString(R.string.ga_conta_shopping)));
        firebaseParams.putString("sucesso", truncarFirebase(this.getString(sucesso ? R.string.ga_sucesso_sim : R.string.ga_sucesso_nao)));
        getAnalytics().logEvent("consultar_item_concluido", firebaseParams);
    }

    public void excluirConta() {
        // This form of ProgressDialog.show makes the dialog non-cancelable, so the user waits for
        // one of the connection callbacks.
        this.progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);

        Bundle firebaseParams = new Bundle();
        firebaseParams.putString("categoria", truncarFirebase(this.getString(R.string.ga_conta_shopping)));
        getAnalytics().logEvent("excluir_conta_iniciado", firebaseParams);

        this.excluirRequest = new AccountDeletionRequest(this, AccountStorage.getAccountCookie(this));
        this.excluirRequest.start();
    }

    @Override
    public void conexaoRetornouComErro(HttpTask request) {
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        rastrearConsulta(false);

        // Only this code makes the OK button close the screen. For any other error the user stays
        // on it and can try again.
        boolean sessaoExpirada = request.getException().getErrorCode() == -401; // Unauthorized

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.aviso);
        builder.setMessage(request.getException().getErrorMessage());
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            if (sessaoExpirada) {
                setResult(RESULT_FIRST_USER);
                finish();
            }
        });
        // The dialog cannot be dismissed any other way, so the expired-session check in the OK
        // handler always runs.
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void conexaoRetornouComSucesso(HttpTask request) {
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        rastrearConsulta(true);

        // The cookie is cleared before finishing, so the caller receives RESULT_OK with no stored
        // account cookie left.
        AccountStorage.clearAccountCookie(this);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Confirm button handler; it only opens the confirmation dialog.
     */
    public void onClickConfirmarExclusao(View v) {
        mostrarConfirmacao();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.excluir_conta);

        resources = getResources();

        // Se não tiver fidelidade nem cupom, esconde o trecho sobre esses assuntos no texto.
        String cupomText = (resources.getBoolean(R.bool.cupom_habilitado) || resources.getBoolean(R.bool.cupons_fidelidade_habilitado)) ?
                getString(R.string.excluir_conta_descricao_cupom) : "";
        // The loyalty paragraph depends on manifest meta-data, while the coupon paragraph depends
        // on two boolean resources.
        String fidelidadeText = possuiFidelidade() ?
                getString(R.string.excluir_conta_descricao_fidelidade, getString(R.string.nome_programa)) : "";

        // The description template takes three arguments: nome_extenso_shopping, then the coupon
        // and loyalty paragraphs. Each paragraph is an empty string when its feature is off.
        TextViewCustomFont descricao = (TextViewCustomFont) findViewById(R.id.excluir_conta_descricao);
        descricao.setText(getString(R.string.excluir_conta_descricao, getString(R.string.nome_extenso_shopping),
                cupomText, fidelidadeText));
    }

    @Override
    protected void onDestroy() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        // Cancels a deletion request still pending when the screen goes away.
        if (this.excluirRequest != null) {
            this.excluirRequest.cancelRequest();
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_excluir_conta));
    }
}
