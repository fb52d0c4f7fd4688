/*
 * Collects a purchase invoice for a promotion, either typed in or read from a QR code, and hands
 * it as an Event to SorteioActivity together with the Participation received in the "promocao"
 * extra. Manual entry runs enviar, then validateForm, then a confirmation dialog, then
 * openSorteio(0). Scanning runs abrirLeitorQRCode, then the camera permission check (request 100),
 * then startBarcodeScan, BarcodeActivity (request 2), onActivityResult and finally openSorteio(1).
 * The scanned text waits in codigoBarras between the scanner reply and openSorteio.
 * SorteioActivity's answer (request 1) decides whether this screen shows a message or closes.
 */
package br.com.ralratro.easypromo;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import br.com.ralratro.easypromo.componente.TextMasks;
import br.com.ralratro.easypromo.util.BundleBuilder;
import br.com.ralratro.easypromo.util.DateUtils2;
import br.com.ralratro.easypromo.util.ScreenTracker;
import br.com.ralratro.easypromo.util.StringUtils;
import br.com.ralratro.easypromo.model.Event;
import br.com.ralratro.easypromo.model.Participation;
import br.com.ralratro.mobitsplaza.BarcodeActivity;
import br.com.ralratro.mobitsplaza.pairs.BarcodeResult;

