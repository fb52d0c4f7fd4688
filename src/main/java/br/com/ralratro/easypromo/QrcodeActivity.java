package br.com.ralratro.easypromo;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.ralratro.easypromo.model.Participation;

import com.squareup.picasso.Picasso;

/**
 * Shows the promotion's QR code from the status block: the title (getQrCodeTitle), the image
 * served at getQrCodeImageUrl() and the message (getQrCodeMessage).
 */
public class QrcodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_qrcode);

        Participation promocao = getIntent().getParcelableExtra("promocao");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(promocao.getQrCodeTitle());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Picasso.get().load(promocao.getQrCodeImageUrl()).into((ImageView) findViewById(R.id.qrcodeImageView));
        ((TextView) findViewById(R.id.mensagemTextView)).setText(promocao.getQrCodeMessage());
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
