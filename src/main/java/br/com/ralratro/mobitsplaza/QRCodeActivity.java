/*
 * Starts a barcode scanner and turns the scanned value into a single action button. onCreate binds
 * the views and shows the default prompt. capturar calls startScan, which logs an event and starts
 * BarcodeActivity with request code 1001. onActivityResult passes the BarcodeResult from the
 * "Barcode" extra to showBarcodeResult, which picks a branch by valueType and prefix, clears every
 * view with hideResults and shows one button or the plain-text view. Each click logs an analytics
 * event and then starts an SMS, dial, email or view intent. phoneNumber and emailAddress keep the
 * last parsed value for the click handlers.
 */
package br.com.ralratro.mobitsplaza;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.pairs.BarcodeResult;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

import com.google.android.material.snackbar.Snackbar;

public class QRCodeActivity extends BaseActivity {

    // Views
    private LinearLayout resultLayout;
    private ImageView qrImage;
    private TextView defaultResult;
    private Button siteButton;
    private Button smsButton;
    private Button telButton;
    private Button emailButton;

    /**
     * Assigned in showBarcodeResult and read by the click handler only at click time, so a later
     * scan replaces the value an existing listener uses.
     */
    private String phoneNumber;
    private String emailAddress;

    /**
     * Hides every result view, including the fixed QR image and the default text. Each result
     * branch calls this first so views from an earlier scan do not remain visible.
     */
    private void hideResults() {
        resultLayout.setVisibility(View.GONE);
        siteButton.setVisibility(View.GONE);
        smsButton.setVisibility(View.GONE);
        telButton.setVisibility(View.GONE);
        emailButton.setVisibility(View.GONE);
        defaultResult.setVisibility(View.GONE);
        qrImage.setVisibility(View.GONE);
    }

    /**
     * Shows the starting state: the prompt text and the fixed QR image visible, all result buttons
     * hidden.
     */
    private void showDefaultResult() {
        hideResults();
        defaultResult.setVisibility(View.VISIBLE);
        qrImage.setVisibility(View.VISIBLE);
    }

    private void sendEmail(String emailAddress) {
        try {
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            // The address is sent as a one-element EXTRA_EMAIL array and also used as the chooser
            // title. Any exception, including no app able to handle the intent, shows a snackbar
            // instead of crashing.
            emailIntent.setType("plain/text");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                    new String[]{emailAddress});
            startActivity(Intent.createChooser(emailIntent, emailAddress));
        } catch (Exception e) {
            Snackbar.make(findViewById(R.id.qrcode_layout),
                    R.string.erro_ao_enviar_email, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Compares the text after the last dot with "pdf", case-sensitively. For example, "a/b.pdf"
     * gives true, ".pdf" gives false because the dot is at index 0, and "b.pdf?x=1" gives false
     * because the extension becomes "pdf?x=1".
     */
    public static boolean isPdf(String url) {
        String TYPE_PDF = "pdf";
        int dotPos = url.lastIndexOf('.');
        String extension = "";
        if (dotPos > 0) {
            extension = url.substring(dotPos + 1);
        }
        return extension.equals(TYPE_PDF);
    }

    protected void startScan() {
        //Firebase
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_qr_code)));

        //firebase
        getAnalytics().logEvent("capturar_qrcode", bundle);

        Intent intent = new Intent(this, BarcodeActivity.class);
        intent.putExtra("AutoFocus", true);
        intent.putExtra("UseFlash", false);
        // The scanner options are passed as extras to BarcodeActivity; request code 1001 is the
        // code that onActivityResult checks.
        intent.putExtra("BarcodeFormat", 256);

