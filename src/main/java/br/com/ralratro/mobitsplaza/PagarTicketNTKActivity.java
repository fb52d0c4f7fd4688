/*
 * Screen that pays a parking ticket by credit card, either with a card the user types or scans or
 * with one saved earlier for the session user. onCreate reads the ticket from the intent extras,
 * wires the form's watchers and fills the screen. pagar validates the input and sends an
 * NtkPaymentRequest, and the ConnectionListener callbacks handle the reply through the shared
 * ticket, progressDialog and request fields. A successful payment may store the card and opens the
 * receipt screen. A failure other than error code -422 re-queries the ticket with a
 * ParkingQueryRequest and reports it as paid when the amount due is now zero or less. Storing a
 * card can first require accepting a terms page, and that acceptance is kept per user in shared
 * preferences.
 */
package br.com.ralratro.mobitsplaza;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.NtkPaymentRequest;
import br.com.ralratro.mobitsplaza.conexao.MetricsRequest;
import br.com.ralratro.mobitsplaza.conexao.ParkingQueryRequest;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.model.FlatPaymentReceipt;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.ParkingQueryResult;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.support.CardUtils;
import br.com.ralratro.mobitsplaza.support.DateFormatter;
import br.com.ralratro.mobitsplaza.support.StringUtils;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class PagarTicketNTKActivity extends BaseActivity implements ConnectionListener, ValidadeCartaoDialogFragment.ValidadeListener {

    private Activity activity;
    /**
     * Ticket being paid. It starts as the parcelable from the intent and is replaced by the result
     * of a follow-up query. Its encrypted-card field is overwritten from local storage by
     * atualizarCartaoSalvo.
     */
    private ParkingQueryResult ticket;
    private Cliente sessao;
    /**
     * Request fields are kept so onDestroy can cancel whichever call is still running.
     */
    private NtkPaymentRequest pagamentoRequest;

    private ParkingQueryRequest consultaRequest;
    protected ProgressDialog progressDialog;
    private LinearLayout layoutFormulario;
    private LinearLayout layoutErros;
    private LinearLayout layoutCartaoSalvo;
    private LinearLayout layoutSemCartao;
    private TextView textoErros;
    private EditText numeroCartao;
    private EditText validadeCartao;
    private EditText codigoCartao;
    private EditText documentoCartao;
    private EditText numeroCartaoMascarado;
    private CheckBox guardarCartaoCheck;
    private Spinner bandeiraCartao;
    private TextView tarifaTicket;
    private TextView entradaTicket;
    private TextView numeroTicket;
    private TextView linkTermo;
    /**
     * Validation messages joined by newlines. validarCampos or pagar resets it to empty before
     * each check, and validarDocumento appends to it.
     */
    private String mensagemErros;
    /**
     * Masked number of the stored card, or empty. Together with a non-empty encrypted card it
     * selects the saved-card path in preencherTela and pagar.
     */
    private String cartaoSalvoMascarado;
    /**
     * Stays null until a saved card is shown or deleted; it is then set to the yes or no analytics
     * string. It is sent as cartao_credito_gravado on payment events.
     */
    private String resultadoAnalytics;
    /**
     * One random token per activity instance. Every payment attempt from this screen sends the
     * same value as setIdMob2all.
     */
    private String tokenRequisicao;

    /**
     * Amount due in whole centavos, written only by converterValor and clamped to 0 in
     * preencherTela. It is sent unchanged as the payment value.
     */
    private int valorCentavos;

    private Button botaoScanner;

    /**
     * Comes from the TERMO_DISPONIVEL activity meta-data. It controls whether the terms link is
     * shown and whether checking the save box opens the terms first.
     */
    private boolean termoDisponivel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pagar_ticket_estacionamento);

        activity = this;

        // Missing package info makes the terms feature count as unavailable rather than stopping
        // the screen.
        try {
            PackageManager packageManager = this.getPackageManager();
            ActivityInfo activityInfo = packageManager.getActivityInfo(getComponentName(),
                    PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
            Bundle aBundle = activityInfo.metaData;
            termoDisponivel = aBundle.getBoolean("TERMO_DISPONIVEL");
        } catch (PackageManager.NameNotFoundException e) {
            termoDisponivel = false;
            e.printStackTrace();
        }

        sessao = new Cliente(this);

        cartaoSalvoMascarado = "";

        // tokenRequisicao is only assigned here, so the token is generated once per onCreate and
        // reused by all later attempts.
        if(tokenRequisicao == null || tokenRequisicao.equalsIgnoreCase("")){
            tokenRequisicao = gerarToken();
        }

        if (getIntent() != null) {
            Bundle bundle = this.getIntent().getExtras();
            ticket = bundle.getParcelable("ticketNTK");

            layoutFormulario = (LinearLayout) this.findViewById(R.id.pagamento_formulario);
            layoutErros = (LinearLayout) this.findViewById(R.id.pagamento_layout_erros);
            layoutCartaoSalvo = (LinearLayout) this.findViewById(R.id.pagamento_layout_cartao_salvo);
            layoutSemCartao = (LinearLayout) this.findViewById(R.id.pagamento_layout_sem_cartao);
            textoErros = (TextView) this.findViewById(R.id.pagamento_texto_erros);

            linkTermo = (TextView) this.findViewById(R.id.pagamento_link_termo);

            numeroCartao = (EditText) this.findViewById(R.id.pagamento_numero_cartao);
            // Every edit re-runs brand detection, so typed, pasted and scanned numbers all update
            // the brand spinner and the field's maximum length.
            numeroCartao.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    atualizarBandeira(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            validadeCartao = (EditText) findViewById(R.id.pagamento_validade_cartao);
            codigoCartao = (EditText) this.findViewById(R.id.pagamento_codigo_cartao);

            // Once a brand is chosen and CardUtils.validateCvvLength reports the code long enough
            // for that brand, focus jumps to the document field. Position 0 of the spinner counts
            // as no brand, so the jump is skipped there.
            codigoCartao.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (bandeiraCartao.getSelectedItemPosition() > 0) {
                        String bandeiraCartaoSelecionada = (String) bandeiraCartao.getSelectedItem();
                        boolean atingiuTamanh = CardUtils.validateCvvLength(codigoCartao, bandeiraCartaoSelecionada);
                        if (atingiuTamanh) {
                            documentoCartao.requestFocus();
                        }
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            documentoCartao = (EditText) this.findViewById(R.id.pagamento_documento_cartao);

            numeroCartaoMascarado = (EditText) this.findViewById(R.id.pagamento_numero_cartao_mascarado);

            guardarCartaoCheck = (CheckBox) this.findViewById(R.id.pagamento_guardar_cartao_check);
            // Checking the box while terms exist and are not yet accepted opens the terms for a
            // result. A cancelled result unchecks the box in onActivityResult, so a card is never
            // stored without acceptance.
            guardarCartaoCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked && !termoAceito() && termoDisponivel) {
                        abrirTermoUso();
                    }

                }
            });

            bandeiraCartao = (Spinner) findViewById(R.id.pagamento_bandeira_cartao);
            // The required code length depends on the brand, so changing the brand clears any code
            // already typed.
            bandeiraCartao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    codigoCartao.setText("");

                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });

            numeroTicket = (TextView) this.findViewById(R.id.pagamento_numero_ticket);
            entradaTicket = (TextView) this.findViewById(R.id.pagamento_entrada_ticket);
            tarifaTicket = (TextView) this.findViewById(R.id.pagamento_tarifa_ticket);

            // O botao de leitura do cartao e opcional no layout
            int buttonId = getResources().getIdentifier("botao_scanner_cartao", "id", getPackageName());
            if (buttonId > 0) {
                botaoScanner = (Button) this.findViewById(buttonId);
                if (botaoScanner != null) {
                    if (CardIOActivity.canReadCardWithCamera()) {
                        botaoScanner.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                iniciarScanner();

                            }
                        });
                    } else {
                        ajustarLayoutCartao();
                    }
                }
            }

            preencherTela();
        }

    }

    @Override
    protected void onDestroy() {

        // Cancelling both pending requests and dropping the dialog keeps callbacks and the dialog
        // window from outliving the destroyed activity.
        if (pagamentoRequest != null) {
            pagamentoRequest.cancelRequest();
            pagamentoRequest = null;
        }
        if (consultaRequest != null) {
            consultaRequest.cancelRequest();
            consultaRequest = null;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_pagar_estacionamento));

    }

    /**
     * With camera permission already granted, the scanner starts at once. Otherwise the request is
     * made with code 1, and onRequestPermissionsResult starts the scanner if the user grants it.
     */
    public void iniciarScanner() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            iniciarLeitorCartao();
        } else {
            solicitarPermissaoCamera();
        }

    }

    /**
     * Opens the camera card reader with expiry required and both the confirmation screen and
     * manual entry turned off. The result comes back to onActivityResult under request code 5465.
     */
    public void iniciarLeitorCartao() {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
        bundle.putString("item_tipo", truncarFirebase("ticket"));


        getAnalytics().logEvent("escanear_item", bundle);

        Intent ntkScanIntent = new Intent(this, CardIOActivity.class);

        ntkScanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        ntkScanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_CONFIRMATION, true);
        ntkScanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);

        startActivityForResult(ntkScanIntent, 5465);
    }

    /**
     * Runs only when a scanner button exists, so botaoScanner is non-null here. Layout params are
     * cast to LinearLayout's, which relies on the number field sitting inside a LinearLayout.
     */
    private void ajustarLayoutCartao() {
        botaoScanner.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) numeroCartao.getLayoutParams();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        numeroCartao.setLayoutParams(params);
    }

    public void apagarCartao(View v) {
        confirmarApagarCartao();
    }

    /**
     * There are two paths. If storage holds both an encrypted card and a masked number, only the
     * optional document is checked and the user confirms before paying with the stored card.
     * Otherwise the full form is validated, and the typed card is packed, encrypted and sent with
     * the store flag set.
     */
    public void pagar(View v) {


        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
        bundle.putString("cartao_credito_gravado", truncarFirebase(resultadoAnalytics));
        bundle.putString("ticket", truncarFirebase(ticket.getBarcode()));

        getAnalytics().logEvent("pagar_estacionamento_iniciado", bundle);

        // Stored values are read again right before the path is chosen, so the decision uses what
        // is stored at tap time rather than what was loaded when the screen was filled.
        atualizarCartaoSalvo();

        if (!ticket.getEncryptedCard().equalsIgnoreCase("") &&
                !cartaoSalvoMascarado.equalsIgnoreCase("")) {
            mensagemErros = "";
            // validarDocumento returns true when there is an error, so the true branch shows the
            // messages and the false branch continues to payment.
            if (validarDocumento()) {
                layoutErros.setVisibility(View.VISIBLE);
                textoErros.setText(mensagemErros);

                Toast toast = Toast.makeText(activity,
                        R.string.campos_cartao_vazios, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                confirmarPagamento();
            }
        } else {

            // validarCampos also returns true on error, with every message collected in
            // mensagemErros.
            if (validarCampos()) {
                layoutErros.setVisibility(View.VISIBLE);
                textoErros.setText(mensagemErros);

                Toast toast = Toast.makeText(this, R.string.campos_cartao_vazios,
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                // If DateFormatter cannot parse the expiry, the text is kept exactly as typed.
                String novaValidade = validadeCartao.getText().toString();
                try {
                    novaValidade = DateFormatter.toMonthYearCompact(validadeCartao
                            .getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                String numeroCartaoTaxi = numeroCartao.getText().toString();
                // Card data is packed as number;expiry;code;brand index, separated by semicolons.
                // The index comes from CardUtils.indexOfCardBrand for the selected spinner label.
                // The packed string is then encrypted with the session key and sent as the card
                // value.
                String valorCartao = (numeroCartaoTaxi
                        + ";" + novaValidade + ";"
                        + codigoCartao.getText().toString() + ";" + CardUtils
                        .indexOfCardBrand(PagarTicketNTKActivity.this, bandeiraCartao.getSelectedItem().toString()));

                String hashAnalytics =  CardUtils.encryptAes(sessao.getChaveNtk(), valorCartao);

                enviarPagamento(true, hashAnalytics);
            }

        }

    }

    public void verTermo(View v) {
        verTermoUso();
    }

    /**
     * Yes removes the stored card for the session user, switches to the manual entry layout and
     * marks the analytics flag as no. No does nothing.
     */
    private void confirmarApagarCartao() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.titulo_confirmar_apagar);
        builder.setMessage(R.string.mensagem_confirmar_apagar);
        builder.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                CardUtils.clearNtkCard(activity, sessao.getCodigoNtk());

                mostrarSemCartao();

                Bundle bundle = new Bundle();
                bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
                bundle.putString("item_tipo",
                        truncarFirebase(getString(R.string.ga_cartao)));

                getAnalytics().logEvent("apagar_item", bundle);

                resultadoAnalytics = getString(R.string.ga_sucesso_nao);

            }
        });
        builder.setNegativeButton(R.string.nao, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.show();
    }

    /**
     * After confirmation, the stored encrypted card is sent with the store flag false because it
     * is already saved.
     */
    private void confirmarPagamento() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.pagar);
        builder.setMessage(R.string.mensagem_confirmar_pagar);
        builder.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                enviarPagamento(false, ticket.getEncryptedCard());

            }
        });
        builder.setNegativeButton(R.string.nao, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.show();
    }

    /**
     * Three outcomes. A failed ticket query closes the screen. A payment failure with code -422
     * shows the server message, or a default text when it is empty. Any other payment failure is
     * logged and followed by a new ticket query, whose result decides what the user is told.
     */
    @Override
    public void conexaoRetornouComErro(HttpTask task) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (task instanceof ParkingQueryRequest) {
            Toast toast = Toast.makeText(this, R.string.erro_conexao_pagar_ticket,
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            finish();
        } else if (task.getException().getErrorCode() == -422) {
            String erroConexao = getString(R.string.erro_conexao_pagar_ticket);
            if (!task.getException().getErrorMessage().equalsIgnoreCase("")) {
                erroConexao = task.getException().getErrorMessage();
            }

            Toast toast = Toast.makeText(this, erroConexao, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();


            Bundle bundle = new Bundle();
            bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
            bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
            bundle.putString("ticket", truncarFirebase(ticket.getBarcode()));
            bundle.putString("cartao_credito_gravado", truncarFirebase(resultadoAnalytics));

            getAnalytics().logEvent("pagar_estacionamento_concluido", bundle);

            registrarLog(task, true, task.getException().getErrorMessage());

        } else {

            Bundle bundle = new Bundle();
            bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
            bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
            bundle.putString("ticket", truncarFirebase(ticket.getBarcode()));
            bundle.putString("cartao_credito_gravado", truncarFirebase(resultadoAnalytics));

            getAnalytics().logEvent("pagar_estacionamento_concluido", bundle);

            registrarLog(task, true, "");

            // The query result arrives in conexaoRetornouComSucesso, where an amount of zero or
            // less is reported as a successful payment.
            consultarTicket();
        }
    }

    @Override
    public void conexaoRetornouComSucesso(HttpTask task) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // After a query, the screen is rebuilt from the new ticket. An amount of zero or less, for
        // example a value string of "0,00" giving 0 centavos, is reported as paid and logged as
        // success. Any positive amount shows a message instead.
        if (task instanceof ParkingQueryRequest) {
            ticket = (ParkingQueryResult) task.getResult();
            preencherTela();

            converterValor(ticket.getPaymentValue());

            if (valorCentavos <= 0) {

                Toast toast = Toast.makeText(this,
                        R.string.ticket_pago_com_sucesso_ntk, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();


                Bundle bundle = new Bundle();
                bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
                bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
                bundle.putString("ticket", truncarFirebase(ticket.getBarcode()));

                getAnalytics().logEvent("pagar_estacionamento_concluido", bundle);

            } else {
                Toast toast = Toast.makeText(this,
                        R.string.erro_conexao_pagar_ticket_consultado, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

        } else if (task instanceof NtkPaymentRequest) {
            FlatPaymentReceipt recibo = (FlatPaymentReceipt) task.getResult();


            if (guardarCartaoCheck.isChecked()) {

                if (!recibo.getPan()
                        .equalsIgnoreCase("")) {

                    ticket.setEncryptedCard(recibo.getPan());

                    CardUtils.saveNtkCard(activity, sessao.getCodigoNtk(), recibo.getPan(),
                            numeroCartao.getText().toString());

                    Bundle bundle = new Bundle();
                    bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
                    bundle.putString("item_tipo",
                            truncarFirebase(getString(R.string.ga_cartao)));
                    bundle.putString("ticket", truncarFirebase(ticket.getBarcode()));

                    getAnalytics().logEvent("salvar_item", bundle);

                }

            }

            Bundle bundle = new Bundle();
            bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
            bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
            bundle.putString("ticket", truncarFirebase(ticket.getBarcode()));
            bundle.putString("cartao_credito_gravado", truncarFirebase(resultadoAnalytics));

            getAnalytics().logEvent("pagar_estacionamento_concluido", bundle);

            registrarLog(task, false, null);


            // The receipt activity class comes from the app services factory rather than being
            // named directly. This screen finishes so that Back does not return to a paid ticket.
            Intent in = new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices().createActivity(ReceiptNtkActivity.class).getClass());
            in.putExtra("recibo", recibo);
            startActivity(in);
            finish();
        }

    }

    /**
     * Sends a metrics record for the finished task, labelled pagamento_ticket, with the session
     * uuid and ticket barcode. The error flag and label are set only when falha is true, so the
     * null label passed on success is never used. A null task sends nothing.
     */
    private void registrarLog(HttpTask task, boolean falha, String mensagemFalha) {

        if (task != null) {
            MetricsRequest metricsRequest = new MetricsRequest(task, "pagamento_ticket",
                    sessao.getUuid(), ticket.getBarcode());

            if (falha) {
                metricsRequest.setError(falha);
                metricsRequest.setErrorLabel(mensagemFalha);
            }

            metricsRequest.start();
        }
    }

    /**
     * Returns true when any field is invalid, and leaves one message per problem in mensagemErros,
     * in field order. A number shorter than 13 characters reuses the empty-number message. For
     * example, a 12-digit number with a 2-digit code yields two lines: the number message and the
     * invalid-code message.
     */
    private boolean validarCampos() {
        boolean erro = false;

        mensagemErros = "";

        if (numeroCartao.length() == 0) {
            erro = true;
            mensagemErros = getString(R.string.numero_cartao_vazio);
        } else if (numeroCartao.length() < 13) {
            erro = true;
            mensagemErros = getString(R.string.numero_cartao_vazio);
        }

        if (validadeCartao.length() == 0) {
            if (!mensagemErros.equalsIgnoreCase("")) {
                mensagemErros += "\n";
            }
            mensagemErros += getString(R.string.validade_vazio);
            erro = true;
        }

        // Document errors are appended by validarDocumento itself, so only the flag is taken here.
        if (validarDocumento()) {
            erro = true;
        }

        if (codigoCartao.length() == 0) {
            if (!mensagemErros.equalsIgnoreCase("")) {
                mensagemErros += "\n";
            }
            mensagemErros += getString(R.string.cod_seguranca_vazio);
            erro = true;
        } else if (codigoCartao.length() < 3) {
            if (!mensagemErros.equalsIgnoreCase("")) {
                mensagemErros += "\n";
            }
            mensagemErros += getString(R.string.cod_seguranca_invalido);
            erro = true;

        }

        // Position 0 of the brand spinner is treated as no brand selected.
        if (bandeiraCartao.getSelectedItemPosition() == 0) {
            if (!mensagemErros.equalsIgnoreCase("")) {
                mensagemErros += "\n";
            }
            mensagemErros += getString(R.string.bandeira_vazia);
            erro = true;
        }

        return erro;
    }

    /**
     * Shows a non-cancelable progress dialog and queries the ticket again with the session user,
     * token, barcode and capture type. Either callback dismisses the dialog.
     */
    private void consultarTicket() {
        progressDialog = ProgressDialog.show(this, null,
                getString(R.string.consultando), true);
        progressDialog.setCancelable(false);

        consultaRequest = new ParkingQueryRequest(this);
        consultaRequest.setUserId(sessao.getCodigoNtk());
        consultaRequest.setToken(sessao.getTokenNtk());
        consultaRequest.setCardNumber(ticket.getBarcode());
        consultaRequest.setCaptureType(ticket.getCaptureType());


        consultaRequest.start();
    }

    /**
     * An empty document passes. A non-empty one must be a valid CPF or CNPJ by StringUtils, or a
     * message is appended and true is returned. mensagemErros is initialised when null because the
     * saved-card path can reach this method first.
     */
    private boolean validarDocumento() {
        boolean erro = false;

        if (mensagemErros == null) {
            mensagemErros = "";
        }

        if (documentoCartao.length() != 0) {
            boolean isCPF = StringUtils.isValidCpf(documentoCartao
                    .getText().toString());
            boolean isCNPJ = StringUtils.isValidCnpj(documentoCartao
                    .getText().toString());
            if (!isCPF && !isCNPJ) {
                if (!mensagemErros.equalsIgnoreCase("")) {
                    mensagemErros += "\n";
                }
                mensagemErros += getString(R.string.cpf_cnpj_invalido);
                erro = true;
            }
        }

        return erro;
    }

    /**
     * Detection runs only for 13 to 16 characters; any other length resets the spinner to position
     * 0. AMEX caps the field at 15 and every other brand at 16. For example, a 15-digit AMEX
     * number hits its cap, so focus moves to the code field. An INDETERMINADA result resets the
     * spinner but still applies the 16 cap.
     */
    private void atualizarBandeira(String numero) {
        if (numero.length() >= 13 && numero.length() <= 16) {

            String[] arrayBandeiras = CardUtils.getSpinnerItems(bandeiraCartao);
            String bandeira = CardUtils.detectCardBrand(numero);

            int tamanhoMaximo = 16;
            if (!bandeira.equalsIgnoreCase("INDETERMINADA")) {
                if ("AMEX".equals(bandeira)) {
                    tamanhoMaximo = 15;
                }

                // The first spinner label equal to the detected brand, ignoring case, is selected.
                // If none matches, the selection is left unchanged.
                for (int i = 0; i < arrayBandeiras.length; i++) {
                    String b = arrayBandeiras[i];
                    if (b.equalsIgnoreCase(bandeira)) {
                        bandeiraCartao.setSelection(i);
                        break;
                    }
                }
            } else {
                bandeiraCartao.setSelection(0);
            }

            CardUtils.setMaxLength(numeroCartao, tamanhoMaximo);

            if (numero.length() == tamanhoMaximo) {
                codigoCartao.requestFocus();
            }
        } else {
            bandeiraCartao.setSelection(0);
        }
    }

    /**
     * Fills the ticket fields and chooses between the form and a zero total. It also builds the
     * brand spinner from the ticket's card ids, and shows the saved-card layout when storage holds
     * a card. It runs at start-up and again after every ticket query.
     */
    private void preencherTela() {
        numeroTicket.setText(ticket.getBarcode());
        entradaTicket.setText(ticket.getEntryDate()
                + " \u00e0s " + ticket.getEntryTime());

        converterValor(ticket.getPaymentValue());

        // Zero, negative or unparsable amounts all end as 0 centavos with the form hidden, so no
        // payment can be started. A positive amount displays the ticket's own value string.
        if (valorCentavos <= 0) {
            layoutFormulario.setVisibility(View.GONE);

            valorCentavos = 0;

            tarifaTicket.setText("R$ " + "0,00");

        } else {
            layoutFormulario.setVisibility(View.VISIBLE);
            tarifaTicket.setText("R$ " + ticket.getPaymentValue());
        }

        // The expiry is chosen through a dialog instead of typed; the chosen value comes back
        // through onValidadeConfirmed.
        validadeCartao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostrarDialogValidade();
            }
        });

        if (termoDisponivel) {
            linkTermo.setVisibility(View.VISIBLE);
        } else {
            linkTermo.setVisibility(View.GONE);
        }

        // Spinner labels come from CardUtils.getBrandNames for the ticket's card ids. Other
        // methods assume position 0 is a no-brand entry.
        ArrayAdapter<String> adapterBandeiras = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, CardUtils.getBrandNames(this, ticket.getCardIds()));
        adapterBandeiras
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bandeiraCartao.setAdapter(adapterBandeiras);

        atualizarCartaoSalvo();

        if (!ticket.getEncryptedCard().equalsIgnoreCase("") &&
                !cartaoSalvoMascarado.equalsIgnoreCase("")) {
            mostrarCartaoSalvo();
            resultadoAnalytics = getString(R.string.ga_sucesso_sim);
            numeroCartaoMascarado.setText(cartaoSalvoMascarado);
        }


    }

    /**
     * Replaces the ticket's encrypted card and the masked number with the values stored for the
     * session user's code. Both are later compared against empty strings to detect a saved card.
     */
    private void atualizarCartaoSalvo() {
        ticket.setEncryptedCard(CardUtils.getNtkEncryptedCard(this, sessao.getCodigoNtk()));
        cartaoSalvoMascarado = CardUtils.getNtkMaskedCard(this, sessao.getCodigoNtk());
    }

    /**
     * Passes the current expiry text so the dialog can start from it.
     */
    private void mostrarDialogValidade() {
        ValidadeCartaoDialogFragment vencimentoDialog = new ValidadeCartaoDialogFragment();

        Bundle args = new Bundle();
        args.putString(ValidadeCartaoDialogFragment.VALIDADE, validadeCartao.getText()
                .toString());
        vencimentoDialog.setArguments(args);

        vencimentoDialog.show(getSupportFragmentManager(), "ValidadeCartaoDialogFragment");

    }

    @Override
    public void onValidadeConfirmed(ValidadeCartaoDialogFragment v) {
        validadeCartao.setText(v.getValidadeString());
    }

    private void mostrarSemCartao() {
        layoutCartaoSalvo.setVisibility(View.GONE);
        layoutSemCartao.setVisibility(View.VISIBLE);
        guardarCartaoCheck.setVisibility(View.VISIBLE);
    }

    /**
     * The save checkbox is hidden while a saved card is shown, since the saved-card path never
     * stores a card.
     */
    private void mostrarCartaoSalvo() {
        layoutCartaoSalvo.setVisibility(View.VISIBLE);
        layoutSemCartao.setVisibility(View.GONE);
        guardarCartaoCheck.setVisibility(View.GONE);
    }

    private void solicitarPermissaoCamera() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                1);
    }

    /**
     * Only request code 1, the camera request, is handled here; others go to the superclass. An
     * empty result array, as when the request is interrupted, is treated as a denial and shows the
     * no-permission message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    iniciarLeitorCartao();

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.sem_permissao_camera);
                    builder.setPositiveButton(R.string.ok, null);
                    builder.show();
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Takes 130 random bits and writes them in base 32, which gives at most 26 characters because
     * each digit holds 5 bits. Leading zero digits are dropped, so the token can be shorter.
     */
    private String gerarToken() {
        SecureRandom random = new SecureRandom();
        return new BigInteger(130, random).toString(32);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 5465:

                // Setting the number triggers the text watcher, so the brand and length cap update
                // before the expiry is filled. A month below 10 gets a leading zero: month 3
                // becomes "03", followed by "/" and the year exactly as the scanner returns it.
                if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                    CreditCard scanResult =
                            data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

                    numeroCartao.setText(scanResult.cardNumber);

                    if (scanResult.expiryMonth > 0 && scanResult.expiryYear > 0) {
                        int expiryMonth = scanResult.expiryMonth;

                        String validadeStr = "";

                        if (expiryMonth < 10) {
                            validadeStr = "0" + String.valueOf(scanResult.expiryMonth);
                        } else {
                            validadeStr = String.valueOf(expiryMonth);
                        }

                        validadeStr += "/" + String.valueOf(scanResult.expiryYear);

                        validadeCartao.setText(validadeStr);
                    }

                    if(numeroCartao.getText().length() > 0){
                        codigoCartao.requestFocus();
                    }
                } else if(resultCode != RESULT_CANCELED && resultCode != CardIOActivity.RESULT_ENTRY_CANCELED){
                    Toast.makeText(this, getString(R.string.erro_leitura_cartao_credito), Toast.LENGTH_LONG)
                            .show();
                }
                break;
            case 107:

                // The terms screen's result decides acceptance. OK records it for this user, and
                // CANCELED unchecks the save box so no card is stored.
                if (resultCode == RESULT_OK) {
                    aceitarTermoUso();
                }

                if (resultCode == RESULT_CANCELED) {
                    guardarCartaoCheck.setChecked(false);
                }

                break;
        }

    }

    /**
     * Opens the terms page from the app assets for a result, so acceptance can be recorded under
     * request code 107.
     */
    private void abrirTermoUso() {
        Intent termoIntent = new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices().createActivity(TermoDeUsoActivity.class).getClass());
        termoIntent.putExtra("URL", "file:///android_asset/estacionamento_termo_uso.html");

        startActivityForResult(termoIntent, 107);

    }

    /**
     * Opens the terms for reading only. VERTERMO is set and no result is requested, so viewing
     * never records acceptance.
     */
    private void verTermoUso() {
        Intent termoIntent = new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices().createActivity(TermoDeUsoActivity.class).getClass());
        termoIntent.putExtra("VERTERMO", true);
        termoIntent.putExtra("URL", "file:///android_asset/estacionamento_termo_uso.html");

        startActivity(termoIntent);

    }

    /**
     * Acceptance is stored per user under ACEITETERMOV1 followed by the session's numeric id, and
     * defaults to false for users not yet seen.
     */
    private boolean termoAceito() {

        SharedPreferences settings = getSharedPreferences("TERMODEUSO",
                Context.MODE_PRIVATE);

        return settings.getBoolean("ACEITETERMOV1" + sessao.getIdNumerico(), false);
    }

    private void aceitarTermoUso() {

        SharedPreferences settings = getSharedPreferences("TERMODEUSO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean("ACEITETERMOV1" + sessao.getIdNumerico(), true);

        // commit writes synchronously, so the acceptance is on disk before the user can check the
        // box again.
        editor.commit();

    }

    /**
     * Converts a pt-BR amount string into whole centavos stored in valorCentavos. Dots are removed
     * first as thousands separators, so the comma is the only decimal mark left. For example
     * "1.234,56" becomes "1234,56", parses to 1234.56 and is stored as 123456. Math.round
     * absorbs the binary error left after multiplying by 100. Any exception, including a null or
     * unparsable value, leaves valorCentavos at 0.
     */
    private void converterValor(String valor) {
        try {

            valor = valor.replace(".", "");
            NumberFormat format = NumberFormat.getNumberInstance(new Locale("pt", "BR"));
            Number number = format.parse(valor);
            double d = number.doubleValue() * 100;
            valorCentavos = (int) Math.round(d);

        } catch (Exception e) {
            valorCentavos = 0;
        }
    }

    /**
     * Shows a non-cancelable progress dialog and hides earlier errors before sending. Besides the
     * card value and the store flag, the request takes the ticket's ids and validation time, the
     * session credentials, the amount in centavos and this screen's token. The reply arrives
     * through the ConnectionListener callbacks.
     */
    private void enviarPagamento(boolean salvarCartaoT, String cartaoHash) {
        progressDialog = ProgressDialog.show(this, null,
                getString(R.string.enviando), true);
        progressDialog.setCancelable(false);
        layoutErros.setVisibility(View.GONE);

        pagamentoRequest = new NtkPaymentRequest(PagarTicketNTKActivity.this);

        pagamentoRequest.setPan(cartaoHash);
        pagamentoRequest.setCript(salvarCartaoT);
        pagamentoRequest.setIdCardEstacionamento(ticket.getParkingCardId());
        pagamentoRequest.setDocumento(documentoCartao.getText().toString());
        pagamentoRequest.setDataHoraValidar(ticket.getValidateDateTime());
        pagamentoRequest.setNumeroCartao(ticket.getBarcode());
        pagamentoRequest.setToken(sessao.getTokenNtk());
        pagamentoRequest.setIdUsuario(sessao.getCodigoNtk());
        pagamentoRequest.setValorPagamento(valorCentavos);

        pagamentoRequest.setTipoCaptura(ticket.getCaptureType());
        pagamentoRequest.setIdMob2all(tokenRequisicao);

        pagamentoRequest.start();

    }


}
