/*
 * Shows a list of movies passed in its arguments and passes taps to the host activity through
 * OnFilmeSelecionadoListener. The list and an optional initial position are read once in onCreate,
 * where the adapter is built and set. onAttach binds the host as listener, so any host must
 * implement the interface. On the first resume only, the list scrolls to the initial position when
 * one was given, and every resume puts the list in single-choice mode.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.adapters.MovieListAdapter;
import br.com.ralratro.mobitsplaza.model.Movie2;

import java.util.ArrayList;

public class ListarFilmesFragment extends RalratroPlazaListFragment {
	
	private OnFilmeSelecionadoListener mListener;
	private MovieListAdapter adapter;

	/**
	 * -1 means no initial position; this is the default when the "posicaoInicial" argument is
	 * absent, and ListarFilmesActivity puts only "filmes".
	 */
	private int posicaoInicial;
	/**
	 * Set in onCreate and cleared after the first onResume, so later resumes keep the user's
	 * scroll position.
	 */
	private boolean primeiraVezResume;
	
	public interface OnFilmeSelecionadoListener {
        public void onFilmeSelecionado(Movie2 movie, int position, MovieListAdapter adapter);
	}
	
	/**
	 * Protected factory, so a subclass can supply a different adapter for the same list.
	 */
	protected MovieListAdapter getFilmesAdapter(ArrayList<Movie2> filmes) {
		return new MovieListAdapter(getActivity(), filmes);
	}
	
	public void listar() {
		setListAdapter(adapter);
	}
	
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
		try {
			// The cast fails early at attach time, not at the first tap, when the host lacks the
			// interface.
			mListener = (OnFilmeSelecionadoListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFilmeSelecionadoListener");
		}
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // getArguments must be non-null with a "filmes" list; this fragment has no other source of
        // data.
        ArrayList<Movie2> filmes = args.getParcelableArrayList("filmes");
        posicaoInicial = args.getInt("posicaoInicial", -1);
		
		adapter = getFilmesAdapter(filmes);
		
		if (posicaoInicial != -1) {
			// Marks the initial row in the adapter as well as scrolling to it later in onResume.
			adapter.setSelectedPosition(posicaoInicial);
		}
		
		primeiraVezResume = true;
		
		listar();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.lista_filmes_frag, container, false);
		
        final ListView listView = (ListView) root.findViewById(android.R.id.list);
        // Turns off the ListView scrolling cache for this list.
        listView.setScrollingCacheEnabled(false);

        return root;
	}
	
    @Override
    public void onListItemClick(ListView listView, View v, int position, long id) {
		super.onListItemClick(listView, v, position, id);

        // The position is used as an index into the adapter, so it depends on there being no
        // header rows.
        Movie2 movie = adapter.getItem(position);
        mListener.onFilmeSelecionado(movie, position, adapter);
    }
    
	@Override
	public void onResume() {
		super.onResume();
		
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		if (primeiraVezResume) {
			if (posicaoInicial != -1) {
				// Setting the selection must wait until onResume, when the list view exists;
				// onCreate runs before onCreateView.
				setSelection(posicaoInicial);
			}
			primeiraVezResume = false;
		}
	}
}
