package br.com.ralratro.mobitsplaza.conexao;

import android.content.Context;

import br.com.ralratro.mobitsplaza.BoolResources;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.ParkingTicket3;
import br.com.ralratro.mobitsplaza.support.CardUtils;

/**
 * Base for the payment requests. Fields are filled through the setters or through create before
 * execution, and the subclasses read them.
 */
public abstract class PaymentRequest extends HttpTask {

    protected String cpf;
    protected String paymentCode;
    protected String encryptedCpf;
    protected String installments;
    protected String cardHolder;
    protected String cardNumber;
    protected String cardExpiry;
    protected String cardCvv;
    protected String cardBrand;
    protected String cardType;
    protected String email;
    protected String encodedValue;
    protected String cardToken;
    protected String installmentValue;




    public PaymentRequest(ConnectionListener connectionListener) {
        super(connectionListener);
    }

    public void setEmail(String email) {
        // The email is stored lower-cased. A null email throws NullPointerException.
        this.email = email.toLowerCase();
    }

    public void setCardHolder(String cardHolder) {
        this.cardHolder = cardHolder;
    }

    public void setPaymentCode(String paymentCode) {
        this.paymentCode = paymentCode;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setCardCvv(String cardCvv) {
        this.cardCvv = cardCvv;
    }

    public void setEncodedValue(String encodedValue) {
        // Restores '+' signs that form-style URL decoding turns into spaces; for example, "a b"
        // becomes "a+b". A null value throws NullPointerException.
        this.encodedValue = encodedValue.replace(" ", "+");
    }

    public void setCpf(String cpf) {
        // Both the plain value and the timestamped value are kept. encryptedCpf is recomputed on
        // every call.
        this.cpf = cpf;
        this.encryptedCpf = CardUtils.appendTimestamp(cpf);
    }

    public void setInstallments(String installments) {
        this.installments = installments;
    }

    public static PaymentRequest create(ConnectionListener connectionListener, Context context, Cliente client, ParkingTicket3 ticket) {
        PaymentRequest request = null;
        // The desconto_pagamento_wps boolean resource picks the subclass: CardPaymentRequest when
        // true, TicketPaymentRequest otherwise. Only the card path receives an encoded value. Both
        // client and ticket must be non-null.
        if (context.getResources().getBoolean(BoolResources.desconto_pagamento_wps)) {
            request = new CardPaymentRequest(connectionListener, ticket);
            request.setEncodedValue(client.getNome());
        } else {
            request = new TicketPaymentRequest(connectionListener);
        }

        request.setCpf(client.getUuid());
        request.setPaymentCode(ticket.getNumber());
        request.setInstallments(String.valueOf(ticket.getRemainingCents()));
        request.setCardHolder(ticket.getEncryptedCard());

        return request;
    }
}
