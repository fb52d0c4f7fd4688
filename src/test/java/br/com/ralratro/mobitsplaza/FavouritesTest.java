/*
 * Seeds the local favourites database, opens the favourites screen from the drawer and checks its
 * rows. A favourite the backend still has opens its store, with the description taken from the
 * backend. Tapping one the backend lacks shows a dialog, and confirming it removes the favourite
 * from both the list and the database.
 */
package br.com.ralratro.mobitsplaza;

import static br.com.ralratro.mobitsplaza.StoresTest.clickRow;
import static br.com.ralratro.mobitsplaza.StoresTest.fromDrawer;
import static br.com.ralratro.mobitsplaza.StoresTest.list;
import static br.com.ralratro.mobitsplaza.StoresTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import br.com.ralratro.mobitsplaza.database.Favorito;
import br.com.ralratro.mobitsplaza.database.FavoritoProvider;
import br.com.ralratro.mobitsplaza.model.Establishment;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest extends BackendTest {

	/**
	 * Saves a favourite that has only an id and a name, with an empty thumbnail and store type 0.
	 */
	private static void favorito(FavoritoProvider favoritos, int lojaId, String nome) {
		Favorito favorito = new Favorito();
		favorito.setStoreId(lojaId);
		favorito.setName(nome);
		favorito.setThumbUrl("");
		favorito.setStoreType(0);
		favoritos.save(favorito);
	}

	@Test
	public void favouritesOpenTheStoreAndOfferToDeleteOneTheMallNoLongerHas() throws Exception {
		// Built on the application context, so the database is the same one the screen reads.
		FavoritoProvider favoritos = new FavoritoProvider(RuntimeEnvironment.getApplication());
		// row ids 1 and 2, store ids 2 and 99 (a store the backend does not have)
		favorito(favoritos, 2, "Loja 2");
		favorito(favoritos, 99, "Loja antiga");

		ListarFavoritosActivity tela = fromDrawer(R.id.menu_favoritos);
		waitUntil(() -> list(tela) != null && list(tela).getCount() > 0);
		// Expects a leading "L" row followed by both favourites.
		assertEquals(List.of("L", "Loja 2", "Loja antiga"), rows(list(tela)));

		Intent loja = clickRow(tela, list(tela), "Loja 2");
		Establishment aberta = loja.getParcelableExtra("loja");
		assertEquals(2, aberta.getId());
		// The favourite stored only a name, so "Calçados." shows that the opened store was loaded
		// from the backend.
		assertEquals("Calçados.", aberta.getDescription());

		// Clicks without waiting for an activity, because this row opens a dialog instead.
		StoresTest.clickRowOnly(list(tela), "Loja antiga");
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> rows(list(tela)).equals(List.of("L", "Loja 2")));
		// Confirming the dialog deletes the favourite from the database as well as from the list.
		assertNull(favoritos.findByStoreId(99));
	}
}
