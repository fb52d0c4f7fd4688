/*
 * Shows a coupon screen built from a campaign carousel, horizontal rows of featured coupons,
 * categories and stores, and a paged list of all coupons, with a search box in the action bar.
 * Each load starts a CuponsListRequest, and its outcome arrives in conexaoRetornouComSucesso or
 * conexaoRetornouComErro. Those callbacks branch on the request's page, store, category, campaign
 * and search values to decide which sections to fill, hide or clear. The scroll listener, the
 * search box listener and the callbacks share the fields page, searchPage, searchTerm,
 * hasMoreCoupons and hasMoreSearchResults: the listener raises a counter before requesting the
 * next page, and a callback lowers it again when that page fails or comes back empty. onCreate
 * looks up every view first and calls reload last, and protected hooks such as canShowSections,
 * createCouponAdapter and getCouponAnalyticsLabel let subclasses change what is shown and logged.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.ralratro.mobitsplaza.adapters.CouponHighlightAdapter;
import br.com.ralratro.mobitsplaza.adapters.CouponListAdapter;
import br.com.ralratro.mobitsplaza.componente.ButtonListAdapter;
import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.CuponsListRequest;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.model.CampaignCoupon;
import br.com.ralratro.mobitsplaza.model.Establishment;
import br.com.ralratro.mobitsplaza.model.Offer;
import br.com.ralratro.mobitsplaza.model.Place;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * The activity is the ConnectionListener for every CuponsListRequest it starts, passing itself to
 * each request's constructor. It is also the click listener type that CouponHighlightAdapter
 * expects, so featured taps can arrive in onCouponClick.
 */
public class ListarCuponsActivity extends BaseActivity implements ConnectionListener, CouponHighlightAdapter.CouponClickListener
{

    /**
     * Progress Dialog
     */
    protected ProgressDialog progressDialog;
    /**
     * Spinner turned on by showLoading when a typed search is about to be sent, and turned off by
     * hideProgressBar at the start of both request callbacks.
     */
    private ProgressBar progressBar;

    /**
     * Coupon and place lists.
     */
    protected ArrayList<Offer> coupons, featuredCoupons;
    /**
     * Filled from the "categorias" entry of a first-page response. CategoryListAdapter hands this
     * field itself to ButtonListAdapter, so a newly built category row shows whatever list this
     * field holds at that moment.
     */
    protected ArrayList<Place> categories;
    /**
     * Filled from "campanhas"; the carousel adapter takes its page count from the size of this
     * field.
     */
    protected ArrayList<CampaignCoupon> campaigns;
    /**
     * Filled from "lojas" and sorted by name, ignoring case, as soon as it arrives.
     */
    protected ArrayList<Establishment> stores;
    /**
     * Establishment passed in the launching intent under "loja". When it is non-null,
     * store-or-category analytics are labelled "loja", and otherwise "categoria".
     */
    protected Establishment store;

    /**
     * Campaign carousel view and adapter.
     */
    protected ViewPager campaignPager;
    /**
     * Rebuilt on every setupCampaignPager call, around the current campaigns list.
     */
    protected CampaignPagerAdapter campaignAdapter;
    /**
     * Kept so setupCampaignPager can remove the previous listener before adding a new one; without
     * that, each reload would stack one more listener on the same pager.
     */
    private ViewPager.OnPageChangeListener campaignPageListener;

    /**
     * Recycler views.
     */
    protected RecyclerView categoriesRecycler;
    protected RecyclerView featuredRecycler;
    protected RecyclerView storesRecycler;
    /**
     * Both row adapters are created anew each time their section is shown and are never reused
     * across loads.
     */
    protected CategoryListAdapter categoriesAdapter;
    protected StoreListAdapter storesAdapter;
    /**
     * Built in showFeatured around featuredCoupons as they are when that method runs.
     */
    protected CouponHighlightAdapter featuredAdapter;

    /**
     * Recycler layout managers.
     */
    protected RecyclerView.LayoutManager categoriesLayoutManager;
    /**
     * All three managers are horizontal LinearLayoutManagers set once in onCreate; only the
     * adapters change afterwards.
     */
    protected RecyclerView.LayoutManager featuredLayoutManager;
    protected RecyclerView.LayoutManager storesLayoutManager;

    /**
     * App Bar Layout.
     */
    protected AppBarLayout appBarLayout;

    /**
     * The layout that is loaded at the end of the list before new items are obtained.
     */
    protected View footerView;

    /**
     * API request reference.
     */
    protected CuponsListRequest apiRequest;

    /**
     * View references.
     */
    protected RelativeLayout searchLayout;
    /**
     * True between prepareSearch and restoreScreen. restoreScreen only brings the sections back
     * while it is true, and onStop only resets the menu while it is false.
     */
    protected boolean searchActive;
    /**
     * Hidden by prepareSearch when a search starts.
     */
    protected LinearLayout searchBarLayout;
    /**
     * Assigned in showCouponList, where its scroll listener is attached. Paging is triggered from
     * that listener, so the paging branches reached by scrolling always run after this field is
     * set.
     */
    protected ListView listView;
    /**
     * Wraps the coupons list object. The search branches clear and refill that same object and
     * call notifyDataSetChanged, while the default branches assign a new list to coupons and call
     * showCouponList to build a fresh adapter around it.
     */
    protected CouponListAdapter couponAdapter;
    private View categoriesContainer;
    private View storesContainer;
    /**
     * Index of the highlighted category. onCreate restores it from the "CategoriasClicado" key and
     * onSaveInstanceState saves it, and it stays 0 on a fresh start.
     */
    private int selectedCategory;
    /**
     * Section headings whose visibility follows their sections; allCouponsTitle is also hidden
     * after filtered listings.
     */
    protected TextView campaignTitle , storesTitle , categoriesTitle , featuredTitle , allCouponsTitle;

    /**
     * Pagination variables.
     */
    private int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * Read from the "veioDaLoja" extra. When it is true, bindData keeps the carousel, featured,
     * category and store sections hidden, and onCreate and trackScreen switch to the store title
     * and screen name.
     */
    protected boolean fromStore;
    /**
     * Set to true only when a first-page response carries a store filter and no category. It is
     * passed to every CouponListAdapter built later, and this class never sets it back to false.
     */
    protected boolean skipStoreFilter = false;
    /**
     * 1-based page of the unfiltered list. The scroll listener raises it before the request, and
     * the error or empty-page branch lowers it again, so after each response it names the last
     * page that returned rows.
     */
    private int page = 1;
    /**
     * Same as page, but counted for search results. restoreScreen and reload put it back to 1.
     */
    private int searchPage = 1;
    /**
     * An empty string means no search is running. The scroll listener, the delayed request and
     * requestPage all compare it with "" to choose between page and searchPage.
     */
    protected String searchTerm = "";
    /**
     * Cleared when a later page of the unfiltered list comes back empty, which stops the scroll
     * listener from asking for more until reload sets it again.
     */
    protected boolean hasMoreCoupons = true;
    /**
     * Search counterpart of hasMoreCoupons, cleared by an empty search page.
     */
    protected boolean hasMoreSearchResults = true;
    /**
     * invalidateMenu sets it to true. While it is true, a first-page campaign response without a
     * search term builds the campaign listing; while it is false, such a response refills the
     * current list the way a search result does.
     */
    protected boolean campaignFilterActive = true;

    /**
     * Hide the activity progress bar if it is active.
     */
    private void hideProgressBar()
    {
        progressBar.setVisibility(ProgressBar.GONE);
    }

    /**
     * Resets campaignFilterActive, then asks the framework to rebuild the options menu, which
     * calls onCreateOptionsMenu again.
     */
    private void invalidateMenu()
    {

        campaignFilterActive = true;

        invalidateOptionsMenu();

    }

