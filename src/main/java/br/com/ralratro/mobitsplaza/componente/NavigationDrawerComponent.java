/*
 * Runs the side navigation drawer for a BaseActivity: it fills the drawer header, styles the menu
 * titles, marks the entry for the current screen and turns menu taps into navigation.
 * loadActivityTitle finds the toolbar, navigation view and drawer layout by resource name, stores
 * them in fields, and wires the header, menu, selection listener and toggle. Taps reach
 * handleMenuItem, which either starts another screen (usually finishing this one) or opens
 * external content and stays. loadActivityTitle must run before onInit, shouldShowUp or any tap,
 * since those read the fields it assigns. Target screens are never named by their class literal;
 * each comes from RalratroPlazaApplication.getAppServices().createActivity(X.class).getClass().
 */
package br.com.ralratro.mobitsplaza.componente;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import br.com.ralratro.mobitsplaza.BaseActivity;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.CadastrarContaActivity;
import br.com.ralratro.mobitsplaza.ConsultarCartaoPrePagoActivity;
import br.com.ralratro.mobitsplaza.DestaquesActivity;
import br.com.ralratro.mobitsplaza.EstacionamentoActivity;
import br.com.ralratro.mobitsplaza.ExibirSiteActivity;
import br.com.ralratro.mobitsplaza.IntervencaoOnyoActivity;
import br.com.ralratro.mobitsplaza.ListarCuponsActivity;
import br.com.ralratro.mobitsplaza.ListarEspetaculosActivity;
import br.com.ralratro.mobitsplaza.ListarEventosActivity;
import br.com.ralratro.mobitsplaza.ListarFavoritosActivity;
import br.com.ralratro.mobitsplaza.ListarFilmesActivity;
import br.com.ralratro.mobitsplaza.ListarLojasActivity;
import br.com.ralratro.mobitsplaza.ListarLojasAlimentacaoActivity;
import br.com.ralratro.mobitsplaza.ListarMeusCuponsActivity;
import br.com.ralratro.mobitsplaza.ListarNoticiasActivity;
import br.com.ralratro.mobitsplaza.ListarPromocoesActivity;
import br.com.ralratro.mobitsplaza.ListarServicosDoShoppingActivity;
import br.com.ralratro.mobitsplaza.LoginFidelidadeActivity;
import br.com.ralratro.mobitsplaza.EditarContaActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.PlantaActivity;
import br.com.ralratro.mobitsplaza.ProgramaDeFidelidadeActivity;
import br.com.ralratro.mobitsplaza.QRCodeActivity;
import br.com.ralratro.mobitsplaza.ShoppingActivity;
import br.com.ralratro.mobitsplaza.SobreActivity;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.ImageBlur;

import com.google.android.material.navigation.NavigationView;

/**
 * Subclasses can override isToggleEnabled, getCustomNavIconRes and createLoyaltyIntent to change
 * the toggle, the navigation icon and the loyalty target.
 */
public class NavigationDrawerComponent extends ActionBarController {

    /**
     * Set in loadActivityTitle and passed to ActionBarDrawerToggle, so it must be assigned before
     * the toggle is built.
     */
    private Toolbar toolbar;
    protected ActionBarDrawerToggle drawerToggle;
    protected DrawerLayout drawerLayout;
    protected NavigationView navigationView;
    /**
     * Position of the checked entry among the menu's top-level items, not a resource id; -1 when
     * the current screen matches none. The selection listener uses it to ignore taps on the screen
     * already shown.
     */
    private int selectedMenuIndex = 0;

    protected NavigationDrawerComponent(BaseActivity activity) {
        super(activity);
    }

