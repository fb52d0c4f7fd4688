/*
 * Shows the grouped favorite stores in a FavoriteStoreAdapter and forwards taps to the host
 * through OnFavoritoSelecionadoListener, which onAttach requires. onCreate reads the "secoes" list
 * and an optional "loja" from its arguments and marks that store as selected in the adapter. The
 * adapter is attached only when there is at least one section. A tap passes the adapter item at
 * that row, as an Establishment, to the listener.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.adapters.FavoriteStoreAdapter;
import br.com.ralratro.mobitsplaza.model.Establishment;
import br.com.ralratro.mobitsplaza.support.ItemGroup;

import java.util.ArrayList;

public class ListarFavoritosFragment extends RalratroPlazaListFragment {

    private FavoriteStoreAdapter adapter;
    private OnFavoritoSelecionadoListener mListener;
    /**
     * Read from the "loja" argument. showFavoritos in ListarFavoritosActivity sets only "secoes",
     * so getParcelable returns null and the adapter is given null when the activity builds the
     * fragment.
     */
    private Establishment lojaInicial;

    public interface OnFavoritoSelecionadoListener {
        void onFavoritoSelected(Establishment loja, int posicao, FavoriteStoreAdapter adapter);
    }

    public ListarFavoritosFragment() {

    }

    /**
     * A protected factory that receives the context and sections, so a subclass can supply another
     * adapter.
     */
    protected FavoriteStoreAdapter getFavoritosAdapter(Context ctx, ArrayList<ItemGroup> secoes) {
        return new FavoriteStoreAdapter(ctx, secoes);
    }

    public void listar() {
        setListAdapter(adapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFavoritoSelecionadoListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFavoritoSelecionadoListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        ArrayList<ItemGroup> secoes = args.getParcelableArrayList("secoes");

        lojaInicial = (Establishment) args.getParcelable("loja");

        adapter = getFavoritosAdapter(getActivity(), secoes);
        adapter.setSelectedStore(lojaInicial);

        // With null or empty sections the adapter is never set on the list, so nothing is shown.
        if (secoes != null && secoes.size() > 0) {
            adapter.setSections(secoes);

            listar();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lista_favoritos_frag, container, false);
        ((ListView) view.findViewById(android.R.id.list)).setScrollingCacheEnabled(false);
        return view;
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // getItem's result is cast to Establishment, and the raw list row goes to the listener as
        // the position.
        Establishment o = (Establishment) adapter.getItem(position);

        mListener.onFavoritoSelected(o, position, adapter);
    }

    public void onResume() {
        super.onResume();
        // Single choice is set on resume because the list view exists only after onCreateView.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

}
