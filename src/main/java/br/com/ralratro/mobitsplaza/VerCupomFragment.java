/*
 * Shows a single coupon passed in through the fragment arguments and, for ordinary coupons, a
 * horizontal list of related coupons fetched from the server. onCreate reads the coupon and a
 * counter. It then fires a pixel request for the coupon, or, when no coupon arrived, shows a
 * snackbar and closes the activity. onCreateView fills the layout through preencherTelaComCupom.
 * Network results return through the ConnectionListener callbacks, which react only to the
 * related-coupons request. The host activity must implement FuncoesLojaListener: it handles
 * redeeming, hears about start and destroy, and is asked to refresh the coupon in its list when
 * the user comes back after the fragment was stopped.
 */
package br.com.ralratro.mobitsplaza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralratro.mobitsplaza.adapters.CouponHighlightAdapter;
import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.CouponPixelRequest;
import br.com.ralratro.mobitsplaza.conexao.CuponsRelacionadosRequest;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.model.Establishment;
import br.com.ralratro.mobitsplaza.model.Offer;
import br.com.ralratro.mobitsplaza.support.AccountStorage;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Fragment que mostra o cupom e seus detalhes.
 */
public class VerCupomFragment extends RalratroPlazaFragment implements ConnectionListener {

    private RelativeLayout layoutImgCupom;
    private LinearLayout layoutCupomEsgotado, layoutCupomRelacionado;
    private TextView nomeLojaCupom, tituloCupom, observacaoCupom, campanhaCupom, pontos, tituloCupomInstantaneo, descricaoCupomInstantaneo, tituloCupomRelacionado;
    protected ScrollView scrollView;
    private LinearLayout layoutImgCupomInstantaneo, layoutImgCupomInstantaneoInfo;
    private Button btResgatarCupom, btTodosCupons;
    private ImageView imagemParceiro, imagemCupomInstantaneo, imagemCupomInstantaneoInfo, imagemCupom;
    private ProgressBar progressBar, progressRecomendado;
    /**
     * Both requests are cancelled and set to null in onDestroy; the delayed start of the related
     * request checks for null before running.
     */
    private CouponPixelRequest conexaoRelatorioCupom;
    private CuponsRelacionadosRequest conexaoCuponsRelacionados;
    private Offer cupom;
    protected CouponHighlightAdapter relacionadosAdapter;
    /**
     * Stays null until the first successful related-coupons response, so the error callback must
     * check it before clearing.
     */
    private ArrayList<Offer> cuponsRelacionados;
    protected RecyclerView.LayoutManager relacionadosLayoutManager;
    protected RecyclerView relacionadosRecyclerView;
    private LinearLayout divisoria;
    /**
     * posicaoNaLista is -1 when the "posicao" argument is absent; contador gates the
     * related-coupons fetch, which happens only while it is 3 or less.
     */
    private int posicaoNaLista, contador;
    private FuncoesLojaListener listener;
    /**
     * Set in onStop and read in onStart; it is reset to false only in onCreate, so once true every
     * later start triggers a list refresh.
     */
    private boolean foiParaBackground;
    /**
     * Saved from onAttach(Context) and used for the layout manager, the adapter and the account
     * cookie of the related request.
     */
    private Context context;

    @SuppressLint("ShowToast")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle parametros = getArguments();
        cupom = parametros.getParcelable("cupom");
        contador = parametros.getInt("contador");

