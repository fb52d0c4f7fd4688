/*
 * Loads the movie list from the server and shows it in a list fragment, or an empty-list view when
 * there are none. carregarFilmes starts a MovieListRequest and a cancelable progress dialog, and
 * the request reports back through the ConnectionListener callbacks. On success the result
 * replaces the filmes field, and verificarLista picks either the empty view or a new
 * ListarFilmesFragment built from it. A tap in that fragment comes back through
 * onFilmeSelecionado, which logs an analytics event and opens FilmeActivity with the chosen movie.
 * The conexao field is shared by the start, cancel and destroy paths and is nulled once cancelled.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.adapters.MovieListAdapter;
import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.conexao.MovieListRequest;
import br.com.ralratro.mobitsplaza.model.Movie2;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class ListarFilmesActivity extends BaseActivity implements ConnectionListener, ListarFilmesFragment.OnFilmeSelecionadoListener {

	/**
	 * Created anew on every load; the result callbacks dereference it without a null check, so
	 * they rely on iniciarConexao having run first.
	 */
	protected ProgressDialog progressDialog;

    /**
     * Current request, or null after it is cancelled from the dialog or in onDestroy.
     */
    protected MovieListRequest conexao;

    /**
     * Starts empty in onCreate and is replaced whole by the request result, not appended to.
     */
    private ArrayList<Movie2> filmes;

	@Override
	public void onBackPressed() {
		// Reports RESULT_OK to the caller before the default back handling finishes the activity.
		setResult(Activity.RESULT_OK);
		super.onBackPressed();
	}
	
	@Override
	protected int getEmptyImage() {
		return R.drawable.sem_filmes;
	}
	
	@Override
	protected int getEmptyMessage() {
		return R.string.nao_ha_programacao;
	}

    /**
     * Shared by onCreate and the refresh menu item: clears any message or empty view over the list
     * area, then fetches again.
     */
    protected void carregarFilmes() {
        hideMessageView((Integer)R.id.filmes_wrapper_layout);
		resetViews();
        iniciarConexao();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_filmes);
		filmes = new ArrayList<Movie2>();
		resetViews();
        carregarFilmes();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_bt_atualizar, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling here stops a late callback from trying to touch views of a destroyed
		// activity.
		if (conexao != null) {
			conexao.cancelRequest();
			conexao = null;
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

    protected void iniciarConexao() {

        // The stored account cookie is sent with the request; this activity is passed as the
        // ConnectionListener.
        conexao = new MovieListRequest(this, AccountStorage.getAccountCookie(this));
        conexao.start();

		progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
		// Cancelling the dialog with back also cancels the request, so no result arrives
		// afterwards.
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (conexao != null) {
					conexao.cancelRequest();
					conexao = null;
				}
			}
		});
    }

    /**
     * An empty result shows the empty view, with the image and text from getEmptyImage and
     * getEmptyMessage, over the list area instead of a list.
     */
    protected void verificarLista() {
		if (filmes.size() == 0) {
			hideMessageView(null);
			showEmptyView((Integer)R.id.filmes_wrapper_layout, null);
        } else {
            mostrarFragmento(filmes);
        }
    }

    @Override
    public void onFilmeSelecionado(Movie2 movie, int position, MovieListAdapter adapter) {
        
        // Category and title go through truncarFirebase before being logged.
        Bundle extras = new Bundle();
        extras.putString("categoria", truncarFirebase(getString(R.string.ga_filme)));
        extras.putString("item_nome", truncarFirebase(movie.getTitle()));
        getAnalytics().logEvent("selecionar_item_na_lista", extras);

		// The activity class comes from the app services factory, so a subclass of FilmeActivity
		// can be launched in its place.
		Intent i = new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices().createActivity(FilmeActivity.class).getClass());
		i.putExtra("filme", movie);
		startActivity(i);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh logs a reload event and then runs the same path as the first load.
		if (item.getItemId() == R.id.menu_bt_atualizar) {
			Bundle extras = new Bundle();
			extras.putString("categoria", truncarFirebase(getString(R.string.ga_filme)));
			getAnalytics().logEvent("recarregar_lista", extras);
			carregarFilmes();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void conexaoRetornouComErro(HttpTask task) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		Log.e(ListarFilmesActivity.class.getSimpleName(), getResources().getString(R.string.erro_conexao_filmes));
        // Only these two error codes switch to the full connection-error view; any other code
        // leaves the current screen and shows the server's message in a Snackbar.
        if (task.getException().getErrorCode() == -1000 || task.getException().getErrorCode() == -1002) {
            showConnectionErrorView((Integer)R.id.filmes_wrapper_layout);
        } else {
			Snackbar.make(findViewById(R.id.lista_filmes_layout), task.getException().getErrorMessage(), Snackbar.LENGTH_LONG).show();
        }
	}

	@Override
	public void conexaoRetornouComSucesso(HttpTask task) {
		// The unchecked cast assumes the request returns an ArrayList of Movie2.
		filmes = (ArrayList<Movie2>) task.getResult();
		verificarLista();
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_filmes));
	}
	
	protected void mostrarFragmento(ArrayList<Movie2> filmes) {
        ListarFilmesFragment filmesFragment = RalratroPlazaApplication.getAppServices().createFragment(ListarFilmesFragment.class);
		Bundle args = new Bundle();
        args.putParcelableArrayList("filmes", filmes);
        filmesFragment.setArguments(args);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.filmes_lista_frag, filmesFragment);
		// commitAllowingStateLoss lets the replace go through even when the network result arrives
		// after the activity has saved its state, where a plain commit would throw
		// IllegalStateException.
		ft.commitAllowingStateLoss();
	}
}
