/*
 * Renders the first StoreInfo of the "shopping" argument list into the shopping_frag layout.
 * onCreateView reads the list, inflates the layout and hands it to preencherViewShopping. When the
 * list is null or empty it returns null instead. preencherViewShopping loads the photo and the
 * logo with Picasso from HttpTask's base URL plus the stored path, and shows or hides each text
 * row by whether its field is non-empty. The phone, email and website buttons get each value as
 * both text and tag, and the tag is what ShoppingActivity's ligar, enviarEmail and irParaSite read
 * from the tapped view.
 */
package br.com.ralratro.mobitsplaza;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.model.StoreInfo;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ShoppingFragment extends RalratroPlazaFragment {

    /**
     * Set from the arguments in onCreateView. Only its first element is ever displayed.
     */
    private ArrayList<StoreInfo> listaShopping;

    /**
     * Returns element 0, or null for a null or empty list; onCreateView branches on this result.
     */
    protected StoreInfo getShopping() {

        if (listaShopping != null && listaShopping.size() > 0) {
            return listaShopping.get(0);
        }

        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The list is read from the arguments each time the view is created, so the creator must
        // set arguments carrying the "shopping" key.
        listaShopping = getArguments().getParcelableArrayList("shopping");

        View v = inflater.inflate(R.layout.shopping_frag, container, false);

        // A null or empty list returns no view at all, so the container stays empty.
        if (getShopping() != null) {
            v = preencherViewShopping(v);
        }
        else {
            v = null;
        }

        return v;
    }

    protected View preencherViewShopping(final View v) {

        final ImageView fotoView = v.findViewById(R.id.foto_shopping);
        final ImageView logoView = v.findViewById(R.id.logo_shopping);

        final TextView descricaoView = v
                .findViewById(R.id.descricao_shopping);
        final TextView enderecoView = v
                .findViewById(R.id.endereco_shopping);
        final TextView horarioView = v.findViewById(R.id.horario_shopping);
        final Button siteButton = v.findViewById(R.id.site_shopping);
        final TextView tituloView = v.findViewById(R.id.titulo_shopping);
        final Button telefoneButton = v.findViewById(R.id.telefone_shopping);
        final Button emailButton = v.findViewById(R.id.email_shopping);

        final ProgressBar progressBar = v
                .findViewById(R.id.progressbar_img_shopping);

        final RelativeLayout imgLayout = v
                .findViewById(R.id.layout_img_shopping);
        final LinearLayout emailLayout = v
                .findViewById(R.id.layout_email_shopping);
        final LinearLayout siteLayout = v
                .findViewById(R.id.layout_site_shopping);
        final LinearLayout tituloLayout = v
                .findViewById(R.id.layout_titulo_shopping);
        final LinearLayout telefoneLayout = v
                .findViewById(R.id.layout_telefone_shopping);
        final LinearLayout enderecoLayout = v
                .findViewById(R.id.layout_endereco_shopping);

        // Not null here, because onCreateView calls this method only after getShopping() returned
        // an element.
        final StoreInfo shopping = getShopping();

        String caminhoImagem = shopping != null ? shopping
                .getSmartphoneImage() : null;

        // A null or empty photo path hides the whole image layout, including the progress bar.
        if (caminhoImagem != null && !caminhoImagem.isEmpty()) {

            // Either outcome hides the spinner. Only success makes the photo visible, and an error
            // also clears the photo's background.
            final Callback callback = new Callback() {

                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                    fotoView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(Exception arg0) {
                    fotoView.setBackgroundResource(android.R.color.transparent);
                    progressBar.setVisibility(View.GONE);
                }

            };
            // The placeholder background colour is set while loading; the error callback replaces
            // it with transparent.
            fotoView.setBackgroundColor(ContextCompat.getColor(getActivity(),
                    R.color.fundo_imagem));
            // The stored path is appended directly to the base URL with no separator added, so the
            // path must fit onto the base as it stands.
            Picasso.get()
                    .load(
                            Uri.parse(HttpTask.getBaseUrl() + caminhoImagem))
                    .into(fotoView, callback);

        }
        else {
            imgLayout.setVisibility(View.GONE);
        }

        // The logo follows the same pattern as the photo, but without a progress bar or
        // placeholder colour.
        caminhoImagem = shopping.getLogo();

        if (caminhoImagem != null && !caminhoImagem.isEmpty()) {

            final Callback callback = new Callback() {

                @Override
                public void onSuccess() {
                    logoView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(Exception arg0) {
                    logoView.setBackgroundResource(android.R.color.transparent);
                }

            };
            Picasso.get()
                    .load(
                            Uri.parse(HttpTask.getBaseUrl() + caminhoImagem))
                    .into(logoView, callback);
        }
        else {
            logoView.setVisibility(View.GONE);
        }

        if (shopping.getDescription() != null
                && !shopping.getDescription().isEmpty()) {

            descricaoView.setText(shopping.getDescription());
            descricaoView.setVisibility(View.VISIBLE);
        }
        else {
            descricaoView.setVisibility(View.GONE);
        }

        if (shopping.getAddress() != null
                && !shopping.getAddress().isEmpty()) {
            enderecoView.setText(shopping.getAddress());
            // The address is kept as the view's tag as well as its text.
            enderecoView.setTag(shopping.getAddress());
            enderecoLayout.setVisibility(View.VISIBLE);
        }
        else {
            enderecoLayout.setVisibility(View.GONE);
        }

        if (shopping.getPhone() != null
                && !shopping.getPhone().isEmpty()) {

            telefoneButton.setText(shopping.getPhone());
            // The phone number in the tag is what ligar later dials.
            telefoneButton.setTag(shopping.getPhone());
            telefoneLayout.setVisibility(View.VISIBLE);

        }
        else {
            telefoneLayout.setVisibility(View.GONE);
        }

        if (shopping.getName() != null && !shopping.getName().isEmpty()) {
            tituloView.setText(shopping.getName());
            tituloLayout.setVisibility(View.VISIBLE);
        }
        else {
            tituloLayout.setVisibility(View.GONE);
        }

        if (shopping.getEmail() != null
                && !shopping.getEmail().isEmpty()) {

            emailButton.setText(shopping.getEmail());
            emailButton.setTag(shopping.getEmail());
            emailLayout.setVisibility(View.VISIBLE);

        }
        else if (emailButton.getText() == null
                || emailButton.getText().length() == 0) {
            emailLayout.setVisibility(View.GONE);
        }

        if (shopping.getWebsite() != null
                && !shopping.getWebsite().isEmpty()) {

            siteButton.setText(shopping.getWebsite());
            siteButton.setTag(shopping.getWebsite());
            siteLayout.setVisibility(View.VISIBLE);

        }
        else if (siteButton.getText() == null
                || siteButton.getText().length() == 0) {
            siteLayout.setVisibility(View.GONE);
        }

        if (shopping.getSchedule() != null
                && !shopping.getSchedule().isEmpty()) {


            // Font asset path from resources. An empty string keeps the default typeface.
            final String fonte = getString(R.string.fonte_shopping_descricao);

            if (!fonte.isEmpty()) {
                horarioView.setTypeface(Typeface.createFromAsset(getActivity()
                        .getAssets(), fonte));
            }

            // ativa o posicionamento subpixel do texto
            horarioView.setPaintFlags(horarioView.getPaintFlags()
                    | Paint.SUBPIXEL_TEXT_FLAG);

            // The schedule is parsed as HTML in compact mode, which separates block elements with
            // single line breaks.
            horarioView.setText(Html.fromHtml(
                    shopping.getSchedule(), Html.FROM_HTML_MODE_COMPACT));

            horarioView.setVisibility(View.VISIBLE);

        }
        else if (horarioView.getText() == null
                || horarioView.getText().length() == 0) {
            horarioView.setVisibility(View.GONE);
        }

        // The same inflated view comes back, now filled.
        return v;

    }

}
