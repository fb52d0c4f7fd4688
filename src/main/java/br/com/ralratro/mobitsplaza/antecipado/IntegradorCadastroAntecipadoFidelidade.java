/*
 * Loyalty variant of the early-registration flow: it supplies the loyalty app id and secret from
 * string resources, the loyalty registration path and screen index 102 to the base class.
 */
package br.com.ralratro.mobitsplaza.antecipado;

import br.com.ralratro.mobitsplaza.BaseActivity;
import br.com.ralratro.mobitsplaza.R;

public class IntegradorCadastroAntecipadoFidelidade extends IntegradorCadastroAntecipado {

    protected IntegradorCadastroAntecipadoFidelidade(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected String getAppId() {
        return activity.getString(R.string.antecipado_fidelidade_app_id);
    }

    @Override
    protected String getAppSecret() {
        return activity.getString(R.string.antecipado_fidelidade_app_secret);
    }

    @Override
    protected int escolherFonte() {
        // Sent as the "index_tela" extra when registration is needed.
        return 102;
    }

    @Override
    protected String getUrl() {
        return "/api/v1/prizor/fidelidade/registrar.json";
    }
}
