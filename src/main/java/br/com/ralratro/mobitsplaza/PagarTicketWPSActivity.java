package br.com.ralratro.mobitsplaza;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.ralratro.mobitsplaza.conexao.ClientProfileRequest;
import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.conexao.MetricsRequest;
import br.com.ralratro.mobitsplaza.conexao.PaymentRequest;
import br.com.ralratro.mobitsplaza.conexao.PaymentRequest2;
import br.com.ralratro.mobitsplaza.conexao.TicketRequest;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.ParkingTicket3;
import br.com.ralratro.mobitsplaza.model.Promotion;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.support.CardUtils;
import br.com.ralratro.mobitsplaza.support.DateFormatter;
import br.com.ralratro.mobitsplaza.support.NumberUtils;
import br.com.ralratro.mobitsplaza.support.RatingPrompt;
import br.com.ralratro.mobitsplaza.support.StringUtils;

import com.google.android.material.snackbar.Snackbar;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.text.ParseException;

/**
 * Implements ConnectionListener so every HttpTask started here calls back into the two
 * conexaoRetornou methods, and the two dialog listener interfaces so the expiry and security-code
 * dialogs return their values to this activity.
 */
public class PagarTicketWPSActivity extends BaseActivity implements ConnectionListener, ValidadeCartaoDialogFragment.ValidadeListener, CodigoSegurancaDialogFragment.CodigoSegurancaListener {

    /**
     * The wrappers for the fee with and without discount and for the form buttons are looked up by
     * resource name in atualizarTarifas, so they stay null when the inflated layout lacks those
     * ids.
     */
    private LinearLayout formulario, layoutErros, layoutCartaoSalvo, layoutSemCartao, wrapperTarifaSemDesconto, wrapperTarifaComDesconto, wrapperBotoesFormulario;
    private TextView textoErros, tarifaTicket, numeroTicket, entradaTicket, termo, mascaraTarifaSemDesconto, mascaraDesconto, mascaraTarifaComDesconto;
    private EditText numeroCartaoMascarado, numeroCartao, validadeCartao, codigoSeguranca, documento;
    private CheckBox guardarCartao;
    private Spinner bandeira;
    protected ProgressDialog progressDialog;
    /**
     * Accumulates newline-separated validation messages; validarCampos and pagar reset it, and
     * validarDocumento appends to it.
     */
    private String mensagemErro;
    /**
     * Both flags come from this activity's manifest metadata. temTermoRemoto shows the term link
     * and makes checking "save card" require term acceptance; pedirNomePortador is handed to
     * PaymentRequest2.
     */
    private boolean temTermoRemoto, pedirNomePortador;
    /**
     * Starts as the "ticket" intent extra and is later replaced by the promotions result (request
     * 108) and by a TicketRequest response; carregarCartaoSalvo overwrites its card fields with
     * the stored card.
     */
    private ParkingTicket3 ticket;
    /**
     * The four request fields are kept so onDestroy and the -401 handling can cancel any request
     * still running.
     */
    private PaymentRequest2 pagamentoRequest;
    private TicketRequest consultaRequest;
    private PaymentRequest cartaoRequest;
    private ClientProfileRequest estacionamentoRequest;
    private Button botaoScanner;
    private RelativeLayout bannerDescontos;
    /**
     * bandeiraCartaoSalvo holds the saved card's brand read from preferences and is sent with the
     * security code; gaPoupuCartao is the analytics value for "cartao_credito_gravado", set to the
     * yes string when a saved card is shown and back to no when it is removed.
     */
    private String bandeiraCartaoSalvo, gaPoupuCartao;
    /**
     * Built from this context; its uuid identifies the user in the ticket query and in the payment
     * metrics.
     */
    private Cliente usuario;


