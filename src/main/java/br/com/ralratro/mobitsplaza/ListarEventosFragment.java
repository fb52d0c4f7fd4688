/*
 * Shows the events passed in its arguments and forwards taps to the host activity through
 * OnEventoSelecionadoListener, which onAttach requires. onCreate reads the list under
 * ListarEventosActivity.KEY_EVENTOS and an optional "posicaoInicial", builds the EventListAdapter
 * and sets it on the list. onResume enables single choice and scrolls to the initial row on the
 * first resume only.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.adapters.EventListAdapter;
import br.com.ralratro.mobitsplaza.model.Evento;

import java.util.ArrayList;

public class ListarEventosFragment extends RalratroPlazaListFragment {

    /**
     * A value of -1, the default when the argument is missing, means no row is preselected.
     */
    private int posicaoInicial;
    /**
     * Protected so subclasses can read the adapter built in onCreate.
     */
    protected EventListAdapter adapter;

    private OnEventoSelecionadoListener mListener;

    /**
     * Set true in onCreate and cleared on the first onResume, so the initial scroll happens once.
     */
    private boolean primeiraVezResume;

    public interface OnEventoSelecionadoListener {
        void onEventoSelected(Evento evento, int posicao, EventListAdapter adapter);
    }

    public ListarEventosFragment() {

    }

    private void listar() {
        setListAdapter(adapter);
    }

    /**
     * A protected factory a subclass can override to supply another adapter.
     */
    protected EventListAdapter getEventosAdapter(ArrayList<Evento> eventos) {
        return new EventListAdapter(getActivity(), eventos);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnEventoSelecionadoListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnEventoSelecionadoListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must be present; the activity's showEventos always sets them.
        Bundle args = getArguments();
        ArrayList<Evento> eventos = args.getParcelableArrayList(ListarEventosActivity.KEY_EVENTOS);
        posicaoInicial = args.getInt("posicaoInicial", -1);

        adapter = getEventosAdapter(eventos);

        primeiraVezResume = true;

        if (posicaoInicial != -1) {
            adapter.setSelectedPosition(posicaoInicial);
        }

        listar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lista_eventos_frag, container, false);
        ((ListView) view.findViewById(android.R.id.list)).setScrollingCacheEnabled(false);
        return view;
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Forwards the adapter's item at the tapped row, together with the row index and the
        // adapter.
        mListener.onEventoSelected(adapter.getItem(position), position, adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on resume because the list view exists only after onCreateView.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        if (primeiraVezResume) {
            if (posicaoInicial != -1) {
                // For example, posicaoInicial 3 scrolls to row 3 on the first resume only.
                setSelection(posicaoInicial);
            }

            primeiraVezResume = false;
        }
    }
}
