/*
 * Shows floor-plan filters from its arguments and reports row taps to the host through
 * OnFiltroSelecionadoListener. onCreate reads the list stored under
 * ListarFiltrosDaPlantaActivity.EXTRA_FILTROS and sets the adapter, and the host handles each tap
 * itself. reload swaps in a new adapter when the host changes every filter at once.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.adapters.FilterListAdapter;
import br.com.ralratro.mobitsplaza.model.PlanFilter;

import java.util.ArrayList;

public class ListarFiltrosDaPlantaFragment extends RalratroPlazaListFragment {
	
	private OnFiltroSelecionadoListener mListener;
	/**
	 * Replaced by reload, so onListItemClick always reads from the adapter that is currently
	 * shown.
	 */
	private FilterListAdapter adapter;

	public interface OnFiltroSelecionadoListener {
		public void onFiltroSelecionado(PlanFilter planta, int position, FilterListAdapter adapter);
	}

	/**
	 * Protected factory, so a subclass can supply its own adapter type.
	 */
	protected FilterListAdapter getFiltroAdapter(ArrayList<PlanFilter> filtros) {
		return new FilterListAdapter(getActivity(), filtros);
	}
	
	public void listar() {
		setListAdapter(adapter);
	}
	
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
		try {
			// A host that does not implement OnFiltroSelecionadoListener fails here, when it
			// attaches.
			mListener = (OnFiltroSelecionadoListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFilmeSelecionadoListener");
		}
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Bundle args = getArguments();
		// The key is shared with the activity, which puts the list under the same constant.
		ArrayList<PlanFilter> filtros = args.getParcelableArrayList(ListarFiltrosDaPlantaActivity.EXTRA_FILTROS);

		adapter = getFiltroAdapter(filtros);

		listar();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.lista_filtro_frag, container, false);
		return root;
	}
	
    @Override
    public void onListItemClick(ListView listView, View v, int position, long id) {
		super.onListItemClick(listView, v, position, id);

		// The filter object comes from the adapter, and the host changes it in place before
		// redrawing.
		PlanFilter filter = adapter.getItem(position);
        mListener.onFiltroSelecionado(filter, position, adapter);
    }
    
	/**
	 * Builds a new adapter instead of reusing the old one, so the new list and any changed states
	 * are shown at once.
	 */
	public void reload(ArrayList<PlanFilter> filtros) {
		adapter = getFiltroAdapter(filtros);
		setListAdapter(adapter);
	}
}