    /**
     * Only makes the existing carousel views visible again and does not rebuild the adapter, so it
     * relies on an earlier setupCampaignPager run. A null or empty campaign list leaves both views
     * hidden.
     */
    private void showCampaignPager()
    {
        if(campaigns != null && campaigns.size() > 0)
        {
            campaignTitle.setVisibility(View.VISIBLE);

            if(campaignPager != null)
                campaignPager.setVisibility(View.VISIBLE);

        }

    }

    /**
     * @see BaseActivity
     */
    @Override
    public int getMenuType()
    {
        // The "veioDaLoja" extra selects the configuration with no menu and an up button. Without
        // that extra, or without any intent, the base activity's menu type is used.
        if(getIntent() != null)
        {
            if(getIntent().getBooleanExtra("veioDaLoja", false))
            {
                return getResources().getInteger(R.integer.config_sem_menu_com_up);
            }
            else
            {
                return super.getMenuType();
            }
        }
        else
        {
            return super.getMenuType();
        }
    }

    /**
     * Retorna o resource id do icone de 'nenhum item encontrado'.
     * @return
     */
    protected int getEmptyImage()
    {
        return R.drawable.sem_cupom;
    }

    /**
     *
     * @return string res id
     */
    protected int getEmptyMessage()
    {
        return R.string.nao_ha_cupons;
    }

    /**
     * Reload data.
     */
    protected void reload()
    {

        // Esconde a mensagem de no items found
        hideMessageView(android.R.id.list);
        // The loading view is hidden before the fetch, so only the progress dialog that
        // fetchCoupons opens shows the load.
        hideLoadingView();

        // Sets current page
        page = 1;
        // The search counter and both has-more flags are reset together with page. Otherwise a
        // list that earlier ran out of pages would never ask for another page after a reload.
        searchPage = 1;
        hasMoreSearchResults = true;
        hasMoreCoupons = true;

        fetchCoupons();

    }