        startActivityForResult(intent, 1001);
    }

    public void capturar(View v) {
        startScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The scan is handled only for request 1001 returning RESULT_CANCELED with a non-null
        // BarcodeResult in the "Barcode" extra; any other result leaves the screen as it was.
        if (requestCode == 1001 && resultCode == RESULT_CANCELED) {
            if (data != null) {
                BarcodeResult barcodeResult = data.getParcelableExtra("Barcode");
                if (barcodeResult != null) {
                    showBarcodeResult(barcodeResult);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode);

        resultLayout = (LinearLayout) findViewById(R.id.qrcode_result);
        defaultResult = (TextView)findViewById(R.id.qrcode_default_result);
        siteButton = (Button) findViewById(R.id.qrcode_result_site);
        smsButton = (Button) findViewById(R.id.qrcode_result_sms);
        emailButton = (Button) findViewById(R.id.qrcode_result_email);
        telButton = (Button) findViewById(R.id.qrcode_result_tel);
        qrImage = (ImageView)findViewById(R.id.qrcode_img_qrcode_fixa);

        showDefaultResult();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_qr_code));
    }

    // Tipos tratados: 2 e-mail, 4 telefone, 6 SMS, 7 texto, 8 URL
    private void showBarcodeResult(final BarcodeResult barcode) {

        //Firebase
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_qr_code)));
        bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
        // The full raw scanned value is logged under "url", whatever its type.
        bundle.putString("url", truncarFirebase(barcode.code));
        //firebase
        getAnalytics().logEvent("capturar_qrcode_concluido", bundle);

        // Exibe o ícone do resultado
        ImageView resultImg = (ImageView) findViewById(R.id.qrcode_result_img);
        resultImg.setImageResource(R.drawable.qrcode);
        String rawValue = barcode.code;
        // completeUrl[0] is the text before the first "://", or the whole value when there is
        // none. It is compared with the package name below to detect links that use the app's own
        // scheme.
        String[] completeUrl = rawValue.split("://");
        String packageName = getPackageName();

        // Compartilhar por SMS
        String smsPhoneNumber = null;
        // The number is the second colon-separated field; for example, "smsto:5551234:hello" gives
        // "5551234". This prefix check only matters for type 7, because only that branch uses it.
        if (barcode.code.startsWith("sms:") || barcode.code.startsWith("smsto:")) {
            smsPhoneNumber = barcode.code.split(":")[1];
        }

        if (barcode.valueType == 7 && smsPhoneNumber != null) {
            hideResults();
            resultLayout.setVisibility(View.VISIBLE);
            smsButton.setVisibility(View.VISIBLE);
            smsButton.setText(smsPhoneNumber);
            smsButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //Firebase
                    Bundle bundle = new Bundle();
                    bundle.putString("categoria", truncarFirebase(getString(R.string.ga_qr_code)));
                    bundle.putString("aplicativo", truncarFirebase(getString(R.string.ga_sms)));
                    //firebase
                    getAnalytics().logEvent("abrir_aplicativo", bundle);

                    try {
                        TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // Sending proceeds when the SIM is ready or its state is unknown; any
                        // other state shows the "cannot send" snackbar. A missing SMS app is
                        // caught separately.
                        if (tManager.getSimState() == TelephonyManager.SIM_STATE_READY || tManager.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN) {
                            String[] dados = barcode.code.split(":");

                            Intent intent = new Intent(Intent.ACTION_SENDTO);
                            // The value is split again here, so only the number reaches the SMS
                            // intent and any message text after a second colon is dropped.
                            intent.setData(Uri.parse("sms:" + dados[1]));
                            startActivity(intent);
                        } else {
                            Snackbar.make(findViewById(R.id.qrcode_layout),
                                    R.string.erro_impossivel_enviar_mensagem, Snackbar.LENGTH_LONG).show();

                        }
                    } catch (ActivityNotFoundException e) {
                        Snackbar.make(findViewById(R.id.qrcode_layout),
                                R.string.erro_ao_enviar_mensagem, Snackbar.LENGTH_LONG).show();
                    }
                }

            });
        } else if ((barcode.valueType == 7) && packageName.equals(completeUrl[0])) {
            // Texto com o esquema do próprio aplicativo
            hideResults();
            resultLayout.setVisibility(View.VISIBLE);
            siteButton.setVisibility(View.VISIBLE);
            siteButton.setText(barcode.code);
            siteButton.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //Firebase
                    Bundle bundle = new Bundle();
                    bundle.putString("categoria", truncarFirebase(getString(R.string.ga_qr_code)));
                    bundle.putString("mini_browser", truncarFirebase(getString(R.string.ga_sucesso_sim)));
                    //firebase
                    getAnalytics().logEvent("abrir_navegador", bundle);

                    // A link in the app's own scheme is opened exactly as scanned, with none of
                    // the URL normalization used for type 8.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(barcode.code));
                    startActivity(i);

                }
            });
        } else if (barcode.valueType == 4) {
            hideResults();
            resultLayout.setVisibility(View.VISIBLE);
            telButton.setVisibility(View.VISIBLE);
            // "tel:5551234" yields "5551234"; a value without a colon is used whole as the number.
            String[] dadosTel = barcode.code.split(":");
            phoneNumber = barcode.code;
            if (dadosTel.length > 1) {
                phoneNumber = dadosTel[1];
            }
            telButton.setText(phoneNumber);
            telButton.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //Firebase
                    Bundle bundle = new Bundle();
                    bundle.putString("categoria", truncarFirebase(getString(R.string.ga_qr_code)));
                    bundle.putString("aplicativo", truncarFirebase(getString(R.string.ga_telefone)));
                    //firebase
                    getAnalytics().logEvent("abrir_aplicativo", bundle);

                    // Reads the field at click time, not the local value from when this listener
                    // was set.
                    dialPhone(phoneNumber);
                }
            });
        } else if (barcode.valueType == 2) {
            hideResults();
            resultLayout.setVisibility(View.VISIBLE);
            emailButton.setVisibility(View.VISIBLE);
            // As with phones, the part after the first colon is used, so "mailto:a@b" yields
            // "a@b"; a value without a colon is used whole.
            String[] dadosEmail = barcode.code.split(":");
            emailAddress = barcode.code;
            if (dadosEmail.length > 1) {
                emailAddress = dadosEmail[1];
            }
            emailButton.setText(emailAddress);
            emailButton.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View view) {
                    //Firebase
                    Bundle bundle = new Bundle();
                    bundle.putString("categoria", truncarFirebase(getString(R.string.ga_qr_code)));
                    bundle.putString("aplicativo", truncarFirebase(getString(R.string.ga_email)));
                    //firebase
                    getAnalytics().logEvent("abrir_aplicativo", bundle);

                    sendEmail(emailAddress);
                }
            });
        } else if (barcode.valueType == 6) {
            hideResults();
            resultLayout.setVisibility(View.VISIBLE);
            smsButton.setVisibility(View.VISIBLE);
            // Unlike the text branch, the whole raw value is shown and appended after "sms:"
            // without splitting out a number.
            smsButton.setText(barcode.code);
            smsButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //Firebase
                    Bundle bundle = new Bundle();
                    bundle.putString("categoria", truncarFirebase(getString(R.string.ga_qr_code)));
                    bundle.putString("aplicativo", truncarFirebase(getString(R.string.ga_sms)));
                    //firebase
                    getAnalytics().logEvent("abrir_aplicativo", bundle);

                    try {
                        TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        if (tManager.getSimState() == TelephonyManager.SIM_STATE_READY || tManager.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN) {
                            Intent intent = new Intent(Intent.ACTION_SENDTO);
                            intent.setData(Uri.parse("sms:" + barcode.code));
                            startActivity(intent);
                        } else {
                            Snackbar.make(findViewById(R.id.qrcode_layout),
                                    R.string.erro_impossivel_enviar_mensagem, Snackbar.LENGTH_LONG).show();
                        }
                    } catch (ActivityNotFoundException e) {
                        Snackbar.make(findViewById(R.id.qrcode_layout),
                                R.string.erro_ao_enviar_mensagem, Snackbar.LENGTH_LONG).show();
                    }
                }

            });
        } else if (barcode.valueType == 8) {
            hideResults();
            resultLayout.setVisibility(View.VISIBLE);
            siteButton.setVisibility(View.VISIBLE);
            siteButton.setText(barcode.code);
            siteButton.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //Firebase
                    Bundle bundle = new Bundle();
                    bundle.putString("categoria", truncarFirebase(getString(R.string.ga_qr_code)));
                    bundle.putString("mini_browser", truncarFirebase(getString(R.string.ga_sucesso_sim)));
                    //firebase
                    getAnalytics().logEvent("abrir_navegador", bundle);

                    String urlToLaunch = barcode.code;
                    if (!urlToLaunch.toLowerCase().startsWith("http://docs.google.com/gview?embedded=true&url=")
                            && isPdf(urlToLaunch.toLowerCase())) {
                        urlToLaunch = "http://docs.google.com/gview?embedded=true&url=" + urlToLaunch;
                    }

                    if (urlToLaunch.toLowerCase().startsWith("www")) {
                        urlToLaunch = "http://" + urlToLaunch;
                    }

                    if (!urlToLaunch.toLowerCase().startsWith("http://") && !urlToLaunch.toLowerCase().startsWith("https://")) {
                        urlToLaunch = "http://" + urlToLaunch;
                    }

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToLaunch));
                    startActivity(i);
                }
            });
        } else {
            // Any other type, or type 7 text that matches neither the SMS nor the app-scheme case,
            // is shown as plain text; resultLayout and the QR image stay hidden.
            hideResults();
            defaultResult.setVisibility(View.VISIBLE);

            defaultResult.setText(barcode.code);
        }
    }
}