    /**
     * Reads the metadata flags, takes the ticket from the intent and wires every view listener;
     * data loading and screen refresh are left to onResume through atualizarTela.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pagar_ticket_estacionamento);
        usuario = new Cliente(this);
        gaPoupuCartao = getString(R.string.ga_sucesso_nao);
        try {
            // A missing metadata key makes getBoolean return the false default; if the activity
            // info itself can't be found, both flags fall back to false in the catch.
            ActivityInfo activityInfo = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
            Bundle aBundle = activityInfo.metaData;
            temTermoRemoto = aBundle.getBoolean("TERMO_DISPONIVEL", false);
            pedirNomePortador = aBundle.getBoolean("ENVIO_NOME_PORTADOR", false);
        } catch (PackageManager.NameNotFoundException e) {
            pedirNomePortador = temTermoRemoto = false;
            e.printStackTrace();
        }

        if(getIntent() != null){
            ticket = getIntent().getExtras().getParcelable("ticket");
            if (ticket != null) {
                // configurarBanner runs before the other views are bound because it looks up the
                // banner view on its own.
                configurarBanner(ticket);
            }
            formulario = (LinearLayout) findViewById(R.id.pagamento_formulario);
            layoutErros = (LinearLayout) findViewById(R.id.pagamento_layout_erros);
            layoutCartaoSalvo = (LinearLayout) findViewById(R.id.pagamento_layout_cartao_salvo);
            layoutSemCartao = (LinearLayout) findViewById(R.id.pagamento_layout_sem_cartao);
            textoErros = (TextView) findViewById(R.id.pagamento_texto_erros);
            termo = (TextView) findViewById(R.id.pagamento_link_termo);
            numeroCartao = (EditText) findViewById(R.id.pagamento_numero_cartao);
            numeroCartao.clearFocus();
            // Every edit of the card number re-runs brand detection, which can also change the
            // spinner, the field's maximum length and the focus.
            numeroCartao.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence cartao, int start, int before,
                                          int count) {

                    selecionarBandeira(cartao.toString());

                }
            });
            validadeCartao = (EditText) findViewById(R.id.pagamento_validade_cartao);
            codigoSeguranca = (EditText) findViewById(R.id.pagamento_codigo_cartao);
            codigoSeguranca.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    // This listener only fires on later edits, by which time bandeira and
                    // documento have been assigned further down in onCreate.
                    String bandeira1 = (String) bandeira.getSelectedItem();
                    // Once the CVV has the length CardUtils expects for the selected brand, focus
                    // moves on to the CPF/CNPJ field.
                    if (CardUtils.validateCvvLength(codigoSeguranca, bandeira1)) {
                        documento.requestFocus();
                    }
                }
            });
            documento = (EditText) findViewById(R.id.pagamento_documento_cartao);
            numeroCartaoMascarado = (EditText) findViewById(R.id.pagamento_numero_cartao_mascarado);
            guardarCartao = (CheckBox) findViewById(R.id.pagamento_guardar_cartao_check);
            guardarCartao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking the box opens the term only when the term feature is on and not yet
                    // accepted; the answer comes back as request 107, where cancelling unchecks
                    // the box again.
                    if (isChecked && !termoAceito() && temTermoRemoto) {
                        abrirTermoDeUso();
                    }
                }
            });

            // adiciona as bandeiras ao spinner
            bandeira = (Spinner) findViewById(R.id.pagamento_bandeira_cartao);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.bandeiras_cartao));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            bandeira.setAdapter(adapter);
            bandeira.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    // Any brand change clears the security code, since the CVV length check above
                    // depends on the selected brand.
                    codigoSeguranca.setText("");
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }

            });
            numeroTicket = (TextView) findViewById(R.id.pagamento_numero_ticket);
            entradaTicket = (TextView) findViewById(R.id.pagamento_entrada_ticket);
            tarifaTicket = (TextView) findViewById(R.id.pagamento_tarifa_ticket);
            // Stays empty until carregarCartaoSalvo runs from onResume.
            bandeiraCartaoSalvo = "";

            // getIdentifier returns 0 when the layout has no such id, so the scanner button is
            // optional and its whole setup is skipped without it.
            int idBotaoScanner = getResources().getIdentifier("botao_scanner_cartao", "id", getPackageName());
            if(idBotaoScanner > 0){
                botaoScanner = (Button)findViewById(idBotaoScanner);

                if(botaoScanner != null){
                    // When card.io can't read with the camera, the button is hidden and the number
                    // field widened instead of wiring a click.
                    if (CardIOActivity.canReadCardWithCamera()) {
                        botaoScanner.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                verificarPermissaoCamera();
                            }
                        });
                    } else {
                        ajustarLayoutCartao();
                    }
                }
            }
        }
    }


    /**
     * atualizarTela runs on every resume, so a ticket replaced by the promotions screen (request
     * 108) is redrawn when the user comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        atualizarTela();
        AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_pagar_estacionamento));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each case matches a startActivityForResult call in this class: 107 for the term, 108 for
        // the promotions list and 5465 for the card.io scan.
        switch (requestCode) {
            // aceita o termo
            case 107:
                // Accepting stores the flag in preferences; cancelling unchecks "save card" so the
                // box doesn't stay checked after the user backed out of the term.
                if (resultCode == RESULT_OK) {
                    aceitarTermo();
                }
                if (resultCode == RESULT_CANCELED) {
                    guardarCartao.setChecked(false);
                }
                break;
            case 108:
                if(resultCode == RESULT_OK){
                    // Only the field is replaced here; the redraw happens in onResume, which
                    // follows this callback.
                    ticket = data.getParcelableExtra("ticket");
                }
                break;
            case 5465:
                // Without the scan result extra, an error snackbar appears unless the result code
                // shows the user cancelled, either through the system cancel or card.io's entry
                // cancel.
                if (data != null && data.hasExtra("io.card.payment.scanResult")) {
                    CreditCard creditCard = data.getParcelableExtra("io.card.payment.scanResult");

                    // Número do Cartão
                    numeroCartao.setText(creditCard.cardNumber);

                    // Mês e ano de vencimento
                    if(creditCard.expiryMonth > 0 && creditCard.expiryYear > 0) {
                        // Months below 10 get a leading zero: month 3 becomes "03" and month 11
                        // stays "11", then "/" and the year as card.io returned it are appended.
                        String mes = "";
                        if(creditCard.expiryMonth  < 10) {
                            mes = "0" + String.valueOf(creditCard.expiryMonth);
                        } else {
                            mes = String.valueOf(creditCard.expiryMonth);
                        }
                        String exibicaoData = mes + "/" + String.valueOf(creditCard.expiryYear);
                        validadeCartao.setText(exibicaoData);
                    }

                    // Focus jumps to the CVV only when a number was actually filled in.
                    if(numeroCartao.getText().length() > 0) {
                        codigoSeguranca.requestFocus();
                    }
                } else {
                    if(resultCode != RESULT_CANCELED && resultCode != CardIOActivity.RESULT_ENTRY_CANCELED) {
                        Snackbar.make(findViewById(R.id.pagar_estacionamento_wps_layout), R.string.erro_leitura_cartao_credito, Snackbar.LENGTH_LONG).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void abrirTermoDeUso() {
        // The intent targets the runtime class of the object returned by the app services'
        // createActivity, so the concrete activity comes from there and not directly from
        // TermoDeUsoActivity.
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices().createActivity(TermoDeUsoActivity.class).getClass());
        intent.putExtra("URL", "file:///android_asset/estacionamento_termo_uso.html");
        startActivityForResult(intent, 107);
    }

    /**
     * Cancels any request still in flight before the activity is gone, and dismisses a showing
     * progress dialog so its window doesn't outlive the activity.
     */
    @Override
    protected void onDestroy() {
        if(pagamentoRequest != null){
            pagamentoRequest.cancelRequest();
            pagamentoRequest = null;
        }
        if(consultaRequest != null){
            consultaRequest.cancelRequest();
            consultaRequest = null;
        }
        if(cartaoRequest != null){
            cartaoRequest.cancelRequest();
            cartaoRequest = null;
        }
        if (estacionamentoRequest != null) {
            estacionamentoRequest.cancelRequest();
            estacionamentoRequest = null;
        }
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Reads the acceptance flag from the "TERMODEUSO" preferences; it is false when never written.
     */
    private boolean termoAceito() {
        SharedPreferences prefs = getSharedPreferences("TERMODEUSO", MODE_PRIVATE);
        return prefs.getBoolean("ACEITETERMOV1", false);
    }

    private void aceitarTermo() {
        SharedPreferences prefs = getSharedPreferences("TERMODEUSO", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("ACEITETERMOV1", true);
        // commit writes synchronously on the calling thread, so the acceptance is stored before
        // this callback returns.
        editor.commit();
    }

    /**
     * Needs ticket to be set; it redraws ticket data, fees and the saved-card section and is also
     * called after a successful ticket query.
     */
    private void atualizarTela() {
        numeroTicket.setText(ticket.getNumber());
        if (ticket.getEntryDate() != null) {
            entradaTicket.setText(DateFormatter.formatDateTimeMinutes(ticket.getEntryDate()));
        }
        atualizarTarifas();
        // The expiry field opens a month/year dialog on click; the chosen value comes back through
        // onValidadeConfirmed.
        validadeCartao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mostrarDialogoValidade();
            }
        });
        if (temTermoRemoto) {
            termo.setVisibility(View.VISIBLE);
        } else {
            termo.setVisibility(View.GONE);
        }
        // Loads the stored card into the ticket first, so the check below depends on preferences
        // rather than on what the server sent.
        carregarCartaoSalvo();
        // Both the encrypted and the masked card must be non-empty to show the saved-card layout;
        // otherwise the layout is left as it was, which after removal is the empty-card state from
        // mostrarSemCartao.
        if (!ticket.getEncryptedCard().equalsIgnoreCase("") && !ticket.getMaskedCard().equalsIgnoreCase("")) {
            mostrarCartaoSalvo();
            gaPoupuCartao = getString(R.string.ga_sucesso_sim);

            numeroCartaoMascarado.setText(ticket.getMaskedCard());
        }
    }

    /**
     * With discounts enabled the banner has three outcomes: hidden when a promotion is already
     * applied (systemId above 0), shown and clickable when money is still due, hidden otherwise.
     * For example, no promotion and remainingCents 1500 show the banner, and a tap opens the
     * promotions list.
     */
    private void configurarBanner(ParkingTicket3 ticket3) {
        Promotion promotion = ticket3.getPromotion();
        // descontoHabilitado reads the ticket field rather than the parameter; every call here
        // passes that same field, so both refer to one ticket.
        if (descontoHabilitado() ) {
            bannerDescontos = (RelativeLayout) findViewById(R.id.banner_descontos_estacionamento_include);

            if( promotion != null && promotion.getSystemId() > 0 ){
                bannerDescontos.setVisibility(View.GONE);
            } else if( ticket3.getRemainingCents() > 0 ) {
                bannerDescontos.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        abrirPromocoes();
                    }
                });
                bannerDescontos.setVisibility(View.VISIBLE);
            } else {
                bannerDescontos.setVisibility(View.GONE);
            }
        } else {
            // The banner is looked up by name here because this configuration's layout may not
            // contain it; when it is absent bannerDescontos is left unset.
            int idBanner = getResources().getIdentifier("banner_descontos_estacionamento_include", "id", getPackageName());
            if(idBanner > 0){
                bannerDescontos = (RelativeLayout) findViewById(idBanner);
                bannerDescontos.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Discounts need both the app-level resource flag and the ticket's own promotions
     * availability.
     */
    private boolean descontoHabilitado() { return getResources().getBoolean(R.bool.desconto_pagamento_wps) && ticket.isPromotionsAvailable(); }

    /**
     * Picks which fee block, form and buttons are visible. tarifa clamps a negative balance to 0
     * while mensagem keeps the raw value; for remainingCents -200, tarifa is 0 and mensagem is
     * -200, so both tests treat the ticket as nothing due.
     */
    private void atualizarTarifas() {
        int tarifa, mensagem;
        tarifa = ticket.getRemainingCents() > 0 ? ticket.getRemainingCents() : 0;
        mensagem = ticket.getRemainingCents();

        // Re-runs the banner logic so it matches the current ticket after a query or a promotion
        // change.
        configurarBanner(ticket);

        // The optional views below are looked up by name; when an id is missing, the matching
        // field keeps whatever value it already had.
        int idMascaraTarifaSemDesconto = getResources().getIdentifier("pagamento_wrapper_tarifa_sem_desconto", "id", getPackageName());
        if(idMascaraTarifaSemDesconto > 0){
            wrapperTarifaSemDesconto = (LinearLayout) findViewById(idMascaraTarifaSemDesconto);
        }

        int idMascaraTarifaComDesconto = getResources().getIdentifier("pagamento_wrapper_tarifa_com_desconto", "id", getPackageName());
        if(idMascaraTarifaComDesconto > 0){
            wrapperTarifaComDesconto = (LinearLayout) findViewById(idMascaraTarifaComDesconto);
        }

        int idMascaraDesconto = getResources().getIdentifier("pagamento_tarifa_ticket_original", "id", getPackageName());
        if(idMascaraDesconto > 0){
            mascaraTarifaSemDesconto = (TextView) findViewById(idMascaraDesconto);
        }

        int idMensagemDesconto = getResources().getIdentifier("pagamento_desconto_ticket", "id", getPackageName());
        if(idMensagemDesconto > 0){
            mascaraDesconto = (TextView) findViewById(idMensagemDesconto);
        }

        int idMascaraTarifaDesconto = getResources().getIdentifier("pagamento_tarifa_ticket_com_desconto", "id", getPackageName());
        if(idMascaraTarifaDesconto > 0){
            mascaraTarifaComDesconto = (TextView) findViewById(idMascaraTarifaDesconto);
        }

        int idWrapperBotoes = getResources().getIdentifier("pagamento_wraper_botoes_formulario", "id", getPackageName());
        if(idWrapperBotoes > 0){
            wrapperBotoesFormulario = (LinearLayout) findViewById(idWrapperBotoes);
        }

        // This branch uses the wrappers, masks and banner without null checks, so layouts that
        // turn this flag on must contain all of them.
        if(getResources().getBoolean(R.bool.desconto_pagamento_wps)){


            if(temDesconto()) {

                // A discount is already applied, so the offer banner is hidden regardless of what
                // configurarBanner decided.
                bannerDescontos.setVisibility(View.GONE);

                mascaraTarifaSemDesconto.setText(NumberUtils.formatCurrency(ticket.getRemainingWithoutDiscount()));
                mascaraDesconto.setText(getString(R.string.mascara_valor_desconto, NumberUtils.formatCurrency(ticket.getDiscountAmount())));

                // With a discount and nothing left to pay, the card form stays visible only for a
                // "BANDEIRA" promotion type; getPromotion is non-null here because temDesconto
                // just checked it.
                if( tarifa <= 0 ){
                    if ("BANDEIRA".equals(ticket.getPromotion().getPromotionType())) {
                        formulario.setVisibility(View.VISIBLE);
                    } else {
                        formulario.setVisibility(View.GONE);
                    }
                } else {
                    formulario.setVisibility(View.VISIBLE);
                }

                mascaraTarifaComDesconto.setText(NumberUtils.formatCurrency(ticket.getRemaining()));

                // The pay buttons follow the raw remaining value: zero or negative hides them.
                if( mensagem <= 0) {
                    wrapperBotoesFormulario.setVisibility(View.GONE);
                } else {
                    wrapperBotoesFormulario.setVisibility(View.VISIBLE);
                }

                // The discounted block (original fee, discount amount, final fee) replaces the
                // plain fee block.
                wrapperTarifaSemDesconto.setVisibility(View.GONE);
                wrapperTarifaComDesconto.setVisibility(View.VISIBLE);
            } else {
                // Without a discount, the form and the buttons are hidden together when nothing is
                // due.
                if( tarifa <= 0 ){
                    formulario.setVisibility(View.GONE);
                    wrapperBotoesFormulario.setVisibility(View.GONE);
                } else {
                    formulario.setVisibility(View.VISIBLE);
                    wrapperBotoesFormulario.setVisibility(View.VISIBLE);
                }

                tarifaTicket.setText(NumberUtils.formatCurrency(ticket.getRemaining()));
                wrapperTarifaSemDesconto.setVisibility(View.VISIBLE);
                wrapperTarifaComDesconto.setVisibility(View.GONE);
            }
        } else {

            // Here the wrappers are optional, so each is touched only when its id exists in the
            // layout.
            if(idWrapperBotoes > 0) {
                if (tarifa <= 0) {
                    wrapperBotoesFormulario.setVisibility(View.GONE);
                } else {
                    wrapperBotoesFormulario.setVisibility(View.VISIBLE);
                }
            }

            if(idMascaraTarifaSemDesconto > 0){
                wrapperTarifaSemDesconto.setVisibility(View.VISIBLE);
            }

            if(idMascaraTarifaComDesconto > 0){
                wrapperTarifaComDesconto.setVisibility(View.GONE);
            }

            if( tarifa <= 0 ){
                formulario.setVisibility(View.GONE);
            } else {
                formulario.setVisibility(View.VISIBLE);
            }

            tarifaTicket.setText(NumberUtils.formatCurrency(ticket.getRemaining()));
        }
    }

    /**
     * Reads the "CARTAO" preferences; missing keys give empty strings, which the callers treat as
     * "no saved card".
     */
    private void carregarCartaoSalvo() {
        SharedPreferences prefs = getSharedPreferences("CARTAO", MODE_PRIVATE);
        ticket.setEncryptedCard(prefs.getString("CARTAOCRIPTOGRAFADO", ""));
        ticket.setMaskedCard(prefs.getString("CARTAOMASCARADO", ""));
        bandeiraCartaoSalvo = prefs.getString("BANDEIRACARTAO", "");
    }

    /**
     * Opens the term just for reading: the VERTERMO extra is set and startActivity has no result,
     * so acceptance is not recorded from here.
     */
    private void abrirTermoVisualizacao() {
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices().createActivity(TermoDeUsoActivity.class).getClass());
        intent.putExtra("VERTERMO", true);
        intent.putExtra("URL", "file:///android_asset/estacionamento_termo_uso.html");
        startActivity(intent);

    }

    /**
     * Scans right away when the camera permission is granted; otherwise asks for it with request
     * code 1 and continues in onRequestPermissionsResult.
     */
    public void verificarPermissaoCamera() {
        if (ContextCompat.checkSelfPermission(PagarTicketWPSActivity.this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            escanearCartao();
        } else {
            solicitarPermissaoCamera();
        }
    }

    private void solicitarPermissaoCamera() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 1 matches solicitarPermissaoCamera; a denial shows an explanation dialog and
            // does not ask again.
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    escanearCartao();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.sem_permissao_camera);
                    builder.setPositiveButton(R.string.ok, null);
                    builder.show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
        }
    }

    /**
     * Logs an "escanear_item" analytics event, then starts card.io requiring the expiry date and
     * skipping both its confirmation and manual-entry screens; the result arrives as request 5465.
     */
    public void escanearCartao() {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
        bundle.putString("item_tipo", truncarFirebase("ticket"));
        bundle.putString("cartao_credito_gravado", truncarFirebase(gaPoupuCartao));
        // Both discount keys get the same yes or no value, taken from the ticket's promotions
        // availability.
        if(ticket.isPromotionsAvailable()) {
            bundle.putString("desconto_est_disponivel", truncarFirebase(getString(R.string.ga_sucesso_sim)));
            bundle.putString("desconto_est_ativado", truncarFirebase(getString(R.string.ga_sucesso_sim)));
        } else {
            bundle.putString("desconto_est_disponivel", truncarFirebase(getString(R.string.ga_sucesso_nao)));
            bundle.putString("desconto_est_ativado", truncarFirebase(getString(R.string.ga_sucesso_nao)));
        }
        getAnalytics().logEvent("escanear_item", bundle);
        Intent scanIntent = new Intent(this, CardIOActivity.class);
        scanIntent.putExtra("io.card.payment.requireExpiry", true);
        scanIntent.putExtra("io.card.payment.suppressConfirmation", true);
        scanIntent.putExtra("io.card.payment.suppressManual", true);
        startActivityForResult(scanIntent, 5465);
    }

    /**
     * Called only when the scanner button exists; the cast assumes the number field sits inside a
     * LinearLayout.
     */
    private void ajustarLayoutCartao() {
        botaoScanner.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) numeroCartao.getLayoutParams();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        numeroCartao.setLayoutParams(params);
    }

    private void abrirPromocoes() {
        // Sends the current ticket and expects an updated one back under request 108.
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices().createActivity(ListarPromocoesEstacionamentoWPSActivity.class).getClass());
        intent.putExtra("ticket", ticket);
        startActivityForResult(intent, 108);
    }

    public void apagarCartao(View view) {
        confirmarApagarCartao();
    }

    /**
     * Asks for confirmation first; only the positive button removes the card, and the negative one
     * just closes the dialog.
     */
    private void confirmarApagarCartao() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.titulo_confirmar_apagar);
        builder.setMessage(R.string.mensagem_confirmar_apagar);
        builder.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                removerCartaoSalvo();
            }
        });
        builder.setNegativeButton(R.string.nao, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    private void removerCartaoSalvo() {
        // Clears the stored card, switches to the empty-card layout and resets the analytics flag
        // before logging, so the "apagar_item" event reports no saved card.
        CardUtils.clearCard(this);
        mostrarSemCartao();
        gaPoupuCartao = getString(R.string.ga_sucesso_nao);
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
        bundle.putString("cartao_credito_gravado", truncarFirebase(gaPoupuCartao));
        bundle.putString("item_tipo", truncarFirebase(getString(R.string.ga_cartao)));
        getAnalytics().logEvent("apagar_item", bundle);
    }

    /**
     * The "save card" checkbox is hidden while a saved card is shown and visible again when there
     * is none.
     */
    private void mostrarCartaoSalvo() {
        layoutCartaoSalvo.setVisibility(View.VISIBLE);
        layoutSemCartao.setVisibility(View.GONE);
        guardarCartao.setVisibility(View.GONE);
    }

    private void mostrarSemCartao() {
        layoutCartaoSalvo.setVisibility(View.GONE);
        layoutSemCartao.setVisibility(View.VISIBLE);
        guardarCartao.setVisibility(View.VISIBLE);
    }

    /**
     * Logs the start, reloads the stored card, then chooses the path. With no saved card, or with
     * the form hidden, it goes to enviarPagamento. Otherwise only the document is checked before
     * asking for the saved card's CVV. For example, a saved card, a visible form and document
     * "123" that is neither CPF nor CNPJ show the error and no dialog.
     */
    public void pagar(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
        bundle.putString("cartao_credito_gravado", truncarFirebase(gaPoupuCartao));
        bundle.putString("ticket", truncarFirebase(ticket.getNumber()));
        if(ticket.isPromotionsAvailable()) {
            bundle.putString("desconto_est_disponivel", truncarFirebase(getString(R.string.ga_sucesso_sim)));
            bundle.putString("desconto_est_ativado", truncarFirebase(getString(R.string.ga_sucesso_sim)));
        } else {
            bundle.putString("desconto_est_disponivel", truncarFirebase(getString(R.string.ga_sucesso_nao)));
            bundle.putString("desconto_est_ativado", truncarFirebase(getString(R.string.ga_sucesso_nao)));
        }

        getAnalytics().logEvent("pagar_estacionamento_iniciado", bundle);

        carregarCartaoSalvo();
        if (ticket.getEncryptedCard().equalsIgnoreCase("") || ticket.getMaskedCard().equalsIgnoreCase("") ||
                formulario.getVisibility() != View.VISIBLE) {
            enviarPagamento();
        } else {
            // Reset so the message shown comes from this document check alone.
            mensagemErro = "";
            if(validarDocumento())
            {
                layoutErros.setVisibility(View.VISIBLE);
                textoErros.setText(mensagemErro);
                Snackbar.make(findViewById(R.id.pagar_estacionamento_wps_layout), R.string.campos_cartao_vazios, Snackbar.LENGTH_SHORT).show();
            } else {
                mostrarDialogoCodigoSeguranca();
            }
        }
    }

    private void mostrarDialogoCodigoSeguranca() {
        CodigoSegurancaDialogFragment dialogo = new CodigoSegurancaDialogFragment();
        dialogo.show(getSupportFragmentManager(), "CodigoSegurancaDialogFragment");
    }

    /**
     * Pre-fills the dialog with the current expiry text; the chosen value comes back through
     * onValidadeConfirmed.
     */
    private void mostrarDialogoValidade() {
        ValidadeCartaoDialogFragment dialogo = new ValidadeCartaoDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ValidadeCartaoDialogFragment.VALIDADE, validadeCartao.getText().toString());
        dialogo.setArguments(bundle);
        dialogo.show(getSupportFragmentManager(), "ValidadeCartaoDialogFragment");
    }

    /**
     * Returns true when something is wrong, not when all is valid, and collects every problem into
     * mensagemErro. An empty number plus spinner position 0 gives two lines joined by "\n";
     * position 0 counts as no brand chosen, and the CVV is required only when the ticket asks for
     * it.
     */
    private boolean validarCampos() {
        mensagemErro = "";
        boolean res = false;

        if (numeroCartao.length() == 0) {
            res = true;
            mensagemErro = getString(R.string.numero_cartao_vazio);
        }
        if (validadeCartao.length() == 0) {
            res = true;
            if (!mensagemErro.equalsIgnoreCase("")) {
                mensagemErro += "\n";
            }
            mensagemErro += getString(R.string.validade_vazio);
        }
        if (bandeira.getSelectedItemPosition() == 0) {
            res = true;
            if (!mensagemErro.equalsIgnoreCase("")) {
                mensagemErro += "\n";
            }
            mensagemErro += getString(R.string.bandeira_vazia);
        }
        if ((ticket.isSecurityCodeRequired() && codigoSeguranca.length() == 0)) {
            res = true;
            if (!mensagemErro.equalsIgnoreCase("")) {
                mensagemErro += "\n";
            }
            mensagemErro += getString(R.string.cod_seguranca_vazio);
        }

        if(validarDocumento()){
            res = true;
        }

        return res;
    }

    /**
     * Re-queries the ticket after a failed payment so the screen shows its real state, refreshing
     * the client profile in parallel; the non-cancelable dialog stays until the TicketRequest
     * callback dismisses it.
     */
    private void consultarTicket() {
        progressDialog = ProgressDialog.show(this, null, getString(R.string.consultando), true);
        progressDialog.setCancelable(false);

        estacionamentoRequest = new ClientProfileRequest(this, AccountStorage.getAccountCookie(this));
        estacionamentoRequest.start();

        consultaRequest = TicketRequest.createRequest(this, this, usuario.getUuid(), ticket);
        consultaRequest.start();
    }

    /**
     * An empty document passes; a non-empty one must be a valid CPF or CNPJ according to
     * StringUtils. Returns true and appends a message when invalid, and guards against
     * mensagemErro still being null on a first call.
     */
    private boolean validarDocumento() {
        if(mensagemErro == null) {
            mensagemErro = "";
        }

        if (documento.length() != 0 && !StringUtils.isValidCpf(documento.getText().toString()) && !StringUtils.isValidCnpj(documento.getText().toString())) {
            if (!mensagemErro.equalsIgnoreCase("")) {
                mensagemErro += "\n";
            }
            mensagemErro += getString(R.string.cpf_cnpj_invalido);
            return true;
        }
        return false;
    }

    /**
     * Card fields are validated only when money is due, so a ticket with remainingCents 0 is sent
     * with no card checks. They are attached only when the form is visible; with a hidden form the
     * request carries just an empty brand.
     */
    private void enviarPagamento() {
        String cpfCnpj, validade, vencimento;

        if (ticket.getRemainingCents() > 0) {
            if (validarCampos()) {
                layoutErros.setVisibility(View.VISIBLE);
                textoErros.setText(mensagemErro);
                Snackbar.make(findViewById(R.id.pagar_estacionamento_wps_layout), R.string.campos_cartao_vazios, Snackbar.LENGTH_SHORT).show();
                return;
            }
        }

        progressDialog = ProgressDialog.show(this, null, getString(R.string.enviando), true);
        progressDialog.setCancelable(false);
        layoutErros.setVisibility(View.GONE);

        cpfCnpj = documento.getText().toString();

        // An empty document is sent as "0" rather than an empty string.
        if (documento.length() == 0) {
            cpfCnpj = "0";
        }

        validade = validadeCartao.getText().toString();
        // The expiry text is converted to DateFormatter's compact month-year form; a text that
        // fails to parse is sent as an empty expiry.
        try {
            vencimento = DateFormatter.toMonthYearCompact(validade);
        } catch (ParseException e) {
            e.printStackTrace();
            vencimento = "";
        }

        // The save-card choice travels as 1 or 0.
        int checked = guardarCartao.isChecked() ? 1 : 0;


        // A profile refresh runs alongside the payment; its result is stored in
        // conexaoRetornouComSucesso.
        estacionamentoRequest = new ClientProfileRequest(this, AccountStorage.getAccountCookie(this));
        estacionamentoRequest.start();


        pagamentoRequest = PaymentRequest2.create(this, this, usuario, ticket, pedirNomePortador);

        if (formulario.getVisibility() == View.VISIBLE) {
            pagamentoRequest.setCardNumber(numeroCartao.getText().toString());
            pagamentoRequest.setCardExpiry(vencimento.toString());
            pagamentoRequest.setCardCvv(codigoSeguranca.getText().toString());
            pagamentoRequest.setCpfCnpj(cpfCnpj);
            pagamentoRequest.setEncryptCard(checked);
            pagamentoRequest.setCardBrand(bandeira.getSelectedItem().toString());
        } else {
            pagamentoRequest.setCardBrand("");
        }

        pagamentoRequest.start();

    }

    public void verTermo(View view) {
        abrirTermoVisualizacao();
    }

    /**
     * True when a promotion is applied, which is the same test configurarBanner uses to hide the
     * banner.
     */
    private boolean temDesconto() {
        return ticket.getPromotion() != null && ticket.getPromotion().getSystemId() > 0;
    }

    @Override
    public void onValidadeConfirmed(ValidadeCartaoDialogFragment dialogo) {
        // Stores the dialog's formatted expiry in the field read by validarCampos and
        // enviarPagamento.
        validadeCartao.setText(dialogo.getValidadeString());

    }

    @Override
    public void onCodigoInformado(CodigoSegurancaDialogFragment dialogo) {
        // A CVV entered in the dialog goes straight to the saved-card payment with no further
        // validation here.
        enviarCodigoSeguranca(dialogo.getCodigoSeguranca());

    }

    /**
     * Pays with the saved card: only the CVV, document ("0" when empty) and stored brand are set,
     * and the request is built from the ticket, whose encrypted-card field carregarCartaoSalvo has
     * just filled.
     */
    private void enviarCodigoSeguranca(String codigoSeguranca) {
        progressDialog = ProgressDialog.show(this, null, getString(R.string.enviando), true);
        progressDialog.setCancelable(false);
        layoutErros.setVisibility(View.GONE);
        String cpfCnpj = documento.getText().toString();
        if (documento.length() == 0) {
            cpfCnpj = "0";
        }
        cartaoRequest = PaymentRequest.create(this, this, usuario, ticket);
        cartaoRequest.setCardCvv(codigoSeguranca);
        cartaoRequest.setCpfCnpj(cpfCnpj);
        cartaoRequest.setCardBrand(bandeiraCartaoSalvo);
        cartaoRequest.start();

    }

    @Override
    public void conexaoRetornouComSucesso(HttpTask httpTask) {
        // Profile results only update the stored client and never touch the progress dialog, which
        // belongs to the ticket and payment requests.
        if (httpTask instanceof ClientProfileRequest) {
            Cliente cliente = (Cliente) httpTask.getResult();
            cliente.salvar(this);
        } else {
            if( progressDialog.isShowing() ){
                progressDialog.dismiss();
            }
            if (httpTask instanceof TicketRequest) {
                ParkingTicket3 consulta = (ParkingTicket3) httpTask.getResult();
                // The current ticket number is copied onto the response so displays and analytics
                // keep the same number after the swap.
                consulta.setNumber(ticket.getNumber());
                this.ticket = consulta;
                atualizarTela();

                // The condition holds whenever remainingCents is zero or less, whatever the
                // discount state, so only a fully paid ticket is reported as paid.
                if ((temDesconto() && ticket.getRemainingCents() <= 0) || (!temDesconto() && ticket.getRemainingCents() <= 0)) {
                    Snackbar.make(findViewById(R.id.pagar_estacionamento_wps_layout), R.string.ticket_pago_com_sucesso, Snackbar.LENGTH_SHORT).show();
                    Bundle bundle = new Bundle();
                    bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
                    bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
                    bundle.putString("cartao_credito_gravado", truncarFirebase(gaPoupuCartao));
                    bundle.putString("ticket", truncarFirebase(ticket.getNumber()));
                    if(ticket.isPromotionsAvailable()) {
                        bundle.putString("desconto_est_disponivel", truncarFirebase(getString(R.string.ga_sucesso_sim)));
                        bundle.putString("desconto_est_ativado", truncarFirebase(getString(R.string.ga_sucesso_sim)));
                    } else {
                        bundle.putString("desconto_est_disponivel", truncarFirebase(getString(R.string.ga_sucesso_nao)));
                        bundle.putString("desconto_est_ativado", truncarFirebase(getString(R.string.ga_sucesso_nao)));
                    }
                    getAnalytics().logEvent("pagar_estacionamento_concluido", bundle);
                } else {
                    Snackbar.make(findViewById(R.id.pagar_estacionamento_wps_layout), R.string.erro_conexao_pagar_ticket_consultado, Snackbar.LENGTH_SHORT).show();
                }

            } else {
                // Any other task here is a payment; its notice, exit date, receipt and encrypted
                // card are merged into the ticket before saving the card or opening the receipt.
                atualizarTicket((ParkingTicket3) httpTask.getResult());

                Bundle bundle;
                if (httpTask instanceof PaymentRequest2) {
                    // Only a typed-card payment (PaymentRequest2) with "save card" checked and an
                    // encrypted card returned is stored, together with the typed number and the
                    // selected brand.
                    if (guardarCartao.isChecked() && !ticket.getEncryptedCard().equalsIgnoreCase("")) {
                        ticket.setEncryptedCard(ticket.getEncryptedCard());

                        CardUtils.saveCard(this,
                                ticket.getEncryptedCard(), numeroCartao.getText().toString(), bandeira.getSelectedItem().toString());

                        bundle = new Bundle();
                        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
                        bundle.putString("item_tipo", truncarFirebase(getString(R.string.ga_cartao)));
                        bundle.putString("cartao_credito_gravado", truncarFirebase(gaPoupuCartao));
                        bundle.putString("ticket", truncarFirebase(ticket.getNumber()));
                        if(ticket.isPromotionsAvailable()) {
                            bundle.putString("desconto_est_disponivel", truncarFirebase(getString(R.string.ga_sucesso_sim)));
                            bundle.putString("desconto_est_ativado", truncarFirebase(getString(R.string.ga_sucesso_sim)));
                        } else {
                            bundle.putString("desconto_est_disponivel", truncarFirebase(getString(R.string.ga_sucesso_nao)));
                            bundle.putString("desconto_est_ativado", truncarFirebase(getString(R.string.ga_sucesso_nao)));
                        }
                        getAnalytics().logEvent("salvar_item", bundle);
                    }
                }
                bundle = new Bundle();
                bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
                bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
                bundle.putString("cartao_credito_gravado", truncarFirebase(gaPoupuCartao));
                bundle.putString("ticket", truncarFirebase(ticket.getNumber()));
                if(ticket.isPromotionsAvailable()) {
                    bundle.putString("desconto_est_disponivel", truncarFirebase(getString(R.string.ga_sucesso_sim)));
                    bundle.putString("desconto_est_ativado", truncarFirebase(getString(R.string.ga_sucesso_sim)));
                } else {
                    bundle.putString("desconto_est_disponivel", truncarFirebase(getString(R.string.ga_sucesso_nao)));
                    bundle.putString("desconto_est_ativado", truncarFirebase(getString(R.string.ga_sucesso_nao)));
                }
                getAnalytics().logEvent("pagar_estacionamento_concluido", bundle);

                // Sends the payment metrics with no error flag.
                registrarPagamento(httpTask, false, null);

                Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices().createActivity(ComprovantePagamentoEstacionamentoActivity.class).getClass());
                intent.putExtra("ticket", ticket);
                startActivity(intent);
                // finish closes this screen, so Back from the receipt does not return to the paid
                // form.
                finish();
            }
        }
    }

    /**
     * A null or empty notice becomes a generic error string, the exit date is copied only when
     * present, and receipt and encrypted card are overwritten as received, even when empty.
     */
    private void atualizarTicket(ParkingTicket3 ticket3) {
        if (ticket3.getNotice() != null && !ticket3.getNotice().equalsIgnoreCase("")) {
            ticket.setNotice(ticket3.getNotice());
        } else {
            ticket.setNotice(getString(R.string.erro_conexao_inesperado));
        }
        if (ticket3.getExitDate() != null) {
            ticket.setExitDate(ticket3.getExitDate().getTime());
        }
        ticket.setReceipt(ticket3.getReceipt());
        ticket.setEncryptedCard(ticket3.getEncryptedCard());
    }

    @Override
    public void conexaoRetornouComErro(HttpTask httpTask) {
        // The profile request does not own the progress dialog or the payment flow; only its
        // expired session (-401) is handled below.
        if (httpTask instanceof ClientProfileRequest && httpTask.getException().getErrorCode() != -401) {
            return;
        }
        // Reached for ticket and payment failures, and for a profile failure with code -401.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Code -401 is treated as an expired session: pending requests are cancelled and a
        // non-cancelable dialog sends the user to login.
        if (httpTask.getException().getErrorCode() == -401) {
            if (consultaRequest != null) {
                consultaRequest.cancelRequest();
            }
            if (pagamentoRequest != null) {
                pagamentoRequest.cancelRequest();
            }
            if (cartaoRequest != null) {
                cartaoRequest.cancelRequest();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.aviso);
            builder.setMessage(R.string.erro_sessao_expirada);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    redirectToLogin(PagarTicketWPSActivity.this);
                }
            });
            builder.setCancelable(false);
            builder.show();
        } else {
            // A failed ticket query prefers the server's message and falls back to the generic one
            // when that message is empty.
            if (httpTask instanceof TicketRequest) {
                String mensagem = getString(R.string.erro_conexao_pagar_ticket);

                if (!httpTask.getException().getErrorMessage().equalsIgnoreCase("")) {
                    mensagem = httpTask.getException().getErrorMessage();
                }

                Snackbar.make(findViewById(R.id.pagar_estacionamento_wps_layout),
                        mensagem, Snackbar.LENGTH_SHORT).show();
            } else {
                // Remaining failures are payment failures; RatingPrompt records the time of the
                // error before the code is checked.
                RatingPrompt.saveErrorTimestamp(this);
                if (httpTask.getException().getErrorCode() == -422) {
                    // Se recebe o código 422, mostra a msg de erro
                    Bundle bundle = new Bundle();
                    bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
                    bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
                    bundle.putString("cartao_credito_gravado", truncarFirebase(gaPoupuCartao));
                    bundle.putString("ticket", truncarFirebase(ticket.getNumber()));
                    if(ticket.isPromotionsAvailable()) {
                        bundle.putString("desconto_est_disponivel", truncarFirebase(getString(R.string.ga_sucesso_sim)));
                        bundle.putString("desconto_est_ativado", truncarFirebase(getString(R.string.ga_sucesso_sim)));
                    } else {
                        bundle.putString("desconto_est_disponivel", truncarFirebase(getString(R.string.ga_sucesso_nao)));
                        bundle.putString("desconto_est_ativado", truncarFirebase(getString(R.string.ga_sucesso_nao)));
                    }
                    getAnalytics().logEvent("pagar_estacionamento_concluido", bundle);

                    // A -422 failure sends metrics with the server message as the error label, and
                    // the same message is shown to the user.
                    registrarPagamento(httpTask, true, httpTask.getException().getErrorMessage());

                    Snackbar.make(findViewById(R.id.pagar_estacionamento_wps_layout),
                            httpTask.getException().getErrorMessage(), Snackbar.LENGTH_SHORT).show();
                } else {
                    // Any other payment failure is logged and recorded with an empty label, then
                    // consultarTicket fetches the ticket so the screen reflects whatever state the
                    // payment left.
                    Bundle bundle = new Bundle();
                    bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
                    bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
                    bundle.putString("cartao_credito_gravado", truncarFirebase(gaPoupuCartao));
                    bundle.putString("ticket", truncarFirebase(ticket.getNumber()));
                    if(ticket.isPromotionsAvailable()) {
                        bundle.putString("desconto_est_disponivel", truncarFirebase(getString(R.string.ga_sucesso_sim)));
                        bundle.putString("desconto_est_ativado", truncarFirebase(getString(R.string.ga_sucesso_sim)));
                    } else {
                        bundle.putString("desconto_est_disponivel", truncarFirebase(getString(R.string.ga_sucesso_nao)));
                        bundle.putString("desconto_est_ativado", truncarFirebase(getString(R.string.ga_sucesso_nao)));
                    }
                    getAnalytics().logEvent("pagar_estacionamento_concluido", bundle);

                    registrarPagamento(httpTask, true, "");
                    // Erro genérico, recusa, etc
                    consultarTicket();

                }
            }
        }
    }

    /**
     * Runs only for numbers of 13 to 16 characters; shorter or longer input resets the spinner to
     * position 0. A detected brand selects the spinner item with the same name, ignoring case,
     * while "INDETERMINADA" resets it. Any selection that changes the brand fires the spinner
     * listener, which clears the CVV.
     */
    private void selecionarBandeira(String numero) {
        String[] itensSpinner;
        String card;
        if (numero.length() >= 13 && numero.length() <= 16) {
            // Maximum length is 16 except for AMEX, which gets 15.
            int maxSize = 16;
            itensSpinner = CardUtils.getSpinnerItems(bandeira);
            card = CardUtils.detectCardBrand(numero);

            if (!card.equalsIgnoreCase("INDETERMINADA")) {
                if("AMEX".equals(card)){
                    maxSize = 15;
                }
                for (int j = 0; j < itensSpinner.length; j++) {
                    if (itensSpinner[j].equalsIgnoreCase(card)) {
                        bandeira.setSelection(j);
                        break;
                    }
                }
            } else {
                bandeira.setSelection(0);
            }
            // The limit is reapplied on each edit in range, so switching from an AMEX number to
            // another brand raises it back to 16.
            CardUtils.setMaxLength(numeroCartao, maxSize);

            // A 15-digit number detected as AMEX, or 16 digits for any other brand, is complete,
            // so focus moves on to the CVV.
            if(numero.length() == maxSize){
                codigoSeguranca.requestFocus();
            }
        } else {
            bandeira.setSelection(0);
        }
    }

    public void fecharBanner(View view) {
        // Relies on configurarBanner having already found the banner view.
        bannerDescontos.setVisibility(View.GONE);
    }

    /**
     * Sends metrics labelled "pagamento_ticket" with the user's uuid and ticket number; the error
     * flag and label are set only for failures, and a null task sends nothing.
     */
    private void registrarPagamento(HttpTask httpTask, boolean erro, String msgErro) {
        if(httpTask != null){
            String idCliente = usuario.getUuid();
            String idTicket = ticket.getNumber();
            MetricsRequest metricsRequest = new MetricsRequest(httpTask, "pagamento_ticket", idCliente, idTicket);
            if(erro) {
                metricsRequest.setError(erro);
                metricsRequest.setErrorLabel(msgErro);
            }
            metricsRequest.start();
        }
    }
}
