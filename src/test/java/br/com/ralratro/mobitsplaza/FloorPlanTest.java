/*
 * Opens the floor plan from the drawer and checks the list: each floor is followed by its stores
 * and facilities. The filter screen starts for a result, and its result is handed back to the plan
 * by hand, as the system would when the filter finishes. Clearing the store type hides both shops
 * but keeps the restaurant. A remaining store then opens with its details loaded.
 */
package br.com.ralratro.mobitsplaza;

import static br.com.ralratro.mobitsplaza.StoresTest.clickRow;
import static br.com.ralratro.mobitsplaza.StoresTest.clickRowOnly;
import static br.com.ralratro.mobitsplaza.StoresTest.fromDrawer;
import static br.com.ralratro.mobitsplaza.StoresTest.rows;
import static br.com.ralratro.mobitsplaza.StoresTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FloorPlanTest extends BackendTest {

	@Test
	public void floorsListStoresAndFacilitiesFilteredAndAStoreOpens() throws Exception {
		PlantaActivity planta = fromDrawer(R.id.menu_planta);
		ListView pisos = planta.findViewById(R.id.planta_lista);
		waitUntil(() -> pisos.getAdapter() != null);
		// Labels come from resources, so the expected rows match whatever locale the strings
		// resolve to.
		String loja = planta.getString(R.string.planta_loja);
		String banheiro = planta.getString(R.string.planta_banheiro);
		String elevador = planta.getString(R.string.planta_elevador);
		String fraldario = planta.getString(R.string.planta_fraldario);
		assertEquals(List.of("Térreo", "Loja 1", banheiro, elevador, "Piso 1", "Loja 2", "Restaurante 1", fraldario),
				rows(pisos));

		shadowOf(planta).clickMenuItem(R.id.menu_bt_filtrar);
		// Keeps the request intent, which receiveResult below needs in order to route the result
		// back.
		ShadowActivity.IntentForResult paraFiltros = shadowOf(planta).getNextStartedActivityForResult();
		ListarFiltrosDaPlantaActivity filtros = launch(paraFiltros.intent);
		ListView opcoes = filtros.findViewById(android.R.id.list);
		// Clicking the store option deselects it. After applying, "Loja 1" and "Loja 2" disappear
		// while the "Restaurante 1" row remains.
		clickRowOnly(opcoes, loja);
		shadowOf(filtros).clickMenuItem(R.id.menu_bt_aplicar);
		assertTrue(filtros.isFinishing());
		// Hands the filter screen's result intent to the plan with RESULT_OK.
		shadowOf(planta).receiveResult(paraFiltros.intent, Activity.RESULT_OK, shadowOf(filtros).getResultIntent());
		assertEquals(List.of("Térreo", banheiro, elevador, "Piso 1", "Restaurante 1", fraldario),
				rows((ListView) planta.findViewById(R.id.planta_lista)));

		Intent restauranteIntent = clickRow(planta, planta.findViewById(R.id.planta_lista), "Restaurante 1");
		// The store screen is told it was opened from the plan.
		assertTrue(restauranteIntent.getBooleanExtra("veioDaPlanta", false));
		LojaActivity restaurante = launch(restauranteIntent);
		waitUntil(() -> shown(restaurante).contains("Comida caseira."));
	}
}
