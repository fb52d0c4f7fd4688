/*
 * Lists the coupon status groups passed under "secoesCupons" through an ExpandableCouponAdapter. A
 * voucher passed under "cupomEmitido" is marked as selected in the adapter. The first onResume
 * scrolls to "posicaoInicial", which defaults to 0 and is skipped when it is -1. Taps are
 * forwarded to the host, which must implement OnCupomSelecionadoListener.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.adapters.ExpandableCouponAdapter;
import br.com.ralratro.mobitsplaza.model.Voucher;
import br.com.ralratro.mobitsplaza.support.StatusGroup;

import java.util.ArrayList;

public class ListarMeusCuponsFragment extends RalratroPlazaListFragment {

  private int posicaoInicial;
  private boolean primeiraVezResume;
  private ExpandableCouponAdapter adapter;

  private OnCupomSelecionadoListener listener;

  public interface OnCupomSelecionadoListener {
    void onCupomSelecionado(Voucher cupom, int posicao, ExpandableCouponAdapter adapter);
  }

  protected ExpandableCouponAdapter getCuponsAdapter(ArrayList<StatusGroup> secoes) {
    return new ExpandableCouponAdapter(getActivity(), secoes);
  }

  public void listar() {
    setListAdapter(adapter);
  }

  @Override
  public void onAttach(Context activity) {
    super.onAttach(activity);

    try {
      // A host that does not implement the listener makes attaching fail with a ClassCastException
      // naming that host.
      listener = (OnCupomSelecionadoListener) activity;

    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement OnCupomSelecionadoListener");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    // Arguments are read without a null check, so this fragment must be created with them, as
    // mostrarFragmentoCupons does.
    ArrayList<StatusGroup> secoes = args.getParcelableArrayList("secoesCupons");

    Voucher cupomEmitido = (Voucher) args.getParcelable("cupomEmitido");
    // A missing key means the top row, and -1 means no initial scroll.
    posicaoInicial = args.getInt("posicaoInicial", 0);

    adapter = getCuponsAdapter(secoes);
    if (cupomEmitido != null) {
      // Marking happens before listar sets the adapter, so the first draw already shows the
      // selection.
      adapter.setSelectedCoupon(cupomEmitido);
    }

    primeiraVezResume = true;
    listar();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.lista_meus_cupons_frag, container, false);
    ListView listView = (ListView) view.findViewById(android.R.id.list);
    listView.setScrollingCacheEnabled(false);
    return view;
  }

  @Override
  public void onListItemClick(ListView listView, View view, int position, long id) {
    super.onListItemClick(listView, view, position, id);

    // position indexes the adapter's rows; the cast expects a voucher row there.
    Voucher cupom = (Voucher) adapter.getItem(position);
    listener.onCupomSelecionado(cupom, position, adapter);
  }

  @Override
  public void onResume() {
    super.onResume();

    getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    // Checked only on the first resume, so returning to the screen keeps the user's scroll
    // position.
    if (primeiraVezResume) {
      if (posicaoInicial != -1) {
        setSelection(posicaoInicial);
      }
      primeiraVezResume = false;
    }
  }
}
