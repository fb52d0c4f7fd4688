/*
 * Warns that the customer already exists and, on Continue, opens the login screen for a result
 * with request code 1. A successful login returns RESULT_OK with the stored account cookie under
 * tokenUsuario. Any other outcome just finishes with the default canceled result.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

public class AlertaClienteExistenteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alerta_cliente_existente);
    }

    public void onClickContinuar(View view) {
        // The target is the runtime class of the instance the app services create for
        // NtkLoginActivity, which may be a subclass.
        Intent loginIntent = new Intent(getApplicationContext(), (RalratroPlazaApplication.getAppServices().createActivity(NtkLoginActivity.class)).getClass());
        startActivityForResult(loginIntent, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_alerta_cpf_ja_cadastrado_parceiro_estacionamento));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //return from login
        if (requestCode == 1) {

            if (resultCode == Activity.RESULT_OK) {

                Intent returnIntent = new Intent();
                // The cookie is read only after the login screen reported success.
                returnIntent.putExtra("tokenUsuario", AccountStorage.getAccountCookie(this));
                setResult(Activity.RESULT_OK, returnIntent);
                finish();

            } else {
                finish();
            }
        }
    }
}
