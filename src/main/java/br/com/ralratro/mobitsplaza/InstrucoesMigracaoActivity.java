/*
 * A single screen asking the user to accept terms before continuing. The next button's enabled
 * state follows the checkbox, and the terms text opens the terms page. Next and cancel both log
 * "exibir_tutorial_concluido" with a yes or no success value, then finish with RESULT_OK or
 * RESULT_CANCELED. The screen name is reported on each resume.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

public class InstrucoesMigracaoActivity extends BaseActivity {

    private TextView cancelar;
    private TextView termo;
    private Button proximo;
    private CheckBox checkTermo;

    /**
     * Logs the "no" outcome, then returns RESULT_CANCELED to the caller.
     */
    private void cancelarMigracao() {
        Bundle bundleGA = new Bundle();
        bundleGA.putString("categoria", truncarFirebase(getString(R.string.ga_fidelidade)));
        bundleGA.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
        getAnalytics().logEvent("exibir_tutorial_concluido", bundleGA);
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Logs the "yes" outcome, then returns RESULT_OK to the caller.
     */
    private void concluirMigracao() {
        Bundle bundleGA = new Bundle();
        bundleGA.putString("categoria", truncarFirebase(getString(R.string.ga_fidelidade)));
        bundleGA.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
        getAnalytics().logEvent("exibir_tutorial_concluido", bundleGA);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Opens the terms page built from base_url plus the document path, with VERTERMO set. This
     * screen is not finished, so the user comes back to it afterward.
     */
    private void abrirTermosDeUso() {
        Bundle bundleGA = new Bundle();
        bundleGA.putString("categoria", truncarFirebase(getString(R.string.ga_fidelidade)));
        getAnalytics().logEvent("exibir_termos", bundleGA);

        Intent intentTermos = new Intent(getApplicationContext(),
                RalratroPlazaApplication.getAppServices().createActivity(TermoDeUsoActivity.class).getClass());
        intentTermos.putExtra("VERTERMO", true);
        intentTermos.putExtra("URL", getString(R.string.base_url) + "/docs/termos_conta_shopping.html");
        startActivity(intentTermos);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instrucao_migracao);

        cancelar = (TextView) findViewById(R.id.instrucao_migracao_cancelar);
        termo = (TextView) findViewById(R.id.instrucao_migracao_termo);
        proximo = (Button) findViewById(R.id.instrucao_migracao_proximo);
        checkTermo = (CheckBox) findViewById(R.id.instrucao_migracao_termo_check);

        // Only checkbox clicks change whether this button is enabled; its initial state comes from
        // the layout.
        proximo.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                concluirMigracao();
            }
        });

        cancelar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                cancelarMigracao();
            }
        });

        termo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                abrirTermosDeUso();
            }
        });

        checkTermo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Runs on every checkbox click, so the button always follows the current checked
                // state.
                proximo.setEnabled(checkTermo.isChecked());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_instrucao_fidelidade));
    }

}
