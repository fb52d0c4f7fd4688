/*
 * Shows a parking ticket received in the launching intent and pays its fee by card, using either a
 * card stored for the user or card data typed or scanned into the form. Ticket data goes from the
 * intent into refreshTicketView, which works out the amount in cents and starts the payment
 * timeout clock. pagar validates the input and calls startPayment, which sends a
 * NeposPaymentRequest. The results of that request, of the ticket re-query (NeposCaptureRequest)
 * and of the profile refresh (ClientProfileRequest) all come back through
 * conexaoRetornouComSucesso and conexaoRetornouComErro, which tell them apart by type and share
 * the progressDialog, paymentInProgress and ticket fields. When a payment attempt's outcome is
 * unknown, the ticket is queried again, and a zero amount afterwards is taken to mean the payment
 * went through.
 */
package br.com.ralratro.mobitsplaza;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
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
import br.com.ralratro.mobitsplaza.conexao.NeposCaptureRequest;
import br.com.ralratro.mobitsplaza.conexao.NeposPaymentRequest;
import br.com.ralratro.mobitsplaza.model.CaptureResult;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.PaymentReceipt;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.support.CardUtils;
import br.com.ralratro.mobitsplaza.support.DateFormatter;
import br.com.ralratro.mobitsplaza.support.RatingPrompt;
import br.com.ralratro.mobitsplaza.support.StringUtils;

import com.google.android.material.snackbar.Snackbar;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements ConnectionListener to receive every HttpTask result and ValidadeListener to receive
 * the expiry chosen in the picker dialog.
 */
