/*
 * Asks the user to allow coupon sharing with the partner of the Offer passed in the "cupom" extra.
 * Either button writes the boolean "autorizouCuponagem_<partner>" into a SharedPreferences file
 * named after the current user's id. The screen then finishes with RESULT_OK for authorize or
 * RESULT_CANCELED for cancel.
 */
package br.com.ralratro.mobitsplaza;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.Offer;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

public class IntervencaoVaRapidoActivity extends BaseActivity {

    private TextView botaoCancelar;
    private TextView botaoAutorizar;

    private Offer cupom;

    public void autorizarCuponagem() {
        Cliente user = new Cliente(this);
        // Each user gets their own preferences file; for example, a user with id 42 writes to file
        // "42", so choices made by different accounts don't mix.
        String userPreferencesName = String.valueOf(user.getId());
        SharedPreferences.Editor userPreferences = getSharedPreferences(userPreferencesName, MODE_PRIVATE).edit();

        // The key carries the partner, so each partner's decision is stored separately; for
        // example, partner "X" gives "autorizouCuponagem_X".
        userPreferences.putBoolean("autorizouCuponagem_" + cupom.getPartner(), true);

        // apply writes in the background, so finish does not wait for the disk.
        userPreferences.apply();

        setResult(RESULT_OK);
        finish();
    }

    public void cancelarCuponagem() {
        Cliente user = new Cliente(this);
        String userPreferencesName = String.valueOf(user.getId());
        SharedPreferences.Editor userPreferences = getSharedPreferences(userPreferencesName, MODE_PRIVATE).edit();

        // A refusal is written as an explicit false rather than by removing the key.
        userPreferences.putBoolean("autorizouCuponagem_" + cupom.getPartner(), false);

        userPreferences.apply();

        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.intervencao_varapido);

        // Both button handlers read cupom.getPartner(), so the screen needs the "cupom" extra.
        cupom = getIntent().getParcelableExtra("cupom");

        botaoCancelar = findViewById(R.id.cancelar_varapido);
        botaoCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelarCuponagem();
            }
        });

        botaoAutorizar = findViewById(R.id.autorizar_varapido);
        botaoAutorizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                autorizarCuponagem();
            }
        });

        AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_intervecao_parceiro_cuponagem));
    }
}
