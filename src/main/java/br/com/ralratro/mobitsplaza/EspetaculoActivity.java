package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.model.Movie;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.support.DateFormatter;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Show (theatre) detail for the show in the "espetaculo" extra. No request: everything comes from
 * the list. The share action is offered only when the show has a share URL.
 */
public class EspetaculoActivity extends BaseActivity {

    protected Movie espetaculo;

    private void preencherTela() {
        ImageView imagem = (ImageView) findViewById(R.id.espetaculo_imagem);
        if (!TextUtils.isEmpty(espetaculo.getImage())) {
            RequestCreator requisicao = Picasso.get().load(Uri.parse(HttpTask.getBaseUrl() + espetaculo.getImage()));
            requisicao.placeholder(android.R.color.transparent);
            requisicao.into(imagem);
        } else {
            imagem.setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.espetaculo_nome)).setText(espetaculo.getName());
        preencherCampo(R.id.espetaculo_genero_classificacao, espetaculo.getCategoryLabel());

        // Same period rule as the list: one date, or a range when the end differs from the start.
        String periodo = null;
        if (espetaculo.getStartDate() != null && espetaculo.getStartDate().getTime() > 0) {
            periodo = DateFormatter.formatLongDate(this, espetaculo.getStartDate());
            if (espetaculo.getEndDate() != null && espetaculo.getEndDate().getTime() > 0
                    && espetaculo.getStartDate().getTime() != espetaculo.getEndDate().getTime()) {
                periodo = getString(R.string.periodo_entre_datas, periodo,
                        DateFormatter.formatLongDate(this, espetaculo.getEndDate()));
            }
        }
        preencherCampo(R.id.espetaculo_periodo, periodo);
        preencherCampo(R.id.espetaculo_sinopse, espetaculo.getSynopsis());
        preencherCampo(R.id.espetaculo_direcao, TextUtils.isEmpty(espetaculo.getDirector()) ? null
                : getString(R.string.filme_direcao, espetaculo.getDirector()));
        preencherCampo(R.id.espetaculo_elenco, TextUtils.isEmpty(espetaculo.getCast()) ? null
                : getString(R.string.filme_elenco, espetaculo.getCast()));
        preencherCampo(R.id.espetaculo_duracao, TextUtils.isEmpty(espetaculo.getDuration()) ? null
                : getString(R.string.espetaculo_duracao, espetaculo.getDuration()));
        preencherCampo(R.id.espetaculo_horarios, espetaculo.getShowtimes());
    }

    private void preencherCampo(int id, String texto) {
        TextView campo = (TextView) findViewById(id);
        if (TextUtils.isEmpty(texto)) {
            campo.setVisibility(View.GONE);
        } else {
            campo.setVisibility(View.VISIBLE);
            campo.setText(texto);
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.espetaculo);

        Intent intent = getIntent();
        // With no "espetaculo" extra nothing is shown and the layout stays empty.
        if (intent != null) {
            espetaculo = intent.getParcelableExtra("espetaculo");
            if (espetaculo != null) {
                preencherTela();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (espetaculo != null && espetaculo.getShareUrl() != null) {
            getMenuInflater().inflate(R.menu.menu_bt_compartilhar, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_bt_compartilhar) {
            Bundle bundle = new Bundle();
            bundle.putString("categoria", truncarFirebase(getString(R.string.ga_espetaculo)));
            bundle.putString("item_nome", truncarFirebase(espetaculo.getName()));
            bundle.putString("meio", truncarFirebase(getString(R.string.ga_sistema)));
            getAnalytics().logEvent("compartilhar", bundle);

            shareText(espetaculo.getName(), espetaculo.getName() + "\n" + espetaculo.getShareUrl());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_espetaculo));
    }
}
