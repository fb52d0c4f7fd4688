/*
 * Drives the action bar's list-navigation dropdown used to jump between the app's areas. The
 * constructor stores the host activity and the current area's class and builds a Navigator. setup
 * must then be called: it builds the item list, drops excluded items, moves the current area's
 * item to the top, and installs a MenuAdapter with this listener on the action bar. When the user
 * picks an entry, the Navigator either starts the matching activity or shows a dialog fragment,
 * and in the dialog case the dropdown is set back to the current area. Subclasses can trim the
 * menu through getExcludedItems and replace the Navigator through createNavigator.
 */
package br.com.ralratro.mobitsplaza.support;

import android.content.res.Resources;
import android.util.Log;

import androidx.appcompat.app.ActionBar;

import br.com.ralratro.mobitsplaza.BaseActivity;
import br.com.ralratro.mobitsplaza.DestaquesActivity;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.EstacionamentoActivity;
import br.com.ralratro.mobitsplaza.ListarEspetaculosActivity;
import br.com.ralratro.mobitsplaza.ListarEventosActivity;
import br.com.ralratro.mobitsplaza.ListarFavoritosActivity;
import br.com.ralratro.mobitsplaza.ListarFilmesActivity;
import br.com.ralratro.mobitsplaza.ListarLojasActivity;
import br.com.ralratro.mobitsplaza.ListarLojasAlimentacaoActivity;
import br.com.ralratro.mobitsplaza.ListarMidiasSociaisActivity;
import br.com.ralratro.mobitsplaza.ListarNoticiasActivity;
import br.com.ralratro.mobitsplaza.ListarPromocoesActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.PlantaActivity;
import br.com.ralratro.mobitsplaza.QRCodeActivity;
import br.com.ralratro.mobitsplaza.ShoppingActivity;
import br.com.ralratro.mobitsplaza.SobreActivity;
import br.com.ralratro.mobitsplaza.exceptions.AreaAtualNaoEscolhidaException;

import java.util.ArrayList;
import java.util.List;

public class NavigationMenu implements ActionBar.OnNavigationListener {
	private MenuAdapter adapter;
	protected BaseActivity activity;
	Navigator navigator;
	private ActionBar actionBar;
	/**
	 * Null until setup runs. onNavigationItemSelected reads it, so navigation callbacks must not
	 * fire before setup.
	 */
	private List<TypeKey> items;
	private Class<?> selectedArea;

	public NavigationMenu(BaseActivity activity, Class<?> selectedArea) {
		this.activity = activity;
		this.selectedArea = selectedArea;
		actionBar = activity.getSupportActionBar();
		// createNavigator is a protected hook called from the constructor, so an override runs
		// before a subclass's own fields are initialised.
		this.navigator = createNavigator(selectedArea, this.activity, RalratroPlazaApplication.packageName);
	}

	/**
	 * removeAll drops every entry equal to any excluded item, so an excluded class shared by two
	 * entries removes both if TypeKey equality goes by class.
	 */
	private List<TypeKey> getMenuItems() {
		List<TypeKey> items = buildMenuItems();
		items.removeAll(getExcludedItems());
		return items;

	}

	/**
	 * Looks up a probe holding only the area class, which finds the real entry only if
	 * TypeKey.equals ignores label and icons. After prepareItems has moved that entry to the front
	 * this is 0. A miss logs an error and returns -1.
	 */
	private int indexOfSelectedArea() {
		int index = items.indexOf(new TypeKey("", 0, 0, this.selectedArea));
		if (index == -1) {
			Log.e(NavigationMenu.class.getSimpleName(), "A area (classe) atualmente selecionada para o menu nao foi colocada no metodo getItensInclusosNoMenu()!!!");
		}
		return index;
	}

