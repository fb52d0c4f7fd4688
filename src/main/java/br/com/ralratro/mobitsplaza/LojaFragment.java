/*
 * Shows the detail screen of one establishment. The screen reads an Establishment from the
 * fragment arguments, inflates a layout and fills it: buttons for showcase, floor plan, promotion,
 * coupons and favourite, contact rows, and an optional partner footer. Screen changes for
 * showcase, plan, promotion and coupons are handed to the hosting activity through
 * FuncoesLojaListener, which onAttach requires. The promotion button starts a PromoRequest behind
 * a cancellable progress dialog, and its result arrives through the ConnectionListener callbacks.
 * Favourite changes are written to FavoritoProvider, and then the whole favourite list is pushed
 * to device registration. onStop and onStart record a trip to the background so the host can
 * restore the store when the screen comes back.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.componente.ButtonCustomFont;
import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.conexao.PromoRequest;
import br.com.ralratro.mobitsplaza.database.Favorito;
import br.com.ralratro.mobitsplaza.database.FavoritoProvider;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoBuscarEntidadeException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoExcluirEntidadeException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoListarEntidadesException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoSalvarEntidadeException;
import br.com.ralratro.mobitsplaza.model.Banner;
import br.com.ralratro.mobitsplaza.model.Establishment;
import br.com.ralratro.mobitsplaza.model.Promotion2;
import br.com.ralratro.mobitsplaza.notificacao.DeviceRegistrar;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

/**
 * The protected fill and init methods, and the hasDivisoriaPrimeiraView hook, are the points where
 * subclasses can change how the screen is built.
 */
public class LojaFragment extends RalratroPlazaFragment implements ConnectionListener {

    /**
     * Callbacks the host activity must provide; the fragment forwards the current loja to them
     * instead of opening those screens itself.
     */
    public interface FuncoesLojaListener {
        /**
         * Called from onStart with posicaoNaLista, which is -1 when the arguments held no
         * "posicao".
         */
        public void restoreLoja(int posicao, Establishment loja);
        public void openCupons(Establishment loja);
        public void openVitrine(Establishment loja, boolean restore);
        public void openPromocao(Promotion2 promocao, Establishment loja);
        public void openPlanta(Establishment loja);
        /**
         * Called only after a favourite is removed in toggleFavorito, not after one is added.
         */
        public void onFavoritosChanged();
    }

    /**
     * The phone and WhatsApp containers are assigned only when the store has phone or WhatsApp
     * text; otherwise they stay null, which isVisivel treats as hidden.
     */
    protected LinearLayout layoutTelefone;
    protected LinearLayout layoutWhatsapp;
    protected TextView descricaoLoja;
    protected TextView segmentoPisoLoja;
    protected Button emailLoja;
    protected LinearLayout contatosEspeciais;
    protected Button siteLoja;
    /**
     * Read from the arguments in onCreate; every fill method dereferences it, so it must be set
     * before onCreateView runs.
     */
    protected Establishment loja;
    /**
     * Screen name sent to analytics on each onResume.
     */
    protected String tipo_loja;
    /**
     * The promotion request in flight; it is set to null when the dialog is cancelled or the
     * fragment is destroyed.
     */
    private PromoRequest conexao;
    private Promotion2 promocao;
    /**
     * Created only by clickBtPromo, which also starts the request whose callbacks dismiss this
     * dialog.
     */
    private ProgressDialog carregando;
    /**
     * Assigned only inside exibirRodapeOnyo.
     */
    private LinearLayout rodapeOnyoLayout;

    private ImageView btFavorito;
    private FavoritoProvider provider;
    /**
     * Cached favourite state; it starts false, is set from the database in initialisation, and
     * picks the favourite button icon.
     */
    private boolean ehFavorita;

    private int posicaoNaLista;
    /**
     * Set to true by onStop and checked by onStart to tell a return from the background apart from
     * the first start.
     */
    private boolean foiParaBackground;

    protected FuncoesLojaListener mListener;

