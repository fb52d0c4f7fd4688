/*
 * Binds each Evento in the list to a row view of lista_eventos_celula, reusing recycled rows
 * through a holder stored in the view tag. getView fills the name, a description capped at three
 * lines, and an end date with an optional start date. It then paints the row as selected when its
 * index matches the parent's selectedPosition.
 */
package br.com.ralratro.mobitsplaza.gazit.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.adapters.EventListAdapter;
import br.com.ralratro.mobitsplaza.model.Evento;
import br.com.ralratro.mobitsplaza.support.DateFormatter;

import java.text.ParseException;
import java.util.List;

public class EventoAdapter extends EventListAdapter {

	public EventoAdapter(Context contexto, List<Evento> eventos) {
		super(contexto, eventos);
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		EventoViewHolder viewHolder;
		// A recycled view without a tag is inflated anew, so the cast below only ever sees a
		// holder this adapter stored.
		if (view == null || view.getTag() == null) {
			view = inflater.inflate(R.layout.lista_eventos_celula, null);
			viewHolder = new EventoViewHolder(view);
			view.setTag(viewHolder);
		} else {
			viewHolder = (EventoViewHolder) view.getTag();
		}

		Evento o = getItem(i);
		viewHolder.nome.setText(o.getName());
		viewHolder.descricao.setText(o.getDescription());
		viewHolder.descricao.setMaxLines(3);
		// If a date fails to parse, the date steps after it are skipped, the dates are left
		// blank and the start date is hidden.
		viewHolder.dataFim.setText("");
		viewHolder.dataInicio.setText("");
		try {
			viewHolder.dataFim.setText(DateFormatter.toDayMonth(o.getEndDate()));
			// A start day of "?" means only the end date is shown, so the connector and the start
			// date are hidden together.
			if (o.getStartDay().equals("?")) {
				viewHolder.conector.setVisibility(View.GONE);
				viewHolder.dataInicio.setVisibility(View.GONE);
			} else {
				viewHolder.conector.setVisibility(View.VISIBLE);
				viewHolder.dataInicio.setVisibility(View.VISIBLE);
				viewHolder.dataInicio.setText(DateFormatter.toDayMonth(o.getStartDate()));
			}
		} catch (ParseException e) {
			viewHolder.conector.setVisibility(View.GONE);
			viewHolder.dataInicio.setVisibility(View.GONE);
		}

		// Both branches set the background, so a recycled row never keeps the highlight of the row
		// it showed before.
		if (this.selectedPosition == i) {
			applySelectedBackground(view);
		} else {
			applyTransparentBackground(view);
		}

		return view;
	}

	/**
	 * Holds the five TextViews found once per inflated row, so later binds of the same view skip
	 * findViewById.
	 */
	protected class EventoViewHolder {
		protected TextView conector;
		protected TextView dataInicio;
		protected TextView dataFim;
		protected TextView nome;
		protected TextView descricao;

		public EventoViewHolder(View view) {
			this.conector = (TextView) view.findViewById(R.id.evento_lista_conector);
			this.dataInicio = (TextView) view.findViewById(R.id.evento_lista_data_inicio);
			this.dataFim = (TextView) view.findViewById(R.id.evento_lista_data_fim);
			this.nome = (TextView) view.findViewById(R.id.evento_lista_nome);
			this.descricao = (TextView) view.findViewById(R.id.evento_lista_descricao);
		}
	}
}
