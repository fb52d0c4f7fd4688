/*
 * Holds the fields shared by the two ticket payment requests and chooses which of them to build.
 * create returns a WpsTicketPaymentRequest when the boolean resource desconto_pagamento_wps is
 * true, and otherwise a TicketPaymentRequest2 filled with the ticket number and the remaining
 * amount in cents. Some setters normalise values as they store them, and setUdid also derives the
 * transaction id. Callers set the card data after create, and each subclass computes apiKey.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.content.Context;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.ParkingTicket3;
import br.com.ralratro.mobitsplaza.support.CardUtils;

public abstract class PaymentRequest2 extends HttpTask {
    protected String udid;
    protected String ticketNumber;
    protected String amount;
    protected String cardNumber;
    protected String cardExpiry;
    protected String cardCvv;
    protected String ipAddress;
    protected String cpfCnpj;
    protected String cardBrand;
    protected String holderName;
    protected String transactionId;
    protected int encryptCard;
    protected String apiKey;

    /**
     * The holderName flag matters only on the TicketPaymentRequest2 branch, because the WPS
     * request always gets the client's name; e.g. a remaining 1250 cents is stored as amount
     * "1250".
     */
    public static PaymentRequest2 create(ConnectionListener listener, Context ctxt, Cliente cliente, ParkingTicket3 payment, boolean holderName) {
        if (ctxt.getResources().getBoolean(R.bool.desconto_pagamento_wps)) {
            WpsTicketPaymentRequest ret = new WpsTicketPaymentRequest(listener, payment);
            ret.setHolderName(cliente.getNome());
            ret.setUdid(cliente.getUuid());
            return ret;
        } else {
            TicketPaymentRequest2 ret = new TicketPaymentRequest2(listener);
            ret.setTicketNumber(payment.getNumber());
            ret.setAmount(String.valueOf(payment.getRemainingCents()));
            if(holderName) ret.setHolderName(cliente.getNome());
            ret.setUdid(cliente.getUuid());
            return ret;
        }
    }

    public PaymentRequest2(ConnectionListener listener) {
        super(listener);
    }

    public void setCardBrand(String cardBrand) {
        // The brand is lower-cased, so "VISA" is stored as "visa", and that form feeds both the
        // request data and the key hash; a null brand throws NullPointerException.
        this.cardBrand = cardBrand.toLowerCase();
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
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
        // Spaces become "+", e.g. "A B C" is stored as "A+B+C"; a null name throws
        // NullPointerException.
        this.holderName = holderName.replace(" ", "+");
    }

    public void setUdid(String udid) {
        this.udid = udid;
        // The transaction id is derived from udid by CardUtils.appendTimestamp on every call, so
        // calling setUdid again replaces it.
        this.transactionId = CardUtils.appendTimestamp(udid);
    }

    public void setCardExpiry(String cardExpiry) {
        this.cardExpiry = cardExpiry;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setEncryptCard(int encryptCard) {
        this.encryptCard = encryptCard;
    }
}
