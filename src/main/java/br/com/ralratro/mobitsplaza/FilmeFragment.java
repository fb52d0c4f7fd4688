/*
 * Fills the movie detail layout from a Movie2 read in onCreate, before onCreateView runs, so the
 * "filme" argument must already be set when the fragment is created. onAttach casts the host
 * activity to FuncoesFilmeListener and keeps it in mListener. onCreateView inflates the layout and
 * hands it to preencherTelaComFilme. That method loads the poster with Picasso and passes each
 * optional text row through preencherCampo, which hides any row whose text is null or empty. The
 * trailer button opens its URL, and the ticket button is always hidden here.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.model.Movie2;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Responsável por exibir os detalhes do filme recebido no argumento "filme". The host activity
 * must implement FuncoesFilmeListener. Variants (gazit) add the sessions per room and the ticket
 * button on top of preencherTelaComFilme.
 */
public class FilmeFragment extends RalratroPlazaFragment {

    /**
     * Set once in onCreate from the "filme" argument; preencherTelaComFilme reads its fields
     * directly, so it has to be non-null by then.
     */
    protected Movie2 filme;

    protected FuncoesFilmeListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that lacks the interface fails here at attach time, with a message naming the
            // host, rather than later at first use.
            mListener = (FuncoesFilmeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " deve implementar FuncoesFilmeListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must hold a Bundle with "filme"; FilmeActivity builds it with
        // putParcelable before adding the fragment.
        filme = getArguments().getParcelable("filme");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View filmeView = inflater.inflate(R.layout.filme_frag, container, false);
        // preencherTelaComFilme returns the same root it was given, so an override can fill extra
        // rows and must still return that root.
        return preencherTelaComFilme(filmeView);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUtils.setCurrentScreen(getActivity(), getActivity().getString(R.string.ga_filme));
    }

    /**
     * Exibe os detalhes do filme na tela. Empty fields hide their rows.
     *
     * @param filmeView View de raiz da tela.
     * @return A própria view de raiz, já preenchida.
     */
    protected View preencherTelaComFilme(View filmeView) {
        ImageView poster = (ImageView) filmeView.findViewById(R.id.filme_poster);
        if (!TextUtils.isEmpty(filme.getImage())) {
            // The image field is a path joined to HttpTask.getBaseUrl(): a base B and path P load
            // B + P; the transparent placeholder keeps the slot blank while the download runs.
            RequestCreator requisicao = Picasso.get().load(Uri.parse(HttpTask.getBaseUrl() + filme.getImage()));
            requisicao.placeholder(android.R.color.transparent);
            requisicao.into(poster);
        } else {
            poster.setVisibility(View.GONE);
        }

        ((TextView) filmeView.findViewById(R.id.filme_nome)).setText(filme.getTitle());
        preencherCampo(filmeView, R.id.filme_nome_original, filme.getOriginalName());
        preencherCampo(filmeView, R.id.filme_genero_classificacao, filme.getTitleWithAge(getActivity()));
        // Null, 0 or a negative duration hides the row; for example 120 is formatted into
        // R.string.filme_duracao, while null reaches preencherCampo as null.
        if (filme.getDuration() != null && filme.getDuration() > 0) {
            preencherCampo(filmeView, R.id.filme_duracao, getString(R.string.filme_duracao, filme.getDuration()));
        } else {
            preencherCampo(filmeView, R.id.filme_duracao, null);
        }
        preencherCampo(filmeView, R.id.filme_sinopse, filme.getSynopsis());
        // A label is built only around a non-empty value; passing null instead of the bare label
        // hides the row rather than showing a label with nothing after it.
        preencherCampo(filmeView, R.id.filme_direcao, TextUtils.isEmpty(filme.getDirector()) ? null
                : getString(R.string.filme_direcao, filme.getDirector()));
        preencherCampo(filmeView, R.id.filme_elenco, TextUtils.isEmpty(filme.getCast()) ? null
                : getString(R.string.filme_elenco, filme.getCast()));
        preencherCampo(filmeView, R.id.filme_pais, TextUtils.isEmpty(filme.getCountry()) ? null
                : getString(R.string.filme_pais, filme.getCountry()));

        Button trailer = (Button) filmeView.findViewById(R.id.filme_bt_trailer);
        if (TextUtils.isEmpty(filme.getTrailerUrl())) {
            trailer.setVisibility(View.GONE);
        } else {
            // Visibility is set in both branches, so the result does not depend on the layout's
            // default.
            trailer.setVisibility(View.VISIBLE);
            trailer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    abrirUrlNavegador(filme.getTrailerUrl());
                }
            });
        }

        // Only variants that know the ticket site show the ticket button.
        filmeView.findViewById(R.id.filme_bt_ingresso).setVisibility(View.GONE);

        return filmeView;
    }

    /**
     * With null or empty text the row is hidden; otherwise it is made visible and given the text,
     * so both states are set explicitly.
     */
    private void preencherCampo(View filmeView, int id, String texto) {
        TextView campo = (TextView) filmeView.findViewById(id);
        if (TextUtils.isEmpty(texto)) {
            campo.setVisibility(View.GONE);
        } else {
            campo.setVisibility(View.VISIBLE);
            campo.setText(texto);
        }
    }

    /**
     * Host callbacks.
     */
    public interface FuncoesFilmeListener {
        /**
         * FilmeActivity implements this by logging an analytics event with the movie title and
         * opening the ticket site.
         */
        public void openIngresso();
    }
}
