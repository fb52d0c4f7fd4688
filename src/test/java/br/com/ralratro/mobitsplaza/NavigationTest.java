/*
 * Checks each drawer item listed in the map. The item must exist in the home screen's navigation
 * menu, and it must start an intent for the expected screen. That intent must then launch an
 * activity of exactly that class. A single test walks all items in a loop.
 */
package br.com.ralratro.mobitsplaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.material.navigation.NavigationView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.ralratro.mobitsplaza.gazit.DestaquesActivity;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends BackendTest {

	@Test
	public void drawerItemsOpenTheirScreens() throws Exception {
		// A LinkedHashMap keeps the drawer order, so a failure points at the first item that
		// breaks.
		Map<Integer, Class<?>> targets = new LinkedHashMap<Integer, Class<?>>();
		targets.put(R.id.menu_lojas, ListarLojasActivity.class);
		targets.put(R.id.menu_alimentacao, ListarLojasAlimentacaoActivity.class);
		targets.put(R.id.menu_fidelidade, LoginFidelidadeActivity.class);
		targets.put(R.id.menu_meus_cupons, ListarMeusCuponsActivity.class);
		targets.put(R.id.menu_cupons, ListarCuponsActivity.class);
		targets.put(R.id.menu_filmes, ListarFilmesActivity.class);
		targets.put(R.id.menu_espetaculos, ListarEspetaculosActivity.class);
		targets.put(R.id.menu_estacionamento, EstacionamentoActivity.class);
		targets.put(R.id.menu_cartao_estacionamento, ConsultarCartaoPrePagoActivity.class);
		targets.put(R.id.menu_shopping, ShoppingActivity.class);
		targets.put(R.id.menu_servicos_shopping, ListarServicosDoShoppingActivity.class);
		targets.put(R.id.menu_planta, PlantaActivity.class);
		targets.put(R.id.menu_eventos, ListarEventosActivity.class);
		targets.put(R.id.menu_promocoes, ListarPromocoesActivity.class);
		targets.put(R.id.menu_noticias, ListarNoticiasActivity.class);
		targets.put(R.id.menu_favoritos, ListarFavoritosActivity.class);
		targets.put(R.id.menu_qrcode, QRCodeActivity.class);
		targets.put(R.id.menu_sobre, SobreActivity.class);

		for (Map.Entry<Integer, Class<?>> target : targets.entrySet()) {
			// A new home screen is built for each item, so the intent read below is the one this
			// item started and not one left over from an earlier item.
			Activity home = Robolectric.buildActivity(DestaquesActivity.class).setup().get();
			NavigationView drawer = home.findViewById(R.id.navigation_view);
			// Checked first so that a missing menu item fails here and not as a null intent below.
			assertNotNull(drawer.getMenu().findItem(target.getKey()));

			drawer.getMenu().performIdentifierAction(target.getKey(), 0);
			Intent next = shadowOf(home).getNextStartedActivity();
			// The intent must name the target class; launching it then proves the screen starts
			// without error and is that exact class.
			assertEquals(target.getValue().getName(), next.getComponent().getClassName());
			Activity screen = launch(next);
			assertEquals(target.getValue(), screen.getClass());
		}
	}
}