    /**
     * Picks the menu id that matches the current activity's type, then returns that id's position
     * in the top-level menu. The first matching branch wins, so an activity that is an instance of
     * two listed types gets the earlier branch's id. Unmatched activities default to
     * menu_destaques. Only top-level items are scanned, so an id found only inside a submenu
     * yields -1, as does a missing R field at runtime. Example: on an EstacionamentoActivity with
     * top-level items [destaques, lojas, estacionamento], the scan returns 2.
     */
    private int findMenuItemIndex() {
        try {
            int menuItemIndex = R.id.menu_destaques;

            if (activity instanceof ListarLojasActivity) {
                String area = ((ListarLojasActivity) activity).getAreaValida();
                // equals is called on the resource string, so a null area falls through to the
                // plain store entry instead of throwing.
                menuItemIndex = activity.getString(R.string.area_loja_expansao).equals(area) ? R.id.menu_lojas_expansao : R.id.menu_lojas;

                // This food-court check is reached only inside the store branch and compares exact
                // classes, so on a match it overrides the store id chosen just above.
                if (activity.getClass() == RalratroPlazaApplication.getAppServices().createActivity(ListarLojasAlimentacaoActivity.class).getClass()) {
                    menuItemIndex = activity.getString(R.string.area_alimentacao_expansao).equals(area) ? R.id.menu_alimentacao_expansao : R.id.menu_alimentacao;
                }
            } else if (activity instanceof LoginFidelidadeActivity || activity instanceof ProgramaDeFidelidadeActivity)
                menuItemIndex = R.id.menu_fidelidade;
            else if (activity instanceof ListarFilmesActivity)
                menuItemIndex = R.id.menu_filmes;
            else if(activity instanceof ListarEspetaculosActivity)
                menuItemIndex = R.id.menu_espetaculos;
            else if (activity instanceof EstacionamentoActivity)
                menuItemIndex = R.id.menu_estacionamento;
            else if (activity instanceof ShoppingActivity)
                menuItemIndex = R.id.menu_shopping;
            else if (activity instanceof ListarServicosDoShoppingActivity)
                menuItemIndex = R.id.menu_servicos_shopping;
            else if (activity.getClass() == RalratroPlazaApplication.getAppServices().createActivity(PlantaActivity.class).getClass())
                menuItemIndex = R.id.menu_planta;
            else if (activity instanceof ListarEventosActivity)
                menuItemIndex = R.id.menu_eventos;
            else if (activity instanceof ListarPromocoesActivity)
                menuItemIndex = R.id.menu_promocoes;
            else if (activity instanceof ListarNoticiasActivity)
                menuItemIndex = R.id.menu_noticias;
            else if (activity instanceof ListarFavoritosActivity)
                menuItemIndex = R.id.menu_favoritos;
            else if (activity instanceof QRCodeActivity)
                menuItemIndex = R.id.menu_qrcode;
            else if (activity instanceof SobreActivity)
                menuItemIndex = R.id.menu_sobre;
            else if(activity instanceof ExibirSiteActivity)
                menuItemIndex = R.id.menu_site;
            else if(activity instanceof ListarMeusCuponsActivity)
                menuItemIndex = R.id.menu_meus_cupons;
            else if(activity instanceof ListarCuponsActivity)
                menuItemIndex = R.id.menu_cupons;
            else if(activity instanceof ConsultarCartaoPrePagoActivity)
                menuItemIndex = R.id.menu_cartao_estacionamento;

            // The loop compares item ids with the id chosen above and returns the position; the
            // caller then uses that position with getItem.
            for (int i = 0; i < navigationView.getMenu().size(); ++i) {
                if (navigationView.getMenu().getItem(i).getItemId() == menuItemIndex) {
                    return i;
                }
            }
        } catch (NoSuchFieldError e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Switches the drawer header between its logged-in and logged-out states, using the account
     * cookie as the only test. It runs from setupHeaderImages and again from onInit, so the header
     * can catch up when the login state changes while the screen already exists.
     */
    private void updateHeader() {
        ViewGroup navigationHeaderView = (ViewGroup) navigationView.getHeaderView(0);
        TextView subTitle = (TextView) navigationHeaderView.findViewById(R.id.subtitulo_cliente_conta);
        TextView title = (TextView) navigationHeaderView.findViewById(R.id.nome_cliente_conta);
        Button botaoEntrar = (Button) navigationHeaderView.findViewById(R.id.entrar_minha_conta_button);

        if (AccountStorage.hasAccountCookie(activity)) {
            // The customer name is read from a fresh Cliente built on the activity, so the header
            // shows whatever that object loads at this moment.
            Cliente mCliente = new Cliente(activity);
            botaoEntrar.setText(activity.getResources().getString(R.string.botao_logado_view_header_menu_lateral));
            subTitle.setVisibility(View.GONE);
            title.setText(mCliente.getNome());
        } else {
            botaoEntrar.setText(activity.getResources().getString(R.string.botao_deslogado_view_header_menu_lateral));
            subTitle.setVisibility(View.VISIBLE);
            subTitle.setText(activity.getResources().getString(R.string.subtitulo_view_header_menu_lateral));
            // The placeholder title is a format string filled with the mall's nickname resource.
            title.setText(activity.getResources().getString(R.string.conta_view_header_placeholder, activity.getResources().getString(R.string.apelido_shopping)));
        }
    }

    /**
     * Prepares the header once per loadActivityTitle: logo visibility from a boolean resource, the
     * account button's click handler, an optional blurred background, and finally the text via
     * updateHeader.
     */
    private void setupHeaderImages() {
        ViewGroup navigationHeaderView = (ViewGroup) navigationView.getHeaderView(0);

        ImageView logoConta = (ImageView) navigationHeaderView.findViewById(R.id.logo_shopping_conta_header);
        if (RalratroPlazaApplication.getContext().getResources().getBoolean(R.bool.icone_shopping_menu_lateral)) {
            logoConta.setVisibility(View.VISIBLE);
        } else {
            logoConta.setVisibility(View.GONE);
        }

        Button botaoEntrar = (Button) navigationHeaderView.findViewById(R.id.entrar_minha_conta_button);

        // The header button opens the account flow whether the user is logged in or not;
        // openAccount decides which screen.
        botaoEntrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAccount();
            }
        });

