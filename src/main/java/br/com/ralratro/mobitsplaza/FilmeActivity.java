package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.model.Movie2;

/**
 * Movie detail: shows the movie from the "filme" extra in FilmeFragment (through the Navigator, so
 * a variant's fragment is used when there is one). The ticket button opens the ticket site.
 */
public class FilmeActivity extends BaseActivity implements FilmeFragment.FuncoesFilmeListener {

    protected Movie2 filme;

    /**
     * Substitui o layout desta activity pelo seu respectivo fragment.
     */
    private void mostrarFragmento() {
        FilmeFragment filmeFragment = RalratroPlazaApplication.getAppServices().createFragment(FilmeFragment.class);

        Bundle bundle = new Bundle();
        bundle.putParcelable("filme", this.filme);
        filmeFragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.filmes_detalhes_frag, filmeFragment);
        transaction.commit();
    }

    @Override
    public void openIngresso() {
        Bundle firebaseParams = new Bundle();
        firebaseParams.putString("categoria", truncarFirebase(getString(R.string.ga_filme)));
        firebaseParams.putString("item_nome", truncarFirebase(this.filme.getTitle()));
        getAnalytics().logEvent("abrir_navegador", firebaseParams);

        openCustomTab(getString(R.string.url_ingresso_ponto_com));
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.filme);

        Intent intent = getIntent();
        // With no "filme" extra nothing is loaded and the layout stays empty.
        if (intent != null) {
            this.filme = intent.getParcelableExtra("filme");
            if (this.filme != null && savedInstanceState == null) {
                mostrarFragmento();
            }
        }
    }
}
