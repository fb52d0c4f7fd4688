/*
 * Asks the user to authorize use of their data for special offers. Accepting stores
 * "aceitouAutorizacaoDadosFullLab" in a preferences file named after the client id, saves
 * "aceitarOfertasGerais" through FullLabHelper and returns RESULT_OK. Cancel and Back store
 * "cancelouAutorizacaoDadosFullLab" in the same file. When the account cookie is empty, the accept
 * button opens account registration first. Acceptance then happens only if registration returns
 * RESULT_OK.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import br.com.ralratro.mobitsplaza.beacon.FullLabHelper;
import br.com.ralratro.mobitsplaza.componente.TextViewCustomFont;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

import com.google.android.material.snackbar.Snackbar;

public class IntervencaoFullLabActivity extends BaseActivity {

    private Button entrar;
    private Button cancelar;

    private void aceitarAutorizacao() {
        Cliente cliente = new Cliente(IntervencaoFullLabActivity.this);
        // The preferences file is named after the client id, so each client keeps separate flags.
        SharedPreferences prefs = getSharedPreferences(String.valueOf(cliente.getId()), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("aceitouAutorizacaoDadosFullLab", true);
        editor.apply();
        FullLabHelper.savePreference(IntervencaoFullLabActivity.this, "aceitarOfertasGerais", true);
        setResult(RESULT_OK);
        // The toast uses the application context because the activity finishes right after.
        Toast.makeText(getApplicationContext(), R.string.fulllab_sucesso_autorizacao_ofertas_especiais, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Records the cancel flag in the client's preferences and returns RESULT_CANCELED.
     */
    private void cancelarAutorizacao() {
        Cliente cliente = new Cliente(IntervencaoFullLabActivity.this);
        SharedPreferences prefs = getSharedPreferences(String.valueOf(cliente.getId()), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("cancelouAutorizacaoDadosFullLab", true);
        editor.apply();
        setResult(RESULT_CANCELED);
        finish();
    }

    private void abrirCadastro() {
        Intent intentCadastro = new Intent(getApplicationContext(),
                RalratroPlazaApplication.getAppServices().createActivity(CadastrarContaActivity.class).getClass());
        // Registration is started with request code 4000, which onActivityResult matches;
        // index_tela is passed as 106.
        intentCadastro.putExtra("index_tela", 106);

        startActivityForResult(intentCadastro, 4000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from registration accepts. Any other result leaves this screen open.
        if (resultCode == Activity.RESULT_OK && requestCode == 4000) {
            aceitarAutorizacao();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled as a cancel, which also records the cancel flag.
        super.onBackPressed();
        this.cancelarAutorizacao();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intervencao_full_lab);

        TextViewCustomFont mDescricao = (TextViewCustomFont) findViewById(R.id.descricao_ofertas_especiais);

        entrar = (Button) findViewById(R.id.entrarButton);
        cancelar = (Button) findViewById(R.id.cancelarButton);

        // An empty cookie switches the description and button texts and routes accept through
        // registration. Otherwise accept stores the authorization directly.
        if (AccountStorage.getAccountCookie(this).equalsIgnoreCase("")) {
            mDescricao.setText(getString(R.string.fulllab_descricao_autoriza_ofertas_especiais_deslogado, getString(R.string.app_name)));
            entrar.setText(getString(R.string.fulllab_autorizar_ofertas_especiais_deslogado));
            entrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    abrirCadastro();
                }
            });
        }else{
            entrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    aceitarAutorizacao();
                }
            });
        }
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelarAutorizacao();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reports this screen's name to analytics on each resume.
        AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_ofertas_exclusivas_beacon));
    }
}