        // Without a coupon the fragment builds no screen; the snackbar is the only feedback before
        // the activity closes.
        if (cupom == null) {
            BaseTransientBottomBar snackbar = Snackbar.make(requireActivity().findViewById(R.id.ver_cupom_layout), getString(R.string.erro_buscar_cupom), Snackbar.LENGTH_LONG);
            snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    // Runs whatever the dismissal event is, so the activity finishes after the
                    // message has been shown.
                    requireActivity().finish();
                }
            });
            snackbar.show();
        } else {
            posicaoNaLista = parametros.getInt("posicao", -1);
            foiParaBackground = false;

            // Sent once per onCreate with the account cookie and coupon id; both callbacks ignore
            // its outcome because they only act on CuponsRelacionadosRequest.
            this.conexaoRelatorioCupom = new CouponPixelRequest(this, AccountStorage.getAccountCookie(requireActivity()), cupom.getId());
            this.conexaoRelatorioCupom.start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ver_cupom_frag, container, false);

        // With no coupon the inflated layout is returned hidden, because preencherTelaComCupom
        // reads the coupon on almost every line.
        if (cupom == null) {
            view.setVisibility(View.GONE);
        } else {
            return preencherTelaComCupom(view);
        }

        return view;

    }

    /**
     * Preenche a tela com os dados do cupom.
     *
     * @param view Sera usada para encontrar os elementos a serem preenchidos.
     * @return Retorna a mesma view recebida por parâmetro.
     */
    public View preencherTelaComCupom(View view) {

        scrollView = view.findViewById(R.id.scrollView_cupom);

        imagemCupom = view.findViewById(R.id.imagem_cupom);
        progressRecomendado = view.findViewById(R.id.progress_recomendado);
        progressBar = view.findViewById(R.id.imagem_cupom_progress);
        imagemParceiro = view.findViewById(R.id.img_powered_parceiro);

        nomeLojaCupom = view.findViewById(R.id.nome_loja_cupom);
        tituloCupom = view.findViewById(R.id.titulo_cupom);
        observacaoCupom = view.findViewById(R.id.observacao_cupom);
        campanhaCupom = view.findViewById(R.id.campanha_cupom);
        btResgatarCupom = view.findViewById(R.id.resgatar_cupom);
        btTodosCupons = view.findViewById(R.id.todos_cupons);

        layoutImgCupom = view.findViewById(R.id.layout_para_foto_cupom);

        layoutImgCupomInstantaneo = view.findViewById(R.id.layout_cupom_instantaneo);
        imagemCupomInstantaneo = view.findViewById(R.id.logo_cupom_instantaneo);
        tituloCupomInstantaneo = view.findViewById(R.id.titulo_cupom_instantaneo);

        layoutImgCupomInstantaneoInfo = view.findViewById(R.id.layout_cupom_instantaneo_info);
        imagemCupomInstantaneoInfo = view.findViewById(R.id.logo_cupom_instantaneo_info);
        descricaoCupomInstantaneo = view.findViewById(R.id.texto_cupom_instantaneo);

        layoutCupomEsgotado = view.findViewById(R.id.layout_cupom_esgotado);
        layoutCupomRelacionado = view.findViewById(R.id.layout_cupom_relacionado);
        tituloCupomRelacionado = view.findViewById(R.id.titulo_cupom_recomendado);
        pontos = view.findViewById(R.id.pontos);
        divisoria = view.findViewById(R.id.divisor);

        relacionadosRecyclerView = view.findViewById(R.id.recycle_view_cupom_recomendado);
        // The horizontal manager uses the context stored in onAttach rather than the inflated
        // view's context.
        relacionadosLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        relacionadosRecyclerView.setLayoutManager(relacionadosLayoutManager);

        // A resource id of 0 means the coupon has no partner icon, so the icon is set first and
        // then hidden in that case.
        imagemParceiro.setImageResource(cupom.getPartnerIcon());
        if (cupom.getPartnerIcon() == 0) {
            imagemParceiro.setVisibility(View.GONE);
        }

        // The image field is a path appended to HttpTask.getBaseUrl() to form the full URL; a null
        // or empty path hides the whole image container instead.
        if (cupom.getImage() != null && !cupom.getImage().isEmpty()) {
            imagemCupom.setBackgroundResource(android.R.color.transparent);

            // setBackground only exists from API 16, so older devices use the deprecated
            // setBackgroundDrawable with the same border drawable.
            if (Build.VERSION.SDK_INT < 16) {
                imagemCupom.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.borda_rodape_imagem_cupom));
            } else {
                imagemCupom.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.borda_rodape_imagem_cupom));
            }

            Picasso.get()
                    .load(Uri.parse(HttpTask.getBaseUrl() + cupom.getImage()))
                    .into(imagemCupom, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            imagemCupom.setBackgroundResource(android.R.color.transparent);
                            progressBar.setVisibility(View.GONE);
                        }
                    });
        } else {
            layoutImgCupom.setVisibility(View.GONE);
        }

        imagemCupomInstantaneo.setImageResource(R.drawable.ico_cupom_instantaneo);
        tituloCupomInstantaneo.setText(getString(R.string.cupom_instantaneo));
        imagemCupomInstantaneoInfo.setImageResource(R.drawable.ico_cupom_instantaneo);
        descricaoCupomInstantaneo.setText(getString(R.string.cupom_instantaneo_descricao));

        Establishment loja = cupom.getStore();
        // loja is read before the check but only used inside it.
        if (cupom.getStore() != null) {
            nomeLojaCupom.setText(loja.getName());
            nomeLojaCupom.setVisibility(View.VISIBLE);
        } else {
            nomeLojaCupom.setVisibility(View.GONE);
        }

        if (cupom.getNote() != null && !cupom.getNote().isEmpty()) {
            observacaoCupom.setText(cupom.getNote());
        } else {
            observacaoCupom.setVisibility(View.GONE);
        }

        // Unlike the note, an empty description is still shown; only null hides the title.
        if (cupom.getDescription() != null) {
            tituloCupom.setText(cupom.getDescription());
            tituloCupom.setVisibility(View.VISIBLE);
        } else {
            tituloCupom.setVisibility(View.GONE);
        }

        if (cupom.getCampaign() != null) {
            if (cupom.getCampaign().getName() != null) {
                // Portuguese places the campaign label before the name, while other languages
                // place the name before the label.
                if (Locale.getDefault().getLanguage().equals("pt")) {
                    campanhaCupom.setText(getString(R.string.cupom_campanha) + " " + cupom.getCampaign().getName());
                } else {
                    campanhaCupom.setText(cupom.getCampaign().getName() + " " + getString(R.string.cupom_campanha));
                }
                campanhaCupom.setVisibility(View.VISIBLE);
            } else {
                campanhaCupom.setVisibility(View.GONE);
            }
        } else {
            campanhaCupom.setVisibility(View.GONE);
        }

        if (cupom.hasLoyalty()) {
            // The pontos_fidelidade string is a format pattern that receives the text from
            // formatPoints.
            pontos.setText(String.format(getString(R.string.pontos_fidelidade), cupom.formatPoints()));
            pontos.setVisibility(View.VISIBLE);
        } else {
            pontos.setVisibility(View.GONE);
        }

        // Cupom instantaneo
        if (cupom.getHours().equals("instantaneo")) {
            layoutImgCupomInstantaneo.setVisibility(View.VISIBLE);
            layoutImgCupomInstantaneoInfo.setVisibility(View.VISIBLE);
        }

        // Esgotado
        if (cupom.isSoldOut()) {
            btResgatarCupom.setVisibility(View.GONE);
            layoutCupomEsgotado.setVisibility(View.VISIBLE);
        } else {
            layoutCupomEsgotado.setVisibility(View.GONE);

            btResgatarCupom.setVisibility(View.VISIBLE);
            btResgatarCupom.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Redeeming is left to the host activity, received in onAttach.
                    listener.resgatarCupom(cupom);

                }
            });
        }

        // Todos os Cupons
        btTodosCupons.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                irParaTodosOsCupons();
            }
        });

        // Only coupons that are neither "fidelidade" nor "instantaneo" get the all-coupons button
        // and a related fetch; the others get a flat background and lose the divider, the button
        // and the related section.
        if (!cupom.getHours().equals("fidelidade") && !cupom.getHours().equals("instantaneo")) {
            btTodosCupons.setVisibility(View.VISIBLE);
            baixarCuponsRelacionados();
        } else {
            scrollView.setBackgroundColor(getResources().getColor(R.color.fundo_tela_cupom));
            divisoria.setVisibility(View.GONE);
            btTodosCupons.setVisibility(View.GONE);
            layoutCupomRelacionado.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Solicita ao servidor os cupons relacionados ao cupom mostrado na tela.
     */
    protected void baixarCuponsRelacionados() {
        // For example, contador 4 skips the request and leaves the related spinner hidden.
        if (contador <= 3) {

            progressRecomendado.setVisibility(View.VISIBLE);

            this.conexaoCuponsRelacionados = new CuponsRelacionadosRequest(this, AccountStorage.getAccountCookie(context));
            this.conexaoCuponsRelacionados.setCupomId(Integer.toString(cupom.getId()));

            // The no-argument Handler posts to the current thread's looper; the 500 ms delayed
            // start is skipped if onDestroy has already nulled the request.
            android.os.Handler handler = new android.os.Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (conexaoCuponsRelacionados != null) {
                        conexaoCuponsRelacionados.start();
                    }
                }
            }, 500);
        }
    }

    @Override
    public void conexaoRetornouComSucesso(HttpTask connection) {
        if (connection instanceof CuponsRelacionadosRequest) {

            progressRecomendado.setVisibility(View.GONE);
            // The result is expected to be a Map whose "cupons" entry is an ArrayList of Offer;
            // both casts are unchecked.
            cuponsRelacionados = (ArrayList<Offer>) ((Map<String, Object>) connection.getResult()).get("cupons");
            // An empty list hides the section; a non-empty one gets a new adapter built with the
            // screen density.
            if (cuponsRelacionados.size() != 0) {
                layoutCupomRelacionado.setVisibility(View.VISIBLE);
                tituloCupomRelacionado.setVisibility(View.VISIBLE);
                relacionadosAdapter = new CouponHighlightAdapter(context, cuponsRelacionados, getResources().getDisplayMetrics().density);
                relacionadosRecyclerView.setAdapter(relacionadosAdapter);
            } else {
                layoutCupomRelacionado.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void conexaoRetornouComErro(HttpTask connection) {

        // On error the section is hidden and any list from an earlier success is emptied.
        if (connection instanceof CuponsRelacionadosRequest) {
            layoutCupomRelacionado.setVisibility(View.GONE);

            if (cuponsRelacionados != null) {
                cuponsRelacionados.clear();
            }

        }
    }

    @Override
    public void onStop() {
        foiParaBackground = true;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Cancelling here stops callbacks from touching views of a destroyed fragment, and nulling
        // makes the pending delayed start do nothing.
        if (this.conexaoRelatorioCupom != null) {
            this.conexaoRelatorioCupom.cancelRequest();
            this.conexaoRelatorioCupom = null;
        }

        if (this.conexaoCuponsRelacionados != null) {
            this.conexaoCuponsRelacionados.cancelRequest();
            this.conexaoCuponsRelacionados = null;
        }

        super.onDestroy();
        // The host is told after the fragment's own teardown.
        listener.onFragmentDestroyed();
    }

    /**
     * Abre a lista com todos os cupons.
     */
    protected void irParaTodosOsCupons() {
        // The class to launch is taken from the instance returned by createActivity, not from
        // ListarCuponsActivity directly.
        Intent intent = new Intent(getContext(), RalratroPlazaApplication.getAppServices().createActivity(ListarCuponsActivity.class).getClass());
        // With CLEAR_TOP and SINGLE_TOP, an existing coupon list in the task has the activities
        // above it closed and receives this intent in onNewIntent instead of being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        // A host that does not implement the interface fails at once, with a message naming the
        // activity.
        try {
            listener = (FuncoesLojaListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " deve implementar FuncoesLojaListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The host is notified on every start, not only after returning from the background.
        listener.onFragmentStarted();

        //Chamado apenas quando o usuário estava no cupom e foi pra outra tela. Ao voltar, os dados serão recarregados.
        if (foiParaBackground) {
            // Only a start that follows onStop asks the host to refresh this coupon at its list
            // position, which is -1 when none was given.
            listener.atualizarCupomNaLista(cupom, posicaoNaLista);
        }
    }

    /**
     * Deve ser implementado por qualquer atividade que contenha este fragmento.
     */
    public interface FuncoesLojaListener {
        /**
         * Called from the redeem button with the coupon shown on screen.
         */
        void resgatarCupom(Offer cupom);

        /**
         * Receives posicaoNaLista, possibly -1, from onStart.
         */
        void atualizarCupomNaLista(Offer cupom, int posicao);

        /**
         * Called at the end of onDestroy, after the requests are cancelled.
         */
        void onFragmentDestroyed();

        void onFragmentStarted();
    }

    @Override
    public void onAttach(Context context) {
        // The context is stored before calling super, so it is set before any later lifecycle step
        // uses it.
        this.context = context;
        super.onAttach(context);
    }
}