    /**
     * Triggers the activity to fetch coupons.
     */
    protected void fetchCoupons()
    {

        // Inicia o request
        apiRequest = new CuponsListRequest(this, AccountStorage.getAccountCookie(this));
        // The new request replaces apiRequest, so only the most recent request can be cancelled by
        // the dialog below or by onDestroy.
        apiRequest.start();

        // Exibe dialogo de progresso
        progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
        // The dialog can be cancelled, and cancelling it runs the listener set next, which cancels
        // the request in flight and drops the reference.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {

            @Override
            public void onCancel(DialogInterface pDialog)
            {
                // The null check covers a reference already cleared by onDestroy or by an earlier
                // cancel.
                if (apiRequest != null)
                {
                    apiRequest.cancelRequest();
                    apiRequest = null;
                }
            }
        });

    }

    /**
     * Perform a coupon search.
     */
    protected void searchCoupons()
    {

        // Starts request passing the query
        apiRequest = new CuponsListRequest(this, AccountStorage.getAccountCookie(this));
        // No progress dialog is opened for searches. The spinner that showLoading turned on is
        // hidden again when either callback runs.
        apiRequest.setBusca(searchTerm);
        apiRequest.start();

    }

    /**
     * Prepare UI for showing search results.
     */
    protected void prepareSearch()
    {
        // Hides every section apart from the search results. restoreScreen reverses this only
        // while searchActive is true, and the flag set at the end of this method is what pairs the
        // two.
        hideLoadingView();

        hideStores();
        hideSearchBar();
        hideFeatured();
        hideCampaignPager();
        hideCategories();
        allCouponsTitle.setVisibility(View.GONE);

        // Hides contents container
        findViewById(android.R.id.list).setVisibility(View.GONE);

        // Flags search is active
        searchActive = true;
    }

    /**
     * Configura visualizacao corrossel de imagens.
     */
    protected void setupCampaignPager()
    {
        // Exibe o carrossel
        appBarLayout.setExpanded(true);
        // Forces the app bar open so the carousel at the top can be seen as soon as it is filled.
        campaignTitle.setVisibility(View.VISIBLE);
        campaignPager.setVisibility(View.VISIBLE);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Only the screen width in pixels is used from these metrics, to size the carousel.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Keeps a 16:9 ratio based on the screen width
        campaignPager.getLayoutParams().height = (((displayMetrics.widthPixels) - 20) * 9) / 16;
        // The height is derived from the width at 16:9 after taking 20 px off. For example, 1080
        // px of width gives ((1080 - 20) * 9) / 16 = 9540 / 16 = 596 px, because integer division
        // drops the remainder. The same LayoutParams object is then set back so the pager lays
        // itself out again.
        ViewGroup.LayoutParams params = campaignPager.getLayoutParams();

        // Logs the screen width under the tag "Tamanho" each time the carousel is set up.
        Log.i("Tamanho", String.valueOf(displayMetrics.widthPixels));
        campaignPager.setLayoutParams(params);

        // Creates and sets pager adapter
        campaignAdapter = new CampaignPagerAdapter(this, campaigns);


        campaignAdapter.notifyDataSetChanged();
        // The adapter counts its pages from the activity's campaigns field, which bindData has
        // checked to be non-empty before calling this method.
        campaignPager.setAdapter(campaignAdapter);

        if (campaignPager != null)
        {
            // Keeping every campaign page alive off screen means a swipe back does not destroy the
            // page and run instantiateItem and its Picasso load again; with 4 campaigns, all 4
            // pages stay built.
            campaignPager.setOffscreenPageLimit(campaigns.size());
        }

        // With more than one campaign, 30 px of side padding plus clipToPadding false lets the
        // neighbouring pages show at the edges, and the 20 px page margin separates them. A single
        // campaign gets the same padding but no margin.
        if(campaigns.size() > 1)
        {
            campaignPager.setClipToPadding(false);
            campaignPager.setPageMargin(20);
            campaignPager.setPadding(30, 0, 30, 0);
        }
        else
        {
            campaignPager.setPadding(30, 0, 30, 0);
        }

        // Keeps the pager from moving past the last page
        campaignPager.removeOnPageChangeListener(campaignPageListener);
        // The listener object is kept in campaignPageListener, so the next setup can remove
        // exactly this instance.
        campaignPageListener = new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageScrollStateChanged(int i)
            {
                // No action
            }

            @Override
            public void onPageScrolled(int i, float v, int i2)
            {
                // onPageScrolled gives the index of the page on the left and the offset in pixels.
                // A drag that starts from the last page with a positive offset snaps the pager
                // back to that page.
                if(i == campaignAdapter.getCount() - 1 && i2 > 0)
                {
                    campaignPager.setCurrentItem(i);
                }
            }

            @Override
            public void onPageSelected(int i)
            {
                if(i > campaignAdapter.getCount() - 1)
                {
                    campaignPager.setCurrentItem(i - 1);
                }
            }
        };
        campaignPager.addOnPageChangeListener(campaignPageListener);

    }

    /**
     * Show categories recycler.
     */
    protected void showCategories()
    {
        // A fresh adapter is built around the categories field on each call, with the saved
        // selectedCategory handed over as the highlighted index.
        categoriesContainer.setVisibility(View.VISIBLE);
        categoriesTitle.setVisibility(View.VISIBLE);

        // Inicia adapter para lista de categorias

        categoriesAdapter = new CategoryListAdapter(categories , selectedCategory  , false , true);
        categoriesRecycler.setAdapter(categoriesAdapter);

    }

    /**
     * Show stores recycler.
     */
    protected void showStores()
    {

        storesContainer.setVisibility(View.VISIBLE);
        storesTitle.setVisibility(View.VISIBLE);


        // Taps on a store reach StoreListAdapter.onPositionSelected, which opens the filtered
        // listing for that store.
        storesAdapter = new StoreListAdapter(stores,selectedCategory,true);
        storesRecycler.setAdapter(storesAdapter);
    }

    /**
     * Show featured coupons recycler.
     */
    protected void showFeatured()
    {
        featuredTitle.setVisibility(View.VISIBLE);
        featuredRecycler.setVisibility(View.VISIBLE);

        // The activity is passed in, and it implements CouponHighlightAdapter.CouponClickListener,
        // so taps on featured coupons can come back to onCouponClick. The density comes from the
        // display metrics.
        featuredAdapter = new CouponHighlightAdapter(this, featuredCoupons, getResources().getDisplayMetrics().density);
        featuredRecycler.setAdapter(featuredAdapter);
    }

    /**
     * Show coupon list.
     */
    protected void showCouponList()
    {

        // showCouponList turns this title on every time, so filtered listings call
        // hideAllCouponsTitle right after calling it.
        allCouponsTitle.setVisibility(View.VISIBLE);

        // Inicia lista de cupons
        listView = (ListView) findViewById(android.R.id.list);
        listView.setVisibility(android.widget.ListView.VISIBLE);

        listView.setScrollingCacheEnabled(false);

        // Inicia adapter para lista de todos os cupons
        couponAdapter = createCouponAdapter(coupons);
        // createCouponAdapter wraps the current coupons object. Later clear and addAll calls plus
        // notifyDataSetChanged update this adapter, while assigning a new list to coupons needs
        // another call to this method.
        listView.setAdapter(couponAdapter);
        couponAdapter.notifyDataSetChanged();

        // onScroll only stores the latest positions, and onScrollStateChanged makes the paging
        // decision from those stored values.
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItemParam, int visibleItemCountParam, int totalItemCountParam)
            {
                // Update paging var values
                firstVisibleItem = firstVisibleItemParam;
                visibleItemCount = visibleItemCountParam;
                totalItemCount = totalItemCountParam;
            }

            @Override
            public void onScrollStateChanged(AbsListView v, int state)
            {

                // When the end of the list is reached while scrolling
                if (firstVisibleItem + visibleItemCount == totalItemCount && state == 1 && firstVisibleItem != 0)
                {

                    // This branch runs when the last row is visible and the state is 1,
                    // SCROLL_STATE_TOUCH_SCROLL, meaning the user is dragging. For example, rows
                    // 12 to 19 shown out of 20 gives 12 + 8 == 20. The check firstVisibleItem != 0
                    // leaves out a list whose rows all fit on screen from the top. Without a
                    // search term the unfiltered page is raised here, and a failed or empty
                    // response lowers it again.
                    if (searchTerm.equals("") && hasMoreCoupons)
                    {

                        // Increment counter
                        page++;

                        // Show loading footer
                        if (listView.getFooterViewsCount() == 0)
                        {
                            // The footer is added only once. getFooterViewsCount stops a second
                            // footer from being added when the end is reached again before the
                            // page arrives.
                            listView.addFooterView(footerView);
                        }

                    }

                    else if (searchTerm.equals("") || !hasMoreSearchResults)
                    {
                        // This covers no search with no more coupons, or a search with no more
                        // results. Nothing is requested and no footer is added.
                        return;
                    }
                    else
                    {

                        // Increment counter
                        searchPage++;

                        // Show loading footer
                        if (listView.getFooterViewsCount() == 0)
                        {
                            // Same single-footer guard as for the unfiltered list, this time for
                            // the next search page.
                            listView.addFooterView(footerView);
                        }

                    }

                    // Make request with a small delay
                    android.os.Handler handler = new android.os.Handler();
                    // The request runs 500 ms later on a Handler bound to the current thread's
                    // Looper. It reads searchTerm when it runs rather than when it is posted, so
                    // the term current at that moment decides which counter is sent.
                    handler.postDelayed(new Runnable()
                    {

                        @Override
                        public void run()
                        {

                            // Check if request is for cupons or search result
                            if (searchTerm.equals(""))
                            {
                                // requestPage also sends searchTerm, which is "" on this path, so
                                // the page is taken from the unfiltered list.
                                requestPage(page);
                            }

                            else
                            {
                                requestPage(searchPage);
                            }

                        }
                    }, 500);

                }

            }

        });

        // Inicia listener para verificar clique em cupons
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            // List taps go through trackAndOpen and are logged as "selecionar_item_na_lista",
            // while featured taps go through openCouponFromObject and log
            // "selecionar_item_destaque".
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {

                // Obtem o cupom clicado
                Offer offer = (Offer) couponAdapter.getItem(position);

                // Open selected coupon
                trackAndOpen(offer);
            }

        });

    }

    /**
     * Helper method to start the coupon detail screen.
     * @param offer
     */
    protected void startCouponScreen(Offer offer)
    {

        // Cria a intent
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices().createActivity(VerCupomActivity.class).getClass());
        // The intent targets the runtime class of the object that createActivity returns for
        // VerCupomActivity. The Offer travels under the "cupom" key.
        intent.putExtra("cupom", offer);

        // Troca de activity
        startActivity(intent);
    }

    /**
     * Hide campaign pager.
     */
    protected void hideCampaignPager()
    {
        campaignTitle.setVisibility(View.GONE);
        // campaignPager comes from findViewById, so it is null when the layout has no view with
        // that id, and the check allows for that.
        if(campaignPager != null)
            campaignPager.setVisibility(View.GONE);
    }

    /**
     * Hide categories recycler.
     */
    protected void hideCategories()
    {
        categoriesContainer.setVisibility(View.GONE);
        categoriesTitle.setVisibility(View.GONE);
    }

    /**
     * Hide stores recycler.
     */
    protected void hideStores()
    {
        storesContainer.setVisibility(View.GONE);
        storesTitle.setVisibility(View.GONE);
    }

    /**
     * Hide featured coupons recycler.
     */
    protected void hideFeatured()
    {
        featuredTitle.setVisibility(View.GONE);
        featuredRecycler.setVisibility(View.GONE);
    }

    /**
     * Hide search bar.
     */
    protected void hideSearchBar()
    {
        searchBarLayout.setVisibility(View.GONE);
    }

    /**
     * Hide All coupons title.
     */
    protected void hideAllCouponsTitle()
    {
        allCouponsTitle.setVisibility(View.GONE);
    }

    /**
     * Show coupon list.
     */
    public void showCouponListView()
    {
        // Shows the list again and hides the view with id nao_encontrado. Both search paths in the
        // query listener call this before anything else.
        findViewById(android.R.id.list).setVisibility(View.VISIBLE);
        findViewById(R.id.nao_encontrado).setVisibility(View.GONE);
    }

    /**
     * Obtem a referencia do corrossel de imagens.
     * @return
     */
    protected ViewPager getCampaignPager()
    {
        // Looked up each time it is called rather than cached, so it returns null when the layout
        // has no carousel.
        return (ViewPager) findViewById(R.id.campanha_corrossel);
    }

    /**
     * @see br.com.ralratro.mobitsplaza.conexao.ConnectionListener#conexaoRetornouComErro(br.com.ralratro.mobitsplaza.conexao.HttpTask)
     */
    @Override
    public void conexaoRetornouComErro(final HttpTask task)
    {
        // Oculta dialogo de progresso
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }

        // Checa qual o tipo de task que realizou o request
        if (task instanceof CuponsListRequest)
        {
            // The spinner is hidden here as well as the dialog, because either one may be showing,
            // depending on whether a search or a reload started the request.
            hideProgressBar();

            CuponsListRequest request = (CuponsListRequest) task;

            // Error on paging request
            if (!request.getPagina().equals("1"))
            {

                // Hide loading indicator
                listView.removeFooterView(footerView);

                // A failed later page only takes back the counter the scroll listener raised and
                // removes the footer, and the rows already loaded stay on screen. A request that
                // carried a term lowers searchPage; any other lowers page.
                if (!request.getBusca().isEmpty())
                {
                    searchPage--;
                }
                else
                {
                    page--;
                }

            }
            else
            {

                // Trata o retorno de erro
                if (task.getException().getErrorCode() == -1000 || task.getException().getErrorCode() == -1002)
                {
                    // Error codes -1000 and -1002 get the full connection-error view in place of
                    // the list. Any other code only gets a short Snackbar anchored to the featured
                    // recycler.
                    showConnectionErrorView(android.R.id.list);
                }
                else
                {
                    Snackbar.make(featuredRecycler, R.string.erro_listar_cupons, Snackbar.LENGTH_SHORT).show();
                }

                // A first-page failure collapses the app bar, hides the categories and empties the
                // coupon, category and campaign lists, so no data from an earlier load stays on
                // screen.
                appBarLayout.setExpanded(false);
                categoriesContainer.setVisibility(View.GONE);

                // Clear coupon data
                if(coupons != null)
                {
                    coupons.clear();
                }

                // Clear place data
                if(categories != null)
                {
                    categories.clear();
                }

                // Clear campaign data
                if(campaigns != null)
                {
                    campaigns.clear();
                }

                // Update UI
                if(couponAdapter != null)
                {
                    // The adapters hold the lists that were just cleared, so they are notified.
                    // The carousel adapter also counts its pages from the emptied campaigns field.
                    couponAdapter.notifyDataSetChanged();
                }
                if(campaignAdapter != null)
                {
                    campaignAdapter.notifyDataSetChanged();
                }

                // Failure analytics are sent only for first-page searches, that is, when
                // getBusca() is non-empty. The type label follows the same filter order as
                // the success handler: no filter means "cupom", no campaign means "loja" or
                // "categoria", and a campaign means "campanha".
                if (request.getPagina().equals("1") && request.getLoja().isEmpty() && request.getCategoria().isEmpty() && request.getCampanha().isEmpty())
                {

                    // Track search failed in analytics
                    if (!request.getBusca().isEmpty())
                    {
                        trackSearchResult(searchTerm, "cupom", false);
                    }

                }
                else if (request.getPagina().equals("1") && request.getCampanha().isEmpty())
                {

                    // Track search failed in analytics
                    if (!request.getBusca().isEmpty())
                    {

                        // Track search failed by store or category
                        if (store != null)
                        {
                            // The label is picked from the store field that came from the
                            // launching intent, not from the request's store or category value.
                            trackSearchResult(searchTerm, "loja", false);
                        }
                        else
                        {
                            trackSearchResult(searchTerm, "categoria", false);
                        }
                    }

                }
                else if (request.getPagina().equals("1") && !request.getCampanha().isEmpty())
                {

                    // Track search failed in analytics
                    if (!request.getBusca().isEmpty())
                    {
                        trackSearchResult(searchTerm, "campanha", false);
                    }

                }

            }
        }
    }

    /**
     * @see br.com.ralratro.mobitsplaza.conexao.ConnectionListener#conexaoRetornouComSucesso(br.com.ralratro.mobitsplaza.conexao.HttpTask)
     */

    @Override
    public void conexaoRetornouComSucesso(HttpTask task)
    {

        // Four branches are checked in order: a first page with no store, category or campaign; a
        // first page with a store or category; a first page with a campaign; and any other page,
        // which is appended to the list.
        if (task instanceof CuponsListRequest)
        {
            hideProgressBar();

            CuponsListRequest request = (CuponsListRequest) task;

            // The unfiltered first page carries every section of the screen. With a search term
            // only the coupon list is refilled, and without one all the lists are replaced and
            // bound.
            if (request.getPagina().equals("1") && request.getLoja().isEmpty() && request.getCategoria().isEmpty() && request.getCampanha().isEmpty())
            {

                // The response is a map from keys such as "cupons", "campanhas", "categorias",
                // "cuponsDestaque" and "lojas" to lists.
                Map<String, Object> result = (Map<String, Object>) task.getResult();
                ArrayList<Offer> couponResults = (ArrayList<Offer>)result.get("cupons");

                if (!request.getBusca().isEmpty())
                {
                    // An empty search result swaps the list for the empty view and stops here. The
                    // coupons list and its adapter keep the rows they had before.
                    if (couponResults.size() == 0)
                    {
                        hideMessageView(null);
                        showEmptyView(android.R.id.list, null);
                        return;
                    }

                    // Exibe a lista de cupons
                    hideLoadingView();
                    showCouponListView();

                    // Track search result in analytics
                    trackSearchResult(searchTerm, "cupom", true);

                    // Show results
                    coupons.clear();
                    // clear and addAll keep the same list object the adapter wraps, so
                    // notifyDataSetChanged is enough to redraw it.
                    coupons.addAll(couponResults);

                    couponAdapter.notifyDataSetChanged();

                }
                else
                {

                    // Show default data (campaigns and categories)
                    hideLoadingView();

                    // Obtem a lista de cupons
                    if(searchTerm.equals(""))
                    {
                        // While a search term is set, the coupons shown are left as they are and
                        // bindData is skipped below, so only the side lists are refreshed under
                        // the search results.
                        coupons = (ArrayList<Offer>)result.get("cupons");
                    }

                    // Obtem a lista de campanhas de cupons
                    campaigns = (ArrayList<CampaignCoupon>) result.get("campanhas");

                    // Obtem a lista de categorias
                    categories = (ArrayList<Place>) result.get("categorias");

                    // Guarda lista de cupons de destaque
                    featuredCoupons = (ArrayList<Offer>)result.get("cuponsDestaque");

                    // Get stores list
                    stores = (ArrayList<Establishment>) result.get("lojas");
                    // Sorted by name, ignoring case, so a store named "alpha" comes before one
                    // named "Beta".
                    stores.sort((left, right) -> left.getName().compareToIgnoreCase(right.getName()));

                    if(searchTerm.equals(""))
                    {
                        // bindData needs coupons, campaigns, featuredCoupons, categories and
                        // stores, which are all assigned just above.
                        bindData();
                    }

                }
            }
            else if (request.getPagina().equals("1") && request.getCampanha().isEmpty())
            {

                Map<String, Object> result = (Map<String, Object>) task.getResult();
                // A store or category listing is the second branch. With a search term it refills
                // the list in place, and without one it builds the filtered listing.
                ArrayList<Offer> couponResults = (ArrayList<Offer>)result.get("cupons");

                if (!request.getBusca().isEmpty())
                {

                    if (couponResults.size() == 0)
                    {
                        hideMessageView(null);
                        showEmptyView(android.R.id.list, null);
                        return;
                    }

                    // Show results list
                    hideLoadingView();
                    showCouponListView();

                    // Track search result in analytics
                    if (store != null)
                    {
                        // The store field decides the label here: a screen opened for a store
                        // reports "loja", and any other reports "categoria".
                        trackSearchResult(searchTerm, "loja", true);
                    }
                    else
                    {
                        trackSearchResult(searchTerm, "categoria", true);
                    }

                    // Show results
                    coupons.clear();
                    coupons.addAll(couponResults);
                    // The adapter wraps the same list object, so the refilled rows show without
                    // building a new adapter.
                    couponAdapter.notifyDataSetChanged();

                }
                else
                {

                    // Show default data (campaigns and categories)
                    coupons = (ArrayList<Offer>)result.get("cupons");

                    // Obtem a lista de categorias
                    categories = (ArrayList<Place>) result.get("categorias");

                    // No coupons case
                    if (coupons.size() == 0)
                    {
                        // A store or category listing with no coupons shows only the empty view.
                        hideMessageView(null);
                        showEmptyView(android.R.id.list, null);
                        return;
                    }

                    // Exibe a lista total de cupons
                    hideLoadingView();

                    // An empty category means the filter was a store. skipStoreFilter has to be
                    // set before showCouponList, because createCouponAdapter reads it while
                    // building the adapter.
                    if (request.getCategoria().isEmpty())
                    {
                        skipStoreFilter = true;
                    }

                    // Exibe a grid
                    showCouponList();
                    // Only the filtered coupons are listed, so the all-coupons title that
                    // showCouponList just turned on is hidden again.
                    hideAllCouponsTitle();
                }
            }
            else if (request.getPagina().equals("1") && !request.getCampanha().isEmpty())
            {

                // Obtem a lista de cupons que veio na request
                Map<String, Object> result = (Map<String, Object>) task.getResult();
                ArrayList<Offer> couponResults = (ArrayList<Offer>)result.get("cupons");

                // A campaign with no coupons shows the empty view whether or not a search was
                // running.
                if (couponResults.size() == 0)
                {
                    hideMessageView(null);
                    showEmptyView(android.R.id.list, null);
                    return;
                }

                // Esconde loading
                hideLoadingView();

                // Esconde a lista de cupons
                findViewById(android.R.id.list).setVisibility(View.GONE);

                // A campaign search, or any campaign load while campaignFilterActive is false,
                // refreshes the current list in place. Otherwise the campaign's own listing is
                // built below.
                if (!request.getBusca().isEmpty() || !campaignFilterActive)
                {

                    // Exibe a lista total de cupons
                    hideLoadingView();
                    findViewById(android.R.id.list).setVisibility(View.VISIBLE);

                    // Track search result in analytics
                    if (campaignFilterActive)
                    {
                        // A campaign result is sent to analytics only while campaignFilterActive
                        // is true.
                        trackSearchResult(searchTerm, "campanha", true);
                    }

                    // Show results
                    coupons.clear();
                    coupons.addAll(couponResults);
                    couponAdapter.notifyDataSetChanged();

                }
                else
                {

                    // Esta requisição veio da loja, categoria ou lista de todos os cupons
                    if (!request.getCategoria().isEmpty())
                    {

                        // Exibe a lista filtrada de cupons
                        coupons.clear();
                        // With a category filter, the rows are copied into the existing list, and
                        // showCouponList then builds a new adapter around that same list object.
                        coupons.addAll(couponResults);
                        couponAdapter.notifyDataSetChanged();

                        // Exibe a lista de cupons
                        showCouponList();
                        hideAllCouponsTitle();

                        // Hook
                        onSearchResultsLoaded();

                    }
                    else
                    {

                        // Exibe a lista total de cupons
                        coupons = (ArrayList<Offer>)result.get("cupons");

                        // Obtem a lista de categorias
                        categories = (ArrayList<Place>) result.get("categorias");

                        // No coupons case
                        if (coupons.size() == 0)
                        {
                            // A campaign listing with no coupons shows only the empty view and
                            // builds no category row.
                            hideMessageView(null);
                            showEmptyView(android.R.id.list, null);
                            return;
                        }

                        // Exibe a grid de cupons
                        showCouponList();

                        // Exibe categorias, se existirem outras além da listada
                        if (categories.size() > 1 && !fromStore)
                        {

                            // The all-categories entry is placed at index 0 by reversing,
                            // appending and reversing back, so [A, B] becomes [B, A], then [B, A,
                            // all], then [all, A, B]. This only runs when there is more than one
                            // category and the screen was not opened for a store.
                            Place place = new Place();
                            place.setPlaceName(getResources().getString(R.string.cupons_categoria_todos));
                            Collections.reverse(categories);
                            categories.add(place);
                            Collections.reverse(categories);

                            categoriesContainer.setVisibility(View.VISIBLE);
                            // In this listing the row uses the screen background colour and its
                            // title stays hidden.
                            categoriesContainer.setBackgroundColor(getResources().getColor(R.color.fundo_tela));
                            categoriesTitle.setVisibility(View.GONE);

                            // Inicia adapter para lista de categorias
                            categoriesAdapter = new CategoryListAdapter(categories , selectedCategory , true , false );
                            // Selection is turned on through setSelectionDisabled, which the
                            // nested adapter forwards to ButtonListAdapter.
                            categoriesAdapter.setSelectionDisabled(false);
                            categoriesRecycler.setAdapter(categoriesAdapter);

                            hideAllCouponsTitle();

                        }
                        else
                        {
                            hideCategories();
                            hideAllCouponsTitle();
                        }

                    }

                }

            }
            else
            {

                // Paged results
                Map<String, Object> result = (Map<String, Object>) task.getResult();
                // Any response whose page is not "1" is taken as the next page of whatever list is
                // showing.
                ArrayList<Offer> cupons = (ArrayList<Offer>)result.get("cupons");

                // Add results
                if(cupons.isEmpty())
                {

                    // Mark missing paged results
                    if (!request.getBusca().isEmpty())
                    {
                        // An empty page marks the end of a search. searchPage goes back to the
                        // last page that had rows, and hasMoreSearchResults stops further
                        // requests.
                        searchPage--;
                        hasMoreSearchResults = false;
                    }
                    else
                    {
                        // Same end-of-list handling for the unfiltered list, using page and
                        // hasMoreCoupons.
                        page--;
                        hasMoreCoupons = false;
                    }

                }
                else
                {

                    // Add results
                    coupons.addAll(cupons);
                    // The new rows are appended after the ones already shown, in the list the
                    // adapter wraps.
                    couponAdapter.notifyDataSetChanged();

                    // Track search done in analytics
                    if (request.getLoja().isEmpty() && request.getCategoria().isEmpty() && request.getCampanha().isEmpty())
                    {
                        // Each branch reports page, the counter of the unfiltered list, as the
                        // page number, and the label follows the same filter order as the
                        // first-page branches.
                        trackSearchDone(String.valueOf(page), "cupom");
                    }
                    else if (request.getCampanha().isEmpty())
                    {
                        if (store != null)
                        {
                            trackSearchDone(String.valueOf(page), "loja");
                        }
                        else
                        {
                            trackSearchDone(String.valueOf(page), "categoria");
                        }
                    }
                    else if (!request.getCampanha().isEmpty())
                    {
                        trackSearchDone(String.valueOf(page), "campanha");
                    }

                }

                // Remove footer loading
                listView.removeFooterView(footerView);

            }
        }

        // Oculta dialogo de progresso
        if (progressDialog != null && progressDialog.isShowing())
        {
            // This runs for every task type, including tasks that are not a CuponsListRequest.
            progressDialog.dismiss();
        }
    }

    /**
     * Show loading indicator.
     */
    protected void showLoading()
    {
        // Reversed by hideProgressBar when either callback runs.
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Restore screen after search completes.
     */
    protected void restoreScreen()
    {

        // Reset search page
        searchPage = 1;

        // Restore data views and flags
        if (searchActive)
        {

            // Mostra carrossel de imagens
            showCampaignPager();

            // Hook
            onResetState();

            //Exibe lista de categorias
            showCategoriesIfMany();

            // Mostra destaques
            showFeaturedTitle();

            // Mostra  lojas
            showStoresTitle();


            // Show all coupons title
            allCouponsTitle.setVisibility(View.VISIBLE);

            // Flags search inactive
            searchActive = false;

        }

    }

    /**
     * Binds the loaded data to the screen sections.
     */
    protected void bindData()
    {
        // Empty list action
        if (coupons.size() == 0)
        {
            // An empty coupon list shows only the empty view, and the carousel, featured, category
            // and store sections keep whatever visibility they had.
            hideMessageView(null);
            showEmptyView(android.R.id.list, null);
            return;
        }

        // Exibe lista
        showCouponList();

        // Exibe campanhas
        if (getCampaignPager() != null && campaigns != null && campaigns.size() > 0 && !fromStore)
        {

            // Configura e exibe o view pager
            setupCampaignPager();

        }
        else
        {
            // No carousel in the layout, no campaigns, or a screen opened for a store all lead to
            // a hidden carousel.
            hideCampaignPager();
        }

        // Exibe cupons destaque
        if (featuredCoupons != null)
        {

            // A section is shown only when it has data, the screen was not opened for a store, and
            // canShowSections is true. A null list skips the check, so the section keeps its
            // previous visibility.
            if (featuredCoupons.size() > 0 && featuredRecycler != null && !fromStore && canShowSections())
            {
                showFeatured();
            }
            else
            {
                hideFeatured();
            }

        }

        // Exibe categorias
        if (categories != null)
        {
            // One category is enough here, while showCategoriesIfMany needs more than two when a
            // search ends.
            if (categories.size() >= 1 && !fromStore && canShowSections())
            {
                showCategories();
            }
            else
            {
                hideCategories();
            }
        }

        // Stores
        if (stores != null)
        {

            // Same rule for stores: at least one, not opened for a store, and canShowSections.
            if(stores.size() >= 1 && !fromStore && canShowSections())
            {
                showStores();
            }
            else
            {
                hideStores();
            }
        }


    }

    /**
     * Show categories if more than two exist.
     */
    protected void showCategoriesIfMany()
    {
        if(categories != null)
        {
            // For example, with 3 categories the row comes back after a search, but with 2 it
            // stays hidden, even though bindData showed rows of 1 or more.
            if(categories.size() > 2)
            {
                categoriesTitle.setVisibility(View.VISIBLE);
                categoriesContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Show stores title.
     */
    protected void showStoresTitle()
    {
        // Shows the stores row with no size check, unlike showCategoriesIfMany.
        storesContainer.setVisibility(View.VISIBLE);
        storesTitle.setVisibility(View.VISIBLE);
    }

    /**
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed()
    {
        // RESULT_OK goes to any caller that started this screen for a result, before the default
        // back handling runs.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    /**
     *
     * @see br.com.ralratro.mobitsplaza.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Every findViewById below depends on this layout being set first.
        setContentView(R.layout.lista_cupons);

        // Search
        searchLayout = (RelativeLayout) findViewById(R.id.pesquisa_layout);

        // App bar and containers
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        searchBarLayout = (LinearLayout) findViewById(R.id.layout_busca);
        campaignTitle = (TextView) findViewById(R.id.titulo_cupom_campanha);
        categoriesTitle = (TextView) findViewById(R.id.titulo_cupom_categoria);
        storesTitle = (TextView) findViewById(R.id.titulo_cupom_lojas);
        featuredTitle = (TextView) findViewById(R.id.titulo_cupom_destaques);
        allCouponsTitle = (TextView) findViewById(R.id.titulo_cupom_todos);

        // hideProgressBar and showLoading use this reference.
        progressBar = (ProgressBar) findViewById(R.id.pesquisa_progress_spinner_cupom);

        // Loading bar footer
        footerView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.progress_bar_footer, null, false);

        // Carrossel de imagens
        categoriesContainer  = findViewById(R.id.categorias_radio_button);
        // getCampaignPager may return null, and the null checks on campaignPager elsewhere allow
        // for that.
        campaignPager = getCampaignPager();
        storesContainer = findViewById(R.id.lojas_radio_button);

        // Recyclers
        categoriesRecycler = (RecyclerView) findViewById(R.id.categorias_recycle_view);
        featuredRecycler = (RecyclerView) findViewById(R.id.destaques_recycle_view);
        storesRecycler = (RecyclerView) findViewById(R.id.lojas_recycle_view);

        // Inicia layout manager para destaques
        featuredLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        // Featured coupons scroll sideways, as do categories and stores below.
        featuredRecycler.setLayoutManager(featuredLayoutManager);

        // Inicia layout manager para categorias
        categoriesLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        categoriesRecycler.setLayoutManager(categoriesLayoutManager);

        // Inicia layout manager para lojas
        storesLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        storesRecycler.setLayoutManager(storesLayoutManager);

        if (savedInstanceState != null)
        {
            // Restores the category selection saved under "CategoriasClicado"; without saved
            // state, selectedCategory stays 0.
            selectedCategory = savedInstanceState.getInt("CategoriasClicado");
        }

        // Inicia a lista de cupons
        coupons = new ArrayList<>();

        resetViews();

        // Se veio de uma loja, seta o item correnspondende
        Intent intent = getIntent();
        if (intent != null)
        {
            // The store and the from-store flag are read before reload, because bindData, the menu
            // title and analytics all depend on them.
            this.store = (Establishment) intent.getParcelableExtra("loja");
            this.fromStore = intent.getBooleanExtra("veioDaLoja", false);
        }

        if (fromStore)
        {
            // Screens opened for a store replace the action bar title.
            setActionBarTitle(getString(R.string.actionbar_cupons_loja));
        }

        // Search inactive
        searchActive = false;

        // Set layout height
        DisplayMetrics displayMetrics= new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int heightPixels = displayMetrics.heightPixels;

        ViewGroup.LayoutParams params = searchLayout.getLayoutParams();
        // The search layout takes half of the screen height; a 1920 px tall screen, for example,
        // gives 960 px.
        params.height = heightPixels / 2;
        searchLayout.setLayoutParams(params);

        // reload runs last, so every view that it and the request callbacks touch has already been
        // looked up.
        reload();
    }

    /**
     *
     * @see br.com.ralratro.mobitsplaza.BaseActivity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        // Two menu resources are merged into one menu, one holding the search item and the other
        // the refresh item.
        inflater.inflate(R.menu.menu_bt_buscar, menu);
        inflater.inflate(R.menu.menu_bt_atualizar, menu);

        // Configures search
        MenuItem item = menu.findItem(R.id.menu_bt_busca);
        // The action view is cast to the AndroidX SearchView imported above.
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setQueryHint(getString(R.string.busca_cupom_hint));
        searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        // Add listener for analytics tracking
        searchView.setOnSearchClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                // onSearchOpened runs before the "buscar_conteudo" event is logged. The event's
                // label comes from getCouponAnalyticsLabel, so subclasses can change it.
                onSearchOpened();
                Bundle coupon_list_search = new Bundle();
                coupon_list_search.putString("categoria", truncarFirebase(getCouponAnalyticsLabel()));
                getAnalytics().logEvent("buscar_conteudo", coupon_list_search);
            }

        });

        // Collapsing the search field clears searchTerm and brings back the refresh item and the
        // category row. Expanding it hides the refresh item.
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener()
        {

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item)
            {

                // Change action bar items
                menu.findItem(R.id.menu_bt_atualizar).setVisible(true);

                // Reset search term
                searchTerm = "";

                // Fecha progress dialog
                hideLoadingView();

                // Atualiza menu para exibir refresh
                invalidateMenu();

                // Shows the categories again
                categoriesContainer.setVisibility(View.VISIBLE);

                // Returning true lets the search field collapse.
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item)
            {
                // Change action bar items
                menu.findItem(R.id.menu_bt_atualizar).setVisible(false);
                // Returning true lets the field expand, with the refresh item already hidden.
                return true;
            }
        });

        // Define listener de texto da caixa de texto
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {

            @Override
            public boolean onQueryTextSubmit(String newText)
            {
                // Returning false leaves submit to SearchView's default handling, and searching is
                // driven by text changes instead.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query)
            {

                // Verifica status do adapter
                if (couponAdapter == null || coupons.isEmpty())
                {
                    // Typing does nothing until a non-empty coupon list and its adapter exist,
                    // that is, until a load has reached showCouponList.
                    return false;
                }

                // Filtra items parecidos com o texto informado
                if (query.length() < 3)
                {

                    // A query shorter than 3 characters, such as "ab", ends the search. The term
                    // is cleared, hidden sections come back, and a request goes out at once with
                    // the empty term.
                    searchTerm = "";
                    restoreScreen();
                    showCouponListView();
                    hideLoadingView();

                    // Request search again
                    searchCoupons();

                }
                else
                {

                    // Stores the query
                    searchTerm = query;
                    // A query of 3 or more characters, such as "pizza", is stored first, because
                    // searchCoupons reads searchTerm when the delayed task runs.
                    showCouponListView();
                    hideLoadingView();

                    // Prepare UI to show search results
                    prepareSearch();

                    // Show loading
                    showLoading();

                    // Search after short wait
                    android.os.Handler handler = new android.os.Handler();
                    // The search request runs 500 ms later on the main thread and uses the
                    // searchTerm that is current at that time.
                    handler.postDelayed(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            // Request search cupons
                            searchCoupons();
                        }

                    }, 500);

                }

                // Returning true marks the text change as handled by this listener.
                return true;

            }
        });


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {

        // Cancel search request
        if (apiRequest != null)
        {
            // Cancels the request still held in apiRequest and dismisses a showing dialog. Android
            // would report a dialog that outlives its activity's window as leaked.
            apiRequest.cancelRequest();
            apiRequest = null;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * @see br.com.ralratro.mobitsplaza.BaseActivity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.menu_bt_atualizar)
        {
            // The refresh is logged before reload starts its request.
            String label = truncarFirebase(getString(R.string.ga_cupom));

            // Primeiro rastreia o refresh
            Bundle refresh_coupon_list = new Bundle();
            refresh_coupon_list.putString("categoria", label);
            getAnalytics().logEvent("recarregar_lista", refresh_coupon_list);

            // Reload coupons request
            reload();

            return true;
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }

    }

    /**
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume()
    {

        super.onResume();
        // Called on every resume, so returning from a detail screen logs the screen again.
        trackScreen();

    }

    /**
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {

        if (categoriesAdapter != null)
        {
            // The row adapter's current selection is preferred, and the stored field is used when
            // no category row has been built.
            outState.putInt("CategoriasClicado", categoriesAdapter.getSelectedIndex());
        }
        else
        {
            outState.putInt("CategoriasClicado", selectedCategory);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * @see BaseActivity#onStop()
     */
    @Override
    protected void onStop()
    {

        // Update menu UI
        if (!searchActive)
        {
            // Leaving the screen with no search active restores campaignFilterActive and the menu;
            // during a search both are left as they are.
            invalidateMenu();
        }

        // Call super implementation
        super.onStop();

    }

    protected boolean canShowSections()
    {
        // Subclasses that return false here keep the featured, category and store sections hidden
        // in bindData.
        return true;
    }

    /**
     * Hook method for changing the label.
     * @return
     */
    protected String getCouponAnalyticsLabel()
    {
        // Used as the "categoria" value of the "buscar_conteudo" event when the search field
        // opens.
        return getString(R.string.ga_cupom);
    }

    /**
     * Hook called when the screen is restored after a search.
     */
    protected void onResetState()
    {
        // No action
    }

    /**
     * Hook to perform custom setup.
     */
    protected void onSearchOpened()
    {
        // No action
    }

    /**
     * Hook to be called when search results are successfully loaded.
     */
    public void onSearchResultsLoaded()
    {
        // No action
    }

    /**
     * Show featured coupons title.
     */
    protected void showFeaturedTitle()
    {
        featuredTitle.setVisibility(View.VISIBLE);
        featuredRecycler.setVisibility(View.VISIBLE);
    }

    /**
     * Faz o track da tela de acordo com o estado atual.
     */
    protected void trackScreen()
    {

        if (fromStore)
        {
            // The screen name depends only on fromStore, which is read from the intent in
            // onCreate.
            AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_cupons_de_loja));
        }
        else
        {
            AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_cupons));
        }

    }

    /**
     * Track coupon item selected/clicked.
     * @param offer
     */
    protected void trackItemSelected(Offer offer)
    {
        // Track for list clicks
        if (fromStore)
        {
            // Store screens and the general list log the same event name and fields and differ
            // only in the "categoria" label.
            Bundle coupon_store_item_select = new Bundle();
            coupon_store_item_select.putString("categoria", truncarFirebase(getString(R.string.ga_cupons_de_loja)));
            coupon_store_item_select.putString("item_id", truncarFirebase(String.valueOf(offer.getId())));
            coupon_store_item_select.putString("item_nome", truncarFirebase(offer.getDescription()));
            getAnalytics().logEvent("selecionar_item_na_lista", coupon_store_item_select);
        }
        else
        {
            Bundle coupon_item_select = new Bundle();
            coupon_item_select.putString("categoria", truncarFirebase(getString(R.string.ga_cupom)));
            coupon_item_select.putString("item_id", truncarFirebase(String.valueOf(offer.getId())));
            coupon_item_select.putString("item_nome", truncarFirebase(offer.getDescription()));
            getAnalytics().logEvent("selecionar_item_na_lista", coupon_item_select);
        }
    }

    /**
     * Used only for later pages. Unlike fetchCoupons it opens no dialog, so the footer added by
     * the scroll listener is the only loading sign, and the callbacks remove it.
     */
    protected void requestPage(int pageNumber)
    {
        // Starts request for the given page, keeping the current search term
        apiRequest = new CuponsListRequest(this, AccountStorage.getAccountCookie(this));
        apiRequest.setPagina(String.valueOf(pageNumber));
        // searchTerm goes with every page, so the next page of a search stays filtered; for the
        // plain list it is "".
        apiRequest.setBusca(searchTerm);
        apiRequest.start();
    }

    /**
     * @param offer
     */
    @Override
    public void onCouponClick(Offer offer)
    {
        // Featured taps arrive here from CouponHighlightAdapter and are logged as featured
        // selections, not list selections.
        openCouponFromObject(offer);
    }

    /**
     * Track coupon click and open it.
     * @param offer
     */
    public void trackAndOpen(Offer offer)
    {
        // Tracks the coupon selected
        trackItemSelected(offer);

        // Open the coupon fullscreen
        startCouponScreen(offer);
    }

    /**
     * Inicia coupon clicado.
     *
     * @see CouponHighlightAdapter.CouponClickListener
     * @param couponObject
     */
    protected void openCouponFromObject(Object couponObject)
    {
        // Get clicked item
        Offer offer = (Offer) couponObject;

        // Track for coupons details
        trackFeaturedSelected(offer);

        // Create intent
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices().createActivity(VerCupomActivity.class).getClass());
        // Builds the same detail intent as startCouponScreen, after the featured event has been
        // logged.
        intent.putExtra("cupom", offer);

        // Switch activity
        startActivity(intent);
    }

    /**
     * Logs a finished page load. An unrecognised type adds no "categoria" entry, but the page is
     * still sent.
     */
    public void trackSearchDone(String currentPage, String type)
    {
        // Track search done
        Bundle completed_search = new Bundle();
        switch (type)
        {
            case "cupom":
                completed_search.putString("categoria", truncarFirebase(getString(R.string.ga_cupom)));
                break;
            case "categoria":
                completed_search.putString("categoria", truncarFirebase(getString(R.string.ga_cupons_de_categorias)));
                break;
            case "loja":
                completed_search.putString("categoria", truncarFirebase(getString(R.string.ga_cupom_de_loja)));
                break;
            case "campanha":
                completed_search.putString("categoria", truncarFirebase(getString(R.string.ga_cupom_de_campanha)));
                break;
            default:
                break;
        }

        // The page number is passed in as text and sent through truncarFirebase like every other
        // value.
        completed_search.putString("pagina", truncarFirebase(currentPage));
        getAnalytics().logEvent("buscar_conteudo_concluido", completed_search);
    }

    protected void trackFeaturedSelected(Offer offer)
    {
        // Track clicks em destaques
        Bundle coupon_item_select = new Bundle();
        coupon_item_select.putString("categoria", truncarFirebase(getString(R.string.ga_cupom)));
        coupon_item_select.putString("item_id", truncarFirebase(String.valueOf(offer.getId())));
        coupon_item_select.putString("item_nome", truncarFirebase(offer.getDescription()));
        // Uses the same "categoria" label as list selections outside store screens, but a separate
        // event name.
        getAnalytics().logEvent("selecionar_item_destaque", coupon_item_select);
    }

    /**
     * Opens category when label clicked.
     *
     * @param position
     */
    public void openCategory(int position)
    {
        // Inicia activity
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices().createActivity(ListarCuponsTipoActivity.class).getClass());
        // position indexes the categories field. After the campaign branch has run, that field
        // starts with the added all-categories entry.
        intent.putExtra("categoria", categories.get(position));

        // Track category list view
        Bundle coupon_list_by_category = new Bundle();
        coupon_list_by_category.putString("categoria", truncarFirebase(getString(R.string.ga_categoria_de_cupom)));
        coupon_list_by_category.putString("item_nome", truncarFirebase(categories.get(position).getPlaceName()));
        getAnalytics().logEvent("ver_lista_de_itens", coupon_list_by_category);

        // Switch activity
        startActivity(intent);

    }

    /**
     * Called with the tapped label by CategoryListAdapter.onLabelSelected and left empty for
     * subclasses to fill.
     */
    public void onCategoryClicked(String category)
    {
        // No action
    }

    /**
     * Called with the tapped label by StoreListAdapter.onLabelSelected and likewise left empty.
     */
    public void onStoreTagClicked(String label)
    {
        // No action
    }

    /**
     * Track the results of a search.
     * @param term
     * @param type
     * @param success
     */
    public void trackSearchResult(String term, String type, boolean success)
    {
        // Track result of coupon search
        Bundle search_result = new Bundle();
        switch (type)
        {
            case "cupom":
                search_result.putString("categoria", truncarFirebase(getString(R.string.ga_cupom)));
                break;
            case "categoria":
                search_result.putString("categoria", truncarFirebase(getString(R.string.ga_cupons_de_categorias)));
                break;
            case "loja":
                search_result.putString("categoria", truncarFirebase(getString(R.string.ga_cupom_de_loja)));
                break;
            case "campanha":
                search_result.putString("categoria", truncarFirebase(getString(R.string.ga_cupom_de_campanha)));
                break;
            default:
                break;
        }

        // Success and failure differ only in the "sucesso" value; the type switch works like
        // trackSearchDone's, and an unknown type adds no "categoria".
        if (success)
        {
            search_result.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
        }
        else
        {
            search_result.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
        }

        search_result.putString("termo", truncarFirebase(term));
        getAnalytics().logEvent("buscar_conteudo_concluido", search_result);

    }


    /**
     * Factory method for creating the coupon list adapter.
     * @param data
     */
    protected CouponListAdapter createCouponAdapter(ArrayList<Offer> data)
    {
        // Reads fromStore and skipStoreFilter at call time, so both have to be set before
        // showCouponList runs.
        return new CouponListAdapter(this, data, fromStore, skipStoreFilter);
    }


    /**
     * Adapter para lojas.
     */
    protected class StoreListAdapter extends ButtonListAdapter
    {
        /**
         * Construtor da classe.
         *
         * @param labels
         * @param selected
         */
        StoreListAdapter(ArrayList<Establishment> labels, int selected , boolean displayArrow)
        {
            // Labels come from the Establishment list, and onPositionSelected reads the tapped
            // store back from labelItems.
            super(labels, getResources().getDisplayMetrics().density, true);
        }

        /**
         * @see br.com.ralratro.mobitsplaza.componente.ButtonListAdapter#onLabelSelected(java.lang.String)
         */
        @Override
        protected void onLabelSelected(String label)
        {
            // Informa ao listener
            onStoreTagClicked(label);
        }

        /**
         * @see ButtonListAdapter#onPositionSelected(int)
         */
        @Override
        protected void onPositionSelected(int position)
        {
            // Inicia activity
            Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices().createActivity(ListarCuponsTipoActivity.class).getClass());

            // The tapped Establishment is sent under "loja", the same key that onCreate reads.
            intent.putExtra("loja", labelItems.get(position));

            Bundle coupon_store = new Bundle();
            coupon_store.putString("categoria", truncarFirebase(getString(R.string.ga_cupons_de_loja)));
            coupon_store.putString("item_nome", truncarFirebase(labelItems.get(position).getName()));
            getAnalytics().logEvent("ver_lista_de_itens", coupon_store);

            // Switch activity
            startActivity(intent);
        }
    }

    /**
     * Adapter para categorias.
     */
    protected class CategoryListAdapter extends ButtonListAdapter
    {
        /**
         * Construtor da classe.
         *
         * @param categories
         * @param selected
         */
        CategoryListAdapter(ArrayList<Place> categories, int selected , boolean selectionDisabled, boolean displayArrow )
        {
            // Hands the activity's categories field and the selected index to ButtonListAdapter,
            // so the row shows whatever that field holds.
            super(ListarCuponsActivity.this.categories, getResources().getDisplayMetrics().density, selected, true);
        }

        /**
         * @see ButtonListAdapter#onLabelSelected(java.lang.String)
         */
        @Override
        protected void onLabelSelected(String label)
        {
            // Informa ao listener
            onCategoryClicked(label);
        }

        @Override
        protected boolean setSelectionDisabled(boolean disable)
        {
            // Forwards to ButtonListAdapter and returns the flag it was given.
            super.setSelectionDisabled(disable);
            return disable;
        }


        /**
         * @see ButtonListAdapter#onPositionSelected(int)
         */
        @Override
        protected void onPositionSelected(int position)
        {
            // Obtem a categoria clicada
            openCategory(position);
        }

    }

    protected class CampaignPagerAdapter extends PagerAdapter
    {
        Context context;

        /**
         * setupCampaignPager passes the activity's own campaigns list here, so this field and the
         * outer field point to the same list object.
         */
        ArrayList<CampaignCoupon> campaigns;

        LayoutInflater inflater;

        /**
         * Construtor da classe.
         *
         * @param context
         * @param campaigns
         */
        public CampaignPagerAdapter(Context context, ArrayList<CampaignCoupon> campaigns)
        {
            this.context = context;
            this.campaigns = campaigns;
            inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        /**
         * @see PagerAdapter#getCount()
         */

        @Override
        public int getCount()
        {
            // The page count comes from the outer campaigns field, while instantiateItem reads
            // items from this adapter's field; both refer to the same list given in
            // setupCampaignPager.
            return ListarCuponsActivity.this.campaigns.size();
        }

        /**
         * @see PagerAdapter#isViewFromObject(android.view.View, java.lang.Object)
         */

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // Each page object is the item view that instantiateItem adds and returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position)
        {
            // Inflated without attaching, then added by hand at the end, because ViewPager expects
            // instantiateItem to add the page to the container itself.
            View itemView = inflater.inflate(R.layout.campanha_pager_item, container, false);

            // Obtem referencia para o objeto de imagem e campanha
            RelativeLayout relativeLayout = (RelativeLayout) itemView.findViewById(R.id.campanha_pager_item_id);
            // The image URL is the base URL of HttpTask with the campaign's image path appended.
            final ImageView img = (ImageView) itemView.findViewById(R.id.campanha_imageview);
            final LinearLayout placeholder = (LinearLayout) itemView.findViewById(R.id.campanha_placeholder);

            // Round corners
            relativeLayout.setClipToOutline(true);
            // Carrega a imagem
            Picasso.get().load(Uri.parse(HttpTask.getBaseUrl() + campaigns.get(position).getImage())).into(img, new Callback()
            {

                @Override
                public void onSuccess()
                {

                    // A loaded image replaces the placeholder, and on failure the placeholder
                    // stays visible in its place.
                    img.setVisibility(View.VISIBLE);
                    placeholder.setVisibility(View.GONE);

                }

                @Override
                public void onError(Exception arg0)
                {

                    img.setVisibility(View.GONE);
                    placeholder.setVisibility(View.VISIBLE);

                }
            });

            // Listener para verificar se a campanha foi clicada
            relativeLayout.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {

                    // Inicia activity
                    Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices().createActivity(ListarCuponsTipoActivity.class).getClass());
                    // The tapped campaign is sent under the CampaignCoupon.couponType key, and the
                    // "ver_lista_de_itens" event is logged before the listing opens.
                    intent.putExtra(CampaignCoupon.couponType, campaigns.get(position));

                    // Track campaign list view
                    Bundle campaign_coupon_select = new Bundle();
                    campaign_coupon_select.putString("categoria", truncarFirebase(getString(R.string.ga_campanha_de_cupom)));
                    campaign_coupon_select.putString("item_nome", truncarFirebase(campaigns.get(position).getName()));
                    getAnalytics().logEvent("ver_lista_de_itens", campaign_coupon_select);

                    // Switch activity
                    startActivity(intent);

                }
            });

            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Removes the view that instantiateItem returned as this page's object.
            container.removeView((View) object);
        }
    }



}
