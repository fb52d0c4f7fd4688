/*
 * Shows one offer's details from the Product in the "oferta" argument: store name, product name,
 * price, description, a photo gallery and an optional site button. The host must implement
 * GaleriaFotosListener. onAttach casts the context to it, and onDestroy reports through it. onStop
 * marks the fragment as having gone to the background. The following onStart then asks the host to
 * restore the list position from the "posicao" argument. Tapping a photo opens a zoom screen with
 * that photo's URL. Subclasses can replace the adapter factory, the store-name step and the whole
 * fill-in step.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.adapters.OfferGalleryAdapter;
import br.com.ralratro.mobitsplaza.model.Product;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.support.NumberUtils;

import java.util.ArrayList;
import java.util.Locale;

public class GaleriaFotosOfertaFragment extends RalratroPlazaFragment{

    /**
     * Callbacks the host activity must provide. Without them the fragment fails in onAttach.
     */
    public interface GaleriaFotosListener {
        void restorePosition(int posicaoNaLista);
        void onFragmentDestroyed();
    }

    /**
     * Set in onAttach from the host context, so it is null before attach.
     */
    protected GaleriaFotosListener mListener;
    protected Product oferta;
    protected Gallery galeria;
    private OfferGalleryAdapter adapter;
    /**
     * Taken from the "posicao" argument, or -1 when absent. It is only passed back to the host and
     * never used for display.
     */
    private int posicaoNaLista;
    /**
     * False after onCreate and true after any onStop. This makes onStart call restorePosition only
     * when the fragment returns from the background, not on its first start.
     */
    private boolean foiParaBackground;

    /**
     * Hides the description block. A layout without the wrapper is left as it is.
     */
    private void escondeDescricao(View view) {
        LinearLayout oferta_descricao_wrapper = (LinearLayout) view.findViewById(R.id.oferta_descricao_wrapper);
        if (oferta_descricao_wrapper != null) {
            oferta_descricao_wrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Hook that lets subclasses supply a different adapter for the photo URLs.
     */
    protected OfferGalleryAdapter getFotosOfertasAdapter(Context context, ArrayList<String> fotos) {
        return new OfferGalleryAdapter(context, fotos);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that doesn't implement the listener fails here, at attach time, with the
            // context named in the message.
            mListener = (GaleriaFotosListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " deve implementar FuncoesGaleriaFotosListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments. The host always sets "oferta"; "posicao" is optional.
        this.oferta = getArguments().getParcelable("oferta");
        this.posicaoNaLista = getArguments().getInt("posicao", -1);
        this.foiParaBackground = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.galeria_fotos_oferta_frag, container, false);
        return preencherTelaComGaleriaOferta(v);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The host is told after the fragment itself is destroyed.
        mListener.onFragmentDestroyed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends the offer screen name to analytics each time the fragment resumes.
        AnalyticsUtils.setCurrentScreen(getActivity(), getActivity().getApplication().getString(R.string.ga_oferta));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Example: the user opens another app and comes back. onStop sets the flag, and this start
        // calls restorePosition(posicaoNaLista), which is -1 when no position was given.
        if (foiParaBackground) {
            mListener.restorePosition(this.posicaoNaLista);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        this.foiParaBackground = true;
    }

    protected void preencherNomeDaLoja(Product oferta, View layout) {
        TextView tv_oferta_nome_loja = (TextView) layout.findViewById(R.id.oferta_nome_loja);
		// The store name view is optional in the layout; the text is set only when the view
		// exists.
		if (tv_oferta_nome_loja != null)
			tv_oferta_nome_loja.setText(oferta.getStore().getName());
    }

    /**
     * Fills the inflated layout from oferta and returns the same view. It needs oferta, so it only
     * works after onCreate.
     */
    protected View preencherTelaComGaleriaOferta(View layout) {
        preencherNomeDaLoja(oferta, layout);

        TextView tv_oferta_nome_produto = (TextView) layout.findViewById(R.id.oferta_nome_produto);
        tv_oferta_nome_produto.setText(oferta.getName());

        TextView tv_oferta_preco_produto = (TextView) layout.findViewById(R.id.oferta_preco_produto);
        // A null price hides the price field. Otherwise the price is formatted as currency from
        // its float value.
        if(oferta.getPrice() != null)
            tv_oferta_preco_produto.setText(NumberUtils.formatCurrency(oferta.getPrice().floatValue()));
        else
            tv_oferta_preco_produto.setVisibility(View.GONE);

        TextView tv_oferta_descricao_produto = (TextView) layout.findViewById(R.id.oferta_descricao_produto);
        tv_oferta_descricao_produto.setText(oferta.getDescription());


        galeria = (Gallery) layout.findViewById(R.id.oferta_galeria);

        adapter = getFotosOfertasAdapter(getActivity(), oferta.getPhotos());
        galeria.setAdapter(adapter);
        galeria.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes oferta.getPhotos(), the list handed to the adapter.
                String urlFoto = oferta.getPhotos().get(position);

                Intent intentFotoOferta = new Intent(getActivity().getApplicationContext(),
                        RalratroPlazaApplication.getAppServices().createActivity(FotoVitrineZoomActivity.class).getClass());

                intentFotoOferta.putExtra("urlFoto", urlFoto);
                startActivity(intentFotoOferta);
            }
        });

        // Only a null description hides the block; an empty string still shows it.
        if (oferta.getDescription() == null)
            escondeDescricao(layout);

        // The site button appears only for a non-empty URL. A non-empty urlTitle replaces its
        // label, lowercased with Locale.ROOT so the result does not depend on the device language.
        // Otherwise the layout's own label stays.
        if(oferta.getUrl() != null && !oferta.getUrl().isEmpty()){
            Button oferta_botao_site = (Button) layout.findViewById(R.id.oferta_botao_site);
            oferta_botao_site.setVisibility(View.VISIBLE);
            if(oferta.getUrlTitle() != null && !oferta.getUrlTitle().isEmpty())
                oferta_botao_site.setText(oferta.getUrlTitle().toLowerCase(Locale.ROOT));
        }

        return layout;
    }
}
