/*
 * Shows a parking payment receipt from the ParkingTicket3 passed as the "ticket" parcelable: its
 * number, its notice text and, when present, the exit time as HH:mm. Opening the screen also
 * registers a rating-prompt event.
 */
package br.com.ralratro.mobitsplaza;

import android.os.Bundle;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.model.ParkingTicket3;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.support.DateFormatter;
import br.com.ralratro.mobitsplaza.support.RatingPrompt;

public class ComprovantePagamentoEstacionamentoActivity extends BaseActivity {

	private TextView numeroTicketView, textoView, horaSaidaView;
	private ParkingTicket3 ticket;
	
	private void fillViews() {
		numeroTicketView.setText(ticket.getNumber());
		textoView.setText(ticket.getNotice());
		// The exit date is optional; without it, the exit-time view keeps its layout text.
		if(ticket.getExitDate() != null) {
			horaSaidaView.setText(DateFormatter.formatWithPattern(ticket.getExitDate(), "HH:mm"));
		}
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comprovante_pagamento_estacionamento);
		
		// The views are looked up only inside this branch, so fillViews runs only after both the
		// views and the ticket are set.
		if (getIntent() != null) {
			ticket = getIntent().getExtras().getParcelable("ticket");

			numeroTicketView = (TextView) findViewById(R.id.comprovante_numero_ticket);
			textoView = (TextView) findViewById(R.id.comprovante_texto);
			horaSaidaView = (TextView) findViewById(R.id.comprovante_hora_de_saida);
			
			fillViews();
		}
		
		RatingPrompt.registerEvent(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsUtils.setCurrentScreen(this, getApplication().getString(R.string.ga_comprovante_estacionamento));
	}
	
}
