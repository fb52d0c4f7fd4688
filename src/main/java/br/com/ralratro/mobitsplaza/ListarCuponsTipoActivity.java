/*
 * Coupon list filtered by a campaign, store or category taken from the starting intent.
 * fetchCoupons, searchCoupons and requestPage each build a new CuponsListRequest with the account
 * cookie. fetchCoupons applies every filter that is set, while search and paging apply only the
 * first of campanha, loja or categoria. Category loads use inline loading, and other loads show a
 * cancelable progress dialog that cancels the request. Titles and analytics labels follow their
 * own precedence between campaign, category and store.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import br.com.ralratro.mobitsplaza.conexao.CuponsListRequest;
import br.com.ralratro.mobitsplaza.model.CampaignCoupon;
import br.com.ralratro.mobitsplaza.model.Establishment;
import br.com.ralratro.mobitsplaza.model.Offer;
import br.com.ralratro.mobitsplaza.model.Place;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

public class ListarCuponsTipoActivity extends ListarCuponsActivity {

    /**
     * Each fetch, search or page overwrites this field, so it always holds only the latest
     * request, which the dialog or onDestroy may cancel.
     */
    private CuponsListRequest conexaoCupons;

    /**
     * Kept so openCategory can read the campaign from the starting intent again.
     */
    private Intent intentRecebida;

    private Establishment loja;

    private Place categoria;

    private CampaignCoupon campanha;

    private String filtroNome;

    /**
     * Read from the intent; here it only changes the action bar title.
     */
    private boolean veioDaLoja;

    /**
     * Unlike searchCoupons, this applies campanha, loja and categoria together when several are
     * set.
     */
    @Override
    protected void fetchCoupons() {
        conexaoCupons = new CuponsListRequest(this, AccountStorage.getAccountCookie(this));

        if (campanha != null) {
            conexaoCupons.setCampanha(campanha.getId());
        }

        if (loja != null)
            conexaoCupons.setLoja(String.valueOf(loja.getId()));

        if (categoria != null) {
            // Category loads hide the list and use the inline loading view instead of the progress
            // dialog.
            findViewById(android.R.id.list).setVisibility(View.GONE);

            showLoading();

            // Solução para forçar a consulta de todos os cupons.
            if (categoria.getPlaceName().equalsIgnoreCase(getString(R.string.cupons_categoria_todos))) {
                conexaoCupons.setCategoria("");
            } else {
                conexaoCupons.setCategoria(String.valueOf(categoria.getPlaceId()));
            }
        }

        // Started before the dialog is created; the dialog only appears when no category is set.
        conexaoCupons.start();

        if (categoria == null) {
            progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
            // Backing out of the dialog runs onCancel, which cancels the latest request and clears
            // the field.
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (conexaoCupons != null) {
                        conexaoCupons.cancelRequest();
                        conexaoCupons = null;
                    }
                }
            });
        }
    }

    /**
     * Sends searchTerm with just one filter, checked in the order campanha, loja, categoria.
     */
    @Override
    protected void searchCoupons() {
        conexaoCupons = new CuponsListRequest(this, AccountStorage.getAccountCookie(this));
        conexaoCupons.setBusca(searchTerm);

        categoriesTitle.setVisibility(View.GONE);

        if (campanha != null) {
            conexaoCupons.setCampanha(campanha.getId());
        } else if (loja != null) {
            conexaoCupons.setLoja(String.valueOf(loja.getId()));
        } else if (categoria != null) {
            conexaoCupons.setCategoria(String.valueOf(categoria.getPlaceId()));
        }

        conexaoCupons.start();
    }

    @Override
    protected void prepareSearch() {
        super.prepareSearch();
    }

    @Override
    protected void onSearchOpened() {
        // Se um filtro por campanha estiver ativo, desativa
        if (campaignFilterActive)
            campaignFilterActive = false;

        // Esconde as categorias
        hideCategories();

        super.onSearchOpened();
    }

    /**
     * The categoria parameter follows campanha, then categoria, then loja; with none of them set,
     * the event is logged without it.
     */
    @Override
    protected void trackItemSelected(Offer cupomSelecionado) {
        Bundle params = new Bundle();
        if (campanha != null) {
            params.putString("categoria", truncarFirebase(getString(R.string.ga_campanha_de_cupom)));
        } else if (categoria != null) {
            params.putString("categoria", truncarFirebase(getString(R.string.ga_categoria_de_cupom)));
        } else if (loja != null) {
            params.putString("categoria", truncarFirebase(getString(R.string.ga_cupom_de_loja)));
        }
        params.putString("item_id", truncarFirebase(String.valueOf(cupomSelecionado.getId())));
        params.putString("item_nome", truncarFirebase(cupomSelecionado.getDescription()));
        getAnalytics().logEvent("selecionar_item_na_lista", params);
    }

    /**
     * Sends the page number as a string plus the current searchTerm and the same single filter as
     * searchCoupons, so every page matches the active search.
     */
    @Override
    protected void requestPage(int pageNumber) {
        conexaoCupons = new CuponsListRequest(ListarCuponsTipoActivity.this, AccountStorage.getAccountCookie(ListarCuponsTipoActivity.this));
        conexaoCupons.setPagina(String.valueOf(pageNumber));
        conexaoCupons.setBusca(searchTerm);

        if (campanha != null) {
            conexaoCupons.setCampanha(campanha.getId());
        } else if (loja != null) {
            conexaoCupons.setLoja(String.valueOf(loja.getId()));
        } else if (categoria != null) {
            conexaoCupons.setCategoria(String.valueOf(categoria.getPlaceId()));
        }

        conexaoCupons.start();
    }

    @Override
    public void openCategory(int position) {
        // position indexes the categories list inherited from the parent.
        categoria = categories.get(position);

        // Restores the campaign from the starting intent before fetching, so the category load is
        // combined with it.
        campanha = intentRecebida.getParcelableExtra(CampaignCoupon.couponType);
        fetchCoupons();
    }

    @Override
    protected String getCouponAnalyticsLabel() {
        return getString(R.string.ga_campanha_de_cupom);
    }

    @Override
    public void onCategoryClicked(String categoryName) {
        // Analytics
        Bundle params = new Bundle();
        params.putString("categoria", truncarFirebase(getString(R.string.ga_campanha_de_cupom)));
        params.putString("item_nome", truncarFirebase(categoryName));
        getAnalytics().logEvent("filtrar_lista", params);

        // Store name of category being checked, for analytics
        filtroNome = categoryName;
    }

    @Override
    protected void restoreScreen() {
        // Without a categories adapter it only hides the categories; otherwise it reruns the
        // search.
        if (categoriesAdapter == null)
            hideCategories();
        else {
            searchCoupons();

            categoriesTitle.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // This screen's own request; the parent cancels only its own.
        if (conexaoCupons != null) {
            conexaoCupons.cancelRequest();
            conexaoCupons = null;
        }
        super.onDestroy();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so the filter fields are already set while it
        // runs.
        intentRecebida = getIntent();
        if (intentRecebida != null) {
            campanha = intentRecebida.getParcelableExtra(CampaignCoupon.couponType);
            categoria = intentRecebida.getParcelableExtra("categoria");
            loja = intentRecebida.getParcelableExtra("loja");
            veioDaLoja = intentRecebida.getBooleanExtra("veioDaLoja", false);
        }

        super.onCreate(savedInstanceState);

        if (campanha != null) {
            setActionBarTitle(campanha.getName());
        } else if (categoria != null) {
            setActionBarTitle(categoria.getPlaceName());
        } else if (loja != null) {
            setActionBarTitle(loja.getName());
        }

        // Runs after the filter titles, so a screen opened from a store always shows the store
        // coupon title.
        if (veioDaLoja) {
            setActionBarTitle(getString(R.string.actionbar_cupons_loja));
        }
    }

    @Override
    public void onSearchResultsLoaded() {
        // Tracking
        Bundle params = new Bundle();
        params.putString("categoria", truncarFirebase(getString(R.string.ga_campanha_de_cupom)));
        // filtroNome stays null until onCategoryClicked has run.
        params.putString("item_nome", truncarFirebase(filtroNome));
        getAnalytics().logEvent("filtrar_lista", params);
    }

    @Override
    protected void trackScreen() {
        if (campanha != null) {
            AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_cupons_de_campanha));
        } else if (categoria != null) {
            AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_cupons_de_categoria));
        } else if (loja != null) {
            AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_cupons_de_loja));
        }
    }

    @Override
    protected void startCouponScreen(Offer coupon) {
        // The target class comes from the app services factory's instance, so whatever
        // VerCupomActivity class it supplies is the one launched.
        Intent itVerCupom = new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices().createActivity(VerCupomActivity.class).getClass());
        itVerCupom.putExtra("cupom", coupon);
        // Set to true for every coupon opened from here, whatever filter is active.
        itVerCupom.putExtra("veioDeCampanha", true);
        startActivity(itVerCupom);
    }

    @Override
    public boolean canShowSections() {
        // Sections are turned off here, and getCampaignPager returns no pager.
        return false;
    }

    @Override
    protected ViewPager getCampaignPager() {
        return null;
    }
}
