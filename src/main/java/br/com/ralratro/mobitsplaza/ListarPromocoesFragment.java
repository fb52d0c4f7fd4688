/*
 * Shows the Promotion2 items from the "promocoes" argument as a single-choice list and forwards
 * taps to the host through OnPromocaoSelecionadaListener, which onAttach requires. onCreate builds
 * the adapter and applies any "posicaoInicial" selection to it. onResume scrolls to that position
 * only on the first resume.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.adapters.PromotionsAdapter;
import br.com.ralratro.mobitsplaza.model.Promotion2;

import java.util.ArrayList;

public class ListarPromocoesFragment extends RalratroPlazaListFragment {
	/**
	 * Implemented by the host activity; it receives the tapped promotion, its position and the
	 * adapter.
	 */
	public interface OnPromocaoSelecionadaListener {
		void onPromocaoSelecionada(Promotion2 promocao,
				int posicao, PromotionsAdapter adapter);
	}

	private OnPromocaoSelecionadaListener mListener;
	private PromotionsAdapter adapter;
	/**
	 * Set in onCreate and cleared on the first resume, so setSelection runs once per fragment
	 * instance.
	 */
	private boolean primeiraVezResume;
	/**
	 * Set to -1 when the argument is missing, which means nothing is preselected.
	 */
	private int posicaoInicial; // para restaurar selecao de item

	/**
	 * @return The promotions adapter.
	 */
	protected PromotionsAdapter getPromocoesAdapter(ArrayList<Promotion2> listaPromocoes) {
		return new PromotionsAdapter(getActivity(), listaPromocoes);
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
			// A host without the listener makes attaching fail with a ClassCastException that
			// names the host.
			mListener = (OnPromocaoSelecionadaListener) activity;
		}
		catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnPromocaoSelecionadaListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		
		// Reads the list under the same key ListarPromocoesActivity.exibirFragmento writes.
		ArrayList<Promotion2> listaPromocoes =
			args.getParcelableArrayList("promocoes");

		// obtem a posicao inicial da lista para restaurar a selecao
		posicaoInicial = args.getInt("posicaoInicial", -1);

		adapter = getPromocoesAdapter(listaPromocoes);

		if (posicaoInicial != -1) {
			adapter.setSelectedPosition(posicaoInicial);
		}

		primeiraVezResume = true;

		listar();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View rv = inflater.inflate(R.layout.lista_promocoes_frag, container,
				false);

        ListView lv = (ListView) rv.findViewById(android.R.id.list);
		lv.setScrollingCacheEnabled(false);
		
		return rv;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// The adapter item at the click position is cast to Promotion2 before it is handed to the
		// host.
		Promotion2 item = (Promotion2) adapter
				.getItem(position);
		
		// callback; notifica a activity que contem o fragmento sobre o item selecionado
		mListener.onPromocaoSelecionada(item, position, adapter);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Choice mode needs the list view, which exists only after onCreateView, so it is set here
		// rather than in onCreate.
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		if (primeiraVezResume) {
			if (posicaoInicial != -1) {
				setSelection(posicaoInicial);
			}
			primeiraVezResume = false;
		}
	}
}
