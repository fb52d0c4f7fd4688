/*
 * Prompt screen for installing a partner app. It shows a description formatted with the mall's
 * full name. Cancel just finishes the screen. Install logs an "abrir_aplicativo" event, hands a
 * market URL and a Google Play URL to IntentHelper, and then finishes.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import br.com.ralratro.mobitsplaza.componente.TextViewCustomFont;
import br.com.ralratro.mobitsplaza.support.IntentHelper;

public class IntervencaoOnyoActivity extends BaseActivity {

    private TextViewCustomFont descricaoView;

    private TextViewCustomFont botaoCancelar;

    private TextViewCustomFont botaoInstalar;

    /**
     * Inside the anonymous listeners, `this` is the listener, so the activity is kept here; it is
     * set in onCreate before either button can be clicked.
     */
    private Activity contexto;

    public View.OnClickListener criarListenerCancelar() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        };
    }


    public View.OnClickListener criarListenerInstalar() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle params = new Bundle();
                params.putString("categoria", truncarFirebase(getString(R.string.ga_onyo)));
                params.putString("aplicativo", truncarFirebase(getString(R.string.ga_loja_de_apps)));
                params.putString("origem", truncarFirebase(getString(R.string.ga_tela_inicial)));
                getAnalytics().logEvent("abrir_aplicativo", params);

                IntentHelper ih = new IntentHelper(contexto);
                // Both URLs are passed together; which one gets opened is left to
                // IntentHelper.openUri.
                ih.openUri(getString(R.string.url_onyo_market), getString(R.string.url_onyo_google_play));

                // Finishes whatever openUri did, so the prompt never stays on screen after
                // Install.
                finish();
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.intervencao_onyo);

        contexto = this;

        descricaoView = findViewById(R.id.descricao_onyo);
        // The description string's format placeholder is filled with the mall's full name.
        descricaoView.setText(String.format(getString(R.string.apresentacao_onyo_descricao), getString(R.string.nome_extenso_shopping)));

        botaoCancelar = findViewById(R.id.cancelar_intervencao_onyo);
        botaoCancelar.setOnClickListener(criarListenerCancelar());

        botaoInstalar = findViewById(R.id.instalar_onyo);
        botaoInstalar.setOnClickListener(criarListenerInstalar());
    }
}
