/*
 * Hosts the offer photo gallery for the Product passed in the "oferta" extra, and handles the
 * toolbar home action and the offer's site button. onCreate reads the extras and puts a
 * GaleriaFotosOfertaFragment, given the same offer as its argument, into the ofertas_detalhes_frag
 * container. Home acts as Back when veioDaListaOfertas is set. Otherwise it opens the offer list
 * for the offer's store and closes this screen. Both fragment callbacks have empty bodies here.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.model.Product;

public class GaleriaFotosOfertaActivity extends BaseActivity implements GaleriaFotosOfertaFragment.GaleriaFotosListener {

    /**
     * Read from the "oferta" extra in onCreate; the home action and the site button both read it.
     */
    private Product oferta;
    /**
     * False unless the intent sets it. It decides whether home behaves as Back or reopens the
     * offer list.
     */
    private boolean veioDaListaOfertas;

    /**
     * Starts the offer list for this offer's store, passed as the "loja" extra. finish then
     * removes this screen, so Back from the list does not come back here.
     */
    private void voltarParaListaOfertas(){
        // The launched class is the runtime class of the instance returned by the app services
        // factory, not necessarily ListarOfertasActivity itself.
        Intent intent = new Intent(getApplicationContext(),
                RalratroPlazaApplication.getAppServices().createActivity(ListarOfertasActivity.class).getClass());

        intent.putExtra("loja", oferta.getStore());

        startActivity(intent);
        finish();
    }

    /**
     * The caller sees RESULT_OK when the user leaves with Back, including when home calls this
     * method.
     */
    @Override
    public void onBackPressed() {
        // The caller receives an OK result when the user leaves with Back.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    /**
     * Opens the offer URL and then logs "abrir_navegador". A urlMode of exactly "browser" opens a
     * custom tab and logs mini_browser with the "no" string. Any other mode goes through
     * openSiteUrl and logs the "yes" string.
     */
    public void onClickOfertaSite(View v){
        Bundle bundleGA = new Bundle();
        bundleGA.putString("categoria", truncarFirebase(getString(R.string.ga_oferta)));
        bundleGA.putString("item_id", truncarFirebase(String.valueOf(oferta.getId())));

        String urlSite =  oferta.getUrl();
        if(oferta.getUrlMode().equals("browser")){
            bundleGA.putString("mini_browser", truncarFirebase(getString(R.string.ga_sucesso_nao)));
            openCustomTab(urlSite);
        }else{
            bundleGA.putString("mini_browser", truncarFirebase(getString(R.string.ga_sucesso_sim)));
            openSiteUrl(urlSite);
        }
        getAnalytics().logEvent("abrir_navegador", bundleGA);
    }

    /**
     * Left empty: this activity keeps no list position to restore.
     */
    @Override
    public void restorePosition(int posicaoNaLista) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.galeria_fotos_oferta);

        // Without an intent, no fragment is added and the container stays empty.
        Intent intent = getIntent();
        if (intent != null) {
            oferta = intent.getParcelableExtra("oferta");
            veioDaListaOfertas = intent.getBooleanExtra("veioDaListaOfertas", false);
            // The fragment comes from the app services factory and receives the offer under
            // "oferta", the key its onCreate reads.
            GaleriaFotosOfertaFragment frag = RalratroPlazaApplication.getAppServices().createFragment(
                GaleriaFotosOfertaFragment.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("oferta", oferta);
            frag.setArguments(bundle);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // replace swaps out any fragment already in the container, including one restored by
            // super.onCreate.
            transaction.replace(R.id.ofertas_detalhes_frag, frag);
            transaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled here; every other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            if (veioDaListaOfertas) {
                onBackPressed();
            } else {
                voltarParaListaOfertas();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentDestroyed() {
    }
}