	@Override
	public boolean onNavigationItemSelected(int position, long id) {
		// Choosing the entry already shown does nothing, and returning false reports the event as
		// not handled.
		if (position == indexOfSelectedArea()) {
			return false;
		}
		// A false result means navigateTo showed a dialog instead of starting an activity.
		boolean existeTelaCorrespondente = navigator.navigateTo(activity, items.get(position));
		if (!existeTelaCorrespondente) {
			// Puts the dropdown back on the current area, because no new screen replaced this one.
			actionBar.setSelectedNavigationItem(indexOfSelectedArea());
		}

		return true;
	}

	/**
	 * Hook for subclasses; by default nothing is excluded.
	 */
	protected ArrayList<TypeKey> getExcludedItems() {
		return new ArrayList<TypeKey>();
	}

	/**
	 * Each entry stores the class of the instance returned by createActivity, not the class
	 * literal, so the stored type is whatever concrete class that factory produces. The two shop
	 * entries and the two food entries share one class each, so class-based lookups only ever find
	 * the first of each pair.
	 */
	protected List<TypeKey> buildMenuItems() {
		List<TypeKey> items = new ArrayList<TypeKey>();
		final Resources r = activity.getResources();
		// ordem a ser respeitada
		items.add(new TypeKey(r.getString(R.string.mainmenu_destaques), R.drawable.ico_destaques_actionbar, R.drawable.ico_destaques,
				RalratroPlazaApplication.getAppServices().createActivity(DestaquesActivity.class).getClass()));
		items.add(new TypeKey(r.getString(R.string.mainmenu_lojas), R.drawable.ico_lojas_actionbar, R.drawable.ico_lojas,
				RalratroPlazaApplication.getAppServices().createActivity(ListarLojasActivity.class).getClass()));
		items.add(new TypeKey(r.getString(R.string.mainmenu_lojas_expansao), R.drawable.ico_lojas_actionbar, R.drawable.ico_lojas,
				RalratroPlazaApplication.getAppServices().createActivity(ListarLojasActivity.class).getClass()));
		items.add(new TypeKey(r.getString(R.string.mainmenu_alimentacao), R.drawable.ico_alimentacao_actionbar, R.drawable.ico_alimentacao,
				RalratroPlazaApplication.getAppServices().createActivity(ListarLojasAlimentacaoActivity.class).getClass()));
		items.add(new TypeKey(r.getString(R.string.mainmenu_alimentacao_expansao), R.drawable.ico_alimentacao_actionbar, R.drawable.ico_alimentacao,
				RalratroPlazaApplication.getAppServices().createActivity(ListarLojasAlimentacaoActivity.class).getClass()));
		items.add(new TypeKey(r.getString(R.string.mainmenu_teatro), R.drawable.ico_teatro_actionbar, R.drawable.ico_teatro,
				RalratroPlazaApplication.getAppServices().createActivity(ListarEspetaculosActivity.class).getClass()));
		items.add(new TypeKey(r.getString(R.string.mainmenu_cinema), R.drawable.ico_cinema_actionbar, R.drawable.ico_cinema,
				RalratroPlazaApplication.getAppServices().createActivity(ListarFilmesActivity.class).getClass()));
		items.add(new TypeKey(r.getString(R.string.mainmenu_shopping), R.drawable.ico_shopping_actionbar, R.drawable.ico_shopping,
				RalratroPlazaApplication.getAppServices().createActivity(ShoppingActivity.class).getClass()));
		items.add(new TypeKey(r.getString(R.string.mainmenu_estacionamento), R.drawable.ico_estacionamento_actionbar, R.drawable.ico_estacionamento,
				RalratroPlazaApplication.getAppServices().createActivity(EstacionamentoActivity.class).getClass()));
		items.add(new TypeKey(r.getString(R.string.mainmenu_favoritos), R.drawable.ico_favorito_actionbar, R.drawable.ico_favorito,
				RalratroPlazaApplication.getAppServices().createActivity(ListarFavoritosActivity.class).getClass()));
		items.add(new TypeKey(r.getString(R.string.mainmenu_eventos), R.drawable.ico_evento_actionbar, R.drawable.ico_evento,
				RalratroPlazaApplication.getAppServices().createActivity(ListarEventosActivity.class).getClass()));
		items.add(new TypeKey(r.getString(R.string.mainmenu_qrcode), R.drawable.ico_qrcode_actionbar, R.drawable.ico_qrcode,
				RalratroPlazaApplication.getAppServices().createActivity(QRCodeActivity.class).getClass()));
		items.add(new TypeKey(r.getString(R.string.mainmenu_planta), R.drawable.ico_planta_actionbar, R.drawable.ico_planta,
				RalratroPlazaApplication.getAppServices().createActivity(PlantaActivity.class).getClass()));
		items.add(new TypeKey(r.getString(R.string.mainmenu_noticias), R.drawable.ico_noticias_actionbar, R.drawable.ico_noticias,
				RalratroPlazaApplication.getAppServices().createActivity(ListarNoticiasActivity.class).getClass()));
		items.add(new TypeKey(r.getString(R.string.mainmenu_promocoes), R.drawable.ico_promocao_actionbar, R.drawable.ico_promocao,
				RalratroPlazaApplication.getAppServices().createActivity(ListarPromocoesActivity.class).getClass()));
		items.add(new TypeKey(r.getString(R.string.mainmenu_social), R.drawable.ico_social_actionbar, R.drawable.ico_social,
				RalratroPlazaApplication.getAppServices().createActivity(ListarMidiasSociaisActivity.class).getClass()));
		items.add(new TypeKey(r.getString(R.string.mainmenu_sobre), R.drawable.ico_sobre_actionbar, R.drawable.ico_sobre,
				RalratroPlazaApplication.getAppServices().createActivity(SobreActivity.class).getClass()));
		return items;
	}

