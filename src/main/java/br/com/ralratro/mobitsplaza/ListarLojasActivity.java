/*
 * Fetches the store list for one mall area, caches it in a local database and shows it in a list
 * fragment sorted and searched as the user chooses. iniciarConexao starts a LojasRequest with a
 * progress dialog; on success the stores replace the cached ones for the same area and food flag,
 * and the fragment is rebuilt with the current sort. On one of two network error codes, the cached
 * stores are shown if any exist, otherwise a connection-error view. Changing the sort, typing in
 * the search box or reloading all end in aplicarOrdenacao, which replaces the fragment, logs an
 * analytics event and updates the action bar subtitle. The fields area, ordenacao and cache are
 * set in onCreate and read by these paths.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.adapters.StoreListAdapter;
import br.com.ralratro.mobitsplaza.componente.CustomFontSpan;
import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.conexao.LojasRequest;
import br.com.ralratro.mobitsplaza.conexao.SessionRequest;
import br.com.ralratro.mobitsplaza.database.LojaDao;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoExcluirEntidadeException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoListarEntidadesException;
import br.com.ralratro.mobitsplaza.model.Establishment;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class ListarLojasActivity extends BaseActivity implements ConnectionListener, ListarLojasFragment.OnLojaSelecionadaListener {	
	
	/**
	 * Stays null unless the intent carries a non-empty "area" extra; getAreaValida turns every
	 * value into one of two known areas.
	 */
	protected String area;
	
	protected ProgressDialog progressDialog;

    /**
     * Typed as SessionRequest but set to a LojasRequest; it is nulled when cancelled.
     */
    private SessionRequest conexao;

	private SearchView searchView;
	private MenuItem menuBusca;
	
	/**
	 * The id of the current sort, first read from manifest metadata and later set from the sort
	 * dialog.
	 */
	protected int ordenacao;
	
	/**
	 * Local store cache, written after each successful fetch and counted when a fetch fails.
	 */
	protected LojaDao cache;

	private void carregarLojas() {
        hideMessageView((Integer)R.id.lojas_wrapper_layout);
        iniciarConexao();
	}
	
	private void fecharBusca() {
		if (searchView != null && !searchView.isIconified()) {
			menuBusca.collapseActionView();
		}
	}
	
	private int lerOrdenacaoInicial() {
		// This resource value is kept only when the metadata lookup itself throws, for example
		// when the activity has no meta-data bundle; if the bundle lacks the key, getInt gives 0.
		int ordenacaoInicial = getResources().getInteger(R.integer.tipo_ordenacao_categoria);
		try {
			ActivityInfo activityInfo = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
	        Bundle bundle = activityInfo.metaData;
	        ordenacaoInicial = bundle.getInt("TIPO_ORDENACAO");
	        
	        int[] ordenacoesVisiveis = getResources().getIntArray(R.array.lojas_opcoes_ordenacao_visiveis_ids);
	        boolean visivel = false;
	        for (int id : ordenacoesVisiveis) {
	        	if (id == ordenacaoInicial) {
	        		visivel = true;
	        		break;
	        	}
	        }
	        // If the configured sort is not among the visible ones, the first visible id is
	        // chosen; the exception thrown next only sends control to the catch block, which logs
	        // it, and the chosen id is still returned.
	        if (!visivel) {
	        	ordenacaoInicial = ordenacoesVisiveis[0];
	        	throw new Exception("A ordenação inicial escolhida não está na lista de opções visíveis.");
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ordenacaoInicial;
	}
			
	private void mostrarDialogoOrdenacao() {
		// The id and name arrays are matched by index, so the name tapped at index which maps to
		// ids[which].
		final int[] ids = getResources().getIntArray(R.array.lojas_opcoes_ordenacao_visiveis_ids);
		String[] nomes = getResources().getStringArray(R.array.lojas_opcoes_ordenacao_visiveis_nomes);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.escolha_ordenacao));
		builder.setItems(nomes, new DialogInterface.OnClickListener() {
	           @Override
	           public void onClick(DialogInterface dialog, int which) {
	        	   ordenacao = ids[which];
	        	   // The current query is kept, so changing the sort does not clear an active
	        	   // search.
	        	   aplicarOrdenacao(ordenacao, (searchView != null)?searchView.getQuery().toString():null);
	           }
		});
		builder.create().show();
	}

	private int contarLojas(boolean alimentacao) {
		int numLojas = 0;
		try {
			// A database error is logged and counted as 0 stores, which leads the error path to
			// show the connection-error view.
			numLojas = cache.countLojas(alimentacao, getAreaValida());
		} catch (ErroAoListarEntidadesException e) {
			e.printStackTrace();
		}
		return numLojas;
	}
	
	private void atualizarSubtitulo(String nomeDaOrdenacaoAtual) {
		// The subtitle is not set when the menu type is the drop-down one.
		if (getMenuType() != getResources().getInteger(R.integer.config_menu_drop_down)) {
			String fontePersonalizada = getString(R.string.fonte_subtitulo_actionbar);
			SpannableString s = new SpannableString(getString(R.string.ordernado_por, nomeDaOrdenacaoAtual));
       	    // With no custom font name configured, the subtitle keeps the default font.
       	    if (!fontePersonalizada.isEmpty()) {
       	    	s.setSpan(new CustomFontSpan(this, fontePersonalizada), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
       	    }
			getSupportActionBar().setSubtitle(s);
		}
	}
	
	@Override
	protected int getEmptyImage() {
		return R.drawable.sem_lojas;
	}
	
	@Override
	protected int getEmptyMessage() {
		return R.string.sem_loja;
	}

    protected void iniciarConexao() {

        // The request takes the food flag and the resolved area, so subclasses that change
        // isAlimentacao or the area fetch a different list.
        conexao = new LojasRequest(this, this.isAlimentacao(), this.getAreaValida(), AccountStorage.getAccountCookie(this));
        conexao.start();

		progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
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
    
	protected void exibirSemLojas() {
		resetViews(); 
        showEmptyView((Integer)R.id.lojas_wrapper_layout, null);
    }
	
	/**
	 * Any area other than the expansion one, including null, resolves to the default area; for
	 * example, a null area gives the default area's string.
	 */
	public String getAreaValida() {
		if (getString(R.string.area_loja_expansao).equals(area)) {
			return area;
		} else {
			return getString(R.string.area_loja_padrao);
		}
	}
	
	protected String getAreaAtual() {
		return getAreaValida();
	}
	
	protected boolean isVersaoAntiga() {
		return Build.VERSION.SDK_INT < 11;
	}
	
	/**
	 * Base store list; subclasses can override it to return true for the food list.
	 */
	protected boolean isAlimentacao() {
		return false;
	}
	
	protected void atualizarTituloExpansao() {
		// Only the expansion area changes the title; other areas keep the default title.
		if (area != null && 
				area.length() > 0 && 
				getString(R.string.area_loja_expansao).equals(area)) {
			setActionBarTitle(getString(R.string.actionbar_lojas_expansao));
		}
	}
	
	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_OK);
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_lojas);
		
		if (getIntent() != null) {
			String areaString = getIntent().getStringExtra("area");
			if (areaString != null && !areaString.isEmpty()) {
				// Reads the extra again instead of reusing areaString; both give the same value.
				area = getIntent().getStringExtra("area");
			}
		}
		
		atualizarTituloExpansao();
		
		cache = new LojaDao(getApplicationContext());
		
		// The sort must be known before carregarLojas, because a success result rebuilds the list
		// with it.
		ordenacao = lerOrdenacaoInicial();
		carregarLojas();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_bt_buscar, menu);
	    menuBusca = menu.findItem(R.id.menu_bt_busca);
	    searchView = (SearchView) menuBusca.getActionView();
	    searchView.setQueryHint(getString(R.string.buscar));
        searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
	    searchView.setIconifiedByDefault(true);
	    
	    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String texto) {
				// Every change of text, including clearing it, rebuilds the fragment with the
				// current sort and this query.
				aplicarOrdenacao(ordenacao, texto);
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String texto) {
				// Returning true on submit keeps the SearchView from handling it further;
				// filtering has already run while typing.
				return true;
			}		
		});
	    
	    searchView.setOnSearchClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle extras = new Bundle();
				extras.putString("categoria", truncarFirebase(getString(R.string.ga_loja)));
				extras.putString("area", truncarFirebase(getAreaAtual()));
				getAnalytics().logEvent("buscar_conteudo", extras);
			}
	    });

	    // Below API 11 a single more-options menu is added instead of the refresh and sort
	    // buttons.
	    if (isVersaoAntiga()) {
	    	inflater.inflate(R.menu.menu_bt_mais_opcoes, menu);
	    } else {
	    	inflater.inflate(R.menu.menu_bt_atualizar, menu);
	    	inflater.inflate(R.menu.menu_bt_filtrar, menu);
	    }
	    
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		if (conexao != null) {
			conexao.cancelRequest();
			conexao = null;
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_bt_atualizar) {
			Bundle extras = new Bundle();
			extras.putString("categoria", truncarFirebase(getString(R.string.ga_loja)));
			extras.putString("area", truncarFirebase(getAreaAtual()));
			getAnalytics().logEvent("recarregar_lista", extras);
			carregarLojas();
			return true;
		} else if (item.getItemId() == R.id.menu_bt_filtrar) {
			mostrarDialogoOrdenacao();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        AnalyticsUtils.setCurrentScreen(this, getAreaAtual());
	}
			
	@Override
	public void conexaoRetornouComErro(HttpTask task) {
		// Any open search box is collapsed before results are applied, since
		// recarregarComOrdenacao then rebuilds the list with no query.
		fecharBusca();
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		String mensagemErro = task.getException().getErrorMessage();
		// Only a LojasRequest result is handled; other request types just close the search box and
		// the dialog.
		if (task instanceof LojasRequest) {
			if (task.getException().getErrorCode() == -1000 || task.getException().getErrorCode() == -1002) {
				// For these two codes the cached list is used as a fallback instead of an error
				// Snackbar; false is passed as the food flag.
				verificarResultado(false);
			} else {
				Log.e(getClass().getSimpleName(), getResources().getString(R.string.erro_conexao_lojas) + task.getException());
				Snackbar.make(findViewById(R.id.lista_lojas_layout), mensagemErro, Snackbar.LENGTH_LONG).show();
			}
		}
	}
		
	@Override
	public void conexaoRetornouComSucesso(HttpTask task) {
		fecharBusca();
		if (task instanceof LojasRequest) {
			mostrarLojas((ArrayList<Establishment>) task.getResult());
		}
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	protected void verificarResultado(boolean isAlimentacao) {
		// With at least one cached store, the cached list is shown with the current sort; with
		// none, the connection-error view.
		int numLojas = contarLojas(isAlimentacao);
    	if (numLojas > 0) {
    		recarregarComOrdenacao(ordenacao);
    	} else {
    		showConnectionErrorView((Integer)R.id.lojas_wrapper_layout);
    	}
	}
	
	protected void mostrarLojas(ArrayList<Establishment> lojas) {
		// If the old cache cannot be cleared, nothing is shown and a generic error Snackbar
		// appears.
		if (salvarLojas(lojas)) {
			// A successful but empty fetch shows the empty view after the cache has been cleared.
			if (!lojas.isEmpty()) {
				recarregarComOrdenacao(ordenacao);
			} else {
				exibirSemLojas();
			}
		} else {
	    	Snackbar.make(findViewById(R.id.lista_lojas_layout), R.string.erro_conexao_inesperado, Snackbar.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Both the fragment replacement and the logging run on each call, so each keystroke in the
	 * search box also logs an "ordenar_lista" event.
	 */
	protected void aplicarOrdenacao(int ordenacao, String busca) {
		mostrarFragmento(ordenacao, busca);
		registrarOrdenacao(ordenacao);
	}

	protected void registrarOrdenacao(int ordenacao) {
		Bundle extras = new Bundle();
		extras.putString("categoria", truncarFirebase(getString(R.string.ga_loja)));
		extras.putString("area", truncarFirebase(getAreaAtual()));
		String nomeDaOrdenacaoAtual;
		// Alphabetical maps to "A-Z" and floor to "piso"; any other id, including the category
		// sort, is logged as "segmento" with the category name.
		if (ordenacao == getResources().getInteger(R.integer.tipo_ordenacao_alfabetica)) {
			nomeDaOrdenacaoAtual = getString(R.string.alfabetica);
			extras.putString("ordenacao", truncarFirebase("A-Z"));
		} else if (ordenacao == getResources().getInteger(R.integer.tipo_ordenacao_piso)) {
			nomeDaOrdenacaoAtual = getString(R.string.piso);
			extras.putString("ordenacao", truncarFirebase("piso"));
		} else {
			nomeDaOrdenacaoAtual = getString(R.string.categorias);
			extras.putString("ordenacao", truncarFirebase("segmento"));
		}
		getAnalytics().logEvent("ordenar_lista", extras);
		atualizarSubtitulo(nomeDaOrdenacaoAtual);
	}
	
	protected boolean salvarLojas(ArrayList<Establishment> lojas) {
		try {
			// Stores of the same area and food flag are deleted first, so the cache holds only the
			// latest fetch for that pair.
			cache.deleteLojas(this.isAlimentacao(), getAreaValida());
		} catch (ErroAoExcluirEntidadeException e) {
			e.printStackTrace();
			return false;
		}
		
		return cache.saveAll(lojas);
	}
	
	protected void recarregarComOrdenacao(int tipoOrdenacao) {
		aplicarOrdenacao(tipoOrdenacao, null);
	}
	
	@Override
	public void onLojaSelecionada(Establishment loja, int position, StoreListAdapter adapter) {
		Bundle extras = new Bundle();
		extras.putString("categoria", truncarFirebase(getString(R.string.ga_loja)));
		extras.putString("item_id", truncarFirebase(String.valueOf(loja.getId())));
		extras.putString("item_nome", truncarFirebase(loja.getName()));
		extras.putString("area", truncarFirebase(getAreaAtual()));
		getAnalytics().logEvent("selecionar_item_na_lista", extras);

		// The activity class comes from the app services factory, so a subclass of LojaActivity
		// can be opened instead.
		Intent i = new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices().createActivity(LojaActivity.class).getClass());
		i.putExtra("loja", loja);
		startActivity(i);
	}
	
	protected void mostrarFragmento(int tipoOrdenacao, String busca) {
        ListarLojasFragment lojasFragment = RalratroPlazaApplication.getAppServices().createFragment(ListarLojasFragment.class);
		Bundle args = new Bundle();
        // The fragment receives only the area, the food flag, the sort id and the query, not the
        // store list itself.
        args.putString("area", getAreaValida());
        args.putBoolean("alimentacao", isAlimentacao());
        args.putInt("ordenacao", tipoOrdenacao);
        args.putString("busca", busca);
        lojasFragment.setArguments(args);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.lojas_lista_frag, lojasFragment);
		// commitAllowingStateLoss lets this replace run from network or search callbacks that may
		// arrive after the state is saved, where a plain commit would throw IllegalStateException.
		ft.commitAllowingStateLoss();
	}
}
