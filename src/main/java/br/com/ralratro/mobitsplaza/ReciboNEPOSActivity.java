/*
 * Shows a payment receipt taken from the PaymentReceipt extra "recibo" of the launching Intent.
 * onCreate binds all twenty text views, then reads the receipt and the "pagamento" flag and calls
 * preencherDados. That method copies each receipt field straight into its view, with no hiding or
 * validation. When the flag is true the rating prompt check runs. onResume chooses the analytics
 * screen name from whether the receipt reports itself parsed.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.model.PaymentReceipt;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.support.RatingPrompt;

public class ReciboNEPOSActivity extends BaseActivity {

    /**
     * Set once in onCreate from the Intent and read by preencherDados and onResume.
     */
    private PaymentReceipt recibo;

    /**
     * Both this view and textCartao receive getCardNumber(), so the card number is shown twice.
     */
    private TextView textCartaoDestaque;
    private TextView textSaidaAteDestaque;
    private TextView textNomeEstabelecimento;
    private TextView textEnderecoEstabelecimento;
    private TextView textCcmEstabelecimento;
    private TextView textCnpjEstabelecimento;
    private TextView textIeEstabelecimento;
    private TextView textRps;
    private TextView textSerie;
    private TextView textOperador;
    private TextView textCartao;
    private TextView textCodBarras;
    private TextView textDataPagamento;
    private TextView textDataEntrada;
    private TextView textPeriodoTotal;
    private TextView textValorPago;
    private TextView textValorTotal;
    private TextView textGate2all;
    private TextView textTid;
    private TextView textNumeroAutorizacao;

    /**
     * Every field is written as received, so an empty receipt string shows as blank text; no view
     * is hidden or reformatted here.
     */
    private void preencherDados() {
        textCartaoDestaque.setText(recibo.getCardNumber());
        textSaidaAteDestaque.setText(recibo.getExitUntil());
        textNomeEstabelecimento.setText(recibo.getEstablishmentName());
        textEnderecoEstabelecimento.setText(recibo.getEstablishmentAddress());
        textCcmEstabelecimento.setText(recibo.getCcm());
        textCnpjEstabelecimento.setText(recibo.getCnpj());
        textIeEstabelecimento.setText(recibo.getIe());
        textRps.setText(recibo.getRpsNumber());
        textSerie.setText(recibo.getSerie());
        textOperador.setText(recibo.getOperator());
        textCartao.setText(recibo.getCardNumber());
        textCodBarras.setText(recibo.getBarcode());
        // Date and time are joined with a single space; a null part would print as the word
        // "null", because Java string concatenation converts null that way.
        textDataPagamento.setText(recibo.getPaymentDate() + " " + recibo.getPaymentTime());
        textDataEntrada.setText(recibo.getEntryDate() + " " + recibo.getEntryTime());
        textPeriodoTotal.setText(recibo.getPeriod());
        // Amounts are shown as the receipt provides them, behind an "R$ " prefix. Unlike the Linkc
        // receipt, they are not parsed or reformatted to two decimals.
        textValorPago.setText("R$ " + recibo.getAmountPaid());
        textValorTotal.setText("R$ " + recibo.getTotal());
        textGate2all.setText(recibo.getGatewayName());
        // The TID and the authorization code are inserted into string resources through getString
        // with a format argument, so the label text and the value's place in it come from those
        // resources.
        textTid.setText(getString(R.string.recibo_ntk_tid, recibo.getTid()));
        textNumeroAutorizacao.setText(getString(R.string.recibo_ntk_numero_autorizacao, recibo.getAuthCode()));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recibo_nepos);

        textCartaoDestaque = findViewById(R.id.recibo_nepos_cartao_destaque);
        textSaidaAteDestaque = findViewById(R.id.recibo_nepos_saida_ate_destaque);
        textNomeEstabelecimento = findViewById(R.id.recibo_nepos_nome_estabelecimento);
        textEnderecoEstabelecimento = findViewById(R.id.recibo_nepos_endereco_estabelecimento);
        textCcmEstabelecimento = findViewById(R.id.recibo_nepos_ccm_estabelecimento);
        textCnpjEstabelecimento = findViewById(R.id.recibo_nepos_cnpj_estabelecimento);
        textIeEstabelecimento = findViewById(R.id.recibo_nepos_ie_estabelecimento);
        textRps = findViewById(R.id.recibo_nepos_rps);
        textSerie = findViewById(R.id.recibo_nepos_serie);
        textOperador = findViewById(R.id.recibo_nepos_operador);
        textCartao = findViewById(R.id.recibo_nepos_cartao);
        textCodBarras = findViewById(R.id.recibo_nepos_cod_barras);
        textDataPagamento = findViewById(R.id.recibo_nepos_data_pagamento);
        textDataEntrada = findViewById(R.id.recibo_nepos_data_entrada);
        textPeriodoTotal = findViewById(R.id.recibo_nepos_periodo_total);
        textValorPago = findViewById(R.id.recibo_nepos_valor_pago);
        textValorTotal = findViewById(R.id.recibo_nepos_valor_total);
        textGate2all = findViewById(R.id.recibo_nepos_gate2all);
        textTid = findViewById(R.id.recibo_nepos_tid);
        textNumeroAutorizacao = findViewById(R.id.recibo_nepos_numero_autorizacao);

        // With no Intent, recibo stays null, pagamento stays false and no view is filled.
        Intent intent = getIntent();
        boolean pagamento = false;
        if (intent != null) {
            // The keys "recibo" and "pagamento" have to match the ones the launching code uses.
            recibo = intent.getParcelableExtra("recibo");
            pagamento = intent.getBooleanExtra("pagamento", false);
            preencherDados();
        }
        // The rating check runs only for receipts flagged as coming from a payment.
        if(pagamento) {
            RatingPrompt.checkRatingPrompt(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isParsed() true reports the parking-receipt screen name; otherwise the statement screen
        // name is reported.
        if (recibo.isParsed()) {
            AnalyticsUtils.setCurrentScreen(ReciboNEPOSActivity.this, getApplication().getString(R.string.ga_comprovante_estacionamento));
        }
        else {
            AnalyticsUtils.setCurrentScreen(ReciboNEPOSActivity.this, getApplication().getString(R.string.ga_extrato));
        }
    }

}
