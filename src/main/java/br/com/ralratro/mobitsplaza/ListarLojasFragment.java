/*
 * Builds the grouped store list used by the store screens. onCreate reads the food flag, area,
 * ordering and search text from the arguments. It fetches stores through buscarLojas (the database
 * by default, overridable), filters them by name, groups them into sections by the chosen ordering
 * and wraps them in a StoreListAdapter. It also works out which flat row holds the store passed
 * under "loja" and selects that row on the first onResume. The host activity must implement
 * OnLojaSelecionadaListener, which receives each tapped store.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.adapters.StoreListAdapter;
import br.com.ralratro.mobitsplaza.database.LojaDao;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoListarEntidadesException;
import br.com.ralratro.mobitsplaza.model.Establishment;
import br.com.ralratro.mobitsplaza.support.ItemGroup;

import java.util.ArrayList;
import java.util.Locale;

public class ListarLojasFragment extends RalratroPlazaListFragment {

  private Establishment lojaInicial;
  private int posicaoInicial;
  private boolean primeiraVezResume;
  private StoreListAdapter adapter;

  private ArrayList<ItemGroup> secoes;
  private OnLojaSelecionadaListener mListener;

  public interface OnLojaSelecionadaListener {
    void onLojaSelecionada(Establishment loja, int posicao, StoreListAdapter adapter);
  }

  /**
   * Counts flat rows with one slot per section header and one per store. E.g. for sections [A: x,
   * y] and [B: z] with z as the initial store: header A is 0, x is 1, y is 2, header B is 3, z is
   * 4. Returns 0 if the store is not found.
   */
  private int buscarPosicaoInicial() {
    int contador = -1;
    boolean achouLojaInicial = false;

    for (ItemGroup secao : secoes) {
      contador += 1;

      for (Establishment loja : secao.getItems()) {
        contador += 1;

        if (loja.equals(lojaInicial)) {
          // Keeps the instance held by the sections, which equals the one passed in the arguments.
          lojaInicial = loja;
          achouLojaInicial = true;
          break;
        }
      }

      if (achouLojaInicial) {
        break;
      }
    }

    return achouLojaInicial ? contador : 0;
  }

  private ArrayList<Establishment> filtrar(boolean alimentacao, String area, String busca) {
    ArrayList<Establishment> lojas = buscarLojas(alimentacao, area);

    // Case-insensitive substring match on the name in the default locale. A null busca keeps every
    // store. The list returned by buscarLojas is changed in place.
    if (busca != null) {
      ArrayList<Establishment> temp = new ArrayList<Establishment>();
      for (Establishment loja : lojas) {
        if (loja.getName().toLowerCase(Locale.getDefault()).contains(busca.toLowerCase(Locale.getDefault()))) {
          temp.add(loja);
        }
      }
      lojas.clear();
      lojas.addAll(temp);
    }

    return lojas;
  }

  private ArrayList<ItemGroup> ordenarLojas(ArrayList<Establishment> lojas,int ordenacao) {
    ArrayList<ItemGroup> secoes;
    // Resource integers pick the grouping: alphabetical groups by initial, floor ordering groups
    // by category, and any other value groups by title.
    if (ordenacao == getResources().getInteger(R.integer.tipo_ordenacao_alfabetica)) {
      secoes = ItemGroup.groupByInitial(lojas);

    } else if (ordenacao == getResources().getInteger(R.integer.tipo_ordenacao_piso)) {
      secoes = ItemGroup.groupByCategory(lojas);

    } else {
      secoes = ItemGroup.groupByTitle(lojas);
    }

    return secoes;
  }

  protected ArrayList<Establishment> buscarLojas(boolean alimentacao, String area) {
    LojaDao lojaDao = new LojaDao(getActivity().getApplicationContext());
    try {
      return lojaDao.listLojas(alimentacao, area);
    } catch (ErroAoListarEntidadesException e) {
      e.printStackTrace();
    }
    // If the listing fails, the error is printed and an empty list is returned.
    return new ArrayList<Establishment>();
  }

  protected StoreListAdapter getLojasAdapter(Context context, ArrayList<ItemGroup> secoes) {
    return new StoreListAdapter(context, secoes);
  }

  public void listar() {
    setListAdapter(adapter);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // A host that does not implement the listener makes attaching fail with a ClassCastException
      // naming that host.
      mListener = (OnLojaSelecionadaListener) activity;

    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " deve implementar OnLojaSelectedListener");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    // Without arguments nothing is built, and the adapter and sections stay null.
    if (args != null) {
      boolean alimentacao = args.getBoolean("alimentacao");
      String area = args.getString("area");
      int ordenacao = args.getInt("ordenacao");
      String busca = args.getString("busca");

      ArrayList<Establishment> lojas = filtrar(alimentacao, area, busca);
      secoes = ordenarLojas(lojas,ordenacao);
      adapter = getLojasAdapter(getActivity(), secoes);

      lojaInicial = args.getParcelable("loja");
      if (lojaInicial != null) {
        posicaoInicial = buscarPosicaoInicial();

      } else {
        // With no requested store, the first item of the first section becomes the initial one,
        // and the list starts at row 0.
        if (!secoes.isEmpty()) {
          lojaInicial = secoes.get(0).getItems().get(0);
        }

        posicaoInicial = 0;
      }

      // The flag makes onResume apply posicaoInicial only once, so later resumes keep the user's
      // scroll position.
      primeiraVezResume = true;
      listar();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.lista_lojas_frag, container, false);
    ListView listView = (ListView) view.findViewById(android.R.id.list);
    listView.setScrollingCacheEnabled(false);
    return view;
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    super.onListItemClick(l, v, position, id);

    // position indexes the adapter's flat rows; the cast expects a store row there.
    Establishment loja = (Establishment) adapter.getItem(position);
    mListener.onLojaSelecionada(loja, position, adapter);
  }

  @Override
  public void onResume() {
    super.onResume();

    getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    if (primeiraVezResume) {
      primeiraVezResume = false;
      setSelection(posicaoInicial);
    }
  }
}
