/*
 * onCreate reads the Photo under "resultado" and the display-only flag, fills the title and
 * description from it, and lets Picasso load the QR image into its view asynchronously. Both the
 * button and the Up arrow finish the screen, and only the button sets a result.
 */
package br.com.ralratro.easypromo;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.ralratro.easypromo.model.Photo;

import com.squareup.picasso.Picasso;

/**
 * Shows an instant-prize result ("resultado"): title, description and the prize QR code. The
 * new-receipt button answers RESULT_OK; with "somenteExibicao" (from the vouchers list) it is
 * hidden and the screen only shows the result.
 */
public class GanhadorActivity extends BaseActivity {

    private Photo resultado;

    /**
     * RESULT_OK asks the caller for a new receipt; leaving by Up sets no result, so the caller
     * receives RESULT_CANCELED.
     */
    public void novaNota(View v) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_ganhador);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.ep_ganhador_titulo);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The caller must pass this extra, since its title and description are read right below.
        resultado = getIntent().getParcelableExtra("resultado");
        boolean somenteExibicao = getIntent().getBooleanExtra("somenteExibicao", false);

        ((TextView) findViewById(R.id.tituloTextView)).setText(resultado.getTitle());
        ((TextView) findViewById(R.id.descricaoTextView)).setText(resultado.getDescription());

        ImageView qrcodeImageView = (ImageView) findViewById(R.id.qrcodeImageView);
        // Without a QR URL the image view is taken out of the layout instead of staying as a blank
        // area.
        if (resultado.getQrCodeUrl() != null) {
            Picasso.get().load(resultado.getQrCodeUrl()).into(qrcodeImageView);
        } else {
            qrcodeImageView.setVisibility(View.GONE);
        }

        if (somenteExibicao) {
            // Hiding the button leaves Up as the only way out, so the caller never gets RESULT_OK
            // in display-only mode.
            findViewById(R.id.novaNotaButton).setVisibility(View.GONE);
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
}
