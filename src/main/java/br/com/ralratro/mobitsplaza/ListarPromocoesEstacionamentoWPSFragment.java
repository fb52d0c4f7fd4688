/*
 * Shows the parking promotions passed in its arguments as a single-choice list and reports each
 * tap to the hosting activity. onAttach requires the host to implement
 * OnEstacionamentoSelecionadoListener. onCreate builds the adapter from the
 * "promocoesEstacionamento" argument and an optional "posicaoInicial". onResume applies that
 * initial position only on the first resume.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.adapters.ParkingPromotionsAdapter;
import br.com.ralratro.mobitsplaza.model.Promotion;

import java.util.ArrayList;

public class ListarPromocoesEstacionamentoWPSFragment extends RalratroPlazaListFragment {
    /**
     * Implemented by the host; it receives the tapped promotion, its position and the adapter.
     */
    public interface OnEstacionamentoSelecionadoListener {
        void onEstacionamentoSelecionado(Promotion promocao,
                int posicao, ParkingPromotionsAdapter adapter);
    }

    private OnEstacionamentoSelecionadoListener mListener;
    private ParkingPromotionsAdapter adapter;
    /**
     * True from onCreate until the first onResume, so the initial selection is applied only once
     * per fragment instance.
     */
    private boolean primeiraVezResume;
    /**
     * Set to -1 when the argument is absent, which means no initial selection.
     */
    private int posicaoInicial; // para restaurar selecao de item

    /**
     * @return The promotions adapter.
     */
    protected ParkingPromotionsAdapter getPromocoesEstacionamentoAdapter(ArrayList<Promotion> listaPromocoes) {
        // Overridable adapter factory; onCreate calls it once with the argument list.
        return new ParkingPromotionsAdapter(getActivity(), listaPromocoes);
    }

    /**
     * Configure the list adapter.
     */
    public void listar() {
        setListAdapter(adapter);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // verifica se a activity que contem o fragmento implementou o comportamento
        // esperado
        try {
            // The cast fails when the host does not implement the listener; the exception is
            // rethrown with the host's description.
            mListener = (OnEstacionamentoSelecionadoListener) activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnEspetaculoSelecionadoListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle frArguments = getArguments();

        ArrayList<Promotion> listaPromocoes =
                frArguments.getParcelableArrayList("promocoesEstacionamento");

        // obtem a posicao inicial da lista para restaurar a selecao
        posicaoInicial = frArguments.getInt("posicaoInicial", -1);

        // Built in onCreate, before any view exists; setListAdapter in listar holds the adapter
        // until the list view is created.
        adapter = getPromocoesEstacionamentoAdapter(listaPromocoes);

        if (posicaoInicial != -1) {
            adapter.setSelectedPosition(posicaoInicial);
        }

        primeiraVezResume = true;

        listar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View rv = inflater.inflate(R.layout.lista_espetaculos_frag, container,
                false);

        ListView lv = (ListView) rv.findViewById(android.R.id.list);
        lv.setScrollingCacheEnabled(false);

        return rv;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The click position indexes the adapter directly.
        Promotion item = adapter
                .getItem(position);

        // callback; notifica a activity que contem o fragmento sobre o item selecionado
        mListener.onEstacionamentoSelecionado(item, position, adapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Choice mode needs the list view, which exists only after onCreateView, so it is set here
        // on each resume.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        if (primeiraVezResume) {
            if (posicaoInicial != -1) {
                setSelection(posicaoInicial);
            }
            primeiraVezResume = false;
        }
    }
}
