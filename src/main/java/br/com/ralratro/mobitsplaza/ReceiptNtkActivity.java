/*
 * Shows a parking payment receipt read as a FlatPaymentReceipt from the launching intent's
 * "recibo" extra. onCreate inflates the layout, binds each TextView to its id and only then calls
 * fillReceipt, which copies the receipt fields into those views with light formatting; the views
 * must be bound first or fillReceipt would write to null references. onResume reports an analytics
 * screen name chosen by the receipt's isParsed flag.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.model.FlatPaymentReceipt;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

public class ReceiptNtkActivity extends BaseActivity {

    /**
     * Highlighted summary views at the top of the receipt; the same card number and exit limit are
     * shown again in cartaoText and saidaAteText below.
     */
    private TextView cartaoDestaqueText;
    private TextView saidaAteDestaqueText;
    private TextView nomeEstabelecimentoText;
    private TextView enderecoEstabelecimentoText;
    private TextView ccmText;
    private TextView cnpjText;
    private TextView ieText;
    private TextView rpsText;
    private TextView serieText;
    private TextView operadorText;
    private TextView cartaoText;
    private TextView codBarrasText;
    private TextView dataPagamentoText;
    private TextView dataEntradaText;
    private TextView saidaAteText;
    private TextView periodoTotalText;
    private TextView valorPagoText;
    private TextView valorTotalText;
    private TextView gate2allText;
    private TextView tidText;
    private TextView numeroAutorizacaoText;

    /**
     * Set once in onCreate from the intent extra and read again in onResume to choose the
     * analytics screen name.
     */
    private FlatPaymentReceipt parkingReceipt;

    /**
     * Copies each receipt value into its view as returned by the getters, with no parsing or
     * validation here.
     */
    private void fillReceipt() {
        cartaoDestaqueText.setText(parkingReceipt.getCardNumber());
        saidaAteDestaqueText.setText(parkingReceipt.getExitUntil());
        nomeEstabelecimentoText.setText(parkingReceipt.getEstablishmentName());
        enderecoEstabelecimentoText.setText(parkingReceipt.getEstablishmentAddress());
        ccmText.setText(parkingReceipt.getCcm());
        cnpjText.setText(parkingReceipt.getCnpj());
        ieText.setText(parkingReceipt.getIe());
        rpsText.setText(parkingReceipt.getRpsNumber());
        serieText.setText(parkingReceipt.getSerie());
        operadorText.setText(parkingReceipt.getOperator());
        cartaoText.setText(parkingReceipt.getCardNumber());
        codBarrasText.setText(parkingReceipt.getBarcode());
        // Date and time arrive as separate strings and are joined with a single space into one
        // line, for both payment and entry.
        dataPagamentoText.setText(String.format("%s %s", parkingReceipt.getPaymentDate(), parkingReceipt.getPaymentTime()));
        dataEntradaText.setText(String.format("%s %s", parkingReceipt.getEntryDate(), parkingReceipt.getEntryTime()));
        saidaAteText.setText(parkingReceipt.getExitUntil());
        periodoTotalText.setText(parkingReceipt.getPeriod());
        // The amounts are prefixed with "R$ " but otherwise shown exactly as the receipt strings
        // hold them; no locale number formatting is applied.
        valorPagoText.setText(String.format("R$ %s", parkingReceipt.getAmountPaid()));
        valorTotalText.setText(String.format("R$ %s", parkingReceipt.getTotal()));
        gate2allText.setText(parkingReceipt.getGatewayName());
        tidText.setText(String.format("TID - %s", parkingReceipt.getTid()));
        // The authorization code is inserted into a string resource format, unlike the TID line
        // above, which uses a literal prefix.
        numeroAutorizacaoText.setText(getString(R.string.recibo_ntk_numero_autorizacao, parkingReceipt.getAuthCode()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recibo_ntk);

        cartaoDestaqueText = (TextView) findViewById(R.id.recibo_ntk_cartao_destaque);
        saidaAteDestaqueText = (TextView) findViewById(R.id.recibo_ntk_saida_ate_destaque);
        nomeEstabelecimentoText = (TextView) findViewById(R.id.recibo_ntk_nome_estabelecimento);
        enderecoEstabelecimentoText = (TextView) findViewById(R.id.recibo_ntk_endereco_estabelecimento);
        ccmText = (TextView) findViewById(R.id.recibo_ntk_ccm_estabelecimento);
        cnpjText = (TextView) findViewById(R.id.recibo_ntk_cnpj_estabelecimento);
        ieText = (TextView) findViewById(R.id.recibo_ntk_ie_estabelecimento);
        rpsText = (TextView) findViewById(R.id.recibo_ntk_rps);
        serieText = (TextView) findViewById(R.id.recibo_ntk_serie);
        operadorText = (TextView) findViewById(R.id.recibo_ntk_operador);
        cartaoText = (TextView) findViewById(R.id.recibo_ntk_cartao);
        codBarrasText = (TextView) findViewById(R.id.recibo_ntk_cod_barras);
        dataPagamentoText = (TextView) findViewById(R.id.recibo_ntk_data_pagamento);
        dataEntradaText = (TextView) findViewById(R.id.recibo_ntk_data_entrada);
        saidaAteText = (TextView) findViewById(R.id.recibo_ntk_saida_ate);
        periodoTotalText = (TextView) findViewById(R.id.recibo_ntk_periodo_total);
        valorPagoText = (TextView) findViewById(R.id.recibo_ntk_valor_pago);
        valorTotalText = (TextView) findViewById(R.id.recibo_ntk_valor_total);
        gate2allText = (TextView) findViewById(R.id.recibo_ntk_gate2all);
        tidText = (TextView) findViewById(R.id.recibo_ntk_tid);
        numeroAutorizacaoText = (TextView) findViewById(R.id.recibo_ntk_numero_autorizacao);

        // Reading the extra and filling the views happen only when an intent is present.
        Intent intent = getIntent();
        if (intent != null) {
            parkingReceipt = intent.getParcelableExtra("recibo");
            fillReceipt();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isParsed picks the screen name: a parsed receipt is reported under
        // ga_comprovante_estacionamento, any other under ga_extrato.
        if(parkingReceipt.isParsed()){
            AnalyticsUtils.setCurrentScreen(this, getApplication().getString(R.string.ga_comprovante_estacionamento));
        }else{

            AnalyticsUtils.setCurrentScreen(this, getApplication().getString(R.string.ga_extrato));
        }
    }

}