public class PagarTicketNEPOSActivity extends BaseActivity implements
        ConnectionListener,
        ValidadeCartaoDialogFragment.ValidadeListener {

    /**
     * Client session loaded in onCreate; it supplies the user code, token and key sent with
     * requests, and the user code also keys the stored card.
     */
    private Cliente session;
    private LinearLayout formLayout;
    private LinearLayout errorLayout;
    private LinearLayout savedCardLayout;
    private LinearLayout noCardLayout;
    private TextView errorText;
    private TextView termoLink;
    private TextView ticketNumberText;
    private TextView ticketEntryText;
    private TextView ticketFeeText;
    private Spinner brandSpinner;
    private EditText cardNumberInput;
    private EditText maskedCardNumberInput;
    private EditText expiryInput;
    private EditText securityCodeInput;
    private EditText documentInput;
    private CheckBox saveCardCheck;
    private NeposCaptureRequest consultRequest;
    private ClientProfileRequest authRequest;
    private NeposPaymentRequest paymentRequest;
    protected ProgressDialog progressDialog;
    private Button scannerButton;
    /**
     * Fee in cents set by refreshTicketView; it is zero when the fee is missing, cannot be parsed
     * or is not positive, and zero hides the form.
     */
    private int amountCents;
    /**
     * Set when a payment failed with an unclassified error and the ticket is being queried again,
     * so the next capture result is read as the payment outcome instead of a plain refresh.
     */
    private boolean paymentInProgress;
    /**
     * Read from the activity's manifest meta-data; it controls the terms link and whether checking
     * the save-card box first asks for the terms.
     */
    private boolean termsAvailable;
    /**
     * Masked number of the stored card, empty when there is none; together with the ticket's
     * encrypted card it decides whether the stored-card path is used.
     */
    private String savedCardNumber;
    /**
     * Analytics label recording whether a stored card is in use; it starts as the "no" string and
     * switches to "yes" when a stored card is shown.
     */
    private String gaSuccess;
    /**
     * Ticket being paid; each successful re-query replaces it, and refreshSavedCard overwrites its
     * encrypted-card value from local storage.
     */
    private CaptureResult ticket;
    /**
     * elapsedRealtime when the ticket was last shown, which starts the payment timeout window.
     */
    private long loadedAt;
    /**
     * Random id generated once per activity instance and attached to every payment attempt made
     * from this screen.
     */
    private String requestId;
    private Activity activity;
    /**
     * Collects validation messages separated by newlines; validateFields clears it, and so does
     * the stored-card path of pagar before validating.
     */
    private String errorMessage;
    private AlertDialog alertDialog;

    /**
     * Used only on the stored-card path: a positive answer pays with the ticket's encrypted card
     * and passes false, because no new card data was encrypted from the form.
     */
    private void showPaymentConfirmDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.pagar);
        dialogBuilder.setMessage(R.string.mensagem_confirmar_pagar);
        dialogBuilder.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startPayment(false, ticket.getEncryptedCard());
            }
        });
        dialogBuilder.setNegativeButton(R.string.nao, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Se o usuário tocar em não fica na mesma tela e não faz nada
            }
        });
        dialogBuilder.show();
    }

    /**
     * Opens the month/year picker seeded with the current expiry text; the chosen value comes back
     * through onValidadeConfirmed.
     */
    private void showValidityPicker() {
        ValidadeCartaoDialogFragment dialogFragment = new ValidadeCartaoDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ValidadeCartaoDialogFragment.VALIDADE, expiryInput.getText().toString());
        dialogFragment.setArguments(arguments);
        dialogFragment.show(getSupportFragmentManager(), "ValidadeCartaoDialogFragment");
    }

    /**
     * Shows the ticket, restarts the expiry clock and converts the fee to cents; it runs on create
     * and after each successful re-query, so the amount and the timeout always reflect the latest
     * ticket.
     */
    private void refreshTicketView() {
        loadedAt = SystemClock.elapsedRealtime();

        ticketNumberText.setText(ticket.getBarcode());
        ticketEntryText.setText(ticket.getEntryDate() + " às " + ticket.getEntryTime());

        try {
            // The fee is a pt-BR string in which dots separate thousands and are dropped, and the
            // comma is the decimal mark. For example, "1.234,56" becomes "1234,56", parses to
            // 1234.56, multiplied by 100 gives 123456.0 and rounds to 123456 cents.
            String amountNumber = ticket.getPaymentValue().replace(".", "");
            amountNumber = NumberFormat.getNumberInstance(new Locale("pt", "BR")).parse(amountNumber).doubleValue() * 100 + "";
            amountCents = Long.valueOf(Math.round(Double.parseDouble(amountNumber))).intValue();
        } catch (Exception ex) {
            amountCents = 0;
        }

        // A non-positive amount hides the whole card form and shows a zero fee, so no payment can
        // be started in this state.
        if (amountCents <= 0) {
            formLayout.setVisibility(View.GONE);
            amountCents = 0;
            ticketFeeText.setText("R$ 0,00");
        } else {
            formLayout.setVisibility(View.VISIBLE);
            ticketFeeText.setText("R$ " + ticket.getPaymentValue());
        }

        if (termsAvailable) {
            termoLink.setVisibility(View.VISIBLE);
        } else {
            termoLink.setVisibility(View.GONE);
        }

        // Reloads the stored card so the ticket's encrypted-card value is current after a re-query
        // has replaced the ticket.
        refreshSavedCard();
    }

    /**
     * Validates the full manual-entry form and returns true when anything is invalid, leaving
     * every problem found in errorMessage, one per line. The checks run in a fixed order: card
     * number, expiry, document, security code, brand.
     */
    private boolean validateFields() {
        boolean invalid = false;

        errorMessage = "";
        invalid = false;

        // Numbers shorter than 13 digits get the same message as an empty one.
        if (cardNumberInput.length() == 0) {
            errorMessage = getString(R.string.numero_cartao_vazio);
            invalid = true;
        } else if (cardNumberInput.length() < 13) {
            errorMessage = getString(R.string.numero_cartao_vazio);
            invalid = true;
        }

        if (expiryInput.length() == 0) {
            if (!errorMessage.equalsIgnoreCase("")) {
                errorMessage += "\n";
            }
            errorMessage += getString(R.string.validade_vazio);
            invalid = true;
        } else {
            // Non-lenient parsing rejects impossible values such as month 13 and sends them to the
            // ParseException branch.
            SimpleDateFormat formatter = new SimpleDateFormat("MM/yy");
            formatter.setLenient(false);
            try {
                Date dataCartao = formatter.parse(expiryInput.getText().toString());

                int mesBusca = 0;

                Calendar cal = Calendar.getInstance();
                cal.setTime(dataCartao);
                mesBusca = cal.get(Calendar.MONTH);
                // The parsed date is the first day of the expiry month. A card expiring in the
                // current month is therefore before now, yet it passes because neither its year
                // nor its month is below today's; a card is rejected only when its date is past
                // and one of those comparisons is lower.
                Calendar hoje = Calendar.getInstance();
                // O cartão vale até o fim do mês da validade
                if (dataCartao.before(new Date()) &&
                        (cal.get(Calendar.YEAR) < hoje.get(Calendar.YEAR)
                                || mesBusca < hoje.get(Calendar.MONTH))) {
                    if (!errorMessage.equalsIgnoreCase("")) {
                        errorMessage += "\n";
                    }
                    errorMessage += getString(R.string.validade_invalida_menor_atual);
                    invalid = true;
                }
            } catch (ParseException ex) {
                if (!errorMessage.equalsIgnoreCase("")) {
                    errorMessage += "\n";
                }
                errorMessage += getString(R.string.validade_invalida);
                invalid = true;
            }
        }
        // validateDocument appends its own message; an empty document is accepted.
        if (validateDocument())
            invalid = true;

        // Only a minimum of three digits is checked here; the brand-specific length only drives
        // focus in the security code text watcher.
        if (securityCodeInput.length() == 0) {
            if (!errorMessage.equalsIgnoreCase("")) {
                errorMessage += "\n";
            }
            errorMessage += getString(R.string.cod_seguranca_vazio);
            invalid = true;
        } else if (securityCodeInput.length() < 3) {
            if (!errorMessage.equalsIgnoreCase("")) {
                errorMessage += "\n";
            }
            errorMessage += getString(R.string.cod_seguranca_invalido);
            invalid = true;
        }

        // Position 0 counts as no brand chosen; onCardNumberChanged resets the spinner to it
        // whenever the number identifies no brand.
        if (brandSpinner.getSelectedItemPosition() == 0) {
            if (!errorMessage.equalsIgnoreCase("")) {
                errorMessage += "\n";
            }
            errorMessage += getString(R.string.bandeira_vazia);
            invalid = true;
        }

        return invalid;
    }

    /**
     * Starts two requests under one non-cancelable progress dialog: a profile refresh with the
     * stored account cookie, and a re-query of the ticket by barcode and capture type. Only the
     * ticket result dismisses the dialog; a profile result just saves the client, and a profile
     * error is ignored unless its code is -401.
     */
    private void consultTicket() {
        progressDialog = ProgressDialog.show(this, null, getString(R.string.consultando), true);
        progressDialog.setCancelable(false);
        authRequest = new ClientProfileRequest(this, AccountStorage.getAccountCookie(this));
        authRequest.start();

        consultRequest = new NeposCaptureRequest(this);
        consultRequest.setUserId(session.getCodigoNepos());
        consultRequest.setToken(session.getTokenNepos());
        consultRequest.setCardNumber(ticket.getBarcode());
        consultRequest.setCaptureType(ticket.getCaptureType());
        consultRequest.start();
    }

    /**
     * Returns true and appends a message when a non-empty document is neither a valid CPF nor a
     * valid CNPJ; it also initialises errorMessage, so it can be called on its own.
     */
    private boolean validateDocument() {
        if (errorMessage == null)
            errorMessage = "";

        if (documentInput.length() != 0 &&
                !StringUtils.isValidCpf(documentInput.getText().toString()) &&
                !StringUtils.isValidCnpj(documentInput.getText().toString())) {
            if (!errorMessage.equalsIgnoreCase("")) {
                errorMessage += "\n";
            }
            errorMessage += getString(R.string.cpf_cnpj_invalido);
            return true;
        }

        return false;
    }

    /**
     * Used when camera scanning is unavailable: hides the scan button and lets the card number
     * field take the full row width.
     */
    private void resetCardNumberLayout() {
        scannerButton.setVisibility(View.GONE);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                cardNumberInput.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        cardNumberInput.setLayoutParams(params);
    }

    /**
     * Non-cancelable error dialog whose only button closes the screen; onCreate uses it when the
     * activity starts without extras.
     */
    private void showErrorAndClose() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.erro_inesperado);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * On confirmation, removes the stored card for this user code, switches to the no-card layout
     * and records that no stored card is in use.
     */
    private void showDeleteCardConfirm() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.titulo_confirmar_apagar);
        dialogBuilder.setMessage(R.string.mensagem_confirmar_apagar);
        dialogBuilder.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CardUtils.clearEposCard(activity, session.getCodigoNepos());
                showNoCard();

                Bundle params = new Bundle();
                params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
                params.putString("item_tipo", truncarFirebase(getString(R.string.ga_cartao)));
                getAnalytics().logEvent("apagar_item", params);

                gaSuccess = getString(R.string.ga_sucesso_nao);
            }
        });
        dialogBuilder.setNegativeButton(R.string.nao, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Se o usuário tocar em não fica na mesma tela e não faz nada
            }
        });
        dialogBuilder.show();
    }

    /**
     * Stored-card layout: shows the saved card section and hides the save-card box, which has no
     * purpose once a card is stored.
     */
    private void showSavedCard() {
        savedCardLayout.setVisibility(View.VISIBLE);
        noCardLayout.setVisibility(View.GONE);
        saveCardCheck.setVisibility(View.GONE);
    }

    /**
     * Layout shown after the stored card is deleted; the save-card box is offered again.
     */
    private void showNoCard() {
        savedCardLayout.setVisibility(View.GONE);
        noCardLayout.setVisibility(View.VISIBLE);
        saveCardCheck.setVisibility(View.VISIBLE);
    }

    /**
     * 130 random bits written in base 32 give at most 26 characters, because each base-32 digit
     * carries 5 bits.
     */
    private String generateRandomId() {
        SecureRandom random = new SecureRandom();
        return new BigInteger(130, random).toString(32);
    }

    /**
     * Sends a payment unless the ticket was loaded longer ago than the configured timeout; in that
     * case the expired dialog forces a re-query first. The salvar flag goes to setCript: pagar
     * passes true for card data it has just encrypted from the form and false for the stored
     * encrypted card. The amount sent is amountCents from the last refresh.
     */
    private void startPayment(boolean salvar, String encryptedCard) {
        if (isPaymentExpired()) {
            RatingPrompt.saveErrorTimestamp(this);
            showExpiredDialog();
        } else {
            progressDialog = ProgressDialog.show(this, null, getString(R.string.enviando), true);
            progressDialog.setCancelable(false);
            // Old validation errors are hidden once a request is actually sent.
            errorLayout.setVisibility(View.GONE);

            paymentRequest = new NeposPaymentRequest(this);
            paymentRequest.setPan(encryptedCard);
            paymentRequest.setCript(salvar);
            paymentRequest.setDataHoraValidar(ticket.getValidateDateTime());
            paymentRequest.setDocumento(documentInput.getText().toString());
            paymentRequest.setIdCardEstacionamento(ticket.getParkingCardId());
            paymentRequest.setNumeroCartao(ticket.getBarcode());
            paymentRequest.setToken(session.getTokenNepos());
            paymentRequest.setIdUsuario(session.getCodigoNepos());
            paymentRequest.setValorPagamento(amountCents);
            paymentRequest.setTipoCaptura(ticket.getCaptureType());
            paymentRequest.setIdNepos(requestId);
            paymentRequest.start();
        }
    }

    /**
     * Request code 107 sends the terms screen's result to onActivityResult, where acceptance is
     * saved or the save-card box is unchecked.
     */
    private void openTermoDeUso() {
        Object termo = RalratroPlazaApplication.getAppServices().createActivity(TermoDeUsoActivity.class);
        Intent it = new Intent(getApplicationContext(), termo.getClass());
        it.putExtra("URL", "file:///android_asset/estacionamento_termo_uso.html");
        startActivityForResult(it, 107);
    }

    /**
     * Acceptance is stored per user, keyed by the numeric id appended to a fixed prefix, so
     * another user on the same device must accept again.
     */
    private boolean hasAcceptedTerms() {
        SharedPreferences settings = getSharedPreferences("TERMODEUSO", MODE_PRIVATE);
        return settings.getBoolean("ACEITETERMOV1" + session.getIdNumerico(), false);
    }

    /**
     * For example, a resource value of 15 gives a limit of 900000 ms. elapsedRealtime keeps
     * counting during sleep and does not change when the wall clock is changed.
     */
    private boolean isPaymentExpired() {
        long currentTime = SystemClock.elapsedRealtime();
        long timeoutMillis = getResources().getInteger(R.integer.nepos_pagamento_timeout_minutos) * 60000;

        return (currentTime - loadedAt > timeoutMillis);
    }

    /**
     * Runs once from onCreate after the views are bound: shows the ticket, wires the expiry
     * picker, loads the brand list allowed by the ticket's card ids and chooses between the
     * stored-card and entry layouts.
     */
    private void setupForm() {
        refreshTicketView();

        expiryInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showValidityPicker();
            }
        });

        List<String> brandItems = CardUtils.getBrandNames(this, ticket.getCardIds());
        ArrayAdapter<String> brandAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, brandItems);
        brandAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        brandSpinner.setAdapter(brandAdapter);

        refreshSavedCard();
        // Both the encrypted card and its masked number must be present for the stored-card
        // layout; otherwise the entry form stays.
        if (!ticket.getEncryptedCard().equalsIgnoreCase("") && !savedCardNumber.equalsIgnoreCase("")) {
            showSavedCard();
            gaSuccess = getString(R.string.ga_sucesso_sim);
            maskedCardNumberInput.setText(savedCardNumber);
        }
    }

    /**
     * Logs the timeout. On OK it clears paymentInProgress and queries the ticket again, which
     * refreshes the amount and restarts the timeout clock before the user can pay again.
     */
    private void showExpiredDialog() {
        Bundle params = new Bundle();
        params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
        params.putString("cartao_credito_gravado", truncarFirebase(gaSuccess));
        params.putString("ticket", truncarFirebase(ticket.getBarcode()));
        getAnalytics().logEvent("pagar_estacionamento_tempo_expirado", params);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.alerta_expiracao_nepos));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                paymentInProgress = false;
                consultTicket();
            }
        });
        builder.show();
    }

    /**
     * Reads the stored card for the current user code; the encrypted value replaces whatever the
     * ticket carried, and an empty result means no card is stored.
     */
    private void refreshSavedCard() {
        ticket.setEncryptedCard(CardUtils.getEposEncryptedCard(this, session.getCodigoNepos()));
        savedCardNumber = CardUtils.getEposMaskedCard(this, session.getCodigoNepos());
    }

    /**
     * Request code 1 is matched in onRequestPermissionsResult, which starts the scan once
     * permission is granted.
     */
    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
    }

    /**
     * commit writes synchronously, so acceptance is persisted before this method returns.
     */
    private void saveTermsAccepted() {
        SharedPreferences settings = getSharedPreferences("TERMODEUSO", MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("ACEITETERMOV1" + session.getIdNumerico(), true);
        editor.commit();
    }

    /**
     * Opens the terms from the link with the VERTERMO flag and without expecting a result, so
     * viewing them this way never records acceptance.
     */
    private void showTermoDeUso() {
        Object termo = RalratroPlazaApplication.getAppServices().createActivity(TermoDeUsoActivity.class);
        Intent i = new Intent(getApplicationContext(), termo.getClass());
        i.putExtra("VERTERMO", true);
        i.putExtra("URL", "file:///android_asset/estacionamento_termo_uso.html");
        startActivity(i);
    }

    /**
     * Starts the card.io scanner, requiring the expiry and skipping its confirmation and
     * manual-entry screens; the result comes back under request code 5465.
     */
    public void startCardScan() {
        Bundle params = new Bundle();
        params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
        params.putString("item_tipo", truncarFirebase("ticket"));
        getAnalytics().logEvent("escanear_item", params);

        Intent scanIntent = new Intent(this, CardIOActivity.class);
        scanIntent.putExtra("io.card.payment.requireExpiry", true);
        scanIntent.putExtra("io.card.payment.suppressConfirmation", true);
        scanIntent.putExtra("io.card.payment.suppressManual", true);
        startActivityForResult(scanIntent, 5465);
    }

    /**
     * Handler for the scan button: scans directly when the camera permission is held, otherwise
     * asks for the permission first.
     */
    public void checkCameraAndScan() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            startCardScan();
        } else {
            requestCameraPermission();
        }
    }

    /**
     * Click handler with the View signature; it only asks for confirmation before the card is
     * deleted.
     */
    public void apagarCartao(View v) {
        showDeleteCardConfirm();
    }

    /**
     * Error path for all three request types. After the profile filter the progress dialog is
     * dismissed; a -401 code cancels pending requests and sends the user to login, and the
     * type-specific handling below still runs afterwards.
     */
    @Override
    public void conexaoRetornouComErro(HttpTask task) {
        // The profile request does not own the progress dialog; only its expired session (-401)
        // is handled below.
        if (task instanceof ClientProfileRequest && task.getException().getErrorCode() != -401) {
            return;
        }
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (task.getException().getErrorCode() == -401) {
            if (paymentRequest != null) {
                paymentRequest.cancelRequest();
            }
            if (consultRequest != null) {
                consultRequest.cancelRequest();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.aviso);
            builder.setMessage(R.string.erro_sessao_expirada);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    redirectToLogin(activity);
                }
            });
            builder.setCancelable(false);
            builder.show();

        }
        // A failed ticket query closes the screen. The message depends on whether it was the
        // re-query after a payment attempt, and only a plain query is recorded in metrics.
        if (task instanceof NeposCaptureRequest) {
            int errorMessage;
            if (paymentInProgress) {
                errorMessage = R.string.erro_conexao_pagar_ticket;
            } else {
                errorMessage = R.string.erro_conexao_recarregar_ticket;
            }

            Snackbar.make(findViewById(R.id.pagar_estacionamento_nepos_layout), errorMessage, Snackbar.LENGTH_LONG).show();
            if (!paymentInProgress) {
                registerTransaction(consultRequest, "consulta_ticket", true, getString(errorMessage));
            }

            finish();
        } else if (task instanceof NeposPaymentRequest) {
            // Every payment failure records an error timestamp for the rating prompt.
            RatingPrompt.saveErrorTimestamp(this);
            // Expired session: clears the account cookie and sets a result that tells the caller
            // the session expired; the login dialog above handles navigation.
            if (task.getException().getErrorCode() == -401) {
                Bundle params = new Bundle();
                params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
                params.putString("mensagem", truncarFirebase(getString(R.string.ga_sessao_expirada)));
                getAnalytics().logEvent("pagar_estacionamento_concluido", params);

                registerTransaction(task, "pagamento_ticket", true, task.getException().getErrorMessage());
                AccountStorage.clearAccountCookie(this);
                Intent res = new Intent();
                res.putExtra("sessaoExpirada", true);
                setResult(Activity.RESULT_CANCELED, res);
            } else if (task.getException().getErrorCode() == -422) {
                String errorMessage = getString(R.string.erro_conexao_pagar_ticket);
                if (!task.getException().getErrorMessage().equalsIgnoreCase("")) {
                    errorMessage = task.getException().getErrorMessage();
                }
                Snackbar.make(findViewById(R.id.pagar_estacionamento_nepos_layout), errorMessage, Snackbar.LENGTH_LONG).show();

                Bundle params = new Bundle();
                params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
                params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
                params.putString("ticket", truncarFirebase(ticket.getBarcode()));
                params.putString("cartao_credito_gravado", truncarFirebase(gaSuccess));
                getAnalytics().logEvent("pagar_estacionamento_concluido", params);

                registerTransaction(task, "pagamento_ticket", true, task.getException().getErrorMessage());
            } else {
                // Any other failure leaves the outcome unknown, so the ticket is queried again
                // with paymentInProgress set, and the capture success handler then decides whether
                // the payment went through.
                Bundle params = new Bundle();
                params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
                params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
                params.putString("ticket", truncarFirebase(ticket.getBarcode()));
                getAnalytics().logEvent("pagar_estacionamento_concluido", params);

                registerTransaction(task, "pagamento_ticket", true, "");

                paymentInProgress = true;
                consultTicket();
            }
        }
    }

    /**
     * Success path. A profile result only saves the refreshed client and leaves the progress
     * dialog alone, because the ticket query started alongside it owns that dialog.
     */
    @Override
    public void conexaoRetornouComSucesso(HttpTask task) {
        if (task instanceof ClientProfileRequest) {
            Cliente cliente = (Cliente) task.getResult();
            cliente.salvar(this);
        } else {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (task instanceof NeposCaptureRequest) {
                ticket = (CaptureResult) task.getResult();
                refreshTicketView();

                // After an uncertain payment, a zero amount on the refreshed ticket means the
                // payment was applied; a remaining amount means it was not, and the form stays
                // open with the new value.
                if (paymentInProgress) {
                    if (amountCents <= 0) {
                        Snackbar.make(findViewById(R.id.pagar_estacionamento_nepos_layout), R.string.ticket_pago_com_sucesso_nepos, Snackbar.LENGTH_LONG).show();
                        Bundle params = new Bundle();
                        params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
                        params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
                        params.putString("cartao_credito_gravado", truncarFirebase(gaSuccess));
                        params.putString("ticket", truncarFirebase(ticket.getBarcode()));
                        getAnalytics().logEvent("pagar_estacionamento_concluido", params);
                    } else {
                        Snackbar.make(findViewById(R.id.pagar_estacionamento_nepos_layout), R.string.erro_conexao_pagar_ticket_consultado, Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    // A plain query is recorded as a successful consulta_ticket transaction.
                    registerTransaction(consultRequest, "consulta_ticket", false, null);
                }
            } else if (task instanceof NeposPaymentRequest) {
                PaymentReceipt result = (PaymentReceipt) task.getResult();

                // The card is stored only when the box is checked and the server returned an
                // encrypted card; the typed number is stored along with it.
                if (saveCardCheck.isChecked() && !result.getPan().equalsIgnoreCase("")) {
                    ticket.setEncryptedCard(result.getPan());
                    CardUtils.saveEposCard(activity, session.getCodigoNepos(), result.getPan(), cardNumberInput.getText().toString());
                    Bundle params = new Bundle();
                    params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
                    params.putString("item_tipo", truncarFirebase(getString(R.string.ga_cartao)));
                    params.putString("ticket", truncarFirebase(ticket.getBarcode()));
                    getAnalytics().logEvent("salvar_item", params);
                }

                Bundle params = new Bundle();
                params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
                params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
                params.putString("ticket", truncarFirebase(ticket.getBarcode()));
                params.putString("cartao_credito_gravado", truncarFirebase(gaSuccess));
                getAnalytics().logEvent("pagar_estacionamento_concluido", params);

                // After the metrics are sent, the receipt screen opens with the result, and this
                // screen finishes so going back does not return to a paid ticket.
                registerTransaction(task, "pagamento_ticket", false, null);
                Object recibo = RalratroPlazaApplication.getAppServices().createActivity(ReciboNEPOSActivity.class);
                Intent it = new Intent(getApplicationContext(), recibo.getClass());

                it.putExtra("recibo", result);
                it.putExtra("pagamento", true);
                startActivity(it);
                finish();
            }
        }
    }

    /**
     * Handles the result of the terms screen (107) and of the card scanner (5465).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 107: {
                if (resultCode == Activity.RESULT_OK) { // usuário aceitou os termos
                    saveTermsAccepted();
                }
                // Unchecking fires the checkbox listener again with false, which does nothing, so
                // no loop occurs.
                if (resultCode == Activity.RESULT_CANCELED) { // usuário não aceitou os termos
                    saveCardCheck.setChecked(false);
                }
                break;
            }

            case 5465: {
                if (data != null && data.hasExtra("io.card.payment.scanResult")) {
                    CreditCard scanResult =
                            data.getParcelableExtra("io.card.payment.scanResult");
                    cardNumberInput.setText(scanResult.cardNumber);

                    // The expiry is filled only when both parts are present; the month is
                    // zero-padded, so 7 becomes "07", and the year is written as received.
                    if (scanResult.expiryMonth > 0 && scanResult.expiryYear > 0) {
                        String month = scanResult.expiryMonth >= 10 ?
                                String.valueOf(scanResult.expiryMonth) :
                                "0" + String.valueOf(scanResult.expiryMonth);
                        String year = String.valueOf(scanResult.expiryYear);
                        expiryInput.setText(month + "/" + year);
                    }

                    // Focus moves to the security code once a number has been filled in.
                    if (cardNumberInput.getText().length() > 0) {
                        securityCodeInput.requestFocus();
                    }
                } else if (resultCode != RESULT_CANCELED &&
                        resultCode != CardIOActivity.RESULT_ENTRY_CANCELED) {
                    // A missing scan result that is not a user cancel is shown as a read error.
                    Snackbar.make(findViewById(R.id.pagar_estacionamento_nepos_layout),
                            R.string.erro_leitura_cartao_credito,
                            Snackbar.LENGTH_LONG).show();
                }

                break;
            }
        }

    }

    /**
     * Order matters: the ticket must be read before the views are bound and setupForm runs. When
     * the intent has no extras, the method returns after showing the error dialog without binding
     * any view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pagar_ticket_estacionamento_nepos);

        gaSuccess = getString(R.string.ga_sucesso_nao);
        activity = this;
        try {
            // Any failure, such as absent meta-data, leaves the terms unavailable.
            ActivityInfo activityInfo = getPackageManager().
                    getActivityInfo(getComponentName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
            termsAvailable = activityInfo.metaData.getBoolean("TERMO_DISPONIVEL");
        } catch (Exception ex) {
            termsAvailable = false;
            ex.printStackTrace();
        }

        session = new Cliente(this);
        savedCardNumber = "";

        // On a fresh instance the field is always null, so each new screen gets its own id.
        if (requestId == null || requestId.equalsIgnoreCase("")) {
            requestId = generateRandomId();
        }

        if (getIntent() != null && getIntent().getExtras() != null) {
            ticket = getIntent().getExtras().getParcelable("ticketNEPOS");
        } else {
            showErrorAndClose();
            return;
        }

        formLayout = (LinearLayout) findViewById(R.id.pagamento_formulario);
        errorLayout = (LinearLayout) findViewById(R.id.pagamento_layout_erros);
        savedCardLayout = (LinearLayout) findViewById(R.id.pagamento_layout_cartao_salvo);
        noCardLayout = (LinearLayout) findViewById(R.id.pagamento_layout_sem_cartao);

        errorText = (TextView) findViewById(R.id.pagamento_texto_erros);
        termoLink = (TextView) findViewById(R.id.pagamento_link_termo);

        cardNumberInput = (EditText) findViewById(R.id.pagamento_numero_cartao);
        // Every edit runs brand detection and the length limit again.
        cardNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String cardNumberString = charSequence.toString();
                onCardNumberChanged(cardNumberString);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        expiryInput = (EditText) findViewById(R.id.pagamento_validade_cartao);

        securityCodeInput = (EditText) findViewById(R.id.pagamento_codigo_cartao);
        securityCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The CVV length is checked only once a brand is selected, because the valid
                // length depends on the brand.
                if (brandSpinner.getSelectedItemPosition() > 0) {
                    String selectedBrand = (String) brandSpinner.getSelectedItem();

                    boolean changeFocus = CardUtils.validateCvvLength(securityCodeInput,
                            selectedBrand);
                    if (changeFocus) {
                        // Tamanho do CVV é válido, então vai para o campo documento;
                        // valida apenas depois do usuário tocar no "Pagar"
                        documentInput.requestFocus();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        documentInput = (EditText) findViewById(R.id.pagamento_documento_cartao);

        maskedCardNumberInput = (EditText) findViewById(R.id.pagamento_numero_cartao_mascarado);

        saveCardCheck = (CheckBox) findViewById(R.id.pagamento_guardar_cartao_check);
        saveCardCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checking the box requires accepted terms when terms exist; the result of the
                // terms screen may uncheck the box again.
                if (isChecked && !hasAcceptedTerms() && termsAvailable) {
                    openTermoDeUso();
                }
            }
        });

        brandSpinner = (Spinner) findViewById(R.id.pagamento_bandeira_cartao);

        ticketNumberText = (TextView) findViewById(R.id.pagamento_numero_ticket);
        ticketEntryText = (TextView) findViewById(R.id.pagamento_entrada_ticket);
        ticketFeeText = (TextView) findViewById(R.id.pagamento_tarifa_ticket);

        // The scan button is looked up by name because the layout may not contain it; when
        // scanning is unsupported, the number field is widened instead.
        int scannerButtonId = getResources().getIdentifier("botao_scanner_cartao", "id", getPackageName());
        if (scannerButtonId > 0) {
            scannerButton = (Button) findViewById(scannerButtonId);
            if (scannerButton != null) {
                if (CardIOActivity.canReadCardWithCamera()) {
                    scannerButton.setVisibility(View.VISIBLE);
                    scannerButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkCameraAndScan();
                        }
                    });
                } else {
                    resetCardNumberLayout();
                }
            }
        }

        setupForm();
    }

    /**
     * Cancels each pending request and clears its field, then dismisses a visible progress dialog
     * so it does not outlive the window.
     */
    @Override
    protected void onDestroy() {
        if (paymentRequest != null) {
            paymentRequest.cancelRequest();
            paymentRequest = null;
        }
        if (consultRequest != null) {
            consultRequest.cancelRequest();
            consultRequest = null;
        }
        if (authRequest != null) {
            authRequest.cancelRequest();
            authRequest = null;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Request code 1 matches requestCameraPermission; a denial, or an empty result as on
     * cancellation, shows a message instead of scanning.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCardScan();
                } else {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                    dialogBuilder.setMessage(R.string.sem_permissao_camera);
                    dialogBuilder.setPositiveButton(R.string.ok, null);
                    dialogBuilder.show();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers the screen name with analytics each time the screen returns to the foreground.
        AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_pagar_estacionamento));
    }

    /**
     * Pay button handler. With a stored card, card validation is skipped and only the document is
     * checked before asking for confirmation. Otherwise the whole form is validated, and the card
     * data is joined as number;expiry;cvv;brand index and AES-encrypted with the session key
     * before sending.
     */
    public void pagar(View v) {
        Bundle params = new Bundle();
        params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
        params.putString("cartao_credito_gravado", truncarFirebase(gaSuccess));
        params.putString("ticket", truncarFirebase(ticket.getBarcode()));
        getAnalytics().logEvent("pagar_estacionamento_iniciado", params);

        // Storage is read again so that a card deleted in the meantime is not used.
        refreshSavedCard();
        if (!ticket.getEncryptedCard().equalsIgnoreCase("") && !savedCardNumber.equalsIgnoreCase("")) {
            errorMessage = "";

            if (validateDocument()) {
                errorLayout.setVisibility(View.VISIBLE);
                errorText.setText(errorMessage);
                Snackbar.make(findViewById(R.id.pagar_estacionamento_nepos_layout), R.string.campos_cartao_vazios, Snackbar.LENGTH_SHORT).show();
            } else {
                showPaymentConfirmDialog();
            }
        } else {
            if (validateFields()) {
                errorLayout.setVisibility(View.VISIBLE);
                errorText.setText(errorMessage);
                Snackbar.make(findViewById(R.id.pagar_estacionamento_nepos_layout), R.string.campos_cartao_vazios, Snackbar.LENGTH_SHORT).show();
            } else {
                // If the compact expiry conversion fails, the text as typed is sent.
                String validade = expiryInput.getText().toString();
                try {
                    validade = DateFormatter.toMonthYearCompact(expiryInput.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String line = cardNumberInput.getText().toString() + ";" +
                        validade + ";" +
                        securityCodeInput.getText().toString() + ";" +
                        CardUtils.indexOfCardBrand(this, brandSpinner.getSelectedItem().toString());
                startPayment(true, CardUtils.encryptAes(session.getChaveNepos(), line));
            }
        }
    }

    public void verTermo(View v) {
        showTermoDeUso();
    }

    /**
     * Runs on each change of the number. With 13 to 16 digits the brand is detected and selected
     * by matching its id against the spinner item texts, ignoring case; AMEX caps the field at 15
     * digits and other brands at 16, and reaching the cap moves focus to the CVV.
     */
    private void onCardNumberChanged(String cardNumber) {
        if (cardNumber.length() >= 13 && cardNumber.length() <= 16) {
            String[] cardBrands = CardUtils.getSpinnerItems(brandSpinner);
            String cardBrandId = CardUtils.detectCardBrand(cardNumber);

            int maxDigits = 16;
            // An unrecognised brand resets the spinner to position 0, which validateFields reports
            // as no brand.
            if (!cardBrandId.equalsIgnoreCase("INDETERMINADA")) {
                if ("AMEX".equals(cardBrandId)) {
                    maxDigits = 15;
                }

                for (int brandPos = 0; brandPos < cardBrands.length; brandPos++) {
                    if (cardBrands[brandPos].equalsIgnoreCase(cardBrandId)) {
                        brandSpinner.setSelection(brandPos);
                        break;
                    }
                }
            } else {
                brandSpinner.setSelection(0);
            }

            CardUtils.setMaxLength(cardNumberInput, maxDigits);
            if (cardNumber.length() == maxDigits) {
                // Tamanho do cartão é válido, então vai para o CVV;
                // valida apenas depois do usuário tocar no "Pagar"
                securityCodeInput.requestFocus();
            }
        } else {
            brandSpinner.setSelection(0);
        }
    }

    @Override
    public void onValidadeConfirmed(ValidadeCartaoDialogFragment dialogFragment) {
        expiryInput.setText(dialogFragment.getValidadeString());
    }

    /**
     * Sends a metrics request tagged with the user's uuid and the ticket barcode. A null request
     * is skipped, and the error label is attached only for failures.
     */
    private void registerTransaction(HttpTask request, String requestName, boolean error,
                                     String errorMsg) {
        if (request != null) {
            MetricsRequest metricsRequest = new MetricsRequest(request, requestName,
                    session.getUuid(), ticket.getBarcode());

            if (error) {
                metricsRequest.setError(error);
                metricsRequest.setErrorLabel(errorMsg);
            }

            metricsRequest.start();
        }
    }

}
