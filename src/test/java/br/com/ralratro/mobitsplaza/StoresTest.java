/*
 * Tests the store directory: the drawer's store list with its cache, sorting and search, the store
 * screen with contacts, favourite, promotion, plan and showcase, the food court with its invite
 * menu, a home tag's list, and the empty and offline states. The helpers fromDrawer, list, shown,
 * rows and clickRow are static so other tests reuse them. Lists interleave section headers with
 * store rows, and rows returns both in adapter order, so expected lists such as Calçados, Loja 2,
 * Moda, Loja 1 mix headers and names. The backend's ContentRoutes.State holds stores and device
 * favourites, and is touched only inside synchronized(state).
 */
package br.com.ralratro.mobitsplaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Gallery;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.ContentRoutes;
import br.com.ralratro.mobitsplaza.database.FavoritoProvider;
import br.com.ralratro.mobitsplaza.database.LojaDao;
import br.com.ralratro.mobitsplaza.gazit.DestaquesActivity;
import br.com.ralratro.mobitsplaza.model.Establishment;

@RunWith(RobolectricTestRunner.class)
public class StoresTest extends BackendTest {

	/** Opens the home screen and starts the drawer item's screen, as a user would. */
	static <T extends Activity> T fromDrawer(int item) throws Exception {
		Activity home = Robolectric.buildActivity(DestaquesActivity.class).setup().get();
		NavigationView drawer = home.findViewById(R.id.navigation_view);
		drawer.getMenu().performIdentifierAction(item, 0);
		// The drawer's intent is taken before idling, so it cannot be confused with the screens
		// the home starts on its own afterwards.
		Intent next = shadowOf(home).getNextStartedActivity();
		// the home's own first-visit screens are left aside
		shadowOf(Looper.getMainLooper()).idle();
		// Clearing the queue also keeps later waits on the home screen from returning one of those
		// leftover intents.
		shadowOf(home).clearNextStartedActivities();
		return launch(next);
	}

	static ListView list(Activity activity) {
		// Returns null until the list is laid out, which is why the waits check for null first.
		return activity.findViewById(android.R.id.list);
	}