import com.google.android.material.snackbar.Snackbar;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class CadastroNotaActivity extends BaseActivity {

    private EditText cnpjEditText;
    private EditText valorEditText;
    private EditText numeroNotaEditText;
    private EditText dataCompraEditText;

    private TextView mensagemErroTextView;
    private LinearLayout atencaoLayout;

    /**
     * Participation passed in by the caller; its name is read on every analytics path and it is
     * forwarded unchanged to SorteioActivity.
     */
    private Participation promocao;
    /**
     * Raw text of the last scanned code, set in onActivityResult just before openSorteio(1) reads
     * it as the NF-e URL.
     */
    private String codigoBarras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cadastro_nota);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.ep_envio_nota);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        cnpjEditText = (EditText) findViewById(R.id.cnpjEditText);
        valorEditText = (EditText) findViewById(R.id.valorEditText);
        dataCompraEditText = (EditText) findViewById(R.id.dataCompraEditText);
        // The mask pattern has the same day/month/year shape that validateForm later checks with
        // "dd/MM/yyyy".
        dataCompraEditText.addTextChangedListener(TextMasks.createMaskWatcher("##/##/####", dataCompraEditText));
        numeroNotaEditText = (EditText) findViewById(R.id.numeroNotaEditText);

        mensagemErroTextView = (TextView) findViewById(R.id.mensagemErroTextView);
        atencaoLayout = (LinearLayout) findViewById(R.id.atencaoLayout);

        if (getIntent() != null) {
            promocao = getIntent().getParcelableExtra("promocao");
       }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Scans at once if the camera is already allowed; otherwise it asks for the permission, and
     * the flow continues in onRequestPermissionsResult under request code 100.
     */
    public void abrirLeitorQRCode(View v) {
        int hasCameraPermission = ContextCompat.checkSelfPermission(CadastroNotaActivity.this, Manifest.permission.CAMERA);

        if (hasCameraPermission == PackageManager.PERMISSION_GRANTED) {
            startBarcodeScan();
        } else {
            androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    100);
        }
    }

    /**
     * Logs the scan start, then opens BarcodeActivity with autofocus on, flash off, no help screen
     * and the given format code; the reply arrives in onActivityResult under request code 2.
     */
    private void startBarcodeScan() {
        // Send analytics
        BundleBuilder extras = BundleBuilder.create(this);
        extras.putStringResource("categoria", R.string.ep_ga_categoria_promocao_ep_instantaneo);
        extras.putString("item_nome", promocao.getName());
        extras.putStringResource("meio", R.string.ep_ga_meio_qr_code);
        getFirebaseAnalytics().logEvent("escanear_item_iniciado", extras.getBundle());

        Intent it = new Intent(this, BarcodeActivity.class);
        it.putExtra("AutoFocus", true);
        it.putExtra("UseFlash", false);
        it.putExtra("BarcodeFormat", 256);
        it.putExtra("BarcodeMessage", getString(R.string.ep_mensagem_escanear_qrcode_nota));
        it.putExtra("ShowHelp", false);
        startActivityForResult(it, 2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100){
            // An empty grantResults array, which Android delivers when the request is interrupted,
            // counts as a denial and shows the Snackbar.
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startBarcodeScan();
            } else {
                Snackbar.make(findViewById(android.R.id.content), R.string.ep_sem_permissao_envio_nota, Snackbar.LENGTH_LONG).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        ScreenTracker.trackScreen(this, getString(R.string.ep_ga_tela_cadastro_nota_instantaneo));
    }

    /**
     * Only a valid form hides the warning panel and asks for confirmation; only the OK button
     * continues to openSorteio(0), while Cancel leaves the form as typed.
     */
    public void enviar(View v) {
        if (validateForm()) {
            atencaoLayout.setVisibility(View.GONE);

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);

            builder.setTitle(R.string.ep_confirmacao);
            builder.setMessage(R.string.ep_aviso_cadastro_nota);

            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openSorteio(0);
                }
            });

            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.show();
        }
    }

    /**
     * Runs every check instead of stopping at the first failure and appends one line per problem,
     * so the user sees all errors together; returns true only when nothing was appended.
     */
    private boolean validateForm() {
        String cnpj = cnpjEditText.getText().toString();
        String valor = valorEditText.getText().toString();
        String dataCompra = dataCompraEditText.getText().toString();
        String numeroNota = numeroNotaEditText.getText().toString();
        StringBuilder error = new StringBuilder();

        if (cnpj.isEmpty() || !StringUtils.isValidCnpj(cnpj)) {
            error.append(getString(R.string.ep_cnpj_invalido));
            error.append("\n");
        }

        // After trimming, the amount must be digits, a comma and exactly two decimals, e.g.
        // "12,50"; "12.50" or "12,5" fail here. A passing string is parsed with the pt-BR format,
        // where the comma is the decimal separator, so "12,50" becomes 12.5, and "0,00" passes the
        // pattern but is rejected by the value check.
        if (valor.isEmpty() || !valor.trim().matches("^\\d+,\\d{2}$")) {
            error.append(getString(R.string.ep_valor_nota_invalido));
            error.append("\n");
        } else {
            try {
                double value = NumberFormat.
                        getInstance(new Locale("pt", "BR")).parse(valor).doubleValue();
                if (value <= 0)  {
                    error.append(getString(R.string.ep_valor_nota_invalido));
                    error.append("\n");
                }
            } catch (ParseException e) {
                error.append(getString(R.string.ep_valor_nota_invalido));
                error.append("\n");
            }
        }

        // The future-date check runs only for a valid date, so at most one date error is reported.
        if (dataCompra.isEmpty() || !DateUtils2.isValidDate(dataCompra, "dd/MM/yyyy")) {
            error.append(getString(R.string.ep_data_compra_invalida));
            error.append("\n");
        } else if (DateUtils2.isFutureDate(dataCompra, "dd/MM/yyyy")) {
            error.append(getString(R.string.ep_data_compra_maior_que_hoje));
            error.append("\n");
        }

        if (numeroNota.isEmpty()) {
            error.append(getString(R.string.ep_numero_nota_obrigatorio));
            error.append("\n");
        }

        if (!error.toString().isEmpty()) {
            showError(error.toString());
            return false;
        }

        return true;
    }

    /**
     * Type 0 builds the Event from the trimmed form fields and re-parses the amount the same way
     * validateForm did; any other type sends only codigoBarras as the NF-e URL. Both open
     * SorteioActivity under request code 1, and a ParseException only shows a generic toast and
     * leaves the screen open.
     */
    private void openSorteio(int type) {
        try {
            Event event = new Event();
            event.setType(type);
            if (type == 0) {
                event.setCnpj(cnpjEditText.getText().toString().trim());
                event.setValue(NumberFormat.
                        getInstance(new Locale("pt", "BR")).parse(valorEditText.getText().toString()).doubleValue());
                event.setInvoiceNumber(numeroNotaEditText.getText().toString().trim());
                event.setDate(dataCompraEditText.getText().toString().trim());
            } else {
                // Type QR code
                event.setNfeUrl(codigoBarras);
            }

            Intent it = new Intent(this, SorteioActivity.class);
            it.putExtra("promocao", promocao);
            it.putExtra("nota", event);
            startActivityForResult(it, 1);
        } catch (ParseException e) {
            e.printStackTrace();
            showToast(R.string.ep_erro_inesperado);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // From SorteioActivity, RESULT_OK with data shows the message resource it carries, falling
        // back to the generic error, and keeps this screen open. RESULT_OK without data passes
        // RESULT_OK up and closes. RESULT_CANCELED closes without a result, and other codes are
        // ignored.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    int messageResId = data.getIntExtra("mensagem", R.string.ep_erro_inesperado);
                    showToast(messageResId);
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            } else if (resultCode == RESULT_CANCELED) {
                finish();
            }
        } else if (requestCode == 2) {
            // A read barcode comes back with result code 0
            if (resultCode == 0) {
                // 0 is also the value of RESULT_CANCELED, so only a reply that carries data goes
                // on to analytics and openSorteio(1).
                if (data != null) {
                    // Send analytics
                    BundleBuilder extras = BundleBuilder.create(this);
                    extras.putStringResource("categoria", R.string.ep_ga_categoria_cadastro_nota_instantaneo);
                    extras.putString("item_nome", promocao.getName());
                    extras.putStringResource("meio", R.string.ep_ga_meio_qr_code);
                    getFirebaseAnalytics().logEvent("escanear_item_concluido", extras.getBundle());

                    BarcodeResult barcode = (BarcodeResult) data.getParcelableExtra("Barcode");
                    codigoBarras = barcode.code;
                    openSorteio(1);
                }
            }
        }
    }

    /**
     * Centred toast instead of the default bottom position; used for both SorteioActivity's
     * messages and the parse error.
     */
    private void showToast(int resId) {
        Toast toast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void exibirAviso(View v) {
        // Send analytics
        BundleBuilder extras = BundleBuilder.create(this);
        extras.putStringResource("categoria", R.string.ep_ga_categoria_promocao_ep_instantaneo);
        extras.putString("item_nome", promocao.getName());
        getFirebaseAnalytics().logEvent("exibir_tutorial", extras.getBundle());

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(R.string.ep_ajuda_numero_nota);
        builder.setPositiveButton(android.R.string.ok,  null);
        builder.show();
    }

    /**
     * Shows the combined messages in the warning panel and smooth-scrolls the ScrollView so the
     * top of the panel comes into view.
     */
    private void showError(String error) {
        mensagemErroTextView.setText(error);
        atencaoLayout.setVisibility(View.VISIBLE);
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        Point position = calculateOffset(scrollView, atencaoLayout);
        scrollView.smoothScrollTo(0, position.y);
    }

    /**
     * Walks up from child to root, adding each view's left and top offsets within its own parent,
     * which gives the child's position inside root's content. For example, a panel 40 px down in a
     * layout that sits 0 px inside the ScrollView yields y = 40. child must be a descendant of
     * root, because reaching root is the loop's only stop.
     */
    private Point calculateOffset(ViewGroup root, View child) {
        Point pt = new Point();

        ViewGroup parent;
        do {
            parent = (ViewGroup) child.getParent();

            pt.x += child.getLeft();
            pt.y += child.getTop();
            child = parent;
        } while (!root.equals(parent));

        return pt;
    }
}
