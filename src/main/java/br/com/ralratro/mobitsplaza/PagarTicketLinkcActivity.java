/*
 * Shows one parking ticket's number, entry time and amount due, and takes payment for it either
 * with card data typed in (or scanned with the camera) or with a card stored for the current user.
 * onCreate reads the ticket from the launching intent, wires the form and calls preencherTela,
 * which decides whether the form or the stored card is shown. pagar then takes one of two paths:
 * enviarPagamento validates the form and sends a full ParkingCardPayment, or the security-code
 * dialog leads to pagarComCartaoSalvo, which pays with the stored card. Every network result comes
 * back through conexaoRetornouComSucesso or conexaoRetornouComErro, which open the receipt, save
 * the card, show messages or query the ticket again. The progress dialog, the accumulated error
 * text and the stored-card fields are shared by these steps, and carregarCartaoSalvo must run
 * before the stored-card fields are read.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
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
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.ralratro.mobitsplaza.conexao.ClientProfileRequest;
import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.conexao.MetricsRequest;
import br.com.ralratro.mobitsplaza.conexao.ParkingCardPayment;
import br.com.ralratro.mobitsplaza.conexao.ParkingSessionRequest;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.ParkingStay;
import br.com.ralratro.mobitsplaza.model.ParkingTicket;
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
 * Receives network results through ConnectionListener, and the callbacks from the expiry dialog
 * and the security-code dialog.
 */
public class PagarTicketLinkcActivity extends BaseActivity implements ConnectionListener, ValidadeCartaoDialogFragment.ValidadeListener, CodigoSegurancaDialogFragment.CodigoSegurancaListener {

    /**
     * Ticket being paid, passed in under "ticketLinkc"; after a ticket query it is replaced by the
     * fresh result, and the queried number is carried over.
     */
    private ParkingStay ticket;
    /**
     * Result of a successful payment; its token is used to store the card and the object is handed
     * to the receipt screen.
     */
    private ParkingTicket respostaPagamento;

    private LinearLayout layoutFormulario;
    private LinearLayout layoutErros;
    private LinearLayout layoutCartaoSalvo;
    private LinearLayout layoutSemCartao;
    private TextView textoErros;
    private TextView linkTermo;
    private EditText nomeCartao;
    private EditText numeroCartao;
    private EditText numeroCartaoMascarado;
    private EditText validadeCartao;
    private EditText codigoCartao;
    private EditText documentoCartao;
    private Spinner bandeiraCartao;
    private CheckBox guardarCartaoCheck;

    private TextView numeroTicket;
    private TextView entradaTicket;
    private TextView tarifaTicket;

    /**
     * The three stored-card values below are loaded by carregarCartaoSalvo for the current user
     * id, and an empty value in any of them means no stored card is used. cartaoSalvoId is sent as
     * the payment token.
     */
    private String cartaoSalvoId;
    private String cartaoSalvoMascarado;
    /**
     * Sent as the holder (setPortador) when paying with the stored card.
     */
    private String cartaoSalvoToken;

    private Button botaoScanner;

    /**
     * The requests are kept in fields so that onDestroy and the session-expired branch can cancel
     * them.
     */
    private ParkingCardPayment pagamentoRequest;
    private ParkingSessionRequest consultaTicketRequest;
    private ClientProfileRequest consultaCartaoRequest;
    /**
     * One dialog is shared by every request that is started; the callbacks dismiss it only if it
     * is still showing.
     */
    protected ProgressDialog progressDialog;

    /**
     * Lets the anonymous dialog listener pass the activity to redirectToLogin, because inside that
     * listener "this" refers to the listener.
     */
    private Activity activity = this;

    /**
     * Validation messages, one per line; validarCampos and pagar reset it before each check.
     */
    private String mensagensErro;
    /**
     * Read from this activity's manifest meta-data. It controls whether the terms link is shown
     * and whether checking the save-card box first opens the terms.
     */
    private boolean termoDisponivel;
    private Cliente usuario;

