package br.com.ralratro.mobitsplaza;

import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.model.News;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

import com.squareup.picasso.Picasso;

/**
 * Responsável por exibir a notícia recebida no argumento "noticia": title, date, image, the HTML
 * content and the link.
 */
public class NoticiaFragment extends RalratroPlazaFragment {

    protected News noticia;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        noticia = getArguments().getParcelable("noticia");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View noticiaView = inflater.inflate(R.layout.noticia_frag, container, false);
        return preencherTelaComNoticia(noticiaView);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUtils.setCurrentScreen(getActivity(), getActivity().getString(R.string.ga_noticia));
    }

    protected View preencherTelaComNoticia(View noticiaView) {
        ((TextView) noticiaView.findViewById(R.id.noticia_detalhe_titulo)).setText(noticia.getTitle());

        TextView data = (TextView) noticiaView.findViewById(R.id.noticia_detalhe_data);
        // A missing date, or a time of 0 or below, hides the date as in the list.
        if (noticia.getDate() != null && noticia.getDate().getTime() > 0) {
            data.setText(noticia.getFormattedDate(getActivity()));
        } else {
            data.setVisibility(View.GONE);
        }

        // The RSS image URL is absolute, so it is loaded as is.
        ImageView imagem = (ImageView) noticiaView.findViewById(R.id.noticia_detalhe_imagem);
        if (!TextUtils.isEmpty(noticia.getImageUrl())) {
            Picasso.get().load(Uri.parse(noticia.getImageUrl())).into(imagem);
        } else {
            imagem.setVisibility(View.GONE);
        }

        // The content is HTML; the description stands in when the item has no content.
        TextView conteudo = (TextView) noticiaView.findViewById(R.id.noticia_detalhe_conteudo);
        String texto = !TextUtils.isEmpty(noticia.getContent()) ? noticia.getContent() : noticia.getDescription();
        if (!TextUtils.isEmpty(texto)) {
            conteudo.setText(Html.fromHtml(texto));
            conteudo.setMovementMethod(LinkMovementMethod.getInstance());
        }

        TextView link = (TextView) noticiaView.findViewById(R.id.noticia_detalhe_link);
        if (!TextUtils.isEmpty(noticia.getLink())) {
            link.setText(noticia.getLink());
        } else {
            link.setVisibility(View.GONE);
        }

        return noticiaView;
    }

    /**
     * Shares the title and the link of the news item.
     */
    public void compartilharNoticia() {
        compartilhar(noticia.getTitle(), noticia.getTitle() + "\n" + noticia.getLink());
    }

    /**
     * Host callbacks.
     */
    public interface FuncoesNoticiaListener {
        public void rolarParaPosicao(int posicao);

        public void finalizarNoticia();

        public void pausarNoticia();

        public void atualizarDados();
    }
}
