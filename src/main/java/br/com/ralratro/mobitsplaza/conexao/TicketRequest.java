/*
 * Chooses the parking ticket request by configuration. When the desconto_pagamento_wps flag is
 * set, a TicketValidationRequest gets the whole ticket and the configured promotion types;
 * otherwise a TicketQueryRequest gets only the ticket number. The protected fields hold what
 * subclasses send.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.content.Context;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.ParkingTicket3;

public abstract class TicketRequest extends HttpTask {

    protected String apiKey;
    protected String ticketNumber;
    protected String deviceUdid;

    public TicketRequest(ConnectionListener listener) {
        super(listener);
    }

    public static TicketRequest createRequest(ConnectionListener listener, Context context,
                                              String deviceUdid, ParkingTicket3 ticket) {

        if (context.getResources().getBoolean(R.bool.desconto_pagamento_wps)) {
            String[] promotionTypes = context.getResources().
                    getStringArray(R.array.tipos_promocao_estacionamento_wps);
            return new TicketValidationRequest(listener, promotionTypes, ticket, deviceUdid);
        }

        return new TicketQueryRequest(listener, ticket.getNumber(), deviceUdid);
    }
}
