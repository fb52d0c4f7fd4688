/*
 * Shows the stored loyalty card. onCreate binds the text views and then fills them from a Cliente
 * built from this context, with plan, holder and CPF. The validity row is hidden when the validity
 * is null or empty.
 */
package br.com.ralratro.mobitsplaza;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

public class MeuCartaoActivity extends BaseActivity
{
        private Cliente cartaoFidelidade;
        private TextView planoView;
        private TextView titularView;
        private TextView cpfView;
        private TextView validadeView;

        private void preencherCartao()
        {
                // A new Cliente is built each time the card is filled, so the screen reflects
                // whatever that object loads at creation.
                cartaoFidelidade = new Cliente(this);

                planoView.setText(cartaoFidelidade.getModalidade());
                titularView.setText(cartaoFidelidade.getNome());
                cpfView.setText(cartaoFidelidade.getCpf());
                View view_tv;
                view_tv = findViewById(R.id.validadeLayout);
                // Null and empty both hide the whole validity layout rather than showing a blank
                // value.
                if(cartaoFidelidade.getValidade() == null || cartaoFidelidade.getValidade().isEmpty())
                {
                        view_tv.setVisibility(View.GONE);
                }
                else
                {
                        view_tv.setVisibility(View.VISIBLE);
                        validadeView.setText(cartaoFidelidade.getValidade());
                }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.meu_cartao_fidelidade);

                planoView = (TextView) findViewById(R.id.meu_cartao_plano);
                titularView = (TextView) findViewById(R.id.meu_cartao_titular);
                cpfView = (TextView) findViewById(R.id.meu_cartao_cpf);
                validadeView = (TextView) findViewById(R.id.meu_cartao_validade);

                preencherCartao();
        }

        @Override
        protected void onResume()
        {
                super.onResume();
                // Logs the card screen for analytics on every resume.
                AnalyticsUtils.setCurrentScreen(this, getApplication().getString(R.string.ga_cartao_fidelidade));
        }
}
