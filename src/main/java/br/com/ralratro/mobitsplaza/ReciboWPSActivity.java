/*
 * Shows a ParkingTicket2 receipt taken from the Intent extra "recibo". onCreate binds the text
 * views, the optional-row wrappers and the QR code button, then preencherDados fills them.
 * Optional text fields go through preencherCampo, which shows a wrapper only for a non-empty value
 * and hides it otherwise. The discount row is only ever made visible here, so its default state
 * comes from the layout. abrirNotaFiscal opens the receipt's NFS-e QR code value in a custom tab,
 * and the button is shown only when that value is non-empty.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.model.ParkingTicket2;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.support.DateFormatter;

public class ReciboWPSActivity extends BaseActivity {

    private ParkingTicket2 recibo;

    private TextView textNumeroTicket;
    private TextView textValorPago;
    private TextView textDataEntrada;
    private TextView textDataPagamento;
    private TextView textCnpjEstabelecimento;
    private TextView textCpfCnpj;
    private TextView textRps;
    private TextView textValorOriginal;
    private TextView textValorDesconto;
    private TextView textNfseNumero;
    private TextView textNsu;
    private TextView textCodAutorizacao;
    private TextView textNfseCodVerificacao;

    /**
     * Each wrapper holds the label and value of an optional row, so toggling it shows or hides
     * both together.
     */
    private LinearLayout wrapperDesconto;
    private LinearLayout wrapperRps;
    private LinearLayout wrapperCpfCnpj;
    private LinearLayout wrapperNfseNumero;
    private LinearLayout wrapperNsu;
    private LinearLayout wrapperCodAutorizacao;
    private LinearLayout wrapperNfseCodVerificacao;

    private Button btnQrCode;

    /**
     * Mandatory fields are set first and optional rows after; each optional row is decided on its
     * own.
     */
    private void preencherDados() {
        textNumeroTicket.setText(recibo.getTicket());
        // getPaidValue is formatted with String.format without a Locale, so the default locale
        // picks the decimal sign: 7.5 shows as "R$ 7.50" or "R$ 7,50".
        textValorPago.setText("R$ " + String.format("%.02f", recibo.getPaidValue()));
        // formatDateTimeMinutes declares no checked exception, so no try block is needed here,
        // unlike the Linkc receipt.
        textDataEntrada.setText(DateFormatter.formatDateTimeMinutes(recibo.getStayDate()));
        textDataPagamento.setText(DateFormatter.formatDateTimeMinutes(recibo.getPaymentDate()));
        textCnpjEstabelecimento.setText(recibo.getGarageCnpj());
        // The discount row appears only for a discount above zero. The original value is rebuilt
        // as paid plus discount, so paid 8.00 with discount 2.00 shows an original value of 10.00.
        // With zero or a negative discount the row keeps its layout visibility.
        if (recibo.getDiscountValue() > 0) {
            // FIXME: possivel problema de arrendondamento
            float valorOriginal = recibo.getPaidValue() + recibo.getDiscountValue();
            textValorDesconto.setText("R$ " + String.format("%.02f", recibo.getDiscountValue()));
            textValorOriginal.setText("R$ " + String.format("%.02f", valorOriginal));
            wrapperDesconto.setVisibility(View.VISIBLE);
        }
        // The literal "0" is treated like null or empty, so a CPF/CNPJ of "0" hides the row.
        if (recibo.getCpfCnpj() != null && !recibo.getCpfCnpj().isEmpty() && !"0".equals(recibo.getCpfCnpj())) {
            textCpfCnpj.setText(recibo.getCpfCnpj());
            wrapperCpfCnpj.setVisibility(View.VISIBLE);
        }
        else {
            wrapperCpfCnpj.setVisibility(View.GONE);
        }
        // Each optional row is shown or hidden on its own by preencherCampo's non-empty test.
        preencherCampo(recibo.getRps(), textRps, wrapperRps);
        preencherCampo(recibo.getAuthorizationCode(), textCodAutorizacao, wrapperCodAutorizacao);
        preencherCampo(recibo.getNfseVerificationCode(), textNfseCodVerificacao, wrapperNfseCodVerificacao);
        preencherCampo(recibo.getNfseNumber(), textNfseNumero, wrapperNfseNumero);
        preencherCampo(recibo.getNsu(), textNsu, wrapperNsu);

        // The QR button uses the same non-empty test that decides whether a value exists for
        // abrirNotaFiscal to open.
        if(recibo.getNfseQrCode() != null && ! recibo.getNfseQrCode().isEmpty()) {
            btnQrCode.setVisibility(View.VISIBLE);
        }
        else {
            btnQrCode.setVisibility(View.GONE);
        }
    }

    /**
     * Both outcomes set the wrapper's visibility explicitly, so the result does not depend on how
     * the layout starts; a null or "" value hides the row and leaves the TextView's text
     * untouched.
     */
    private void preencherCampo(String valor, TextView campo, LinearLayout wrapperCampo) {
        if (valor != null && ! valor.isEmpty()) {
            campo.setText(valor);
            wrapperCampo.setVisibility(View.VISIBLE);
        }
        else {
            wrapperCampo.setVisibility(View.GONE);
        }
    }

    /**
     * Has the single View parameter that Android uses for XML onClick handlers. It passes the
     * stored QR code value to openCustomTab unchanged.
     */
    public void abrirNotaFiscal(View v) {
        openCustomTab(recibo.getNfseQrCode());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recibo_wps);

        textNumeroTicket = findViewById(R.id.recibo_numero_ticket);
        textValorPago = findViewById(R.id.recibo_valor_pago);
        textDataEntrada = findViewById(R.id.recibo_data_entrada);
        textDataPagamento = findViewById(R.id.recibo_data_pagamento);
        textCnpjEstabelecimento = findViewById(R.id.recibo_cnpj_estabelecimento);
        textCpfCnpj  = findViewById(R.id.recibo_cpf_cnpj);
        textRps = findViewById(R.id.recibo_rps);
        textValorOriginal = findViewById(R.id.recibo_valor_original);
        textValorDesconto = findViewById(R.id.recibo_valor_desconto);
        textNfseNumero = findViewById(R.id.recibo_nfse_numero);
        textNsu = findViewById(R.id.recibo_nsu);
        textCodAutorizacao = findViewById(R.id.recibo_cod_autorizacao);
        textNfseCodVerificacao = findViewById(R.id.recibo_nfse_cod_verificacao);
        btnQrCode = findViewById(R.id.btn_recibo_nfse_qr_code);

        wrapperDesconto = findViewById(R.id.wrapper_desconto);
        wrapperRps = findViewById(R.id.wrapper_recibo_rps);
        wrapperCpfCnpj = findViewById(R.id.wrapper_recibo_cpf_cnpj);
        wrapperNfseNumero = findViewById(R.id.wrapper_recibo_nfse_numero);
        wrapperNsu = findViewById(R.id.wrapper_recibo_nsu);
        wrapperCodAutorizacao = findViewById(R.id.wrapper_recibo_cod_autorizacao);
        wrapperNfseCodVerificacao = findViewById(R.id.wrapper_recibo_nfse_cod_verificacao);

        // With no Intent, recibo stays null and preencherDados is not called.
        Intent intent = getIntent();
        if (intent != null) {
            recibo = intent.getParcelableExtra("recibo");
            preencherDados();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This receipt always reports the statement screen name, with no branch on the ticket.
        AnalyticsUtils.setCurrentScreen(ReciboWPSActivity.this, getApplication().getString(R.string.ga_extrato));
    }

}
