/*
 * Shows a parking receipt that arrives in the launching Intent. onCreate binds every view, reads
 * the ParkingTicket extra "recibo_linkc" and the "pagamento_linkc" flag, then calls preencherDados
 * to copy the ticket into the views, so the views must be bound before that call. When the flag is
 * true the rating prompt check runs after the data is filled. onResume reports one of two
 * analytics screen names, chosen by whether the ticket reports itself loaded.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.model.ParkingTicket;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.support.DateFormatter;
import br.com.ralratro.mobitsplaza.support.RatingPrompt;

import java.text.ParseException;
import java.util.Locale;

public class ReciboLinkcActivity extends BaseActivity {

	private static final String TAG = ReciboLinkcActivity.class.getSimpleName();

    /**
     * Set from the Intent extra in onCreate and read by both preencherDados and onResume.
     */
    private ParkingTicket recibo;

    /**
     * Each row wraps a label and its value, so setting a row to GONE removes both and the layout
     * closes the gap.
     */
    private LinearLayout layoutDataEntrada;
    private LinearLayout layoutDataSaidaAte;
    private LinearLayout layoutDataPagamento;
    private LinearLayout layoutCpfCnpj;
    private TextView textNumeroTicket;
    private TextView textValorPago;
    private TextView textDataEntrada;
    private TextView textDataSaidaAte;
    private TextView textDataPagamento;
    private TextView textCpfCnpj;
    private TextView textRps;

    /**
     * Each date is formatted in its own try block, so a ParseException on one date hides only that
     * date's row and the other fields are still filled.
     */
    private void preencherDados() {
        this.textNumeroTicket.setText(recibo.getTicketNumber());
        // The amount arrives as text, is parsed to a double and is shown with two decimals in the
        // device locale: "12.5" becomes "R$ 12,50" under a Brazilian locale or "R$ 12.50" under an
        // English one; non-numeric text makes Double.parseDouble throw NumberFormatException,
        // which is not caught here.
        this.textValorPago.setText(String.format(Locale.getDefault(), "R$ %.02f", Double.parseDouble(recibo.getAmountPaid())));
        try {
            String dataEntrada = DateFormatter.formatDateTime(recibo.getEntryDateTime());
            textDataEntrada.setText(dataEntrada);
        }
        catch (ParseException e) {
            // A date that DateFormatter cannot parse is logged with the exception, and its row is
            // removed instead of being shown with an empty value.
            Log.e(TAG, "preencherDados: formato de data incorreto", e);
            layoutDataEntrada.setVisibility(View.GONE);
        }
        try {
            String dataSaidaAte = DateFormatter.formatDateTime(recibo.getExpiryDateTime());
            textDataSaidaAte.setText(dataSaidaAte);
        }
        catch (ParseException e) {
            Log.e(TAG, "preencherDados: formato de data incorreto", e);
            layoutDataSaidaAte.setVisibility(View.GONE);
        }
        try {
            String dataPagamento = DateFormatter.formatDateTime(recibo.getRegistrationDateTime());
            textDataPagamento.setText(dataPagamento);
        }
        catch (ParseException e) {
            Log.e(TAG, "preencherDados: formato de data incorreto", e);
            layoutDataPagamento.setVisibility(View.GONE);
        }
        // An empty CPF/CNPJ hides the whole CPF/CNPJ row rather than leaving an empty label.
        if(recibo.getCpfCnpj().equals("")) {
            layoutCpfCnpj.setVisibility(View.GONE);
        }
        else {
            textCpfCnpj.setText(recibo.getCpfCnpj());
        }
        // The RPS number is always set, with no check for empty and no row to hide.
        textRps.setText(recibo.getRpsNumber());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recibo_linkc);

        textNumeroTicket = findViewById(R.id.recibo_numero_ticket);
        textValorPago = findViewById(R.id.recibo_valor_pago);
        layoutDataEntrada = findViewById(R.id.recibo_data_entrada_layout);
        textDataEntrada = findViewById(R.id.recibo_data_entrada);
        layoutDataSaidaAte = findViewById(R.id.recibo_data_saida_ate_layout);
        textDataSaidaAte = findViewById(R.id.recibo_data_saida_ate);
        layoutDataPagamento = findViewById(R.id.recibo_data_pagamento_layout);
        textDataPagamento = findViewById(R.id.recibo_data_pagamento);
        layoutCpfCnpj = findViewById(R.id.recibo_cpf_cnpj_wrapper);
        textCpfCnpj = findViewById(R.id.recibo_cpf_cnpj);
        textRps = findViewById(R.id.recibo_rps);

        // Both extras are read only when an Intent exists; otherwise pagamento stays false and
        // preencherDados is not called.
        Intent intent = getIntent();
        boolean pagamento = false;
        if (intent != null) {
            // These key names have to match the ones the launching code puts into the Intent.
            recibo = intent.getParcelableExtra("recibo_linkc");
            pagamento = intent.getBooleanExtra("pagamento_linkc", false);
            preencherDados();
        }
        // The rating check is made only when the caller flagged this receipt as coming from a
        // payment; RatingPrompt decides what happens from there.
        if(pagamento) {
            RatingPrompt.checkRatingPrompt(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isLoaded() true reports the parking-receipt screen name, false reports the statement
        // screen name.
        if(recibo.isLoaded()) {
            AnalyticsUtils.setCurrentScreen(ReciboLinkcActivity.this, getApplication().getString(R.string.ga_comprovante_estacionamento));
        }
        else {
            AnalyticsUtils.setCurrentScreen(ReciboLinkcActivity.this, getApplication().getString(R.string.ga_extrato));
        }
    }

}
