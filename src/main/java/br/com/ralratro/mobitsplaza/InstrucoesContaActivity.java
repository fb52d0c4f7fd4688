/*
 * Runs the same walkthrough as InstrucoesActivity with account-specific button texts. Before
 * closing through cancel or finish, it logs "exibir_tutorial_concluido" with a no or yes success
 * value. It reports its own screen name on each resume.
 */
package br.com.ralratro.mobitsplaza;

import android.os.Bundle;

import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

public class InstrucoesContaActivity extends InstrucoesActivity {

    @Override
    protected void cancelarInstrucoes() {
        // The event is logged before super.cancelarInstrucoes sets the result and finishes.
        Bundle bundleGA = new Bundle();
        bundleGA.putString("categoria", truncarFirebase(getString(R.string.ga_conta_shopping)));
        bundleGA.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
        getAnalytics().logEvent("exibir_tutorial_concluido", bundleGA);
        super.cancelarInstrucoes();
    }

    @Override
    protected void concluirInstrucoes() {
        Bundle bundleGA = new Bundle();
        bundleGA.putString("categoria", truncarFirebase(getString(R.string.ga_conta_shopping)));
        bundleGA.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
        getAnalytics().logEvent("exibir_tutorial_concluido", bundleGA);
        super.concluirInstrucoes();
    }

    @Override
    protected String getTextoCancelar() {
        return getString(R.string.introducao_mais_tarde);
    }

    @Override
    protected String getTextoEntrar() {
        // Always returns the fixed text, so EXTRA_TEXTO_CONCLUIR has no effect on this screen.
        return getString(R.string.introducao_entrar);
    }

    @Override
    protected String getTextoProxima() {
        return getString(R.string.introducao_continuar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_instrucao_conta));
    }
}
