/*
 * Checks the home screen's search box. A two-letter term sends nothing to the backend even after
 * the typing pause, a four-letter term sends exactly one search and fills the result list, and
 * tapping a store result opens the store screen. state.buscas holds the terms the backend received
 * and is read only inside synchronized(state), since the backend may update it concurrently.
 */
package br.com.ralratro.mobitsplaza;

import static br.com.ralratro.mobitsplaza.StoresTest.clickRow;
import static br.com.ralratro.mobitsplaza.StoresTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.ContentRoutes;
import br.com.ralratro.mobitsplaza.gazit.DestaquesActivity;
import br.com.ralratro.mobitsplaza.model.Establishment;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends BackendTest {

	@Test
	public void homeSearchSendsTermsOfThreeLettersAndOpensTheResult() throws Exception {
		ContentRoutes.State state = ContentRoutes.forBackend(backend).state;
		DestaquesActivity home = Robolectric.buildActivity(DestaquesActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Starts queued while building the home screen are cleared, so the later row click returns
		// the search result's intent.
		shadowOf(home).clearNextStartedActivities();

		MenuItem busca = shadowOf(home).getOptionsMenu().findItem(R.id.menu_bt_busca);
		busca.expandActionView();
		SearchView campo = (SearchView) busca.getActionView();
		campo.setQuery("lo", false);
		// 700 ms is slept before idling so the two-letter term outlasts the pause after typing and
		// would have been sent if it qualified.
		Thread.sleep(700); // past the typing pause
		shadowOf(Looper.getMainLooper()).idle();
		synchronized (state) {
			assertTrue(state.buscas.isEmpty());
		}

		campo.setQuery("loja", false);
		ListView resultados = home.findViewById(R.id.lista_pesquisa_inteligente);
		// The list is filled once the backend answers, so the test waits for a non-empty adapter.
		waitUntil(() -> resultados.getAdapter() != null && resultados.getAdapter().getCount() > 0);
		synchronized (state) {
			assertEquals(List.of("loja"), state.buscas);
		}
		// Section headers and store rows are interleaved, and "Loja 1" appears twice because it
		// matches under two sections.
		assertEquals(List.of("Lojas", "Loja 1", "Moda", "Loja 2", "Calçados", "Promoções", "Liquidação Loja 1", "Loja 1"),
				rows(resultados));

		Intent loja = clickRow(home, resultados, "Loja 2");
		assertEquals(LojaActivity.class.getName(), loja.getComponent().getClassName());
		// The loja extra must carry the Establishment with id 2.
		assertEquals(2, ((Establishment) loja.getParcelableExtra("loja")).getId());
		LojaActivity detalhe = launch(loja);
		assertTrue(StoresTest.shown(detalhe).containsAll(List.of("Loja 2", "Calçados.")));
	}
}
