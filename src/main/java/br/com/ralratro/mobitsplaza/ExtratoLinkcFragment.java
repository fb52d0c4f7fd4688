/*
 * Shows a list of parking tickets handed in through its arguments and passes taps on to the
 * hosting activity. onAttach requires the host to implement OnExtratoLinkcItemListener. onCreate
 * builds the adapter from the extrato_linkc list and an optional posicaoInicial. onResume switches
 * the list to single choice and scrolls to that position once.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.adapters.PaymentStatementAdapter;
import br.com.ralratro.mobitsplaza.model.ParkingTicket;

import java.util.ArrayList;

/**
 * Classe fragment que representa a listagem de notas de pagamento.
 *
 */
public class ExtratoLinkcFragment extends RalratroPlazaListFragment {

    public interface OnExtratoLinkcItemListener {
        void onItemSelected(ParkingTicket recibo, int position, PaymentStatementAdapter adapater);
    }

    private OnExtratoLinkcItemListener mListener;
    /**
     * A value of -1 means no row is preselected. It is the default when the argument is absent, as
     * with ExtratoLinkcActivity, which passes only the list.
     */
    private int posicaoInicial;

    /**
     * Makes the scroll to posicaoInicial happen on the first onResume only, so later resumes keep
     * the user's position.
     */
    private boolean primeiraVezResume;
    private PaymentStatementAdapter adapter;

    protected PaymentStatementAdapter getExtratoAdapter(
            ArrayList<ParkingTicket> itens) {
        return new PaymentStatementAdapter(getActivity(), itens);
    }

    public void listar() {
        setListAdapter(adapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails here with a ClassCastException, at
            // attach time rather than on the first click.
            mListener = (OnExtratoLinkcItemListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFilmeSelecionadoListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must be set before the fragment is created, because the list is read from them
        // without a null check.
        Bundle args = getArguments();
        ArrayList<ParkingTicket> itens =
                args.getParcelableArrayList("extrato_linkc");
        posicaoInicial = args.getInt("posicaoInicial", -1);

        adapter = getExtratoAdapter(itens);
        if (posicaoInicial != -1) {
            adapter.setSelectedPosition(posicaoInicial);
        }

        primeiraVezResume = true;
        listar();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.extrato_frag, container, false);

        ListView listView = (ListView) v.findViewById(android.R.id.list);
        listView.setScrollingCacheEnabled(false);
        return v;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The ticket is taken from the adapter at the clicked position and handed to the host
        // together with that position and the adapter.
        ParkingTicket recibo = (ParkingTicket) adapter.getItem(position);
        mListener.onItemSelected(recibo, position, adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        if (primeiraVezResume) {
            if (posicaoInicial != -1) {
                setSelection(posicaoInicial);
            }
            primeiraVezResume = false;
        }
    }

}