    /**
     * Analytics label: it is set to the "yes" string when a stored card is shown and back to "no"
     * when the stored card is removed.
     */
    private String sucessoCartaoGravado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pagar_ticket_estacionamento_linkc);

        // Defaults to "no" until preencherTela finds a stored card.
        sucessoCartaoGravado = getString(R.string.ga_sucesso_nao);

        // Supplies the id that keys card storage and the uuid sent with payments and metrics.
        usuario = new Cliente(this);

        try {
            // If the meta-data bundle is null, getBoolean throws a NullPointerException, and the
            // catch below turns that into false like any other failure.
            ActivityInfo ai = this.getPackageManager().getActivityInfo(this.getComponentName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
            Bundle xms = ai.metaData;
            termoDisponivel = xms.getBoolean("TERMO_DISPONIVEL", false);
        } catch (Exception ex) {
            termoDisponivel = false;
            ex.printStackTrace();
        }

        if (getIntent() != null) {
            // The extras must carry the ticket; preencherTela and every request below read from
            // it.
            ticket = getIntent().getExtras().getParcelable("ticketLinkc");

            layoutFormulario = (LinearLayout) findViewById(R.id.pagamento_formulario);
            layoutErros = (LinearLayout) findViewById(R.id.pagamento_layout_erros);
            layoutCartaoSalvo = (LinearLayout) findViewById(R.id.pagamento_layout_cartao_salvo);
            layoutSemCartao = (LinearLayout) findViewById(R.id.pagamento_layout_sem_cartao);
            textoErros = (TextView) findViewById(R.id.pagamento_texto_erros);
            linkTermo = (TextView) findViewById(R.id.pagamento_link_termo);
            nomeCartao = (EditText) findViewById(R.id.pagamento_nome_cartao);
            numeroCartao = (EditText) findViewById(R.id.pagamento_numero_cartao);
            // On every change of the number, the brand is detected again and the length limit is
            // applied again.
            numeroCartao.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    aoAlterarNumeroCartao(s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            validadeCartao = (EditText) findViewById(R.id.pagamento_validade_cartao);
            codigoCartao = (EditText) findViewById(R.id.pagamento_codigo_cartao);
            codigoCartao.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The brand is read on each keystroke. When validateCvvLength accepts the
                        // code for that brand, focus moves on to the document field.
                        final String bandeira = (String) bandeiraCartao.getSelectedItem();
                        if(CardUtils.validateCvvLength(codigoCartao, bandeira)) {
                            documentoCartao.requestFocus();
                        }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            documentoCartao = (EditText) findViewById(R.id.pagamento_documento_cartao);
            numeroCartaoMascarado = (EditText) findViewById(R.id.pagamento_numero_cartao_mascarado);
            guardarCartaoCheck = (CheckBox) findViewById(R.id.pagamento_guardar_cartao_check);
            // The terms screen opens only when the box is being checked, terms are enabled and
            // they have not yet been accepted. Cancelling that screen unchecks the box again in
            // onActivityResult case 107.
            guardarCartaoCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked && !termoAceito() && termoDisponivel) {
                        abrirTermoUso();
                    }
                }
            });

            bandeiraCartao = (Spinner) findViewById(R.id.pagamento_bandeira_cartao);

            // The brands come from bandeiras_linkc. Position 0 counts as "no brand": validarCampos
            // rejects it and aoAlterarNumeroCartao resets to it.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.bandeiras_linkc));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            bandeiraCartao.setAdapter(adapter);

            bandeiraCartao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(
                        AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // The code's length is checked against the selected brand, so a brand change
                    // clears the code that was typed for the previous brand.
                    codigoCartao.setText("");
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }

            });

            numeroTicket = (TextView) findViewById(R.id.pagamento_numero_ticket);
            entradaTicket = (TextView) findViewById(R.id.pagamento_entrada_ticket);
            tarifaTicket = (TextView) findViewById(R.id.pagamento_tarifa_ticket);

            // The scanner button is looked up by name at runtime. When the layout has no such id,
            // getIdentifier returns 0, the scanner is never wired and botaoScanner stays null.
            int botaoId = getResources().getIdentifier("botao_scanner_cartao", "id", getPackageName());

            if (botaoId > 0) {
                botaoScanner = (Button) findViewById(botaoId);

                if (botaoScanner != null) {
                    // On devices that cannot read cards with the camera, the button is hidden and
                    // the number field widened.
                    if (CardIOActivity.canReadCardWithCamera()) {
                        botaoScanner.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                verificarPermissaoCamera();

                            }
                        });
                    } else {
                        ocultarBotaoScanner();
                    }
                }
            }

            // Must run after every view above has been found, since it writes to them.
            preencherTela();
        }
    }

    /**
     * Numbers of 13 to 16 characters select the matching spinner entry, cap the field at 15 for
     * "AMEX" and 16 otherwise, and move focus to the code once the cap is reached. Example: a
     * 15-digit number detected as "AMEX" selects that entry, limits the field to 15 and focuses
     * the code; a 12-digit number resets the spinner to 0. When the detected brand is not in the
     * list, the selection is left unchanged.
     */
    private void aoAlterarNumeroCartao(final String numeroString) {
        if (numeroString.length() >= 13 && numeroString.length() <= 16) {
            // Seleciona a bandeira de acordo com o número
            String[] spinnerList = CardUtils.getSpinnerItems(bandeiraCartao);
            String bandeira = CardUtils.detectCardBrand(numeroString);
            int numeroMaximoDigitos = 16;

            if (!bandeira.equalsIgnoreCase("INDETERMINADA")) {
                if ("AMEX".equals(bandeira)) {
                    numeroMaximoDigitos = 15;
                }

                for (int i = 0; i < spinnerList.length; i++) {
                    if (spinnerList[i].equalsIgnoreCase(bandeira)) {
                        bandeiraCartao.setSelection(i);
                        break;
                    }
                }
            } else {
                // An undetermined brand resets the spinner to 0 while the limit stays at 16.
                bandeiraCartao.setSelection(0);
            }

            // The limit changes only inside the 13 to 16 range; shorter or longer text leaves the
            // previous limit in place.
            CardUtils.setMaxLength(numeroCartao, numeroMaximoDigitos);

            if (numeroString.length() == numeroMaximoDigitos) {
                codigoCartao.requestFocus();
            }
        } else {
            bandeiraCartao.setSelection(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen is reported again on every resume, not only on creation.
        AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_pagar_estacionamento));
    }

    /**
     * Click handler for the pay button. It reloads the stored card first, because it may have been
     * removed since the screen was filled. If any of the three stored values is empty, the full
     * form goes through enviarPagamento. Otherwise only the document is checked, and a valid one
     * opens the security-code dialog, whose callback continues in pagarComCartaoSalvo.
     */
    public void pagar(View view) {
        carregarCartaoSalvo();

        Bundle params = new Bundle();
        params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
        params.putString("cartao_credito_gravado", truncarFirebase(sucessoCartaoGravado));

        params.putString("ticket", truncarFirebase(ticket.getTicket()));
        getAnalytics().logEvent("pagar_estacionamento_iniciado", params);

        if (cartaoSalvoId.equalsIgnoreCase("") || cartaoSalvoMascarado.equalsIgnoreCase("") || cartaoSalvoToken.isEmpty()) {
            enviarPagamento();
        }
        else {
            // Cleared so that only the document message can show on this path.
            mensagensErro = "";

            boolean cpfCnpjInvalido = validarCpfCnpj();
            if (cpfCnpjInvalido) {
                layoutErros.setVisibility(View.VISIBLE);
                textoErros.setText(mensagensErro);

                Snackbar.make(findViewById(R.id.pagar_estacionamento_linkc_layout), R.string.campos_cartao_vazios, Snackbar.LENGTH_SHORT).show();

            } else {
                mostrarDialogoCodigoSeguranca();
            }
        }
    }

    /**
     * Returns true when the document is invalid, not when it is valid. An empty document is
     * accepted. A non-empty value that is neither a valid CPF nor a valid CNPJ, such as "123",
     * returns true and appends its message, with a newline if text is already present.
     */
    private boolean validarCpfCnpj() {
        if (mensagensErro == null) {
            mensagensErro = "";
        }

        boolean erro = false;

        // Validação do CPF/CNPJ só ocorre se este campo tiver um valor fornecido pelo usuário
        if (documentoCartao.length() != 0 && !StringUtils.isValidCpf(documentoCartao.getText().toString()) &&
                !StringUtils.isValidCnpj(documentoCartao.getText().toString())) {
            erro = true;
            if (!mensagensErro.equalsIgnoreCase("")) {
                mensagensErro += "\n";
            }
            mensagensErro += getString(R.string.cpf_cnpj_invalido);
        }

        return erro;
    }

    /**
     * Returns true if any field fails. One message is added per line in field order, so an empty
     * name and an empty code give two lines. Position 0 of the brand spinner counts as no brand.
     */
    private boolean validarCampos() {
        boolean camposInvalidos = false;

        mensagensErro = "";

        if (nomeCartao.length() == 0) {
            mensagensErro = getString(R.string.nome_cartao_vazio);
            camposInvalidos = true;
        }

        if (numeroCartao.length() == 0) {
            if (!mensagensErro.equals("")) {
                mensagensErro += "\n";
            }

            mensagensErro += getString(R.string.numero_cartao_vazio);
            camposInvalidos = true;
        }

        if (validadeCartao.length() == 0) {
            if (!mensagensErro.equalsIgnoreCase("")) {
                mensagensErro += "\n";
            }

            mensagensErro += getString(R.string.validade_vazio);
            camposInvalidos = true;
        }

        if (bandeiraCartao.getSelectedItemPosition() == 0) {
            if (!mensagensErro.equalsIgnoreCase("")) {
                mensagensErro += "\n";
            }

            mensagensErro += getString(R.string.bandeira_vazia);
            camposInvalidos = true;
        }

        if (codigoCartao.length() == 0) {
            if (!mensagensErro.equalsIgnoreCase("")) {
                mensagensErro += "\n";
            }

            mensagensErro += getString(R.string.cod_seguranca_vazio);
            camposInvalidos = true;
        }

        // validarCpfCnpj always runs here, so its message is appended to the list and its failure
        // alone is enough to return true.
        return validarCpfCnpj() ? true : camposInvalidos;
    }

    /**
     * On invalid input, shows the error panel and a snackbar and sends nothing. Otherwise it shows
     * a non-cancelable progress dialog and sends the typed card data; the outcome arrives in one
     * of the two connection callbacks.
     */
    private void enviarPagamento() {
        boolean camposInvalidos = validarCampos();

        if (camposInvalidos) {
            layoutErros.setVisibility(View.VISIBLE);
            textoErros.setText(mensagensErro);

            Snackbar.make(findViewById(R.id.pagar_estacionamento_linkc_layout), R.string.campos_cartao_vazios, Snackbar.LENGTH_SHORT).show();
        } else {
            progressDialog = ProgressDialog.show(this, null, getString(R.string.enviando), true);
            progressDialog.setCancelable(false);

            layoutErros.setVisibility(View.GONE);

            String validade = validadeCartao.getText().toString();

            pagamentoRequest = new ParkingCardPayment(this, getApplication());
            pagamentoRequest.setTransacao(ticket.getTransaction());
            pagamentoRequest.setNumero(numeroCartao.getText().toString());
            // The holder name is always sent in upper case.
            pagamentoRequest.setPortador(nomeCartao.getText().toString().toUpperCase());
            pagamentoRequest.setValidade(validade);
            pagamentoRequest.setCodigoSeguranca(codigoCartao.getText().toString());
            pagamentoRequest.setBandeira(bandeiraCartao.getSelectedItem().toString());
            // Tokenising follows the checkbox. On success the card is stored only if the response
            // also carries a non-empty token.
            pagamentoRequest.setTokeniza(guardarCartaoCheck.isChecked());
            pagamentoRequest.setDocumento(documentoCartao.getText().toString());
            pagamentoRequest.setConsumerId(usuario.getUuid());

            pagamentoRequest.start();
        }
    }

    /**
     * Runs from the payment-error path when no message was chosen. It starts a profile refresh and
     * a ticket query that share one progress dialog; a profile success leaves the dialog open, and
     * the ticket callback closes it.
     */
    private void consultarTicket() {
        progressDialog = ProgressDialog.show(this, null, getString(R.string.consultando), true);
        progressDialog.setCancelable(false);

        consultaCartaoRequest = new ClientProfileRequest(this, AccountStorage.getAccountCookie(this));
        consultaCartaoRequest.start();

        consultaTicketRequest = new ParkingSessionRequest(this, getApplication(), ticket.getTicket());
        consultaTicketRequest.start();
    }

    /**
     * Relies on botaoScanner being non-null and on the number field sitting in a LinearLayout,
     * because of the cast. The field is widened to take the freed space.
     */
    private void ocultarBotaoScanner() {
        botaoScanner.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) numeroCartao.getLayoutParams();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        numeroCartao.setLayoutParams(params);
    }

    /**
     * Opens the card.io scanner with expiry required and both the confirmation and manual-entry
     * screens suppressed. Request code 5465 is handled in onActivityResult.
     */
    public void abrirScanner() {
        Bundle params = new Bundle();
        params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
        params.putString("item_tipo", truncarFirebase(getString(R.string.ga_cartao)));
        getAnalytics().logEvent("escanear_item", params);

        Intent scanIntent = new Intent(this, CardIOActivity.class);

        scanIntent.putExtra("io.card.payment.requireExpiry", true);
        scanIntent.putExtra("io.card.payment.suppressConfirmation", true);
        scanIntent.putExtra("io.card.payment.suppressManual", true);

        startActivityForResult(scanIntent, 5465);
    }

    /**
     * If camera permission is missing, it is requested, and the answer comes back to
     * onRequestPermissionsResult under request code 1.
     */
    public void verificarPermissaoCamera() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            abrirScanner();
        } else {
            pedirPermissaoCamera();
        }
    }

    private void pedirPermissaoCamera() {
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // An empty grantResults array is treated as a denial.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    abrirScanner();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.sem_permissao_camera);
                    builder.setPositiveButton(R.string.ok, null);
                    builder.show();
                }

                break;
            }
            default:
                // Other request codes are passed on to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Click handler; the stored card is removed only after the user confirms.
     */
    public void apagarCartao(View v) {
        mostrarDialogoApagarCartao();
    }

    private void mostrarDialogoApagarCartao() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.titulo_confirmar_apagar);
        builder.setMessage(R.string.mensagem_confirmar_apagar);

        builder.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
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

    /**
     * Clears the stored card for this user id, shows the form again and resets the analytics label
     * to "no".
     */
    private void removerCartaoSalvo() {
        CardUtils.clearLinkedCard(this, String.valueOf(usuario.getId()));
        mostrarFormularioCartao();

        Bundle params = new Bundle();
        params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
        params.putString("item_tipo", truncarFirebase(getString(R.string.ga_cartao)));
        getAnalytics().logEvent("apagar_item", params);

        sucessoCartaoGravado = getString(R.string.ga_sucesso_nao);
    }

    /**
     * Runs from onCreate and again after each ticket query. getDueValue must be a numeric string,
     * or parseDouble throws NumberFormatException. A zero or negative amount hides the form and is
     * shown as zero; for example "-1.5" hides the form and displays 0 as currency. An entry time
     * that cannot be parsed leaves that text blank.
     */
    private void preencherTela() {
        numeroTicket.setText(ticket.getTicket());
        try
        {
            entradaTicket.setText(DateFormatter.formatDateTime(ticket.getEntryDateTime()));
        }
        catch(ParseException erro)
        {
            entradaTicket.setText("");
        }

        double tarifa = Double.parseDouble(ticket.getDueValue());

        if (tarifa <= 0) {
            layoutFormulario.setVisibility(View.GONE);
            tarifa = 0.0;
        } else {
            layoutFormulario.setVisibility(View.VISIBLE);
        }

        tarifaTicket.setText(NumberUtils.formatCurrency(tarifa));

        // Set on every call, replacing the previous listener. Tapping the expiry field opens the
        // dialog, whose result arrives in onValidadeConfirmed.
        validadeCartao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mostrarDialogoValidade();
            }
        });

        if (termoDisponivel) {
            linkTermo.setVisibility(View.VISIBLE);
        } else {
            linkTermo.setVisibility(View.GONE);
        }

        carregarCartaoSalvo();

        // The stored card is shown only when all three values are non-empty; otherwise the layouts
        // keep their current visibility.
        if (!cartaoSalvoId.equalsIgnoreCase("") && !cartaoSalvoMascarado.equalsIgnoreCase("") && !cartaoSalvoToken.isEmpty()) {
            mostrarCartaoSalvo();
            sucessoCartaoGravado = getString(R.string.ga_sucesso_sim);
            numeroCartaoMascarado.setText(cartaoSalvoMascarado);
        }
    }

    /**
     * The values are read per user id, converted to a string, and replace whatever the fields held
     * before.
     */
    private void carregarCartaoSalvo() {
        cartaoSalvoId = CardUtils.getLinkedEncryptedCard(this, String.valueOf(usuario.getId()));
        cartaoSalvoMascarado = CardUtils.getLinkedMaskedCard(this, String.valueOf(usuario.getId()));
        CardUtils.getLinkedCardBrand(this, String.valueOf(usuario.getId()));
        cartaoSalvoToken = CardUtils.getLinkedCardHolder(this, String.valueOf(usuario.getId()));
    }

    /**
     * The save-card checkbox is hidden while the stored card is in use and shown again with the
     * form.
     */
    private void mostrarCartaoSalvo() {
        layoutCartaoSalvo.setVisibility(View.VISIBLE);
        layoutSemCartao.setVisibility(View.GONE);
        guardarCartaoCheck.setVisibility(View.GONE);
    }

    private void mostrarFormularioCartao() {
        layoutCartaoSalvo.setVisibility(View.GONE);
        layoutSemCartao.setVisibility(View.VISIBLE);
        guardarCartaoCheck.setVisibility(View.VISIBLE);
    }

    private void mostrarDialogoCodigoSeguranca() {
        CodigoSegurancaDialogFragment dialog = new CodigoSegurancaDialogFragment();
        // The code the user enters comes back through onCodigoInformado.
        dialog.show(getSupportFragmentManager(), "CodigoSegurancaDialogFragment");
    }

    private void mostrarDialogoValidade() {
        ValidadeCartaoDialogFragment dialog = new ValidadeCartaoDialogFragment();

        Bundle args = new Bundle();
        // Passes the current expiry text so the dialog can start from it.
        args.putString(ValidadeCartaoDialogFragment.VALIDADE, validadeCartao.getText().toString());
        dialog.setArguments(args);

        dialog.show(getSupportFragmentManager(), "ValidadeCartaoDialogFragment");
    }

    @Override
    public void conexaoRetornouComSucesso(HttpTask requisicao) {
        if (requisicao instanceof ClientProfileRequest) {
            Cliente cliente = (Cliente) requisicao.getResult();

            cliente.salvar(this);
        } else {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (requisicao instanceof ParkingSessionRequest) {
                // Consulta de Ticket
                ParkingStay ticketLinkc = (ParkingStay) requisicao.getResult();
                // Keeps the number that was queried on the new ticket object before it replaces
                // the old one.
                ticketLinkc.setTicket(ticket.getTicket());

                ticket = ticketLinkc;
                preencherTela();

                double tarifa = Double.parseDouble(ticket.getDueValue());

                // A zero or negative amount after the query shows the paid-successfully message. A
                // positive amount shows the query-error message and leaves the form available.
                if (tarifa <= 0) {
                    Snackbar.make(findViewById(R.id.pagar_estacionamento_linkc_layout), R.string.ticket_pago_com_sucesso, Snackbar.LENGTH_SHORT).show();
                    Bundle params = new Bundle();
                    params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
                    params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
                    params.putString("ticket", truncarFirebase(ticket.getTicket()));
                    getAnalytics().logEvent("consultar_item_concluido", params);
                } else {
                    Snackbar.make(findViewById(R.id.pagar_estacionamento_linkc_layout), R.string.erro_conexao_pagar_ticket_consultado, Snackbar.LENGTH_SHORT).show();
                }
            } else { // Pagamento de Ticket Linkc
                respostaPagamento  = (ParkingTicket) requisicao.getResult();
                // Attaches the typed document to the receipt data.
                respostaPagamento.setCpfCnpj(documentoCartao.getText().toString());

                // The card is stored only when the box is checked and the response token is
                // non-empty; getCreditCardToken must not return null here.
                if ((requisicao instanceof ParkingCardPayment) && guardarCartaoCheck.isChecked() && !respostaPagamento.getCreditCardToken().equalsIgnoreCase("")) {
                    salvarCartao();

                    Bundle params = new Bundle();
                    params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
                    params.putString("item_tipo", truncarFirebase(getString(R.string.ga_cartao)));
                    params.putString("ticket", truncarFirebase(ticket.getTicket()));
                    getAnalytics().logEvent("salvar_item", params);
                }
                Bundle params = new Bundle();
                params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
                params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
                params.putString("ticket", truncarFirebase(ticket.getTicket()));
                params.putString("cartao_credito_gravado", truncarFirebase(sucessoCartaoGravado));

                getAnalytics().logEvent("pagar_estacionamento_concluido", params);

                registrarPagamento(requisicao, false, null);

                // The receipt activity class comes from the app services. finish() removes this
                // screen, so Back does not return to a paid ticket.
                Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices().createActivity(ReciboLinkcActivity.class).getClass());

                intent.putExtra("recibo_linkc", respostaPagamento);
                intent.putExtra("pagamento_linkc", true);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void conexaoRetornouComErro(HttpTask requisicao) {
        // Any other profile error is ignored like a profile result. The dialog stays open for the
        // ticket query.
        if (requisicao instanceof ClientProfileRequest && requisicao.getException().getErrorCode() != -401) {
            return;
        }
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (requisicao instanceof ClientProfileRequest && requisicao.getException().getErrorCode() == -401) {
            consultaTicketRequest.cancelRequest();
            pagamentoRequest.cancelRequest();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.aviso);
            builder.setMessage(R.string.erro_sessao_expirada);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    redirectToLogin(activity);
                }
            });
            builder.setCancelable(false);
            builder.show();

            AccountStorage.clearAccountCookie(this);

        }

        else if (requisicao instanceof ParkingSessionRequest) {
            String mensagemRes = getString(R.string.erro_conexao_pagar_ticket);

            // getErrorMessage must be non-null, since equalsIgnoreCase is called on it; an empty
            // message falls back to the default text.
            if (!requisicao.getException().getErrorMessage().equalsIgnoreCase("")) {
                mensagemRes = requisicao.getException().getErrorMessage();
            }

            Bundle params = new Bundle();
            params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
            params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
            params.putString("ticket", truncarFirebase(ticket.getTicket()));

            getAnalytics().logEvent("consultar_item_concluido", params);

            Snackbar.make(findViewById(R.id.pagar_estacionamento_linkc_layout), mensagemRes, Snackbar.LENGTH_SHORT).show();

        } else {
            // Payment errors are recorded with a timestamp through RatingPrompt.
            RatingPrompt.saveErrorTimestamp(this);

            int codigoErro = requisicao.getException().getErrorCode();
            String mensagemRes = null;

            // Codes -422 and -502 show the server's own message, and any other code shows the
            // default text. mensagemRes is null only when the server message for one of those two
            // codes is null, and in that case the ticket is queried again instead of showing a
            // snackbar.
            if (codigoErro == -422) {
                mensagemRes = requisicao.getException().getErrorMessage();
            } else if (codigoErro == -502) {
                mensagemRes = requisicao.getException().getErrorMessage();
            } else {
                mensagemRes = getString(R.string.erro_conexao_pagar_ticket);
            }

            Bundle params = new Bundle();
            params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
            params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
            params.putString("ticket", truncarFirebase(ticket.getTicket()));

            getAnalytics().logEvent("pagar_estacionamento_concluido", params);

            // The metrics are sent before the choice below, using the same label, even when that
            // label is null.
            registrarPagamento(requisicao, true, mensagemRes);

            if (mensagemRes == null) {
                consultarTicket();
            } else {

                Snackbar.make(findViewById(R.id.pagar_estacionamento_linkc_layout), mensagemRes, Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 5465:

                String erro;

                if (data != null && data.hasExtra("io.card.payment.scanResult")) {
                    CreditCard scanResult = data.getParcelableExtra("io.card.payment.scanResult");

                    // setText fires the number watcher, so brand detection and the length limit
                    // also apply to scanned numbers.
                    numeroCartao.setText(scanResult.cardNumber);

                    if (scanResult.expiryMonth > 0 && scanResult.expiryYear > 0) {
                        // Months below 10 are padded with a leading zero, so month 3 becomes "03".
                        String vencimentoMes = scanResult.expiryMonth < 10 ? "0" + String.valueOf(scanResult.expiryMonth) : String.valueOf(scanResult.expiryMonth);
                        String vencimentoAno = String.valueOf(scanResult.expiryYear);

                        validadeCartao.setText(vencimentoMes + "/" + vencimentoAno);
                    }

                    if (numeroCartao.getText().length() > 0) {
                        codigoCartao.requestFocus();
                    }
                } else if (resultCode != Activity.RESULT_CANCELED && resultCode != CardIOActivity.RESULT_ENTRY_CANCELED) {
                    erro = getString(R.string.erro_leitura_cartao_credito);

                    Snackbar.make(findViewById(R.id.pagar_estacionamento_linkc_layout), erro, Snackbar.LENGTH_SHORT).show();
                }

                break;
            case 107:
                if (resultCode == RESULT_OK) {
                    salvarAceiteTermo();
                }

                if (resultCode == RESULT_CANCELED) {
                    guardarCartaoCheck.setChecked(false);
                }
                break;
        }
    }

    /**
     * Stores the response token, the full typed number, the selected brand and the typed name
     * under the user id. It is called only from a payment success with the box checked.
     */
    private void salvarCartao() {
        CardUtils.saveLinkedCard(this, String.valueOf(usuario.getId()), respostaPagamento.getCreditCardToken(), numeroCartao.getText().toString(), bandeiraCartao.getSelectedItem().toString(), nomeCartao.getText().toString());
    }

    private void abrirTermoUso() {
        Intent intent = new Intent(
                getApplicationContext(),
                RalratroPlazaApplication
                        .getAppServices()
                        .createActivity(TermoDeUsoActivity.class).getClass());

        intent.putExtra("URL", "file:///android_asset/estacionamento_termo_uso.html");
        startActivityForResult(intent, 107);
    }

    /**
     * Acceptance is a single boolean in private preferences and is false until salvarAceiteTermo
     * runs.
     */
    private boolean termoAceito() {
        SharedPreferences prefs = getSharedPreferences("TERMODEUSOLINKC",
                MODE_PRIVATE);
        return prefs.getBoolean("ACEITETERMOLINKCV1", false);
    }

    private void salvarAceiteTermo() {
        SharedPreferences prefs = getSharedPreferences("TERMODEUSOLINKC", MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("ACEITETERMOLINKCV1", true);
        // commit writes synchronously, so the acceptance is on disk before this returns.
        editor.commit();
    }

    /**
     * Opens the same terms page in view mode and without a result, so viewing it never records
     * acceptance.
     */
    public void verTermo(View view) {
        abrirTermoVisualizacao();
    }

    /**
     * Pays with the stored card: the stored id goes as the token, the stored holder value goes as
     * the holder, and the code comes from the dialog. Number, expiry, brand and tokenising are not
     * set. The document comes from the form and was checked in pagar before the dialog opened.
     */
    private void pagarComCartaoSalvo(String codigoSeguranca) {
        progressDialog = ProgressDialog.show(this, null, getString(R.string.enviando), true);
        progressDialog.setCancelable(false);

        layoutErros.setVisibility(View.GONE);

        pagamentoRequest = new ParkingCardPayment(this, getApplication());
        pagamentoRequest.setTransacao(ticket.getTransaction());
        pagamentoRequest.setToken(cartaoSalvoId);
        pagamentoRequest.setCodigoSeguranca(codigoSeguranca);
        pagamentoRequest.setPortador(cartaoSalvoToken);
        pagamentoRequest.setDocumento(documentoCartao.getText().toString());
        pagamentoRequest.setConsumerId(usuario.getUuid());

        pagamentoRequest.start();
    }

    private void abrirTermoVisualizacao() {
        Intent intent = new Intent(
                getApplicationContext(),
                RalratroPlazaApplication
                        .getAppServices()
                        .createActivity(TermoDeUsoActivity.class).getClass());

        intent.putExtra("VERTERMO", true);
        intent.putExtra("URL", "file:///android_asset/estacionamento_termo_uso.html");
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        if (pagamentoRequest != null) {
            pagamentoRequest.cancelRequest();
            pagamentoRequest = null;
        }

        if (consultaCartaoRequest != null) {
            consultaCartaoRequest.cancelRequest();
            consultaCartaoRequest = null;
        }

        if (consultaTicketRequest != null) {
            consultaTicketRequest.cancelRequest();
            consultaTicketRequest = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onValidadeConfirmed(ValidadeCartaoDialogFragment dialog) {
        // Writes the dialog's expiry string into the field as it is.
        validadeCartao.setText(dialog.getValidadeString());
    }

    @Override
    public void onCodigoInformado(CodigoSegurancaDialogFragment dialog) {
        // Continues the stored-card path that pagar started with the security-code dialog.
        pagarComCartaoSalvo(dialog.getCodigoSeguranca());
    }

    /**
     * Sends one metrics record for the task under "pagamento_ticket", with the user uuid and
     * ticket number. The error flag and label are set only when iserro is true, and a null task
     * sends nothing.
     */
    private void registrarPagamento(final HttpTask task, boolean iserro, String errolabel) {
        if (task != null) {
            MetricsRequest mr = new MetricsRequest(task, "pagamento_ticket", usuario.getUuid(), ticket.getTicket());
            if (iserro) {
                mr.setError(true);
                mr.setErrorLabel(errolabel);
            }
            mr.start();
        }
    }
}
