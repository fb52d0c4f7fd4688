/*
 * Reads the "promocao" Participation from its intent only to pass it on. continuar opens the
 * printer-code screen with it and finishes, so Back from that screen does not return here.
 */
package br.com.ralratro.easypromo;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import br.com.ralratro.easypromo.model.Participation;

/**
 * Explains how to print the promotion's coupons at a kiosk; the button goes on to the printer
 * code screen (CodigoImpressaoActivity) with the same "promocao".
 */
public class InstrucaoImpressaoActivity extends BaseActivity {

    private Participation promocao;

    public void continuar(View v) {
        Intent i = new Intent(this, CodigoImpressaoActivity.class);
        i.putExtra("promocao", promocao);
        startActivity(i);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_instrucao_impressao);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.ep_impressao);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Read once; continuar forwards whatever value came in, and does not check it.
        promocao = getIntent().getParcelableExtra("promocao");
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
