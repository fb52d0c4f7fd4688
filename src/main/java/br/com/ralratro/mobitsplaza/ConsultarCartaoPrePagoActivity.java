/*
 * Lets the user look up a prepaid card by number, either typed or scanned as a barcode, and opens
 * the recharge screen with the server's result. A card number reaches consultarCartao in one of
 * two ways: from consultarCartaoPrePago after a non-empty check, or from the barcode result in
 * onActivityResult. consultarCartao shows a progress dialog and starts a CardQueryRequest, whose
 * outcome comes back through the ConnectionListener callbacks. Both callbacks dismiss the dialog
 * and log a completion event; success opens RechargeCardActivity with the CardResult and clears
 * the field, while failure shows an error dialog. On creation, an empty account cookie sends the
 * user to account registration, and a cancelled registration closes this screen.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import br.com.ralratro.mobitsplaza.conexao.CardQueryRequest;
import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.model.CardResult;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.pairs.BarcodeResult;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.AlertDialogs;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

public class ConsultarCartaoPrePagoActivity extends BaseActivity implements ConnectionListener {

    /**
     * Card number of the pending query, kept in a field so that consultarCartao can read it after
     * either entry path has set it.
     */
    private String numeroCartao;
    private EditText campoCartao;
    private ProgressDialog progressDialog;
    /**
     * Holds the running query so that onDestroy can cancel it.
     */
    private CardQueryRequest consultaConexao;

    private void consultarCartao() {
        // Consulta o cartao no servidor.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.consultando), true);
        // The request reports back to this activity, which is its ConnectionListener, and carries
        // the UUID read from a fresh Cliente.
        consultaConexao = new CardQueryRequest(this, numeroCartao, new Cliente(this).getUuid());
        consultaConexao.start();
    }

    private void abrirCadastroConta() {
        // Abre a autenticacao.
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices().createActivity(CadastrarContaActivity.class).getClass());
        intent.putExtra("index_tela", 110);
        startActivityForResult(intent, 4000);
    }

    private void abrirCartaoPrePago(CardResult cartaoResult) {
        // Abre o cartao pre pago.
        Intent intent = new Intent(this, RalratroPlazaApplication.getAppServices().createActivity(RechargeCardActivity.class).getClass());
        // CardResult travels as an Intent extra, so it has to be Parcelable or Serializable for
        // this putExtra overload to apply.
        intent.putExtra("cartao_pre_pago", cartaoResult);
        startActivity(intent);
    }

    private boolean validarNumeroCartao(String numero) {
        // Valida o numero do cartao.
        if (numero.length() == 0) {
            AlertDialogs.showErrorDialog(this, R.string.preencha_numero_cartao);
            return false;
        }
        return true;
    }

    @Override
    public void conexaoRetornouComErro(HttpTask conexaoHttp) {

        // Fecha o dialog.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Configura a mensagem de erro.
        String erro = getString(R.string.erro_conexao_consultar_cartao);
        // Error code -422 swaps the generic resource text for the server's own message; every
        // other code keeps the resource string.
        if (conexaoHttp.getException().getErrorCode() == -422) {
            erro = conexaoHttp.getException().getErrorMessage();
        }

        // Envia o evendo de consulta concluida.
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_cartao_estacionamento)));
        bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
        // The analytics event always carries the exception's message, even when the dialog shows
        // the generic text.
        bundle.putString("mensagem", truncarFirebase(conexaoHttp.getException().getErrorMessage()));
        getAnalytics().logEvent("consultar_item_concluido", bundle);

        // Abre o dialog de erro.
        AlertDialogs.showErrorDialog(this, erro);
    }

    @Override
    public void conexaoRetornouComSucesso(HttpTask response) {

        // Fecha o dialog.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Envia o evento de consulta concluida.
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_cartao_estacionamento)));
        bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
        getAnalytics().logEvent("consultar_item_concluido", bundle);

        // Abre o cartao de recarga.
        abrirCartaoPrePago((CardResult) response.getResult());

        // Reseta o campo de texto.
        campoCartao.setText("");
    }

    public void consultarCartaoPrePago(View view) {

        // Envia o evento de consultar cartao.
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_cartao_estacionamento)));
        getAnalytics().logEvent("consultar_item_iniciado", bundle);

        // Recupera o numero do cartao e efetua a consulta.
        numeroCartao = campoCartao.getText().toString();
        // On failed validation the error dialog is shown and no request or progress dialog is
        // created.
        if (validarNumeroCartao(numeroCartao)) {
            consultarCartao();
        }
    }

    public void escanearCartaoPrePago(View view) {

        // Envia o evento de escanear cartao.
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_cartao_estacionamento)));
        getAnalytics().logEvent("escanear_item", bundle);

        // Aciona o barcode.
        Intent intent = new Intent(this, BarcodeActivity.class);
        // BarcodeActivity is configured only through these extras, and its answer comes back under
        // request code 1005.
        intent.putExtra("AutoFocus", true);
        intent.putExtra("UseFlash", false);
        intent.putExtra("BarcodeFormat", 1775);
        intent.putExtra("BarcodeMessage", getString(R.string.ep_aponte_camera_barcode_cartao_pre_pago));
        startActivityForResult(intent, 1005);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1005: {

                // Verifica o codigo de barras e configura o campo.
                if (resultCode == 0 && data != null) {
                    BarcodeResult barcodeResult = data.getParcelableExtra("Barcode");
                    numeroCartao = barcodeResult.code;
                    campoCartao.setText(numeroCartao);
                    consultarCartao();
                }
                break;
            }
            case 4000: {

                // Finaliza a tela caso nao seja autorizado.
                if (resultCode == Activity.RESULT_CANCELED) {
                    finish();
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consulta_cartao_pre_pago_wps);
        campoCartao = (EditText) findViewById(R.id.cartao_pre_pago_wps_edit_text);

        // Caso nao exista ainda cookie de autenticacao do usuario, abre
        // a tela de autenticacao.
        if (AccountStorage.getAccountCookie(this).equalsIgnoreCase("")) {
            abrirCadastroConta();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen name is reported on every resume, not just at creation.
        AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_consulta_cartao_estacionamento));
    }

    @Override
    protected void onDestroy() {
        // Cancels a running query so its callbacks do not reach a destroyed screen.
        if (consultaConexao != null) {
            consultaConexao.cancelRequest();
            consultaConexao = null;
        }
        // progressDialog stays null until the first query, hence the null check here; the
        // callbacks skip it because they only run after a query has created the dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