	public void setup() {
		// Starting from an empty list means that if prepareItems throws, the adapter gets an empty
		// list rather than null.
		this.items = new ArrayList<TypeKey>();
		try {

			prepareItems();

		} catch (AreaAtualNaoEscolhidaException e) {
			Log.e(NavigationMenu.class.getSimpleName(),
					"Voce deve escolher uma area atual da aplicacao antes de chamar" + " o metodo onCreate de BPSListActivity." );
			e.printStackTrace();
		}

		// The adapter is built on the application context, not the activity, so it does not hold a
		// reference to the activity.
		adapter = new MenuAdapter(this.activity.getApplicationContext(), this.items);

		// Enabling action bar list navigation support
		this.actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		// List navigation mode has to be set before the callbacks for the dropdown to be shown.
		this.actionBar.setListNavigationCallbacks(adapter, this);
	}

	/**
	 * Throws when no current area was given. Otherwise it rebuilds items and moves the first entry
	 * whose class matches the area to index 0, leaving the rest in their original order.
	 */
	public void prepareItems() throws AreaAtualNaoEscolhidaException {
		if (this.selectedArea == null) {
			throw new AreaAtualNaoEscolhidaException();
		}
		this.items = getMenuItems();

		TypeKey item = null;
		TypeKey selecionado = new TypeKey("", 0, 0, this.selectedArea);

		for (TypeKey typeKey : this.items) {
			if (typeKey.equals(selecionado)) {
				item = typeKey;
				break;
			}
		}

		// Se a area do menu esta no menu de navegacao entao mover para a
		// posicao 0
		if (item != null) {
			// Remove then insert at 0: [Destaques, Lojas, Cinema] with Cinema selected becomes
			// [Cinema, Destaques, Lojas]. If no entry matches, the order stays the same.
			this.items.remove(item);
			this.items.add(0, item);
		}
	}

	/**
	 * Override to supply a different Navigator. The default one gets the application context and
	 * the package name that ends the class lookup.
	 */
	protected Navigator createNavigator(Class<?> selectedArea, BaseActivity activity, String packageName) {
		return new Navigator(selectedArea, activity.getApplicationContext(), packageName);
	}

}
