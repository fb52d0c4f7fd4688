/*
 * Promotion variant of the early-registration flow, used by the factory for every choice except
 * fidelity; it supplies its own app id, secret, registration path and screen index 103.
 */
package br.com.ralratro.mobitsplaza.antecipado;

import br.com.ralratro.mobitsplaza.BaseActivity;
import br.com.ralratro.mobitsplaza.R;

public class IntegradorCadastroAntecipadoPromocao extends IntegradorCadastroAntecipado {

    protected IntegradorCadastroAntecipadoPromocao(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected String getAppId() {
        return activity.getString(R.string.antecipado_app_id);
    }

    @Override
    protected String getAppSecret() {
        return activity.getString(R.string.antecipado_app_secret);
    }

    @Override
    protected int escolherFonte() {
        // Sent as the "index_tela" extra when registration is needed.
        return 103;
    }

    @Override
    protected String getUrl() {
        return "/api/v1/prizor/promo/registrar.json";
    }

}