    public LojaFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here, at attach time, with a
            // message naming the activity.
            mListener = (FuncoesLojaListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " deve implementar FuncoesLojaListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry a parcelable under "loja", because every later method reads
        // this field.
        loja = getArguments().getParcelable("loja");
        tipo_loja = getString(R.string.ga_loja);

        posicaoNaLista = getArguments().getInt("posicao", -1);
        // Starting false means the first onStart after creation does not call restoreLoja.
        foiParaBackground = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.loja_frag, container, false);
        // The whole layout is filled before it is returned, so every view exists before the
        // fragment becomes visible.
        return preencherTelaComLoja(v);
    }

    @Override
    public void onDestroy() {
        // Cancels any pending promotion request and drops the reference, so no result is handled
        // after destruction.
        if (conexao != null) {
            conexao.cancelRequest();
            conexao = null;
        }
        // Dismissing a dialog that is still showing keeps it from outliving the fragment's window.
        if (carregando != null && carregando.isShowing()) {
            carregando.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        //disparando evento de analytics
        AnalyticsUtils.setCurrentScreen(getActivity(), tipo_loja);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Example: on the first start the flag is false and nothing happens. After a stop and a
        // new start it is true, so restoreLoja gets the position and the store. The flag is never
        // set back to false, so every later start calls it again.
        if (foiParaBackground) {
            mListener.restoreLoja(posicaoNaLista, loja);
        }
    }

    @Override
    public void onStop() {
        // The flag is set before the superclass stop, so it is already true whatever onStart runs
        // next.
        foiParaBackground = true;
        super.onStop();
    }

    @Override
    public void conexaoRetornouComErro(HttpTask conexao) {
        // On failure the dialog is closed, a long Snackbar tells the user, and the request's
        // exception is appended to the logged message.
        if (carregando.isShowing()) {
            carregando.dismiss();
        }
        Snackbar.make(getView(), R.string.erro_ao_buscar_promocao_loja, Snackbar.LENGTH_LONG).show();
        Log.e(LojaActivity.class.getName(), getResources().getString(R.string.erro_conexao_promocoes_loja) + conexao.getException());
    }

    @Override
    public void conexaoRetornouComSucesso(HttpTask conexao) {
        if (carregando.isShowing()) {
            carregando.dismiss();
        }
        // Only PromoRequest results are used. The result is cast to Promotion2 and stored in
        // promocao, which irParaPromocao then passes to the host.
        if (conexao instanceof PromoRequest) {
            promocao = (Promotion2) conexao.getResult();
            irParaPromocao();
        }
    }

    /**
     * Shows an indeterminate progress dialog before starting the request. Because the dialog is
     * cancellable, backing out of it cancels and clears the request.
     */
    public void clickBtPromo() {
        carregando = ProgressDialog.show(getActivity(), null,
                getString(R.string.carregando), true);
        carregando.setCancelable(true);
        carregando.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (conexao != null) {
                    conexao.cancelRequest();
                    conexao = null;
                }
            }
        });

        // The request carries the store and the account cookie; start() runs it, and the outcome
        // comes back through the two callbacks above.
        conexao = new PromoRequest(this, loja, AccountStorage.getAccountCookie(getActivity()));
        conexao.start();
    }

    /**
     * Fallback image: food stores get their own frame drawable and other stores the generic one.
     * CENTER shows the drawable unscaled, and the spinner is hidden.
     */
    protected void exibirImagemPadrao(ImageView imagem, ProgressBar progress) {
        if (loja.isFood()) {
            imagem.setImageResource(R.drawable.moldura_foto_alimentacao_sem_borda);
        }
        else {
            imagem.setImageResource(R.drawable.moldura_foto_loja_sem_borda);
        }

        imagem.setScaleType(ImageView.ScaleType.CENTER);
        progress.setVisibility(View.GONE);
    }

    protected void exibirRodapeOnyo(View v) {
        // Both ids are resolved by name at runtime, so layouts without these views still compile.
        // The null check below skips the footer when either view is not found.
        rodapeOnyoLayout = (LinearLayout) v.findViewById(getResources().getIdentifier("rodape_onyo", "id", getActivity().getPackageName()));
        ButtonCustomFont botaoOnyo = (ButtonCustomFont) v.findViewById(getResources().getIdentifier("botao_onyo", "id", getActivity().getPackageName()));

        if (rodapeOnyoLayout != null && botaoOnyo != null) {
            rodapeOnyoLayout.setVisibility(View.VISIBLE);
            botaoOnyo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shopping id comes from an integer resource as a string and is appended
                    // to every URL used below.
                    String idShopping = String.valueOf(getResources().getInteger(R.integer.id_shopping_integracao_onyo));
                    // If the partner app is installed, the event is logged with the app label and
                    // the app is opened by deep link, with market and Play URLs as fallbacks.
                    // Otherwise the event is logged with the app-store label and only the store
                    // URLs are used.
                    if (existePackageApp(getString(R.string.onyo_package))) {
                        Bundle params = new Bundle();
                        params.putString("categoria", truncarFirebase(getString(R.string.ga_loja)));
                        params.putString("aplicativo", truncarFirebase(getString(R.string.ga_onyo)));
                        params.putString("origem", truncarFirebase(getString(R.string.ga_loja)));
                        getmFirebaseAnalytics().logEvent("abrir_aplicativo", params);
                        abrirAppViaDeepLink(getString(R.string.url_onyo_app).concat(idShopping), getString(R.string.url_onyo_market).concat(idShopping), getString(R.string.url_onyo_google_play).concat(idShopping));
                    } else {
                        Bundle params = new Bundle();
                        params.putString("categoria", truncarFirebase(getString(R.string.ga_loja)));
                        params.putString("aplicativo", truncarFirebase(getString(R.string.ga_loja_de_apps)));
                        params.putString("origem", truncarFirebase(getString(R.string.ga_loja)));
                        getmFirebaseAnalytics().logEvent("abrir_aplicativo", params);
                        abrirAppLoja(getString(R.string.url_onyo_market).concat(idShopping), getString(R.string.url_onyo_google_play).concat(idShopping));
                    }
                }
            });
        }
    }

    /**
     * Order matters: the contact sections must be filled before the separator step, because
     * resolveDivisorias reads the visibility of the email, site, phone and WhatsApp views those
     * steps set.
     */
    protected View preencherTelaComLoja(View v) {
        inicializarFavorito(v);
        inicializarVitrine(v);
        inicializarBotaoPlanta(v);
        inicializarBotaoPromo(v);
        inicializarImagem(v);
        inicializarBotaoCupom(v);

        TextView nomeLoja = (TextView) v.findViewById(R.id.nome_loja);
        if (!TextUtils.isEmpty(loja.getName())) {
            nomeLoja.setText(loja.getName());
        } else {
            nomeLoja.setVisibility(View.GONE);
        }

        preencherSegmentoPiso(v);
        preencherTelefones(v);
        preencherWhatsapps(v);
        preencherSite(v);
        preencherEmail(v);
        preencherDescricao(v);
        preencherContatosEspeciais(v);

        // The footer is shown only for an active partner. The else branch hides it only when an
        // earlier call to exibirRodapeOnyo already found the layout.
        if (loja.getPartner() != null && loja.getPartner().isActive()) {
            exibirRodapeOnyo(v);
        } else if (rodapeOnyoLayout != null) {
            rodapeOnyoLayout.setVisibility(View.GONE);
        }

        //resolvendo a linha divisória do estabelecimento
        try {
            // The separator is hidden first, and resolveDivisorias turns it back on only if at
            // least one contact row is visible.
            View separador = v.findViewById(R.id.loja_separador);
            if (separador != null) {
                separador.setVisibility(View.GONE);
                resolveDivisorias(v, separador);
            }
        } catch (NoSuchFieldError e) {

        }

        return v;
    }

    protected void inicializarVitrine(View v) {
        ImageView btVitrine = (ImageView) v.findViewById(R.id.bt_ir_vitrine_loja);

        // Boolean.TRUE.equals treats anything but a true value as non-food when choosing the menu
        // or showcase icon.
        if (Boolean.TRUE.equals(loja.isFood())) {
            btVitrine.setImageResource(R.drawable.bt_st_cardapio);
        } else {
            btVitrine.setImageResource(R.drawable.bt_st_vitrine);
        }

        // Without loja.isShowcase(), no listener is attached and the button is disabled.
        if (loja.isShowcase()) {
            btVitrine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    irParaVitrine();
                }
            });
        } else {
            btVitrine.setEnabled(false);
        }
    }

    protected void inicializarImagem(View v) {
        final ImageView imagem = (ImageView) v.findViewById(R.id.imagem_loja);
        final ProgressBar progress = (ProgressBar) v.findViewById(R.id.imagem_loja_progress);

        if (!TextUtils.isEmpty(loja.getImage())) {
            ImageView imagemFundo = (ImageView) v.findViewById(R.id.imagem_fundo_loja);
            imagemFundo.setImageResource(R.drawable.moldura_fotos);

            // The image URL is the value of HttpTask.getBaseUrl() followed by loja.getImage(). A null or empty
            // loja.getImage() skips loading and shows the default image.
            RequestCreator picassoCreator = Picasso.get().load(Uri.parse(HttpTask.getBaseUrl() + loja.getImage()));
            // A transparent placeholder keeps the frame empty while the progress bar shows, until
            // one of the callbacks hides it.
            picassoCreator.placeholder(android.R.color.transparent);
            picassoCreator.into(imagem, new com.squareup.picasso.Callback() {

                @Override
                public void onSuccess() {
                    progress.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    // On a load failure the default frame replaces the image, so the user never
                    // sees an empty slot.
                    progress.setVisibility(View.GONE);
                    exibirImagemPadrao(imagem, progress);
                }
            });
        } else {
            exibirImagemPadrao(imagem, progress);
        }
    }

    protected void inicializarBotaoPromo(View v) {
        ImageView btPromo = (ImageView) v.findViewById(R.id.bt_ir_promos);
        if (loja.isPromo()) {
            btPromo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickBtPromo();
                }
            });
        } else {
            btPromo.setEnabled(false);
        }
    }

    protected void inicializarBotaoCupom(View v) {
        // getIdentifier returns 0 when no id with that name exists in the app package.
        if (getActivity().getResources().getIdentifier("bt_ir_cupons", "id", getActivity().getPackageName()) == 0) {
            //o layout não possui o botão de cupons
            return;
        }

        ImageView btCupom = (ImageView) v.findViewById(R.id.bt_ir_cupons);
        // The coupon button shows only when RalratroPlazaApplication.isCouponEnabled() is true. If loja.hasCoupon() is
        // false, it stays visible but disabled.
        if (RalratroPlazaApplication.isCouponEnabled()) {
            if (loja.hasCoupon()) {
                btCupom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        irParaCupons();
                    }
                });
            } else {
                btCupom.setEnabled(false);
            }
            btCupom.setVisibility(View.VISIBLE);
        } else {
            btCupom.setVisibility(View.GONE);
        }
    }

    protected void inicializarBotaoPlanta(View v) {
        ImageView btPlanta = (ImageView) v.findViewById(R.id.bt_ir_planta_loja);
        // A zero in either loja.getLatitude() or loja.getLongitude() disables the button.
        if (loja.getLatitude() != 0.0F && loja.getLongitude() != 0.0F) {
            btPlanta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    irParaPlanta();
                }
            });
        } else {
            btPlanta.setEnabled(false);
        }
    }

    protected void inicializarFavorito(View v) {
        // The provider is created before the feature check, so toggleFavorito always has one once
        // the view is built.
        provider = new FavoritoProvider(getActivity().getApplicationContext());

        // With the "favoritos" feature off, btFavorito stays null and no favourite listener is
        // attached.
        if (RalratroPlazaApplication.isFeatureEnabled("favoritos")) {
            try {
                // The store counts as a favourite when any row exists for its id. If the lookup
                // throws, ehFavorita keeps its earlier value, which is false on the first fill.
                ehFavorita = (provider.findByStoreId(loja.getId()) != null);
            } catch (ErroAoBuscarEntidadeException e) {
                Log.e(LojaFragment.class.getName(), getResources().getString(R.string.erro_buscar_favorito));
                e.printStackTrace();
            }

            btFavorito = (ImageView) v.findViewById(R.id.bt_favoritar_loja);
            // Some layouts may not have the favourite button, so it is set up only when found.
            if (btFavorito != null) {
                decideImagemDoBotaoFavorito();

                btFavorito.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleFavorito();
                    }
                });
            }
        }
    }

    private void preencherContatosEspeciais(View v) {
        // A null or empty list adds nothing, and the layout keeps only its own children.
        if (loja.getSpecialContacts() != null && !loja.getSpecialContacts().isEmpty()) {
            LinearLayout layout = (LinearLayout) v.findViewById(R.id.contatos_especiais_layout);
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // A new container is built on each call. The hook decides whether the first special
            // contact gets a top divider.
            setContatosEspeciaisView();
            boolean mostrarDivisoria = hasDivisoriaPrimeiraView();

            for (final Banner banner : loja.getSpecialContacts()) {
                View divContato = inflater.inflate(R.layout.item_contato_especial, null);
                // Only the first item can show the upper divider. Example: with three contacts and
                // the hook returning true, item 0 shows it and items 1 and 2 keep the layout's
                // default.
                if (mostrarDivisoria) {
                    divContato.findViewById(R.id.divisor_superior).setVisibility(View.VISIBLE);
                    mostrarDivisoria = false;
                }
                Button contato = (Button) divContato.findViewById(R.id.bt_ir_contato_especial);
                contato.setText(banner.getTitle());
                contato.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle params = new Bundle();
                        params.putString("categoria", truncarFirebase(getString(R.string.ga_loja)));
                        params.putString("item_nome", truncarFirebase(getString(R.string.ga_contato_especial)));
                        params.putString("url", truncarFirebase(banner.getUrl()));
                        // "browser" opens the external browser and logs mini_browser as no.
                        // "webview" opens the in-app page with the banner title and logs yes. Any
                        // other mode does nothing and logs nothing.
                        switch (banner.getMode()) {
                            case "browser":
                                params.putString("mini_browser", truncarFirebase(getString(R.string.ga_sucesso_nao)));
                                getmFirebaseAnalytics().logEvent("abrir_navegador", params);
                                abrirUrlNavegador(banner.getUrl());
                                break;
                            case "webview":
                                params.putString("mini_browser", truncarFirebase(getString(R.string.ga_sucesso_sim)));
                                getmFirebaseAnalytics().logEvent("abrir_navegador", params);
                                abrirUrl(banner.getUrl(), banner.getTitle());
                                break;
                            default:
                        }
                    }
                });
                contatosEspeciais.addView(divContato);
            }
            // Inserting at index 0 puts the special contacts above the layout's existing children.
            layout.addView(contatosEspeciais, 0);
        }
    }

    /**
     * Default hook; subclasses return false to drop the top divider of the first special contact.
     */
    protected boolean hasDivisoriaPrimeiraView() {
        return true;
    }

    private void setContatosEspeciaisView() {
        contatosEspeciais = new LinearLayout(getActivity());
        contatosEspeciais.setOrientation(LinearLayout.VERTICAL);
        // getDimension gives pixels as a float, and the cast drops the fraction; the value becomes
        // the bottom margin only.
        int margem = (int) getResources().getDimension(R.dimen.margin_contatos_especiais);
        LinearLayout.LayoutParams layoutParameters = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParameters.setMargins(0, 0, 0, margem);
        contatosEspeciais.setLayoutParams(layoutParameters);
    }

    protected void preencherDescricao(View v) {
        descricaoLoja = (TextView) v.findViewById(R.id.descricao_loja);

        if (!TextUtils.isEmpty(loja.getDescription())) {
            descricaoLoja.setText(loja.getDescription());
        } else {
            descricaoLoja.setVisibility(View.GONE);
        }
    }

    protected void preencherEmail(View v) {
        emailLoja = (Button) v.findViewById(R.id.bt_ir_email_loja);
        // With an email set, the button shows the address and opens a mail with empty subject and
        // body; with none, the button is hidden.
        if (!TextUtils.isEmpty(loja.getEmail())) {
            emailLoja.setText(loja.getEmail());
            emailLoja.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle params = new Bundle();
                    params.putString("categoria", truncarFirebase(getString(R.string.ga_loja)));
                    params.putString("item_nome", truncarFirebase(loja.getName()));
                    params.putString("aplicativo", truncarFirebase(getString(R.string.ga_email)));
                    getmFirebaseAnalytics().logEvent("abrir_aplicativo", params);
                    enviarEmail(loja.getEmail(), "", "");
                }
            });
        } else {
            emailLoja.setVisibility(View.GONE);
        }

        View separatorEnd = v.findViewById(R.id.email_separador);
        // The separator copies the button's visibility, so it is VISIBLE or GONE together with the
        // email.
        separatorEnd.setVisibility(emailLoja.getVisibility());
    }

    protected void preencherSite(View v) {
        siteLoja = (Button) v.findViewById(R.id.bt_ir_site_loja);

        if (!TextUtils.isEmpty(loja.getUrl())) {
            siteLoja.setText(loja.getUrl());
            siteLoja.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle params = new Bundle();
                    params.putString("categoria", truncarFirebase(getString(R.string.ga_loja)));
                    params.putString("item_nome", truncarFirebase(loja.getName()));
                    params.putString("mini_browser", truncarFirebase(getString(R.string.ga_sucesso_nao)));
                    params.putString("url", truncarFirebase(loja.getUrl()));
                    getmFirebaseAnalytics().logEvent("abrir_navegador", params);
                    abrirUrlNavegador(loja.getUrl());
                }
            });
        } else {
            siteLoja.setVisibility(View.GONE);
        }

        View separatorEnd = v.findViewById(R.id.site_separador);
        // Same coupling as the email: the site separator is visible only while the site button is.
        separatorEnd.setVisibility(siteLoja.getVisibility());
    }

    protected void preencherTelefones(View v) {
        // Rows are added only when loja.getPhonesText() is non-empty; otherwise the list keeps the visibility
        // its XML gives it.
        if (!TextUtils.isEmpty(loja.getPhonesText())) {
            preencherTelefones(loja, v);
        }
    }

    /**
     * The parameter hides the field, so the listener uses LojaFragment.this.loja for the name. The
     * rows come from getPhones, while the caller only checked getPhonesText.
     */
    private void preencherTelefones(final Establishment loja, View v){
        layoutTelefone = (LinearLayout)v.findViewById(R.id.listaTelefones);
        layoutTelefone.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for(final String telefone : loja.getPhones()){

            View divTelefone = inflater.inflate(R.layout.item_telefone, null);
            Button numero = (Button)divTelefone.findViewById(R.id.bt_ir_telefone);
            // The label is trimmed, but ligarParaNumero gets the untrimmed value.
            numero.setText(telefone.trim());
            numero.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("categoria", truncarFirebase(getString(R.string.ga_loja)));
                    bundle.putString("item_nome", truncarFirebase(LojaFragment.this.loja.getName()));
                    bundle.putString("aplicativo", truncarFirebase(getString(R.string.ga_telefone)));
                    getmFirebaseAnalytics().logEvent("abrir_aplicativo", bundle);
                    ligarParaNumero(telefone);
                }
            });
            // One inflated row per phone is added in list order under the now-visible container.
            layoutTelefone.addView(divTelefone);
        }
    }

    protected void preencherWhatsapps(View v) {
        if (!TextUtils.isEmpty(loja.getWhatsappsText())) {
            preencherWhatsapps(loja, v);
        }
    }

    /**
     * Mirrors the phone version: rows come from getWhatsapps, labels are trimmed, and
     * abrirWhatsApp gets the raw value.
     */
    private void preencherWhatsapps(final Establishment loja, View v){
        layoutWhatsapp = (LinearLayout)v.findViewById(R.id.listaWhatsapps);
        layoutWhatsapp.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for(final String whatsapp : loja.getWhatsapps()){
            View divWhatsapp = inflater.inflate(R.layout.item_whatsapp, null);
            Button btWhatsapp = (Button)divWhatsapp.findViewById(R.id.bt_ir_whatsapp);
            btWhatsapp.setText(whatsapp.trim());
            btWhatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("categoria", truncarFirebase(getString(R.string.ga_loja)));
                    bundle.putString("item_nome", truncarFirebase(LojaFragment.this.loja.getName()));
                    bundle.putString("aplicativo", truncarFirebase(getString(R.string.ga_whatsapp)));
                    getmFirebaseAnalytics().logEvent("abrir_aplicativo", bundle);
                    abrirWhatsApp(whatsapp);
                }
            });
            layoutWhatsapp.addView(divWhatsapp);
        }
    }


    /**
     * Builds "segment - floors" text. Example: "Moda" and "Piso 1" give "Moda - Piso 1"; only
     * floors gives "Piso 1"; only segment gives "Moda"; both empty hides the view.
     */
    protected void preencherSegmentoPiso(View v) {
        segmentoPisoLoja = (TextView) v.findViewById(R.id.segmento_piso_loja);

        if (!TextUtils.isEmpty(loja.getSegment())) {
            segmentoPisoLoja.setText(loja.getSegment());
        }

        if (!TextUtils.isEmpty(loja.getFloorNames())) {
            // When a segment exists, the text it wrote above is read back from the view and the
            // floors are appended after " - ".
            segmentoPisoLoja.setText(TextUtils.isEmpty(loja.getSegment()) ? loja.getFloorNames() : segmentoPisoLoja.getText() + " - " + loja.getFloorNames());
        }

        if (TextUtils.isEmpty(loja.getSegment()) && TextUtils.isEmpty(loja.getFloorNames())) {
            segmentoPisoLoja.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the showcase through the host with restore set to true, whether or not the store is
     * food.
     */
    protected void irParaVitrine() {
        if (loja.isFood()) {
            mListener.openVitrine(loja, true);
        }
        else {
            mListener.openVitrine(loja, true);
        }
    }

    protected void irParaPlanta() {
        mListener.openPlanta(loja);
    }

    /**
     * promocao is filled by conexaoRetornouComSucesso just before this call.
     */
    protected void irParaPromocao() {
        mListener.openPromocao(promocao, loja);
    }

    protected void irParaCupons() {
        mListener.openCupons(loja);
    }

    /**
     * The separator turns visible if any of email, site, phone list or WhatsApp list is visible; a
     * null view counts as hidden.
     */
    protected void resolveDivisorias(View v, View separador) {
        if (isVisivel(emailLoja) || isVisivel(siteLoja) || isVisivel(layoutTelefone) || isVisivel(layoutWhatsapp)) {
            separador.setVisibility(View.VISIBLE);
        }
    }

    protected boolean isVisivel(View v) {
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the "remove" icon when the store is a favourite and the "add" icon otherwise.
     */
    private void decideImagemDoBotaoFavorito() {
        if (ehFavorita) {
            btFavorito.setImageResource(R.drawable.bt_st_menos_favorito);
        }
        else {
            btFavorito.setImageResource(R.drawable.bt_st_favorito);
        }
    }

    /**
     * The analytics event is logged before the database change. ehFavorita flips only after the
     * delete or save succeeds, so a lookup, delete or save error leaves it unchanged. If only
     * getAll fails, the flag has already flipped, and the icon below still follows it.
     */
    protected void toggleFavorito() {
        Bundle params;

        if (ehFavorita) {
            try {
                params = new Bundle();
                params.putString("categoria", truncarFirebase(getString(R.string.ga_loja)));
                params.putString("item_nome", truncarFirebase(loja.getName()));
                params.putString("acao", truncarFirebase(getString(R.string.ga_sucesso_nao)));
                getmFirebaseAnalytics().logEvent("favoritar", params);
                // The row is found by store id and deleted by its own row id.
                Favorito favorito = provider.findByStoreId(loja.getId());
                provider.deleteById(favorito.getId());
                Snackbar.make(getView(), R.string.loja_nao_favorita, Snackbar.LENGTH_SHORT).show();
                ehFavorita = false;
                // The full list after the change is sent, not just the changed entry.
                sincronizarFavoritos(provider.getAll());
                // The host is told only on a successful removal path that reached this line.
                mListener.onFavoritosChanged();
            } catch (ErroAoBuscarEntidadeException e) {
                Log.e(LojaFragment.class.getName(), getResources().getString(R.string.erro_buscar_favorito));
                e.printStackTrace();
            } catch (ErroAoExcluirEntidadeException e) {
                Log.e(LojaFragment.class.getName(), getResources().getString(R.string.erro_excluir_favorito));
                e.printStackTrace();
            } catch (ErroAoListarEntidadesException e) {
                Log.e(LojaFragment.class.getName(), getResources().getString(R.string.erro_listar_favoritos));
                e.printStackTrace();
            }
        }
        else {
            try {
                params = new Bundle();
                params.putString("categoria", truncarFirebase(getString(R.string.ga_loja)));
                params.putString("item_nome", truncarFirebase(loja.getName()));
                params.putString("acao", truncarFirebase(getString(R.string.ga_sucesso_sim)));
                getmFirebaseAnalytics().logEvent("favoritar", params);
                // The new row stores the store id, name and image path, so the favourites list can
                // show it without the Establishment.
                Favorito favorito = new Favorito();
                favorito.setStoreId(loja.getId());
                favorito.setName(loja.getName());
                favorito.setThumbUrl(loja.getImage());
                // Stored as 1 or 0 from the boolean loja.isFood().
                favorito.setStoreType(loja.isFood() ? 1 : 0);
                provider.save(favorito);
                Snackbar.make(getView(), R.string.loja_favorita, Snackbar.LENGTH_SHORT).show();
                ehFavorita = true;
                sincronizarFavoritos(provider.getAll());
            } catch (ErroAoSalvarEntidadeException e) {
                Log.e(LojaFragment.class.getName(), getResources().getString(R.string.erro_salvar_favorito));
                e.printStackTrace();
            } catch (ErroAoListarEntidadesException e) {
                Log.e(LojaFragment.class.getName(), getResources().getString(R.string.erro_listar_favoritos));
                e.printStackTrace();
            }
        }
        // Runs on every path, including errors, so the icon always matches ehFavorita.
        decideImagemDoBotaoFavorito();
    }

    /**
     * Registers the device with the token, the given favourites and the account cookie, so the
     * server-side copy follows the local list.
     */
    private void sincronizarFavoritos(List<Favorito> favoritos) {
        try {
            // Synchronisation is skipped when RalratroPlazaApplication.getGcmToken returns null. Any exception
            // is logged and dropped, so the local change stands even if syncing fails.
            if (RalratroPlazaApplication.getGcmToken(getActivity()) != null) {
                DeviceRegistrar.registerDeviceAsync(RalratroPlazaApplication.getGcmToken(getActivity()), favoritos, AccountStorage.getAccountCookie(getActivity()));
            }
        } catch (Exception e) {
            String msg = e.getMessage();
            Log.e("ERROR", msg);
        }
    }
}
