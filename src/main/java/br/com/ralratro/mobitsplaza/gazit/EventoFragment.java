/*
 * Fills an event list item's header with day/month dates. The end date is always written, and the
 * start date with its connector appears only when the start day isn't "?".
 */
package br.com.ralratro.mobitsplaza.gazit;

import android.view.View;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.support.DateFormatter;

import java.text.ParseException;

public class EventoFragment extends br.com.ralratro.mobitsplaza.EventoFragment {
    @Override
    protected void preencherCabecalho(View eventoView) {
        // A ParseException from either date ends the method quietly, leaving every view not yet
        // set as it was.
        try {
            String dataInicio;
            String dataFim;
            TextView conectorView = (TextView) eventoView.findViewById(R.id.evento_lista_conector);
            TextView dataInicioView = (TextView) eventoView.findViewById(R.id.evento_lista_data_inicio);
            TextView dataFimView = (TextView) eventoView.findViewById(R.id.evento_lista_data_fim);

            // Uses the inherited evento; the end date is set before the start-day check, so it
            // appears in both cases.
            dataFim = DateFormatter.toDayMonth(evento.getEndDate());
            dataFimView.setText(dataFim);

            // "?" oculta o conector e a data de início
            if (evento.getStartDay().equals("?")) {
                conectorView.setVisibility(View.GONE);
                dataInicioView.setVisibility(View.GONE);
            } else {
                conectorView.setVisibility(View.VISIBLE);
                dataInicioView.setVisibility(View.VISIBLE);
                dataInicio = DateFormatter.toDayMonth(evento.getStartDate());
                dataInicioView.setText(dataInicio);
            }
        } catch (ParseException ignored) {}
    }
}
