/*
 * Highlights screen built on the base DestaquesActivity, with search enabled and data loaded by a
 * DestaquesRequest started in onCreate. Both ConnectionListener callbacks check the request type.
 * A DestaquesRequest result goes to the DestaquesPresenter as a map, and its failure makes the
 * presenter show extras. Every other request is handed to the superclass. The irPara methods take
 * a View so they can serve as click handlers, and the open overrides only delegate to the base
 * class.
 */
package br.com.ralratro.mobitsplaza.gazit;

import android.os.Bundle;
import android.view.View;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.gazit.conexao.DestaquesRequest;
import br.com.ralratro.mobitsplaza.model.Evento;
import br.com.ralratro.mobitsplaza.model.News;
import br.com.ralratro.mobitsplaza.model.Promotion2;

import java.util.Map;

public class DestaquesActivity extends br.com.ralratro.mobitsplaza.DestaquesActivity implements ConnectionListener {
    /**
     * Created in onCreate before the request starts, so it exists when the request reports back.
     */
    private DestaquesPresenter cuponsAdapter;

    private DestaquesRequest offersConnection;

    @Override
    protected boolean isSearchEnabled() {
        return true;
    }

    @Override
    public void conexaoRetornouComErro(HttpTask response) {
        // On failure no data is set; showExtras is the only fallback.
        if (response instanceof DestaquesRequest) {
            cuponsAdapter.showExtras();
        } else {
            super.conexaoRetornouComErro(response);
        }
    }

    @Override
    public void conexaoRetornouComSucesso(HttpTask response) {
        if (response instanceof DestaquesRequest) {
            // Raw Map cast, so the request's result must be a Map; setData reads its contents.
            Map destaques = (Map) response.getResult();
            cuponsAdapter.setData(destaques);
        } else {
            super.conexaoRetornouComSucesso(response);
        }
    }

    public void irParaAlimentacao(View v) {
        openFoodStores();
    }

    public void irParaEstacionamento(View v) {
        openParking();
    }

    public void irParaFacebook(View v) {
        Bundle propriedades = new Bundle();
        // Both values pass through truncarFirebase, and the event is logged before openFacebook
        // runs.
        propriedades.putString("categoria", truncarFirebase(getString(R.string.ga_tela_inicial)));
        propriedades.putString("aplicativo", truncarFirebase(getString(R.string.ga_facebook)));

        getAnalytics().logEvent("abrir_aplicativo", propriedades);

        openFacebook();
    }

    public void irParaFidelidade(View v) {
        openLoyaltyProgram();
    }

    public void irParaInstagram(View v) {
        Bundle propriedades = new Bundle();
        // Same event as for Facebook, with the Instagram label, logged before openInstagram.
        propriedades.putString("categoria", truncarFirebase(getString(R.string.ga_tela_inicial)));
        propriedades.putString("aplicativo", truncarFirebase(getString(R.string.ga_instagram)));

        getAnalytics().logEvent("abrir_aplicativo", propriedades);

        openInstagram();
    }

    public void irParaLojas(View v) {
        openStores();
    }

    public void irParaLojasComTag(View v) {
        // The view's tag is the filter text; a view without a tag throws NullPointerException
        // here.
        openStoresByTag(v.getTag().toString());
    }

    /**
     * This override and the ones below only call super and change nothing.
     */
    @Override
    protected void openCoupons() {
        super.openCoupons();
    }

    @Override
    protected void openEvents() {
        super.openEvents();
    }

    @Override
    protected void openEventItem(Evento evento) {
        super.openEventItem(evento);
    }

    @Override
    protected void openMovies() {
        super.openMovies();
    }

    @Override
    protected void openNewsItem(News noticia) {
        super.openNewsItem(noticia);
    }

    @Override
    protected void openNewsList() {
        super.openNewsList();
    }

    @Override
    protected void openPromotions() {
        super.openPromotions();
    }

    @Override
    protected void openPromotionItem(Promotion2 promotion) {
        super.openPromotionItem(promotion);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters here: the presenter has to exist before start(), so either callback can
        // use it.
        cuponsAdapter = new DestaquesPresenter(this);
        offersConnection = new DestaquesRequest(this);
        offersConnection.start();
    }

    @Override
    protected void onDestroy() {
        // The field is null if onCreate never reached the request, hence the check; the request is
        // asked to cancel before the activity is torn down.
        if (offersConnection != null) {
            offersConnection.cancelRequest();
        }

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
