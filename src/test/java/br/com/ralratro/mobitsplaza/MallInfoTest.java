/*
 * Drives the mall information screen from the drawer and checks its texts against the backend's
 * data. It then taps each contact field and reads the intent each one starts, and does the same
 * for the contact buttons in the services list opened from that screen. A second test empties the
 * backend's mall list, and a third covers the social media list and the about screen. The row,
 * click and text helpers come from StoresTest, and waiting and launching come from the base class.
 */
package br.com.ralratro.mobitsplaza;

import static br.com.ralratro.mobitsplaza.StoresTest.clickRow;
import static br.com.ralratro.mobitsplaza.StoresTest.fromDrawer;
import static br.com.ralratro.mobitsplaza.StoresTest.rows;
import static br.com.ralratro.mobitsplaza.StoresTest.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.ContentRoutes;

@RunWith(RobolectricTestRunner.class)
public class MallInfoTest extends BackendTest {

	/** The contact button of the services list's row at that position. */
	private static View contato(ListView lista, int posicao) {
		return lista.getAdapter().getView(posicao, null, lista).findViewById(R.id.botao_contato_servico);
	}

	@Test
	public void mallInformationWithItsActionsAndServicesWithTheirContacts() throws Exception {
		ShoppingActivity shopping = fromDrawer(R.id.menu_shopping);
		// The mall's name is waited for first because the screen fills in after the backend
		// answers; only then are the other texts asserted.
		waitUntil(() -> shown(shopping).contains("Ralratro Plaza"));
		assertTrue(shown(shopping).containsAll(List.of("O shopping da cidade.", "Av. Exemplo, 1000 - São Paulo",
				"(11) 3000-0000", "sac@exemplo.com.br", "http://www.exemplo.com.br")));

		shopping.findViewById(R.id.telefone_shopping).performClick();
		// The dial intent drops the area code and the punctuation: "(11) 3000-0000" becomes
		// tel:30000000.
		assertEquals("tel:30000000", waitForNextActivity(shopping).getDataString());
		shopping.findViewById(R.id.endereco_shopping).performClick();
		// Only the prefix is checked; the address follows in the query part.
		assertTrue(waitForNextActivity(shopping).getDataString().startsWith("geo:0,0?q="));
		shopping.findViewById(R.id.email_shopping).performClick();
		// The started intent wraps the email intent in EXTRA_INTENT, as a chooser does, so the
		// recipient is read from the inner intent.
		Intent email = waitForNextActivity(shopping).getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] {"sac@exemplo.com.br"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		shopping.findViewById(R.id.site_shopping).performClick();
		assertEquals("http://www.exemplo.com.br", waitForNextActivity(shopping).getDataString());

		shopping.findViewById(R.id.bt_servicos_shopping).performClick();
		// The services screen is launched from the intent the button started, so it receives
		// whatever extras the mall screen put in.
		ListarServicosDoShoppingActivity servicos = launch(waitForNextActivity(shopping));
		ListView lista = servicos.findViewById(android.R.id.list);
		// The adapter appears only once the services have loaded, so rows are read after it is
		// set.
		waitUntil(() -> lista.getAdapter() != null);
		assertEquals(List.of("SAC", "Atendimento ao cliente.", "Térreo", "(11) 3000-0009", "11999990000",
				"sac@exemplo.com.br", "Fraldário", "Espaço para troca de fraldas.", "Piso 1", "Saiba mais"), rows(lista));
		// Position 1's contact dials the SAC phone without its area code; position 5's contact
		// opens the fraldario page instead of a dialer.
		contato(lista, 1).performClick();
		assertEquals("tel:30000009", waitForNextActivity(servicos).getDataString());
		contato(lista, 5).performClick();
		assertEquals("http://www.exemplo.com.br/fraldario", waitForNextActivity(servicos).getDataString());
	}

	@Test
	public void noMallInformationLeavesTheScreenEmpty() throws Exception {
		// Emptying the backend's mall list before the screen opens makes the look-up return
		// nothing.
		ContentRoutes.forBackend(backend).state.shoppings.clear();
		ShoppingActivity shopping = fromDrawer(R.id.menu_shopping);
		// The fragment is attached even with no data; a null view means it drew nothing.
		waitUntil(() -> !shopping.getSupportFragmentManager().getFragments().isEmpty());
		assertNull(shopping.getSupportFragmentManager().getFragments().get(0).getView());
	}

	@Test
	public void socialMediaOpenTheirPagesAndAboutShowsNameAndVersion() throws Exception {
		// The class comes from what the app services create, so the test launches the concrete
		// screen the app would use.
		ListarMidiasSociaisActivity midias = launch(new Intent(RuntimeEnvironment.getApplication(),
				RalratroPlazaApplication.getAppServices().createActivity(ListarMidiasSociaisActivity.class).getClass()));
		ListView lista = midias.findViewById(android.R.id.list);
		assertEquals(List.of("Facebook", "Twitter", "Instagram", "Pinterest"), rows(lista));
		// no Instagram app on this device: its page opens in a custom tab
		assertEquals("https://www.instagram.com/ralratroplaza", clickRow(midias, lista, "Instagram").getDataString());

		SobreActivity sobre = fromDrawer(R.id.menu_sobre);
		// The about screen shows the app name and its version text.
		assertTrue(shown(sobre).containsAll(List.of("Ralratro Plaza", "Versão 1.0")));
	}
}
