package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.adapters.ExitStatementAdapter;
import br.com.ralratro.mobitsplaza.model.PaymentReceipt;

import java.util.ArrayList;

/**
 * Classe fragment que representa a listagem de comprovantes de pagamento NEPOS.
 *
 */
public class ExtratoNEPOSFragment extends RalratroPlazaListFragment {

    /**
     * Host activities must implement this. onAttach casts the activity to it.
     */
    public interface ItemClickListener {
        void onItemSelected(PaymentReceipt item, int position, ExitStatementAdapter adapater);
    }

    private ItemClickListener mListener;
    private int posicaoInicial;

    private boolean primeiraVezResume;
    private ExitStatementAdapter adapter;

    protected ExitStatementAdapter getExtratoAdapter(
            ArrayList<PaymentReceipt> itens) {
        return new ExitStatementAdapter(getActivity(), itens);
    }

    public void listar() {
        setListAdapter(adapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (ItemClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ItemClickListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects the "extrato" list from the host. "posicaoInicial" is optional, and -1
        // means no preselected row.
        Bundle args = getArguments();
        ArrayList<PaymentReceipt> itens =
                args.getParcelableArrayList("extrato");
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
        PaymentReceipt recibo = adapter.getItem(position);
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
