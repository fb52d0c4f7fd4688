/*
 * List fragment for coupons that reports each tap to its host activity, which must implement
 * OnCupomSelecionadoListener. In onCreate, the "cupons", "veioDaLoja" and "posicaoInicial"
 * arguments build the adapter. listar binds the adapter only once both the adapter and the
 * ListView exist, so it is called from onCreate and from onCreateView, whichever comes last. On
 * the first resume after arguments were read, the list scrolls to the initial position.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.adapters.CouponListAdapter;
import br.com.ralratro.mobitsplaza.model.Offer;

import java.util.ArrayList;

public class ListarCuponsFragment extends RalratroPlazaListFragment {

    private OnCupomSelecionadoListener listener;

    /**
     * Protected so subclasses can replace it, for example with server results.
     */
    protected CouponListAdapter adapter;

    protected ListView lista;

    private int posicaoInicial;
    protected boolean veioDaLoja;

    /**
     * Passed to every adapter this class builds; a subclass must change it before getCuponsAdapter
     * runs for it to take effect.
     */
    protected boolean escondeLoja = false;

    private boolean primeiraVezResume;

    /**
     * Reads veioDaLoja and escondeLoja at the moment it is called, so both must be set first.
     */
    protected CouponListAdapter getCuponsAdapter(ArrayList<Offer> cupons) {
        return new CouponListAdapter(getActivity(), cupons, veioDaLoja, escondeLoja);
    }

    /**
     * Does nothing until both lista and adapter are set.
     */
    public void listar() {
        if (lista != null && adapter != null) {
            lista.setAdapter(adapter);
            lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Offer selectedCoupon = (Offer) adapter.getItem(position);
                    // listener is set in onAttach, which runs before any view exists to be tapped.
                    listener.onCupomSelecionado(selectedCoupon, position, adapter);
                }
            });
        }
    }

    /**
     * Callback used to notify the parent activity when a coupon has been selected.
     */
    public interface OnCupomSelecionadoListener {
        void onCupomSelecionado(Offer coupon, int position, CouponListAdapter adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that doesn't implement the interface fails at attach time, with a message
            // naming the context.
            listener = (OnCupomSelecionadoListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnCupomSelecionadoListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getArguments();

        if (extras != null) {
            ArrayList<Offer> cuponsList = extras.getParcelableArrayList("cupons");

            veioDaLoja = extras.getBoolean("veioDaLoja");

            // -1 means no initial position, and in that case the adapter selection is left
            // untouched.
            posicaoInicial = extras.getInt("posicaoInicial", -1);

            adapter = getCuponsAdapter(cuponsList);

            if (posicaoInicial != -1)
                adapter.setSelectedPosition(posicaoInicial);

            // Only set when arguments exist, so without arguments onResume never scrolls.
            primeiraVezResume = true;

            listar();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lista_cupons_frag, container, false);

        lista = view.findViewById(android.R.id.list);
        lista.setNestedScrollingEnabled(true);
        lista.setScrollingCacheEnabled(false);

        listar();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (primeiraVezResume) {
            // Runs once per creation; the flag is cleared so later resumes keep the user's scroll
            // position.
            setSelection(posicaoInicial);

            primeiraVezResume = false;
        }
    }
}
