/*
 * Shows the list of shows passed in its arguments and reports taps to the host activity. onAttach
 * requires the host to implement OnEspetaculoSelecionadoListener. onCreate reads the list and an
 * optional "posicaoInicial", builds the ShowListAdapter and sets it on the list. onResume turns on
 * single choice and scrolls to the initial position only once. A tap logs an analytics event and
 * then forwards the show, its position and the adapter to the listener.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.adapters.ShowListAdapter;
import br.com.ralratro.mobitsplaza.model.Movie;

import java.util.ArrayList;

public class ListarEspetaculosFragment extends RalratroPlazaListFragment {

    /**
     * Holds -1 when the argument is absent, which means nothing is preselected or scrolled to.
     */
    private int posicaoInicial;
    private ShowListAdapter adapter;
    private OnEspetaculoSelecionadoListener mListener;
    /**
     * True from onCreate until the first onResume, so later resumes do not jump back to the
     * initial row.
     */
    private boolean primeiraVezResume;

    public interface OnEspetaculoSelecionadoListener {
        void onEspetaculoSelected(Movie espetaculo, int posicao, ShowListAdapter adapter);
    }

    public ListarEspetaculosFragment() {

    }

    /**
     * A factory kept protected so a subclass can supply another adapter.
     */
    protected ShowListAdapter getEspetaculosAdapter(ArrayList<Movie> espetaculos) {
        return new ShowListAdapter(getActivity(), espetaculos);
    }

    public void listar() {
        setListAdapter(adapter);
    }

    /**
     * A host that does not implement the listener fails here with a message naming the interface.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnEspetaculoSelecionadoListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnEspetaculoSelecionadoListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // getArguments must not be null, so the fragment has to be created with arguments, as
        // showEspetaculos does.
        ArrayList<Movie> espetaculos = args.getParcelableArrayList("espetaculos");
        posicaoInicial = args.getInt("posicaoInicial", -1);

        adapter = getEspetaculosAdapter(espetaculos);

        if (posicaoInicial != -1) {
            adapter.setSelectedPosition(posicaoInicial);
        }

        primeiraVezResume = true;
        listar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lista_espetaculos_frag, container, false);
        ((ListView) view.findViewById(android.R.id.list)).setScrollingCacheEnabled(false);
        return view;
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        Movie o = adapter.getItem(position);

        Bundle params = new Bundle();
        params.putString("categoria", truncarFirebase(getString(R.string.ga_espetaculo)));
        // Only the tapped show's name is added to the event; like the category, it is cut by
        // truncarFirebase.
        params.putString("item_nome", truncarFirebase(o.getName()));
        this.getmFirebaseAnalytics().logEvent("selecionar_item_na_lista", params);

        mListener.onEspetaculoSelected(o, position, adapter);
    }

    public void onResume() {
        super.onResume();
        // The choice mode is set here and not in onCreate, because the list view exists only after
        // onCreateView.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        if (primeiraVezResume) {
            if (posicaoInicial != -1) {
                // For example, with posicaoInicial 5 the list scrolls to row 5 on the first resume
                // and stays where the user left it afterwards.
                setSelection(posicaoInicial);
            }

            primeiraVezResume = false;
        }
    }

}
