/*
 * Shows the ContactInfo services passed under "servicosShopping" through a ServicoShoppingAdapter.
 * onCreate builds the adapter and sets it before the view exists. onCreateView inflates the
 * layout, and onResume puts the list in single-choice mode.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.adapters.ServicoShoppingAdapter;
import br.com.ralratro.mobitsplaza.model.ContactInfo;

import java.util.ArrayList;

public class ListarServicosDoShoppingFragment extends RalratroPlazaListFragment {
	private ServicoShoppingAdapter adapter;

	/**
	 * @return The services adapter.
	 */
	protected ServicoShoppingAdapter getServicosShoppingAdapter(Context context,
			ArrayList<ContactInfo> servicos) {
		// Overridable adapter factory; onCreate calls it once, with the host activity as the
		// context.
		return new ServicoShoppingAdapter(context, servicos);
	}

	/**
	 * Configure the list adapter.
	 */
	public void listar() {
		setListAdapter(adapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();

		ArrayList<ContactInfo> servicos =
			args.getParcelableArrayList("servicosShopping");
		

		// Whatever list the argument holds is handed to the adapter unchanged.
		adapter = getServicosShoppingAdapter(getActivity(), servicos);

		listar();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View rv = inflater.inflate(R.layout.servicos_shopping_frag, container,
				false);

        ListView lv = (ListView) rv.findViewById(android.R.id.list);
		lv.setScrollingCacheEnabled(false);
		
		return rv;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// A tap runs only the base handling; nothing is reported to the host activity.
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Choice mode is set on each resume, once the list view exists.
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}
}
