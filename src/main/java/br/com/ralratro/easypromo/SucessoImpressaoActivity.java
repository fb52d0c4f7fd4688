/*
 * Shows the status attributes of a printed participation. onCreate reads the "promocao" extra and
 * finds the message text view, and must do this before calling showAttributes. showAttributes
 * fills a list from the promotion's status items. It sends the item named "Mensagem" to the
 * message text and inflates one name/value row for each other item.
 */
package br.com.ralratro.easypromo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.ralratro.easypromo.model.CouponItem;
import br.com.ralratro.easypromo.model.Participation;
import br.com.ralratro.easypromo.util.ScreenTracker;

public class SucessoImpressaoActivity extends BaseActivity {

    private Participation promocao;
    private TextView mensagemTextView;

    /**
     * statusLayout is always made visible. When there are no status items, the list container is
     * neither cleared nor shown, so it keeps its layout state. If several items are named
     * "Mensagem", the last one's value stays in the text. The name check is exact and
     * case-sensitive.
     */
    private void showAttributes() {
        findViewById(R.id.statusLayout).setVisibility(View.VISIBLE);
        LinearLayout atributosContainer = (LinearLayout) findViewById(R.id.atributosPartipacaoLayout);
        if (!promocao.getStatusItems().isEmpty()) {
            atributosContainer.removeAllViews();
            for (CouponItem atributo : promocao.getStatusItems()) {
                // The "Mensagem" attribute goes to the info text instead of the list
                if (atributo.getName().equals("Mensagem")) {
                    mensagemTextView.setText(atributo.getValue());
                } else {
                    // Inflated with a null parent, so the row's root layout parameters are dropped
                    // and addView applies the container's defaults.
                    View itemView = LayoutInflater.from(this).inflate(R.layout.atributo_participacao_item, null);
                    ((TextView) itemView.findViewById(R.id.nomeTextView)).setText(atributo.getName());
                    ((TextView) itemView.findViewById(R.id.valorTextView)).setText(atributo.getValue());
                    atributosContainer.addView(itemView);
                }
            }
            atributosContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sucesso_impressao);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.ep_impressao);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (getIntent() != null) {
            promocao = getIntent().getParcelableExtra("promocao");
        }

        mensagemTextView = (TextView) findViewById(R.id.informacaoImpressao);

        showAttributes();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the screen without setting a result.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenTracker.trackScreen(this, getString(R.string.ep_ga_tela_resultado_impressao_app));
    }
}
