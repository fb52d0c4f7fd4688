/*
 * onCreate inflates the layout that getLayoutNota names, reads the PromoDetail under "nota", and
 * then draws the image through exibirNota and the review state through exibirStatus. The two
 * protected hooks and the protected field let a subclass change the layout or the image display
 * and keep the status logic.
 */
package br.com.ralratro.easypromo;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.ralratro.easypromo.model.PromoDetail;

import com.squareup.picasso.Picasso;

/**
 * Detail of one receipt sent as a photo ("nota"): the image (getReceiptUrl), the date it was
 * sent (getSentAt) and its review state: approved, rejected with the reason (getRejectionReason)
 * once evaluated (getEvaluatedAt), or pending.
 */
public class NotaActivity extends BaseActivity {

    protected PromoDetail nota;

    protected int getLayoutNota() {
        return R.layout.ep_nota;
    }

    protected void exibirNota() {
        // The light background fills the view until Picasso finishes loading the image
        // asynchronously.
        Picasso.get().load(nota.getReceiptUrl()).placeholder(android.R.color.background_light)
                .into((ImageView) findViewById(R.id.fotoImageView));
    }

    private void exibirStatus() {
        ((TextView) findViewById(R.id.enviadaTextView)).setText(getString(R.string.ep_nota_enviada_em, nota.getSentAt()));

        TextView statusTextView = (TextView) findViewById(R.id.statusTextView);
        TextView motivoTextView = (TextView) findViewById(R.id.motivoTextView);
        // Approval is checked first; an evaluation date without approval means rejected, and
        // neither one means pending.
        if (nota.isApproved()) {
            statusTextView.setText(R.string.ep_nota_aprovada);
            motivoTextView.setVisibility(View.GONE);
        } else if (nota.getEvaluatedAt() != null) {
            statusTextView.setText(getString(R.string.ep_nota_reprovada, nota.getEvaluatedAt()));
            // A rejected receipt with no reason still shows the rejection line, and only the
            // reason view is hidden.
            if (nota.getRejectionReason() != null) {
                motivoTextView.setText(nota.getRejectionReason());
            } else {
                motivoTextView.setVisibility(View.GONE);
            }
        } else {
            statusTextView.setText(R.string.ep_nota_pendente);
            motivoTextView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutNota());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.ep_nota);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nota = getIntent().getParcelableExtra("nota");

        exibirNota();
        exibirStatus();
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
