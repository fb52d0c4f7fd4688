/*
 * Lets the user switch floor-plan filters on and off and returns the final list to the caller. The
 * list comes from the saved state or the launching intent and is handed to a
 * ListarFiltrosDaPlantaFragment as arguments. Tapping a row flips that filter, and a menu item
 * turns all filters on or off, with its title kept in step with whether every filter is active.
 * The apply item logs an analytics event, returns the list under EXTRA_FILTROS_SELECIONADOS with
 * RESULT_OK and finishes. The menu, the filter list and the fragment are shared between these
 * paths.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.adapters.FilterListAdapter;
import br.com.ralratro.mobitsplaza.model.PlanFilter;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

import java.util.ArrayList;

public class ListarFiltrosDaPlantaActivity extends BaseActivity implements ListarFiltrosDaPlantaFragment.OnFiltroSelecionadoListener  {

    /**
     * Kept so that select-all can push a new list into the current fragment with reload.
     */
    private ListarFiltrosDaPlantaFragment fragment;
	
	/**
	 * Null until onCreateOptionsMenu runs; atualizarBotaoSelecionarTodos needs it set.
	 */
	private Menu menu;

	private ArrayList<PlanFilter> filtros;

    public static String EXTRA_FILTROS = "filtrar";
	public static String EXTRA_FILTROS_SELECIONADOS = "filtros_selecionados";
	
	private void atualizarBotaoSelecionarTodos() {
		MenuItem item = menu.findItem(R.id.menu_bt_selecionar_todos);
		if (todosSelecionados()) {
			item.setTitle(R.string.menu_bt_desmarcar_todos);
		} else {
			item.setTitle(R.string.menu_bt_marcar_todos);
		}
	}
	
	private void mostrarFragmento() {
        fragment = RalratroPlazaApplication.getAppServices().createFragment(ListarFiltrosDaPlantaFragment.class);
		Bundle args = new Bundle();
		args.putParcelableArrayList(EXTRA_FILTROS, filtros);
        fragment.setArguments(args);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.filtro_lista_frag, fragment);
		ft.commitAllowingStateLoss();
	}

	private void alternarSelecao() {
		boolean estadoAtual = !todosSelecionados();
		for (int i = 0; i < filtros.size(); i++) {
			filtros.get(i).setActive(estadoAtual);
		}
		atualizarBotaoSelecionarTodos();
		// The fragment gets a fresh adapter over the updated list, so the rows show the new
		// states.
		fragment.reload(filtros);
	}
	
	private boolean todosSelecionados() {
		for (PlanFilter item : filtros) {
			if (!item.isActive()) {
				return false;
			}
		}
		return true;
	}
	
    @Override
    public void onFiltroSelecionado(PlanFilter filter, int position, FilterListAdapter adapter) {
		// Flips just the tapped filter and redraws the rows; it does not rebuild the fragment.
		filter.setActive(!filter.isActive());
		atualizarBotaoSelecionarTodos();
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_filtro);

		filtros = new ArrayList<PlanFilter>();
		
		Intent i = getIntent();
		// Saved state comes before the intent, so toggles made before a rotation survive it.
		if (savedInstanceState != null) {
			filtros = savedInstanceState.getParcelableArrayList(EXTRA_FILTROS);
		} else if (i != null) {
			filtros = i.getParcelableArrayListExtra(EXTRA_FILTROS);
		}
		
		mostrarFragmento();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList(EXTRA_FILTROS, filtros);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_bt_selecionar_todos, menu);
		// Stored before the title update below, which reads this field.
		this.menu = menu;
		atualizarBotaoSelecionarTodos();
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_bt_aplicar) {
			Bundle extras = new Bundle();
			extras.putString("categoria", truncarFirebase(getString(R.string.ga_planta)));
			getAnalytics().logEvent("filtrar_lista", extras);
			Intent i = new Intent();
			// The whole list goes back, active and inactive filters alike; the caller reads
			// isActive on each one.
			i.putExtra(EXTRA_FILTROS_SELECIONADOS, filtros);
			setResult(Activity.RESULT_OK, i);
			finish();
			return true;
		} else if (item.getItemId() == R.id.menu_bt_selecionar_todos) {
			alternarSelecao();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_filtro_planta));
	}
	
}
