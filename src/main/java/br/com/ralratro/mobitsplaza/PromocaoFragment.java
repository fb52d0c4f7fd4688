/*
 * Shows the detail screen for one promotion passed in the fragment arguments, and sends user
 * actions back to the hosting activity. onAttach casts the activity to PromocaoListener. onCreate
 * reads the "promocao" parcelable and the "posicao" int. onCreateView inflates the layout and
 * passes it to preencherTelaComPromocao, which fills the image, text, validity, site and store
 * buttons and the support or antecipado panels. foiParaBackground is set in onStop and read in
 * onStart, so the list position is restored only when the fragment comes back from being stopped.
 * For an advanced promotion without an account cookie, the account screen opens first and the flow
 * resumes in onActivityResult.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.integracao.EasyPromoLauncher;
import br.com.ralratro.mobitsplaza.model.Establishment;
import br.com.ralratro.mobitsplaza.model.Promotion2;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PromocaoFragment extends RalratroPlazaFragment {

    /**
     * Set in onCreate and read by every click handler created in preencherTelaComPromocao, so it
     * must be non-null before onCreateView runs.
     */
    protected Promotion2 promocao;// Este objeto representa a promoção que será exibida
    /**
     * Defaults to -1 when the "posicao" argument is absent; it is handed back unchanged to the
     * listener in onStart after a stop.
     */
    private int posicaoNaLista;

    /**
     * Kept as a field so the store button's click handler opens the store assigned while the
     * screen was being filled.
     */
    protected Establishment loja;

    /**
     * False from onCreate until the first onStop; this lets onStart tell a return from the
     * background apart from the first start.
     */
    private boolean foiParaBackground;

    private PromocaoListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement PromocaoListener; otherwise the cast fails and is
            // rethrown with a message naming the required interface.
            mListener = (PromocaoListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " deve implementar FuncoesPromocaoListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Recupera a promoção que deve ser exibida através da chave "promocao" dos argumentos passados
        Bundle args = getArguments();
        // The arguments must exist and carry the promotion, because onCreateView reads it without
        // any null check.
        promocao = args.getParcelable("promocao");
        posicaoNaLista = args.getInt("posicao", -1);

        // Reset on every creation, so a recreated fragment treats its next onStart as a first
        // start and does not restore the position.
        foiParaBackground = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View promocaoView = inflater.inflate(R.layout.promocao_frag, container, false);
        // All visibility decisions are made once, here, before the view is returned.
        return this.preencherTelaComPromocao(promocaoView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Informa ao listener que este fragmento está sendo destruído
        mListener.onFragmentDestroyed();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Atualização do Google Analytics
        AnalyticsUtils.setCurrentScreen(getActivity(), getActivity().getString(R.string.ga_promocao));
    }

    @Override
    public void onStart() {
        super.onStart();

        // Informar qual posição foi clicada ao voltar para a Activity
        if (foiParaBackground) {
            mListener.restorePosition(posicaoNaLista);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        foiParaBackground = true;
    }

    /**
     * Preenche a tela de detalhar a promoção
     */
    protected View preencherTelaComPromocao(View v) {
        ImageView promocaoImagem = (ImageView) v.findViewById(R.id.promocao_imagem);
        final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.promocao_imagem_progress);
        // The stored image is a path appended to the server base URL; when there is no image, the
        // whole image wrapper is hidden and no zoom click is set.
        if (!TextUtils.isEmpty(promocao.getImage())) {
            RequestCreator req = Picasso.get().load(Uri.parse(HttpTask.getBaseUrl() + promocao.getImage()));
            req.placeholder(android.R.color.transparent);
            // Both callbacks hide the spinner, so it goes away whether the load succeeds or fails;
            // the transparent placeholder keeps the area empty while loading.
            req.into(promocaoImagem, new Callback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    progressBar.setVisibility(View.GONE);
                }
            });

            promocaoImagem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity().getApplicationContext(), FotoVitrineZoomActivity.class);
                    // Only the image path is passed under "urlFoto", not the full URL built for
                    // Picasso above.
                    i.putExtra("urlFoto", promocao.getImage());
                    startActivity(i);
                }

            });
        } else {
            v.findViewById(R.id.promocao_wrapper_img).setVisibility(View.GONE);
        }

        TextView promocaoNome = (TextView) v.findViewById(R.id.promocao_nome);
        promocaoNome.setText(promocao.getName());

        // Preenche os detalhes da promoção
        if (!TextUtils.isEmpty(promocao.getDescription())) {
            TextView promocaoDetalhe = (TextView) v.findViewById(R.id.promocao_detalhes);
            promocaoDetalhe.setText(promocao.getDescription());
        }

        // Atualiza a validade da promoção
        if (!TextUtils.isEmpty(promocao.getValidity())) {
            v.findViewById(R.id.promocao_wrapper_validade).setVisibility(View.VISIBLE);

            TextView promocaoValidade = (TextView) v.findViewById(R.id.promocao_validade);
            // The server sends the validity as yyyy-MM-dd. On a parse failure the error is logged,
            // the text is set to the empty string and the validity wrapper stays visible.
            SimpleDateFormat sdfServer = new SimpleDateFormat("yyyy-MM-dd"); // Formato vindo do servidor
            String dataFormatada = "";

            try {
                Date dataObj = sdfServer.parse(promocao.getValidity());    //converte de String para data

                // Verifica a configuração regional do aparelho e define o formato com base nisso
                SimpleDateFormat sdfSaida;
                String padraoDT = "";

                // A Portuguese device language gives the day-first pattern; any other language
                // gives the month-first pattern.
                if (Locale.getDefault().getLanguage().equals("pt")) {
                    padraoDT = "dd/MM/yyyy";
                } else {
                    padraoDT = "MM/dd/yyyy";
                }
                sdfSaida = new SimpleDateFormat(padraoDT);
                dataFormatada = sdfSaida.format(dataObj);
            } catch (ParseException ex) {
                Log.e(PromocaoFragment.class.getSimpleName(), getResources().getString(R.string.erro_parser_data));
                ex.printStackTrace();
            }

            promocaoValidade.setText(dataFormatada);
        }

        // Se há site, exibe
        Button botaoVerWebsite = (Button) v.findViewById(R.id.promocao_bt_site);
        // When the promotion has no URL title, the button keeps the text from the layout; a
        // boolean resource decides whether the title is lower-cased.
        if (promocao.getUrlTitle() != null && !promocao.getUrlTitle().isEmpty()) {
            if (getResources().getBoolean(R.bool.lower_case_text_button)) {
                botaoVerWebsite.setText(promocao.getUrlTitle().toLowerCase());
            } else {
                botaoVerWebsite.setText(promocao.getUrlTitle());
            }
        }

        if (!TextUtils.isEmpty(promocao.getUrl())) {
            botaoVerWebsite.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The event records category, promotion id and mode. A urlMode of "browser"
                    // goes to abrirUrlNavegador and logs "nao"; any other value, null included,
                    // goes to abrirUrl and logs "sim".
                    bundle.putString("categoria", truncarFirebase(getString(R.string.ga_promocao)));
                    bundle.putString("item_id", truncarFirebase(String.valueOf(promocao.getId())));

                    //verificar modo de abertura
                    if ("browser".equals(promocao.getUrlMode())) {
                        abrirUrlNavegador(promocao.getUrl());
                        bundle.putString("mini_browser", truncarFirebase("nao"));
                    } else {
                        abrirUrl(promocao.getUrl());
                        bundle.putString("mini_browser", truncarFirebase("sim"));
                    }

                    //firebase
                    getmFirebaseAnalytics().logEvent("abrir_navegador", bundle);
                }
            });
        } else {
            // Se não há site, esconde o botão
            botaoVerWebsite.setVisibility(View.GONE);
        }
        // Atualiza a visibilidade do wrapper, se ele for encontrado
        int siteWrapperId = getActivity().getResources().getIdentifier("promocao_wrapper_site",
                "id", getActivity().getPackageName());
        // The wrapper is found by name at runtime, so layouts that lack it still work:
        // getIdentifier returns 0 for a missing name and the step is skipped. When present, the
        // wrapper copies the button's visibility.
        if (siteWrapperId > 0) {
            v.findViewById(siteWrapperId).setVisibility(botaoVerWebsite.getVisibility());
        }

        Button botaoVerLoja = (Button) v.findViewById(R.id.promocao_bt_loja);
        loja = promocao.getStore();
        // The store button shows only when the promotion has a store and the listener does not
        // hide stores; otherwise the wrapper keeps its visibility from the layout.
        if (loja != null && !mListener.isStoreHidden()) {
            // Se há loja e o app não foi configurado para esconder a loja, exibe o botão de "Ver informações da loja"
            v.findViewById(R.id.promocao_wrapper_loja).setVisibility(View.VISIBLE);
            botaoVerLoja.setText(loja.getName());
            botaoVerLoja.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mListener.openStore(loja);
                }

            });
        }

        // There are three cases. Easy or instant promotions show the no-support notice only when
        // EasyPromoLauncher is unavailable. Advanced promotions show the antecipado button when
        // both string resources are non-empty, and the notice otherwise. All other promotions hide
        // both panels.
        if (promocao.isEasyPromo() || promocao.isInstantPromo()) {
            if (!EasyPromoLauncher.isEasyPromoAvailable())
                v.findViewById(R.id.promocao_wrapper_sem_suporte).setVisibility(View.VISIBLE);
        } else if (promocao.isAdvanced()) {
            // Verifica se a aplicação possui o antecipado configurado
            String antecipadoAppId = getString(R.string.antecipado_app_id);
            String antecipadoAppSecret = getString(R.string.antecipado_app_secret);
            if (antecipadoAppId.length() > 0 && antecipadoAppSecret.length() > 0) {
                // Exibe o botão do antecipado
                v.findViewById(R.id.promocao_wrapper_antecipado).setVisibility(View.VISIBLE);
                Button botaoVerExplicacao = (Button) v.findViewById(R.id.promocao_bt_antecipado);
                botaoVerExplicacao.setVisibility(View.VISIBLE);
                botaoVerExplicacao.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_promocao)));
                        bundle.putString("item_id", truncarFirebase(String.valueOf(promocao.getId())));
                        bundle.putString("aplicativo", truncarFirebase(getString(R.string.ga_antecipado)));
                        //firebase
                        getmFirebaseAnalytics().logEvent("abrir_aplicativo", bundle);

                        // Se há cookie da conta, abre o antecipado; senão, pede a entrada na conta
                        if (AccountStorage.hasAccountCookie(getContext()))
                            irParaAntecipado();
                        else
                            irParaEntrarConta();
                    }
                });
            } else {
                // ... senão exibe o aviso de sem suporte
                v.findViewById(R.id.promocao_wrapper_sem_suporte).setVisibility(View.VISIBLE);
            }
        } else // Esconde o wrapper sem suporte (redundância)
        {
            v.findViewById(R.id.promocao_wrapper_sem_suporte).setVisibility(View.GONE);

            // Esconde o wrapper do botão de explicação sobre a promoção no antecipado
            v.findViewById(R.id.promocao_wrapper_antecipado).setVisibility(View.GONE);
        }

        // Configurar a views de "divisores de conteúdo"
        int divisorId = getActivity().getResources().getIdentifier("promocao_divisor", "id",
                getActivity().getPackageName());
        // The divisor becomes visible only when the site button is VISIBLE and all four other
        // panels are exactly GONE; an INVISIBLE panel counts as shown and hides the divisor.
        if (divisorId > 0) {
            //o divisor só é exibido se o botao de site estiver visivel e o resto escondido
            if (botaoVerWebsite.getVisibility() == View.VISIBLE && v.findViewById(R.id.promocao_wrapper_validade).getVisibility() == View.GONE
                    && v.findViewById(R.id.promocao_wrapper_loja).getVisibility() == View.GONE
                    && v.findViewById(R.id.promocao_wrapper_sem_suporte).getVisibility() == View.GONE
                    && v.findViewById(R.id.promocao_wrapper_antecipado).getVisibility() == View.GONE) {
                v.findViewById(divisorId).setVisibility(View.VISIBLE);
            } else {
                v.findViewById(divisorId).setVisibility(View.GONE);
            }
        }

        return v;
    }

    private void irParaAntecipado() {
        mListener.openAntecipado();
    }

    private void irParaEntrarConta() {
        // The concrete activity class comes from the app services factory; request code 4000 is
        // the code that onActivityResult matches to continue to the antecipado screen.
        Intent it = new Intent(getContext(), RalratroPlazaApplication.getAppServices().createActivity(CadastrarContaActivity.class).getClass());
        it.putExtra("index_tela", 103);
        startActivityForResult(it, 4000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the account screen continues to the antecipado flow; a
        // cancel or any other request leaves the screen unchanged.
        if ((requestCode == 4000 && resultCode == Activity.RESULT_OK))
            this.irParaAntecipado();
    }

    /**
     * The host activity must provide these callbacks. isStoreHidden is queried during every view
     * build, so its answer must already be settled when onCreateView runs.
     */
    public interface PromocaoListener {
        public void restorePosition(int position);

        public void onFragmentDestroyed();

        public void openStore(Establishment loja);

        public boolean isStoreHidden();

        public void openAntecipado();
    }
}