        // getIdentifier returns 0 when no id with this name exists, so the blurred background is
        // built only for layouts that declare background_imageview.
        int id = activity.getResources().getIdentifier(
                "background_imageview",
                "id",
                activity.getPackageName()
        );

        if (id > 0) {
            // The decoded photo is blurred through ImageBlur; a null result leaves the image view
            // untouched.
            Bitmap backgroundImage = ImageBlur.blurBitmap(activity,
                    BitmapFactory.decodeResource(activity.getResources(), R.drawable.foto_destaque));

            if (backgroundImage != null) {
                ImageView backgroundImageView = (ImageView) navigationHeaderView.findViewById(R.id.background_imageview);
                backgroundImageView.setImageDrawable(new BitmapDrawable(activity.getResources(), backgroundImage));
            }
        }
        updateHeader();
    }

    /**
     * Rewrites every menu title as a SpannableString. Top-level titles are recased according to an
     * integer resource and then get the font span. Submenu item titles get only the font span and
     * keep their case. When the font name resource is empty, titles are still rebuilt, but with no
     * span.
     */
    private void applyMenuTitleStyle() {
        for (int i = 0; i < navigationView.getMenu().size(); ++i) {
            String fontFilename = "";
            if(!activity.getString(R.string.fonte_menu_lateral).isEmpty()) {
                fontFilename = activity.getString(R.string.fonte_menu_lateral);
            }

            MenuItem menuItem = navigationView.getMenu().getItem(i);

            SubMenu subMenu = menuItem.getSubMenu();
            // Submenu items are styled here because the outer loop walks only top-level items.
            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); ++j) {
                    MenuItem item = subMenu.getItem(j);
                    SpannableString spannableString = new SpannableString(item.getTitle());
                    if (!fontFilename.isEmpty()) {
                        // The span covers the whole title, from 0 to its length; an empty title
                        // gets an empty span.
                        spannableString.setSpan(new CustomFontSpan(activity, fontFilename), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    item.setTitle(spannableString);
                }
            }

            // toString drops any spans already on the title, so running this again replaces the
            // font span instead of stacking a second one.
            String title = menuItem.getTitle().toString();
            int capitalization = activity.getResources().getInteger(R.integer.capitalization_title_menu_item_drawer);
            // The setting is compared with two other integer resources; any value matching neither
            // leaves the title's case unchanged. toLowerCase and toUpperCase use the default
            // locale.
            if (capitalization == activity.getResources().getInteger(R.integer.capitalization_lowercase)) {
                title = title.toLowerCase();
            } else if (capitalization == activity.getResources().getInteger(R.integer.capitalization_uppercase)) {
                title = title.toUpperCase();
            }

            SpannableString s = new SpannableString(title);
            if(!fontFilename.isEmpty()) {
                s.setSpan(new CustomFontSpan(activity, fontFilename), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            menuItem.setTitle(s);
        }
    }

    /**
     * Logs an "abrir_aplicativo" analytics event, with the screen category and the app name each
     * passed through truncarFirebase, then lets the activity open Facebook. The Instagram, Twitter
     * and YouTube helpers follow the same pattern with their own name resources.
     */
    private void openFacebook() {
        Bundle params = new Bundle();
        params.putString("categoria", activity.truncarFirebase(activity.getString(R.string.ga_tela_inicial)));
        params.putString("aplicativo", activity.truncarFirebase(activity.getString(R.string.ga_facebook)));
        activity.getAnalytics().logEvent("abrir_aplicativo", params);
        activity.openFacebook();
    }

    /**
     * Same event shape as openFacebook, with the Instagram name in "aplicativo".
     */
    private void openInstagram() {
        Bundle params = new Bundle();
        params.putString("categoria", activity.truncarFirebase(activity.getString(R.string.ga_tela_inicial)));
        params.putString("aplicativo", activity.truncarFirebase(activity.getString(R.string.ga_instagram)));
        activity.getAnalytics().logEvent("abrir_aplicativo", params);
        activity.openInstagram();
    }

    /**
     * Coordinates are stored as string resources; Double.parseDouble throws NumberFormatException
     * if either holds text that is not a number.
     */
    private void openDirections() {
        double latitude = Double.parseDouble(activity.getResources().getString(R.string.latitude_shopping));
        double longitude = Double.parseDouble(activity.getResources().getString(R.string.longitude_shopping));
        // The address resource is passed along with the coordinates to the activity's map helper.
        activity.openMap(latitude, longitude, activity.getString(R.string.endereco_shopping));
    }

    /**
     * With an account cookie the user goes to account editing (request code 2); without one, to
     * registration (request code 1). The two codes let a result handler tell the flows apart. Only
     * a DestaquesActivity stays open afterwards; any other screen finishes itself.
     */
    private void openAccount() {
        Intent intent;
        if (AccountStorage.hasAccountCookie(activity)) {
            intent = new Intent(
                    activity.getApplicationContext(),
                    RalratroPlazaApplication.getAppServices().createActivity(EditarContaActivity.class).getClass()
            );
            activity.startActivityForResult(intent, 2);
        } else {
            intent = new Intent(
                    activity.getApplicationContext(),
                    RalratroPlazaApplication.getAppServices().createActivity(CadastrarContaActivity.class).getClass()
            );
            activity.startActivityForResult(intent, 1);
        }

        if (!(activity instanceof DestaquesActivity)) {
            activity.finish();
        }
    }

    /**
     * Opens the Onyo app through three URL bases, each with the configured integer id appended (id
     * 42 gives each base plus "42"). When the Onyo package is not installed, the app's own
     * IntervencaoOnyoActivity is shown instead.
     */
    private void openOnyo() {
        int onyoId = activity.getResources().getInteger(R.integer.id_shopping_integracao_onyo);
        // An id of 0 is only logged; execution continues and "0" is appended to the URLs.
        if (onyoId == 0) {
            Log.e(this.getClass().getSimpleName(), "OnyoId não pode ser 0. Verifique as configurações");
        }

        String onyoIdString = String.valueOf(onyoId);

        // Availability is checked by the package name held in a string resource.
        if (activity.isAppInstalled(activity.getString(R.string.onyo_package))) {
            activity.openExternalApp(
                    activity.getString(R.string.url_onyo_app).concat(onyoIdString),
                    activity.getString(R.string.url_onyo_market).concat(onyoIdString),
                    activity.getString(R.string.url_onyo_google_play).concat(onyoIdString)
            );
        } else {
            Intent intent = new Intent(activity, RalratroPlazaApplication.getAppServices().createActivity(IntervencaoOnyoActivity.class).getClass());
            activity.startActivity(intent);
        }
    }

    /**
     * Opens the site either in a Custom Tab (boolean resource true) or in the app's own site
     * screen, then logs "abrir_navegador". The "mini_browser" value records which path ran:
     * ga_sucesso_nao for the Custom Tab, ga_sucesso_sim for the in-app screen.
     */
    private void openSite() {
        Bundle params = new Bundle();
        params.putString("categoria", activity.truncarFirebase(activity.getString(R.string.ga_tela_inicial)));
        params.putString("item_nome", activity.truncarFirebase(activity.getString(R.string.ga_site)));
        if (RalratroPlazaApplication.getContext().getResources().getBoolean(R.bool.site_url_externo)) {
            activity.openCustomTab(activity.getString(R.string.site_url));
            params.putString("mini_browser", activity.truncarFirebase(activity.getString(R.string.ga_sucesso_nao)));
        } else {
            params.putString("mini_browser", activity.truncarFirebase(activity.getString(R.string.ga_sucesso_sim)));
            activity.openSite(activity.getString(R.string.site_url), activity.getString(R.string.menu_site));
        }
        activity.getAnalytics().logEvent("abrir_navegador", params);
    }

    /**
     * Same two paths and analytics event as openSite, driven by the second site's URL, title and
     * boolean resources.
     */
    private void openSite2() {
        Bundle params = new Bundle();
        params.putString("categoria", activity.truncarFirebase(activity.getString(R.string.ga_tela_inicial)));
        params.putString("item_nome", activity.truncarFirebase(activity.getString(R.string.ga_site2)));
        if (RalratroPlazaApplication.getContext().getResources().getBoolean(R.bool.site_url_2_externo)) {
            params.putString("mini_browser", activity.truncarFirebase(activity.getString(R.string.ga_sucesso_nao)));
            activity.openCustomTab(activity.getString(R.string.site_url_2));
        } else {
            params.putString("mini_browser", activity.truncarFirebase(activity.getString(R.string.ga_sucesso_sim)));
            activity.openSite(activity.getString(R.string.site_url_2), activity.getString(R.string.menu_site_2));
        }
        activity.getAnalytics().logEvent("abrir_navegador", params);
    }

    /**
     * Same event shape as openFacebook, with the Twitter name in "aplicativo".
     */
    private void openTwitter() {
        Bundle params = new Bundle();
        params.putString("categoria", activity.truncarFirebase(activity.getString(R.string.ga_tela_inicial)));
        params.putString("aplicativo", activity.truncarFirebase(activity.getString(R.string.ga_twitter)));
        activity.getAnalytics().logEvent("abrir_aplicativo", params);
        activity.openTwitter();
    }

    /**
     * Same event shape as openFacebook, with the YouTube name in "aplicativo".
     */
    private void openYoutube() {
        Bundle params = new Bundle();
        params.putString("categoria", activity.truncarFirebase(activity.getString(R.string.ga_tela_inicial)));
        params.putString("aplicativo", activity.truncarFirebase(activity.getString(R.string.ga_youtube)));
        activity.getAnalytics().logEvent("abrir_aplicativo", params);
        activity.openYoutube();
    }

    /**
     * Refreshes selectedMenuIndex and the menu's checked state. It runs at setup and again from
     * onInit.
     */
    private void updateCheckedItem() {
        selectedMenuIndex = findMenuItemIndex();
        if (selectedMenuIndex >= 0) {
            // setCheckedItem takes an id, so the stored position is turned back into the item's id
            // here.
            navigationView.setCheckedItem(navigationView.getMenu().getItem(selectedMenuIndex).getItemId());
        } else {
            // When no entry matches, every top-level item is unchecked so the previous screen's
            // highlight does not remain.
            for (int i = 0; i < navigationView.getMenu().size(); ++i) {
                navigationView.getMenu().getItem(i).setChecked(false);
            }
        }
    }

    /**
     * Navigates to the parent activity declared for this activity. When none is declared,
     * getParentActivityIntent returns null and nothing happens.
     */
    private void goToHome() {
        Intent upIntent = NavUtils.getParentActivityIntent(activity);
        if (upIntent != null) {
            // CLEAR_TOP with SINGLE_TOP brings an existing parent instance to the front, closing
            // the screens above it, instead of stacking a new copy.
            upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            NavUtils.navigateUpTo(activity, upIntent);
        }
    }

    /**
     * An open drawer takes priority: the tap only closes it and reports true. Otherwise the up
     * navigation runs first, and the superclass result is returned afterwards.
     */
    @Override
    public boolean shouldShowUp() {
        if (this.drawerLayout.isDrawerOpen(this.navigationView)) {
            this.drawerLayout.closeDrawer(this.navigationView);
            return true;
        } else {
            goToHome();
        }

        return super.shouldShowUp();
    }

    /**
     * Reads the custom_navigation_icon attribute of the NavegacaoDrawer styleable from the
     * activity's theme; returns 0 when the theme does not set it.
     */
    protected int getCustomNavIconRes() {
        TypedArray attributes = activity.obtainStyledAttributes(R.styleable.NavegacaoDrawer);

        int customNavResId = attributes.getResourceId(
                R.styleable.NavegacaoDrawer_custom_navigation_icon,
                0
        );

        // A TypedArray must be recycled after use; the id is copied out beforehand so it stays
        // valid.
        attributes.recycle();

        return customNavResId;
    }

    /**
     * Sends the user to the loyalty login unless both the account cookie and the customer's
     * modality code are non-empty; only then does it open the loyalty program screen.
     * equalsIgnoreCase("") is an emptiness test here.
     */
    protected Intent createLoyaltyIntent() {
        Cliente cliente = new Cliente(activity);

        if (AccountStorage.getAccountCookie(activity).equalsIgnoreCase("") || cliente.getCodigoModalidade().equalsIgnoreCase("")) {
            return new Intent(activity, RalratroPlazaApplication.getAppServices().createActivity(LoginFidelidadeActivity.class).getClass());
        } else {
            return new Intent(activity, RalratroPlazaApplication.getAppServices().createActivity(ProgramaDeFidelidadeActivity.class).getClass());
        }
    }

    /**
     * Order matters in this setup. The toolbar must become the support action bar before
     * getSupportActionBar is used. The navigation view must be found before the header, title
     * styling and checked item are set up. The drawer layout is found after the selection listener
     * is attached, which works because the listener reads drawerLayout only when a tap happens.
     */
    @Override
    public void loadActivityTitle() {
        int toolbarId = activity.getResources().getIdentifier(
                "toolbar",
                "id",
                activity.getPackageName()
        );

        toolbar = (Toolbar) activity.findViewById(toolbarId);

        // After this call getSupportActionBar returns this toolbar's action bar, which the next
        // three lines configure.
        activity.setSupportActionBar(toolbar);

        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeButtonEnabled(true);
        activity.getSupportActionBar().setDisplayShowHomeEnabled(true);

        super.loadActivityTitle();

        int navigationViewId = activity.getResources().getIdentifier(
                "navigation_view",
                "id",
                activity.getPackageName()
        );
        navigationView = (NavigationView) activity.findViewById(navigationViewId);

        setupHeaderImages();
        applyMenuTitleStyle();
        // Must follow applyMenuTitleStyle's access to the same menu and precede the listener,
        // which reads selectedMenuIndex.
        updateCheckedItem();

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                drawerLayout.closeDrawers();
                // Re-selecting the entry for the current screen only closes the drawer and returns
                // false. Example: on EstacionamentoActivity at position 2, tapping Estacionamento
                // again starts nothing.
                if (selectedMenuIndex < 0 || navigationView.getMenu().getItem(selectedMenuIndex).getItemId() != menuItem.getItemId()) {
                    handleMenuItem(menuItem);
                    return true;
                }
                return false;
            }
        });

        int drawerId = activity.getResources().getIdentifier(
                "drawer_layout",
                "id",
                activity.getPackageName()
        );

        drawerLayout = (DrawerLayout) activity.findViewById(drawerId);
        // The shadow is drawn on the start edge, the same gravity the custom navigation icon
        // opens.
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        drawerToggle = new ActionBarDrawerToggle(
            activity,
            drawerLayout,
            toolbar,
            R.string.drawer_open,
            R.string.drawer_close
        );


        // Subclasses returning false from isToggleEnabled hide the hamburger indicator.
        drawerToggle.setDrawerIndicatorEnabled(isToggleEnabled());

        drawerLayout.addDrawerListener(drawerToggle);
        // syncState aligns the indicator with the drawer's current open or closed state once the
        // listener is registered.
        drawerToggle.syncState();

        // A custom icon replaces the toggle's indicator; the indicator is turned off even when
        // isToggleEnabled returned true. The click listener then restores the drawer opening that
        // the indicator would have done.
        if (getCustomNavIconRes() > 0) {
            drawerToggle.setDrawerIndicatorEnabled(false);
            drawerToggle.setHomeAsUpIndicator(getCustomNavIconRes());
            drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            });
        }
    }

    /**
     * Refreshes what may have changed since setup: the login-dependent header and the entry for
     * the current screen.
     */
    @Override
    public void onInit() {
        super.onInit();
        updateHeader();
        updateCheckedItem();
    }

    /**
     * Ids are resolved by resource name and compared in order. Branches that open another app
     * screen build an intent and keep closeCurrentActivity true. Branches that hand off to
     * external content or directions set it false and stay on this screen. An id matching no
     * branch navigates up to the parent instead.
     */
    private void handleMenuItem(MenuItem menuItem) {
        Intent intent = new Intent();
        // Starts true so only the intent-building branches need no extra flag; every other branch
        // sets it false.
        boolean closeCurrentActivity = true;

        int id = menuItem.getItemId();
        if (id == activity.getResources().getIdentifier("menu_lojas", "id", activity.getPackageName())) {
            intent = new Intent(activity, RalratroPlazaApplication.getAppServices().createActivity(ListarLojasActivity.class).getClass());
        } else if (id == activity.getResources().getIdentifier("menu_lojas_expansao", "id", activity.getPackageName())) {
            intent = new Intent(activity, RalratroPlazaApplication.getAppServices().createActivity(ListarLojasActivity.class).getClass());
            Bundle extras = new Bundle();
            // The same string is compared against getAreaValida in findMenuItemIndex, so the
            // expansion item stays checked on the screen this opens.
            extras.putString("area", activity.getString(R.string.area_loja_expansao));
            intent.putExtras(extras);
        } else if (id == activity.getResources().getIdentifier("menu_onyo", "id", activity.getPackageName())) {
            openOnyo();
            closeCurrentActivity = false;
        } else if (id == activity.getResources().getIdentifier("menu_alimentacao", "id", activity.getPackageName())) {
            intent = new Intent(activity, RalratroPlazaApplication.getAppServices().createActivity(ListarLojasAlimentacaoActivity.class).getClass());
        } else if (id == activity.getResources().getIdentifier("menu_alimentacao_expansao", "id", activity.getPackageName())) {
            intent = new Intent(activity, RalratroPlazaApplication.getAppServices().createActivity(ListarLojasAlimentacaoActivity.class).getClass());
            Bundle extras = new Bundle();
            extras.putString("area", activity.getString(R.string.area_alimentacao_expansao));
            intent.putExtras(extras);
        } else if (id == activity.getResources().getIdentifier("menu_fidelidade", "id", activity.getPackageName())) {
            // The loyalty target depends on the login state at tap time, so it is delegated to
            // createLoyaltyIntent.
            intent = createLoyaltyIntent();
        } else if (id == activity.getResources().getIdentifier("menu_filmes", "id", activity.getPackageName())) {
            intent = new Intent(activity, RalratroPlazaApplication.getAppServices().createActivity(ListarFilmesActivity.class).getClass());
        } else if (id == activity.getResources().getIdentifier("menu_espetaculos", "id", activity.getPackageName())) {
            intent = new Intent(activity, RalratroPlazaApplication.getAppServices().createActivity(ListarEspetaculosActivity.class).getClass());
        } else if (id == activity.getResources().getIdentifier("menu_estacionamento", "id", activity.getPackageName())) {
            intent = new Intent(activity, RalratroPlazaApplication.getAppServices().createActivity(EstacionamentoActivity.class).getClass());
        } else if (id == activity.getResources().getIdentifier("menu_cartao_estacionamento", "id", activity.getPackageName())) {
            intent = new Intent(activity, RalratroPlazaApplication.getAppServices().createActivity(ConsultarCartaoPrePagoActivity.class).getClass());
        } else if (id == activity.getResources().getIdentifier("menu_shopping", "id", activity.getPackageName())) {
            intent = new Intent(activity, RalratroPlazaApplication.getAppServices().createActivity(ShoppingActivity.class).getClass());
        } else if (id == activity.getResources().getIdentifier("menu_servicos_shopping", "id", activity.getPackageName())) {
            intent = new Intent(activity, RalratroPlazaApplication.getAppServices().createActivity(ListarServicosDoShoppingActivity.class).getClass());
        } else if (id == activity.getResources().getIdentifier("menu_planta", "id", activity.getPackageName())) {
            intent = new Intent(activity, RalratroPlazaApplication.getAppServices().createActivity(PlantaActivity.class).getClass());
            // CLEAR_TOP reuses an existing instance of the floor-plan screen if one is already in
            // the back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (id == activity.getResources().getIdentifier("menu_como_chegar", "id", activity.getPackageName())) {
            openDirections();
            closeCurrentActivity = false;
        } else if (id == activity.getResources().getIdentifier("menu_eventos", "id", activity.getPackageName())) {
            intent = new Intent(activity, RalratroPlazaApplication.getAppServices().createActivity(ListarEventosActivity.class).getClass());
        } else if (id == activity.getResources().getIdentifier("menu_promocoes", "id", activity.getPackageName())) {
            intent = new Intent(activity, RalratroPlazaApplication.getAppServices().createActivity(ListarPromocoesActivity.class).getClass());
        } else if (id == activity.getResources().getIdentifier("menu_noticias", "id", activity.getPackageName())) {
            intent = new Intent(activity, RalratroPlazaApplication.getAppServices().createActivity(ListarNoticiasActivity.class).getClass());
        } else if (id == activity.getResources().getIdentifier("menu_favoritos", "id", activity.getPackageName())) {
            intent = new Intent(activity, RalratroPlazaApplication.getAppServices().createActivity(ListarFavoritosActivity.class).getClass());
        } else if (id == activity.getResources().getIdentifier("menu_meus_cupons", "id", activity.getPackageName())) {
            intent = new Intent(activity, RalratroPlazaApplication.getAppServices().createActivity(ListarMeusCuponsActivity.class).getClass());
        } else if (id == activity.getResources().getIdentifier("menu_cupons", "id", activity.getPackageName())) {
            intent = new Intent(activity, RalratroPlazaApplication.getAppServices().createActivity(ListarCuponsActivity.class).getClass());
        } else if (id == activity.getResources().getIdentifier("menu_facebook", "id", activity.getPackageName())) {
            openFacebook();
            closeCurrentActivity = false;
        } else if (id == activity.getResources().getIdentifier("menu_instagram", "id", activity.getPackageName())) {
            openInstagram();
            closeCurrentActivity = false;
        } else if (id == activity.getResources().getIdentifier("menu_twitter", "id", activity.getPackageName())) {
            openTwitter();
            closeCurrentActivity = false;
        } else if (id == activity.getResources().getIdentifier("menu_youtube", "id", activity.getPackageName())) {
            openYoutube();
            closeCurrentActivity = false;
        } else if (id == activity.getResources().getIdentifier("menu_site", "id", activity.getPackageName())) {
            openSite();
            closeCurrentActivity = false;
        } else if (id == activity.getResources().getIdentifier("menu_site_2", "id", activity.getPackageName())) {
            openSite2();
            closeCurrentActivity = false;
        } else if (id == activity.getResources().getIdentifier("menu_qrcode", "id", activity.getPackageName())) {
            intent = new Intent(activity, RalratroPlazaApplication.getAppServices().createActivity(QRCodeActivity.class).getClass());
        } else if (id == activity.getResources().getIdentifier("menu_sobre", "id", activity.getPackageName())) {
            intent = new Intent(activity, RalratroPlazaApplication.getAppServices().createActivity(SobreActivity.class).getClass());
        } else {
            closeCurrentActivity = false;
            // Unknown ids, the menu_destaques entry included, fall back to the parent activity.
            goToHome();
        }

        // The intent is started only from this block; branches that set the flag to false never
        // start the empty Intent created at the top of the method.
        if (closeCurrentActivity) {
            activity.startActivity(intent);

            // Dialog-themed screens keep the current activity underneath
            if (!(activity instanceof DestaquesActivity)
                && intent.resolveActivityInfo(activity.getPackageManager(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES).theme != R.style.Theme_Mobitsplaza_Dialog_ActionBar) {
                activity.finish();
            }
        }

    }

    /**
     * Default that keeps the drawer indicator visible; loadActivityTitle reads it when building
     * the toggle.
     */
    protected boolean isToggleEnabled() {
        return true;
    }
}
