/*
 * Makes the store-list fragment take its stores from the "lojas" argument instead of the database,
 * ignoring the food flag and the area.
 */
package br.com.ralratro.mobitsplaza;

import br.com.ralratro.mobitsplaza.model.Establishment;

import java.util.ArrayList;

public class ListarLojasComTagFragment extends ListarLojasFragment {

  @Override
  protected ArrayList<Establishment> buscarLojas(boolean alimentacao, String area) {
    ArrayList<Establishment> lojas = getArguments().getParcelableArrayList("lojas");
    // Returns a shallow copy because filtrar clears and refills the list it receives.
    return (ArrayList<Establishment>) (lojas != null ? lojas.clone() : new ArrayList<Establishment>());
  }
}
