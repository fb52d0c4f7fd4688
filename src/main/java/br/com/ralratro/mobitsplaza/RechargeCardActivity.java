/*
 * Lets the user top up a prepaid parking card by paying with a credit card. onCreate reads the
 * prepaid card from the "cartao_pre_pago" extra, binds the form and wires text watchers that
 * format the amount as currency, pick the card brand from the typed number and move focus between
 * fields; the optional card scanner fills number and expiry through a camera-permission request
 * and onActivityResult. efetuarRecarga logs the start and calls submitRecharge, which validates,
 * shows a blocking progress dialog and starts a CreditCardPaymentRequest whose outcome arrives
 * through the two ConnectionListener callbacks. On success the returned card goes to
 * RechargeReceiptActivity and this screen finishes; onDestroy cancels any pending request.
 */
package br.com.ralratro.mobitsplaza;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.CreditCardPaymentRequest;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.model.CardResult;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.support.CardUtils;
import br.com.ralratro.mobitsplaza.support.DateFormatter;
import br.com.ralratro.mobitsplaza.support.NumberUtils;
import br.com.ralratro.mobitsplaza.support.StringUtils;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class RechargeCardActivity extends BaseActivity implements ConnectionListener, ValidadeCartaoDialogFragment.ValidadeListener {

    private LinearLayout errorLayout;
    private TextView errorText;
    /**
     * Built by validateFields, one line per failed check, and shown in errorText when submission
     * is blocked.
     */
    private String mensagemErro;
    /**
     * The prepaid card from the intent; replaced by the server's CardResult on success, just
     * before the receipt opens.
     */
    private CardResult cartaoPrePago;
    /**
     * Kept so onDestroy can cancel a request still in flight.
     */
    private CreditCardPaymentRequest rechargeRequest;
    /**
     * Created in submitRecharge before the request starts; both connection callbacks dismiss it.
     */
    protected ProgressDialog progressDialog;
    private EditText numeroCartaoField;
    private EditText validadeField;
    private EditText codigoSegurancaField;
    private EditText documentoField;
    private EditText valorRecargaField;
    private Spinner bandeiraSpinner;
    /**
     * Supplies the device uuid and the holder name sent with the request.
     */
    private Cliente cliente;

    private TextView numeroCartaoText;
    private TextView nomeTitularText;
    private TextView saldoText;

    /**
     * Stays null when the layout has no scanner button.
     */
    private Button scannerButton;

    /**
     * Opens the expiry picker seeded with the current field text; the chosen value comes back
     * through onValidadeConfirmed.
     */
    private void showValidadeDialog() {
        ValidadeCartaoDialogFragment dialog = new ValidadeCartaoDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ValidadeCartaoDialogFragment.VALIDADE, validadeField.getText().toString());
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "ValidadeCartaoDialogFragment");
    }

    /**
     * Returns true when at least one check fails, so the result means "has errors", not "is
     * valid". Checks run in a fixed order (amount, card number, expiry, brand, security code,
     * document) and each failure appends its message on a new line, so all problems show at once;
     * an empty amount and an empty CVV, for example, give two lines.
     */
    private boolean validateFields() {
        mensagemErro = "";
        boolean error = false;

        if (valorRecargaField.length() == 0) {
            mensagemErro = getString(R.string.preencha_valor_recarga);
            error = true;
        }

        if (numeroCartaoField.length() == 0) {
            if (!mensagemErro.equalsIgnoreCase("")) {
                mensagemErro += "\n";
            }
            mensagemErro += getString(R.string.numero_cartao_vazio);
            error = true;
        }

        if (validadeField.length() == 0) {
            if (!mensagemErro.equalsIgnoreCase("")) {
                mensagemErro += "\n";
            }
            mensagemErro += getString(R.string.validade_vazio);
            error = true;
        }

        // Spinner position 0 counts as no brand chosen, so the first entry of the brands array can
        // never be submitted.
        if (bandeiraSpinner.getSelectedItemPosition() == 0) {
            if (!mensagemErro.equalsIgnoreCase("")) {
                mensagemErro += "\n";
            }
            mensagemErro += getString(R.string.bandeira_vazia);
            error = true;
        }

        if (codigoSegurancaField.length() == 0) {
            if (!mensagemErro.equalsIgnoreCase("")) {
                mensagemErro += "\n";
            }
            mensagemErro += getString(R.string.cod_seguranca_vazio);
            error = true;
        }

        // The CPF/CNPJ document is optional: an empty field passes, and a filled one passes if it
        // is valid as either a CPF or a CNPJ.
        if (documentoField.length() != 0 &&
                !StringUtils.isValidCpf(documentoField.getText().toString()) &&
                !StringUtils.isValidCnpj(documentoField.getText().toString())) {
            if (!mensagemErro.equalsIgnoreCase("")) {
                mensagemErro += "\n";
            }
            mensagemErro += getString(R.string.cpf_cnpj_invalido);
            error = true;
        }
        return error;
    }
    /**
     * Removes the scanner button from the layout (GONE, not INVISIBLE) and stretches the
     * card-number field to the full row width so no gap is left.
     */
    private void hideScannerButton(){
        scannerButton.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) numeroCartaoField.getLayoutParams();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        numeroCartaoField.setLayoutParams(params);
    }

    /**
     * Validation runs first and returns before any dialog or request exists; only then is the
     * progress dialog shown, non-cancelable, so the user cannot resubmit while the request runs.
     */
    private void submitRecharge() {
        boolean error = validateFields();

        // Erro de validação.
        if (error) {

            // Validation failures are logged under the same completion event as server failures,
            // with a fixed message instead of the field errors.
            Bundle bundle = new Bundle();
            bundle.putString("categoria", truncarFirebase(getString(R.string.ga_cartao_pre_pago_estacionamento)));
            bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
            bundle.putString("mensagem", truncarFirebase("dados do cartao inválidos"));
            getAnalytics().logEvent("pagar_estacionamento_concluido", bundle);

            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText(mensagemErro);
            Toast campoVaziorecarga = Toast.makeText(this, R.string.campos_vazios_recarga_cartao_pre_pago, Toast.LENGTH_SHORT);
            campoVaziorecarga.setGravity(Gravity.CENTER, 0, 0);
            campoVaziorecarga.show();
            return;
        }
        progressDialog = ProgressDialog.show(this, null, getString(R.string.enviando), true);
        progressDialog.setCancelable(false);

        errorLayout.setVisibility(View.GONE);

        String documento = documentoField.getText().toString();
        // An empty document is sent as "0" rather than an empty string.
        if (documentoField.length() == 0) {
            documento = "0";
        }

        String validade = validadeField.getText().toString();
        String validadeCompacta = "";
        // If the expiry cannot be parsed, the request is still sent with an empty expiry string;
        // the exception is only printed.
        try {
            validadeCompacta = DateFormatter.toMonthYearCompact(validade);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The amount is sent as an integer number of cents. Currency symbols, separators and the
        // (no-break) space after R$ are stripped, so a field showing R$ 12,34 sends "1234".
        int valor = 0;
        if (valorRecargaField.getText() != null &&
                !valorRecargaField.getText().toString().isEmpty()) {
            String strValor = valorRecargaField.getText().toString().replaceAll("[R$.,\\s\\u00A0]", "");
            valor = Integer.valueOf(strValor);
        }

        // The request is bound to the prepaid card number being recharged, while setCreditCard
        // carries the paying card.
        rechargeRequest = new CreditCardPaymentRequest(this, cartaoPrePago.getCardNumber());
        rechargeRequest.setAmount(String.valueOf(valor));
        rechargeRequest.setCreditCard(numeroCartaoField.getText().toString());
        rechargeRequest.setExpiry(validadeCompacta);
        rechargeRequest.setSecurityCode(codigoSegurancaField.getText().toString());
        rechargeRequest.setCpfCnpj(documento);
        // The brand sent is the visible text of the selected spinner entry.
        rechargeRequest.setBrand(bandeiraSpinner.getSelectedItem().toString());
        rechargeRequest.setUdid(cliente.getUuid());
        rechargeRequest.setHolderName(cliente.getNome());
        // start() hands off the request; its outcome comes back through conexaoRetornouComSucesso
        // or conexaoRetornouComErro.
        rechargeRequest.start();
    }

    /**
     * Fills the header with the prepaid card's number, holder (or the "not informed" text when
     * null or empty) and balance, and makes the expiry field open the picker on tap.
     */
    private void fillCardInfo() {
        numeroCartaoText.setText(cartaoPrePago.getCardNumber());

        if (cartaoPrePago.getCardholder() != null && !cartaoPrePago.getCardholder().isEmpty()) {
            nomeTitularText.setText(cartaoPrePago.getCardholder());
        } else {
            nomeTitularText.setText(getString(R.string.nao_informado));
        }

        double valor = cartaoPrePago.getBalance();
        // A negative balance is shown as zero.
        if (valor < 0) {
            valor = 0;
        }
        saldoText.setText(NumberUtils.formatCurrency(valor));

        validadeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showValidadeDialog();
            }
        });
    }

    /**
     * The answer arrives in onRequestPermissionsResult under MY_PERMISSIONS_REQUEST_CAMERA.
     */
    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA},
                MY_PERMISSIONS_REQUEST_CAMERA);
    }

    /**
     * Treats the field as a count of cents: symbols, dots, commas and spaces are stripped and the
     * digits divided by 100, then formatted for pt-BR. Typing 5 after "R$ 1,23" gives the digits
     * 12345, so the field becomes R$ 123,45; deleting shifts the same way back. A result of zero
     * returns an empty string, clearing the field.
     */
    private String formatCurrency(String value){
        try {
            String strValor = value.replaceAll("[R$.,\\s\\u00A0]", "");
            long longval = Integer.valueOf(strValor);

            if(longval > 0){
                NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));

                double dblVal = (double)longval / 100;
                String formattedCurrency = currencyFormat.format(dblVal);

                return formattedCurrency;
            }else {
                return "";
            }
        }catch (Exception ex){
            // When the digits do not parse, for example when they exceed int range or only symbols
            // remain, the last character is dropped so the latest keystroke is undone.
            return value.substring(0, value.length()-1);
        }
    }

    /**
     * Called on every change to the card-number field. Numbers shorter than 13 or longer than 16
     * characters reset the brand to position 0 and leave the field's max length unchanged.
     */
    private void detectCardBrand(String cardNumber){
        String cardBrand;
        final int CARD_MAX_LENGTH = 16;
        final int CARD_MAX_LENGTH_AMEX = 15;

        if(cardNumber.length() < 13 || cardNumber.length() > CARD_MAX_LENGTH){
            bandeiraSpinner.setSelection(0);
            return;
        }

        String[] array = CardUtils.getSpinnerItems(bandeiraSpinner);
        cardBrand = CardUtils.detectCardBrand(cardNumber);
        int tamanhoDoCartao = CARD_MAX_LENGTH;

        // An undetermined brand resets the spinner; a known brand selects the first entry with the
        // same name ignoring case, and leaves the selection unchanged if none matches.
        if (!cardBrand.equalsIgnoreCase("INDETERMINADA")) {

            if ("AMEX".equals(cardBrand))
                tamanhoDoCartao = CARD_MAX_LENGTH_AMEX;
            for (int i = 0; i < array.length; i++) {
                if (array[i].equalsIgnoreCase(cardBrand)) {
                    bandeiraSpinner.setSelection(i);
                    break;
                }
            }

        } else
            bandeiraSpinner.setSelection(0);

        // Max length is 15 for AMEX and 16 otherwise; reaching it moves focus to the security
        // code, so a 15-digit AMEX number jumps to the CVV as soon as it is complete.
        CardUtils.setMaxLength(numeroCartaoField, tamanhoDoCartao);

        if (cardNumber.length() == tamanhoDoCartao) {
            codigoSegurancaField.requestFocus();
        }
    }

    // CardIO Scanner
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 1;
    /**
     * Request code that ties the scanner result back to onActivityResult.
     */
    private static final int CARDIO_REQUEST_CODE = 5465;

    /** Chama o atividade do CardIO para leitura do numero do cartão automaticamente */
    public void launchCardScanner() {
        // Logs the scan event, then starts the scanner requiring an expiry date and skipping its
        // confirmation and manual entry screens.
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_cartao_pre_pago_estacionamento)));
        getAnalytics().logEvent("escanear_item", bundle);

        Intent scanIntent = new Intent(RechargeCardActivity.this, CardIOActivity.class);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_CONFIRMATION, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);
        startActivityForResult(scanIntent, CARDIO_REQUEST_CODE);
    }
    /** Trata as ações do botão de scanner a partir do click do usuario */
    public void onScanClick(){
        // Launches directly when camera permission is already granted; otherwise asks for it and
        // continues in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            launchCardScanner();
        } else {
            requestCameraPermission();
        }
    }

    // --- Impementação dos eventos de resultado do pagamento ------------------------------------
    @Override
    public void conexaoRetornouComErro(HttpTask httpTask) {
        // Every failure dismisses the progress dialog, is logged and shows the error message to
        // the user.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // The server's error message is both logged through truncarFirebase and shown in the
        // dialog.
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_cartao_pre_pago_estacionamento)));
        bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
        bundle.putString("mensagem", truncarFirebase(httpTask.getException().getErrorMessage()));
        getAnalytics().logEvent("pagar_estacionamento_concluido", bundle);

        showErrorDialog(null, httpTask.getException().getErrorMessage());
    }

    @Override
    public void conexaoRetornouComSucesso(HttpTask httpTask) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The server result replaces the prepaid card, but its holder and number are overwritten
        // with the values shown on this screen before the receipt opens.
        cartaoPrePago = (CardResult) httpTask.getResult();
        cartaoPrePago.setCardholder(nomeTitularText.getText().toString());
        cartaoPrePago.setCardNumber(numeroCartaoText.getText().toString());

        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_cartao_pre_pago_estacionamento)));
        bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
        getAnalytics().logEvent("pagar_estacionamento_concluido", bundle);

        openRechargeReceipt(cartaoPrePago);

        // Finishing after starting the receipt removes the form from the back stack, so the back
        // button does not return to a submitted form.
        finish();
    }
    // -------------------------------------------------------------------------------------------

    // --- Click Handlers ------------------------------------------------------------------------
    public void efetuarRecarga(View view) {
        // The start event is logged on every tap, even when validation then fails.
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_cartao_pre_pago_estacionamento)));
        getAnalytics().logEvent("pagar_estacionamento_iniciado", bundle);

        submitRecharge();
    }
    // -------------------------------------------------------------------------------------------


    // --- Ciclo de vida do aplicativo -----------------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only scanner results are handled; other request codes are ignored.
        if (requestCode == CARDIO_REQUEST_CODE) {
            if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                // Os dados são recuperados como parcelable
                CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
                numeroCartaoField.setText(scanResult.cardNumber);
                // Atualizamos o layout correspondente ao scanResult.
                if (scanResult.expiryMonth > 0 && scanResult.expiryYear > 0) {
                    // The month is padded to two digits and joined to the scanned year with a
                    // slash, so month 3 becomes "03/" followed by the year; the expiry is set only
                    // when both month and year are positive.
                    String mesVencimento = scanResult.expiryMonth<10?  "0" + String.valueOf(scanResult.expiryMonth) : String.valueOf(scanResult.expiryMonth);
                    String vencimento = mesVencimento + "/" + String.valueOf(scanResult.expiryYear);
                    validadeField.setText(vencimento);
                }

                // Focus jumps to the security code once a number was filled in.
                if (numeroCartaoField.getText().length() > 0) {
                    codigoSegurancaField.requestFocus();
                }
            } else {
                // With no scan result, an error toast appears unless the user cancelled the
                // scanner.
                if (resultCode != RESULT_CANCELED && resultCode != CardIOActivity.RESULT_ENTRY_CANCELED) {
                    Toast.makeText(this, getString(R.string.erro_leitura_cartao_credito), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recarregar_cartao_estacionamento);
        cliente = new Cliente(this);

        try {
            Bundle metaData = getPackageManager().getActivityInfo(getComponentName(),
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }

        // Everything below, including all view binding, runs only when an intent is present.
        if (getIntent() != null) {

            cartaoPrePago = getIntent().getExtras().getParcelable("cartao_pre_pago");

            errorLayout = (LinearLayout) findViewById(R.id.pagamento_layout_erros);
            errorText = (TextView) findViewById(R.id.pagamento_texto_erros);


            valorRecargaField = (EditText) findViewById(R.id.valor_recarga);

            // The watcher removes itself before rewriting the text and re-adds itself after;
            // otherwise setText would fire afterTextChanged again and recurse. The cursor is then
            // put at the end so typed digits keep appending.
            valorRecargaField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String text = editable.toString();

                    if (text.length() > 0) {
                        valorRecargaField.removeTextChangedListener(this);
                        String formatedCurrency = formatCurrency(text);
                        valorRecargaField.setText(formatedCurrency);
                        valorRecargaField.setSelection(formatedCurrency.length());
                        valorRecargaField.addTextChangedListener(this);
                    }
                }
            });

            numeroCartaoField = (EditText) findViewById(R.id.pagamento_numero_cartao);
            numeroCartaoField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    detectCardBrand(charSequence.toString());

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            validadeField = (EditText) findViewById(R.id.pagamento_validade_cartao);
            codigoSegurancaField = (EditText) findViewById(R.id.pagamento_codigo_cartao);

            // When CardUtils.validateCvvLength accepts the code for the selected brand, focus
            // moves on to the document field.
            codigoSegurancaField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    String cardBrand = (String) bandeiraSpinner.getSelectedItem();
                    if (CardUtils.validateCvvLength(codigoSegurancaField, cardBrand)) {
                        documentoField.requestFocus();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            documentoField = (EditText) findViewById(R.id.pagamento_documento_cartao);

            bandeiraSpinner = (Spinner) findViewById(R.id.pagamento_bandeira_cartao);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>
                    (this, android.R.layout.simple_spinner_item,
                            getResources().getStringArray(R.array.bandeiras_cartao));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            bandeiraSpinner.setAdapter(adapter);
            // Any brand selection, including one set by detectCardBrand, clears the security code
            // so a code entered under a different brand is not carried over.
            bandeiraSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    codigoSegurancaField.setText("");
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            numeroCartaoText = (TextView) findViewById(R.id.recarga_numero_cartao_pre_pago);
            nomeTitularText = (TextView) findViewById(R.id.recarga_nome_titular);
            saldoText = (TextView) findViewById(R.id.recarga_saldo_cartao_pre_pago);


            // The scanner button is looked up by resource name, so layouts without it still work;
            // a missing id or view leaves scannerButton null and no listener is set.
            int cardIoButtonResId = getResources().getIdentifier("botao_scanner_cartao", "id", getPackageName());
            if(cardIoButtonResId > 0){

                scannerButton = (Button) findViewById(cardIoButtonResId);
                if (scannerButton != null) {
                    // When the device cannot scan cards with its camera, the button is hidden
                    // instead of wired.
                    if (!CardIOActivity.canReadCardWithCamera()) {
                        hideScannerButton();
                    } else {
                        scannerButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onScanClick();
                            }
                        });

                    }
                }
            }

            fillCardInfo();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending request and dismisses the progress dialog so its window is not left
        // attached to a destroyed activity.
        if (rechargeRequest != null) {
            rechargeRequest.cancelRequest();
            rechargeRequest = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // Se o request é cancelado, o array resultante será vazio.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permissão concedida, iniciamos o cardIO
                    launchCardScanner();

                } else {
                    // Reached when the grant array is empty, as after a cancelled request, or when
                    // the camera was denied.
                    AlertDialog.Builder permissionBuilder = new AlertDialog.Builder(this);
                    permissionBuilder.setTitle(R.string.sem_permissao_camera);
                    permissionBuilder.setPositiveButton(R.string.ok, null);
                    permissionBuilder.show();

                }
                return;

            }


            // Other request codes go to the superclass.
            default:{
                super.onRequestPermissionsResult(requestCode,permissions,grantResults);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_recarga_cartao_estacionamento));
    }

    /**
     * Exibe o dialog de erro com a opcao Ok.
     *
     * @param titulo - Titulo da mensagem de erro
     * @param descricao - Detalhe do erro (mensagem de erro)
     */
    private void showErrorDialog(final String titulo, final String descricao) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titulo);
        builder.setMessage(descricao);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    // --- Eventos da validade do cartão ---------------------------------------------------------
    @Override
    public void onValidadeConfirmed(ValidadeCartaoDialogFragment dialog) {
        // Writes the expiry chosen in the dialog back into the field.
        validadeField.setText(dialog.getValidadeString());
    }
    // -------------------------------------------------------------------------------------------

    private void openRechargeReceipt(CardResult cartaoPrePago) {
        // The class launched is that of the instance appServices creates for
        // RechargeReceiptActivity; the "cartao_pre_pago" extra matches the key the receipt screen
        // reads.
        Intent intent = new Intent(this, RalratroPlazaApplication.getAppServices().createActivity(RechargeReceiptActivity.class).getClass());
        intent.putExtra("cartao_pre_pago", cartaoPrePago);
        startActivity(intent);
    }
}
