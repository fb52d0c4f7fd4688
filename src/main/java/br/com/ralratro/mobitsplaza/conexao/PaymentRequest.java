package br.com.ralratro.mobitsplaza.conexao;

import android.content.Context;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.ParkingTicket3;
import br.com.ralratro.mobitsplaza.support.CardUtils;

/**
 * Base for the payment requests. Fields are filled through the setters or through create before
 * execution, and the subclasses read them.
 */
public abstract class PaymentRequest extends HttpTask {

    protected String udid;
    protected String ticketNumber;
    protected String transactionId;
    protected String amount;
    protected String encryptedCard;
    protected String cardCvv;
    protected String ipAddress;
    protected String cpfCnpj;
    protected String recurring;
    protected String email;
    protected String cardBrand;
    protected String holderName;
    protected String password;
    protected String apiKey;




    public PaymentRequest(ConnectionListener connectionListener) {
        super(connectionListener);
    }

    public void setCardBrand(String cardBrand) {
        // The card brand is stored lower-cased. A null brand throws NullPointerException.
        this.cardBrand = cardBrand.toLowerCase();
    }

    public void setEncryptedCard(String encryptedCard) {
        this.encryptedCard = encryptedCard;
    }

    public void setTicketNumber(String ticketNumber) {
        this.ticketNumber = ticketNumber;
    }

    public void setCardCvv(String cardCvv) {
        this.cardCvv = cardCvv;
    }

    public void setCpfCnpj(String cpfCnpj) {
        this.cpfCnpj = cpfCnpj;
    }

    public void setHolderName(String holderName) {
        // Restores '+' signs that form-style URL decoding turns into spaces; for example, "a b"
        // becomes "a+b". A null value throws NullPointerException.
        this.holderName = holderName.replace(" ", "+");
    }

    public void setUdid(String udid) {
        // Both the plain value and the timestamped value are kept. transactionId is recomputed on
        // every call.
        this.udid = udid;
        this.transactionId = CardUtils.appendTimestamp(udid);
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public static PaymentRequest create(ConnectionListener connectionListener, Context context, Cliente client, ParkingTicket3 ticket) {
        PaymentRequest request = null;
        // The desconto_pagamento_wps boolean resource picks the subclass: CardPaymentRequest when
        // true, TicketPaymentRequest otherwise. Only the card path receives a holder name. Both
        // client and ticket must be non-null.
        if (context.getResources().getBoolean(R.bool.desconto_pagamento_wps)) {
            request = new CardPaymentRequest(connectionListener, ticket);
            request.setHolderName(client.getNome());
        } else {
            request = new TicketPaymentRequest(connectionListener);
        }

        request.setUdid(client.getUuid());
        request.setTicketNumber(ticket.getNumber());
        request.setAmount(String.valueOf(ticket.getRemainingCents()));
        request.setEncryptedCard(ticket.getEncryptedCard());

        return request;
    }
}
