package br.com.ralratro.mobitsplaza.model;

/**
 * Plain holder with no validation. Every field stays null until its setter is called.
 */
public class PaymentData
{
    private String reference;
    private String sessionKey;
    private String status;
    private String cardToken;
    private String receipt;
    private Object payload;

    public void setPayload(Object payload)
    {
        this.payload = payload;
    }

    public void setCardToken(String cardToken)
    {
        this.cardToken = cardToken;
    }

    public String getCardToken()
    {
        return cardToken;
    }
    public String getSessionKey()
    {
        return sessionKey;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }


    public void setReference(String reference)
    {
        this.reference = reference;
    }

    public void setReceipt(String receipt)
    {
        this.receipt = receipt;
    }

    public String getReference()
    {
        return reference;
    }
    public String getReceipt()
    {
        return receipt;
    }

    public Object getPayload()
    {
        return payload;
    }

    public void setSessionKey(String sessionKey)
    {

        this.sessionKey = sessionKey;
    }

    public String getStatus()
    {
        return status;
    }

    /**
     * Does nothing for any rc value.
     */
    public void onCodeIgnored(int rc) {
    }
}
