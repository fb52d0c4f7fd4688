/*
 * Gives the base event list fragment an EventoAdapter built from this fragment's activity and the
 * given events.
 */
package br.com.ralratro.mobitsplaza.gazit;

import br.com.ralratro.mobitsplaza.gazit.adapter.EventoAdapter;
import br.com.ralratro.mobitsplaza.model.Evento;

import java.util.ArrayList;

public class ListarEventosFragment extends br.com.ralratro.mobitsplaza.ListarEventosFragment {

    @Override
    protected EventoAdapter getEventosAdapter(ArrayList<Evento> eventos) {
        return new EventoAdapter(getActivity(), eventos);
    }
}