	static List<String> shown(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The texts of every row the list's adapter gives, shown or scrolled away. */
	static List<String> rows(ListView list) {
		// getView with a null convertView builds each row afresh, so rows scrolled off screen are
		// counted; a null list or adapter gives an empty result, letting waits call this before
		// the list exists.
		List<String> rows = new ArrayList<String>();
		for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			rows.addAll(visibleTexts(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	/** Taps the row showing the text and returns the screen it starts. */
	static Intent clickRow(Activity activity, ListView list, String text) {
		clickRowOnly(list, text);
		return waitForNextActivity(activity);
	}

	static void clickRowOnly(ListView list, String text) {
		// The first row whose visible texts contain the text is clicked; if none match, the
		// AssertionError lists every row to show what was there.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (visibleTexts(list.getAdapter().getView(i, null, list)).contains(text)) {
				shadowOf(list).performItemClick(i);
				return;
			}
		}
		throw new AssertionError(text + " not in " + rows(list));
	}

	/**
	 * Collects texts depth-first; a view that is not VISIBLE hides its whole subtree, and empty
	 * TextViews add nothing.
	 */
	private static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}

	@Test
	public void storeListIsCachedSortedSearchedAndOpensTheStore() throws Exception {
		ListarLojasActivity lojas = fromDrawer(R.id.menu_lojas);
		waitUntil(() -> list(lojas) != null && list(lojas).getCount() > 0);
		assertEquals(List.of("Calçados", "Loja 2", "Moda", "Loja 1"), rows(list(lojas)));
		// Two stores are saved in the local table, so the list visit cached its rows for later
		// offline use.
		assertEquals(2, new LojaDao(lojas).listLojas(false, lojas.getAreaValida()).size());

		// sort by name: sections are initials
		shadowOf(lojas).clickMenuItem(R.id.menu_bt_filtrar);
		AlertDialog ordenacao = (AlertDialog) ShadowDialog.getLatestDialog();
		// The option is found by its label's index in the array, so the test follows the resource
		// order instead of a fixed position.
		List<String> opcoes = List.of(lojas.getResources().getStringArray(R.array.lojas_opcoes_ordenacao_visiveis_nomes));
		shadowOf(ordenacao.getListView()).performItemClick(opcoes.indexOf(lojas.getString(R.string.alfabetica)));
		// With alphabetical order the headers become initials, here a single "L" over both stores.
		waitUntil(() -> rows(list(lojas)).equals(List.of("L", "Loja 1", "Loja 2")));

		SearchView busca = (SearchView) shadowOf(lojas).getOptionsMenu().findItem(R.id.menu_bt_busca).getActionView();
		// "a 2" matches only Loja 2 while its "L" header stays.
		busca.setQuery("a 2", false);
		waitUntil(() -> rows(list(lojas)).equals(List.of("L", "Loja 2")));

		Intent loja = clickRow(lojas, list(lojas), "Loja 2");
		assertEquals(LojaActivity.class.getName(), loja.getComponent().getClassName());
		assertEquals("Loja 2", ((Establishment) loja.getParcelableExtra("loja")).getName());
	}

	@Test
	public void storeDetailShowsContactsKeepsTheFavouriteAndOpensShowcasePromoAndPlan() throws Exception {
		ContentRoutes.State state = ContentRoutes.forBackend(backend).state;
		// Saving a push token lets the test watch state.aparelhos, where the backend records each
		// token's favourite store ids.
		RalratroPlazaApplication.saveGcmToken("token-1");
		ListarLojasActivity lojas = fromDrawer(R.id.menu_lojas);
		waitUntil(() -> list(lojas) != null && list(lojas).getCount() > 0);
		LojaActivity loja = launch(clickRow(lojas, list(lojas), "Loja 1"));
		assertTrue(shown(loja).containsAll(List.of("Loja 1", "Moda - Térreo", "Roupas e acessórios.", "(11) 3000-0001",
				"contato@loja1.com.br", "http://www.loja1.com.br")));

		loja.findViewById(R.id.bt_favoritar_loja).performClick();
		// The favourite is stored locally at once, while the server is updated later, hence the
		// wait that follows.
		assertEquals("Loja 1", new FavoritoProvider(loja).findByStoreId(1).getName());
		waitUntil(() -> {
			synchronized (state) {
				return List.of(1).equals(state.aparelhos.get("token-1"));
			}
		});
		// A second click removes the favourite, leaving an empty list for the token.
		loja.findViewById(R.id.bt_favoritar_loja).performClick();
		assertEquals(null, new FavoritoProvider(loja).findByStoreId(1));
		waitUntil(() -> {
			synchronized (state) {
				return List.of().equals(state.aparelhos.get("token-1"));
			}
		});

		loja.findViewById(R.id.bt_ir_promos).performClick();
		Intent promo = waitForNextActivity(loja);
		assertEquals(PromocaoActivity.class.getName(), promo.getComponent().getClassName());
		loja.findViewById(R.id.bt_ir_planta_loja).performClick();
		assertEquals(PlantaActivity.class.getName(), waitForNextActivity(loja).getComponent().getClassName());

		loja.findViewById(R.id.bt_ir_vitrine_loja).performClick();
		ListarOfertasActivity ofertas = launch(waitForNextActivity(loja));
		ListView lista = ofertas.findViewById(R.id.lista_ofertas_lista);
		waitUntil(() -> rows(lista).contains("Calça"));
		GaleriaFotosOfertaActivity oferta = launch(clickRow(ofertas, lista, "Camisa"));
		assertTrue(shown(oferta).containsAll(List.of("Loja 1", "Camisa", "Camisa de algodão.")));
		Gallery fotos = oferta.findViewById(R.id.oferta_galeria);
		// Tapping the first photo opens the zoom screen with the photo's relative URL.
		fotos.performItemClick(fotos.getAdapter().getView(0, null, fotos), 0, 0);
		Intent zoom = waitForNextActivity(oferta);
		assertEquals("/imagens/camisa.png", zoom.getStringExtra("urlFoto"));
		launch(zoom);
	}

	@Test
	public void foodCourtInvitesAndAHomeTagListsItsStores() throws Exception {
		ListarLojasAlimentacaoActivity alimentacao = fromDrawer(R.id.menu_alimentacao);
		waitUntil(() -> list(alimentacao) != null && list(alimentacao).getCount() > 0);
		assertEquals(List.of("Restaurantes", "Restaurante 1"), rows(list(alimentacao)));
		LojaActivity restaurante = launch(clickRow(alimentacao, list(alimentacao), "Restaurante 1"));
		assertTrue(shadowOf(restaurante).getOptionsMenu().findItem(R.id.menu_bt_convidar).isVisible());
		shadowOf(restaurante).clickMenuItem(R.id.menu_bt_convidar);
		// The invite dialog's item 1 produces an sms: intent whose body names the restaurant.
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
		Intent sms = waitForNextActivity(restaurante);
		assertEquals("sms:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("Restaurante 1"));

		DestaquesActivity home = Robolectric.buildActivity(DestaquesActivity.class).setup().get();
		// The home screen's own first-visit starts are flushed and cleared so the tag click's
		// intent is the next one.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(home).clearNextStartedActivities();
		// The home view tagged "moda" opens the list of stores with that tag, titled "Moda".
		home.getWindow().getDecorView().findViewWithTag("moda").performClick();
		ListarLojasComTagActivity moda = launch(waitForNextActivity(home));
		waitUntil(() -> list(moda) != null && list(moda).getCount() > 0);
		assertEquals("Moda", moda.getSupportActionBar().getTitle().toString());
		assertEquals(List.of("Calçados", "Loja 2", "Moda", "Loja 1"), rows(list(moda)));
	}

	@Test
	public void storeListShowsEmptyStateCachedRowsOfflineAndTheNoticeWithoutCache() throws Exception {
		ContentRoutes.State state = ContentRoutes.forBackend(backend).state;
		List<ContentRoutes.Loja> todas;
		synchronized (state) {
			todas = new ArrayList<ContentRoutes.Loja>(state.lojas);
			// Only food-court stores remain, and the store list does not show them, so it must
			// show the no-store message.
			state.lojas.removeIf(loja -> !loja.alimentacao);
		}
		ListarLojasActivity vazia = fromDrawer(R.id.menu_lojas);
		waitUntil(() -> shown(vazia).contains(vazia.getString(R.string.sem_loja)));

		synchronized (state) {
			state.lojas.clear();
			// The full store list is restored so the next visit fetches and caches every store.
			state.lojas.addAll(todas);
		}
		ListarLojasActivity online = fromDrawer(R.id.menu_lojas);
		waitUntil(() -> rows(list(online)).contains("Loja 1"));

		// offline: the stores saved by the last visit are listed
		backend.stop();
		// Besides stopping the backend, clearing the active network makes the app see itself as
		// offline.
		ConnectivityManager conectividade = (ConnectivityManager) online.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(conectividade).setActiveNetworkInfo(null);
		ListarLojasActivity offline = fromDrawer(R.id.menu_lojas);
		waitUntil(() -> list(offline) != null && rows(list(offline)).contains("Loja 1"));

		// Deleting the cached stores leaves nothing to show offline, so the no-internet notice
		// appears.
		new LojaDao(offline).deleteLojas(false, offline.getAreaValida());
		ListarLojasActivity semCache = fromDrawer(R.id.menu_lojas);
		waitUntil(() -> shown(semCache).contains(semCache.getString(R.string.mensagem_sem_internet)));
	}
}
