/*
 * Holds one parking payment record, filled either from a JSON object or from a Parcel, with every
 * value kept as the raw string from its source. The JSON constructor leaves the ticket marked not
 * loaded, while loadFromJson on an existing instance parses the same way and marks it loaded. Both
 * go through parseJson, which also clears the CPF/CNPJ, so setCpfCnpj must be called after any
 * parse. writeToParcel and readFromParcel must handle the fields in the same order for a
 * Parcelable round trip to restore the object.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Class that encapsulates the parking ticket data
 */

public class ParkingTicket implements Parcelable{
    private String ticketNumber;
    private String entryDateTime;
    private String expiryDateTime;
    private String registrationDateTime;
    private String amountPaid;
    private String rpsNumber;
    private String tag;
    private String creditCardToken;
    private String cpfCnpj;
    /**
     * Set to true only by loadFromJson, and otherwise restored from a parcel. The JSON and
     * no-argument constructors leave it false.
     */
    private boolean loaded;
    private void parseJson(JSONObject jsonObject) throws JSONException
    {
        // Accepts either a wrapper holding "permanencia_pagamento" or the payment object itself.
        // If that key is missing or JSON null, the fields are read from the top level.
        JSONObject jsonParkingPayment = jsonObject;
        if(!jsonObject.isNull( "permanencia_pagamento")) {
            jsonParkingPayment = jsonObject.getJSONObject("permanencia_pagamento");
        }

        // getString throws JSONException when any of these keys is absent, so a partial payload
        // aborts the parse with the earlier fields already overwritten.
        ticketNumber = jsonParkingPayment.getString("ticket");
        entryDateTime = jsonParkingPayment.getString("entrada_datahora");
        expiryDateTime = jsonParkingPayment.getString("validade_datahora");
        registrationDateTime = jsonParkingPayment.getString("registro_datahora");
        amountPaid = jsonParkingPayment.getString("valor_pago");

        // The card token is the only optional field; missing or null becomes "" rather than null.
        if(!jsonParkingPayment.isNull( "cartao_credito_token")) {
            creditCardToken = jsonParkingPayment.getString("cartao_credito_token");
        } else {
            creditCardToken = "";
        }

        rpsNumber = jsonParkingPayment.getString("rps_numero");

        tag = jsonParkingPayment.getString("tag");

        // The CPF/CNPJ is reset on every parse. It can only be set afterwards through setCpfCnpj.
        cpfCnpj= "";
    }
    public void loadFromJson(JSONObject jsonObject) throws JSONException
    {
        parseJson(jsonObject);
        loaded = true;
    }
    public String getCreditCardToken() {
        return creditCardToken;
    }
    public String getCpfCnpj() {
        return cpfCnpj;
    }
    public String getEntryDateTime() {
        return entryDateTime;
    }

    public String getRegistrationDateTime() {
        return registrationDateTime;
    }
    public String getRpsNumber() {
        return rpsNumber;
    }
    public String getTicketNumber() {
        return ticketNumber;
    }
    public String getExpiryDateTime() {
        return expiryDateTime;
    }
    public String getAmountPaid() {
        return amountPaid;
    }

    public boolean isLoaded()
    {
        return loaded;
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // loaded is written first, as an int; readFromParcel treats any positive value as true.
        dest.writeInt(loaded? 1:0 );

        dest.writeString(ticketNumber);
        dest.writeString(entryDateTime);
        dest.writeString(expiryDateTime);
        dest.writeString(registrationDateTime);
        dest.writeString(amountPaid);
        dest.writeString(rpsNumber);
        dest.writeString(tag);
        dest.writeString(creditCardToken);
        dest.writeString(cpfCnpj);

    }
    /**
     * Must read in exactly the order writeToParcel wrote. Swapping two lines would silently move
     * values between fields.
     */
    private void readFromParcel( Parcel in ) {
        loaded = (in.readInt() > 0);
        ticketNumber = in.readString();
        entryDateTime = in.readString();
        expiryDateTime = in.readString();
        registrationDateTime = in.readString();
        amountPaid = in.readString();
        rpsNumber = in.readString();
        tag = in.readString();
        creditCardToken = in.readString();
        cpfCnpj = in.readString();
    }
    public ParkingTicket( Parcel in ) {
        readFromParcel( in );
    }

    public ParkingTicket()
    {
    }
    public static final Creator<ParkingTicket> CREATOR = new Creator<ParkingTicket>() {
        public ParkingTicket createFromParcel(Parcel source) {
            return new ParkingTicket(source);
        }
        public ParkingTicket[] newArray(int size) {
            return new ParkingTicket[size];
        }
    };
    /**
     * Parsing through this constructor leaves loaded false; use loadFromJson when the ticket
     * should count as loaded.
     */
    public ParkingTicket(JSONObject jsonObject) throws JSONException
    {
        parseJson(jsonObject);
        loaded = false;
    }
    public void setCpfCnpj(String cpfCnpj)
    {
        this.cpfCnpj = cpfCnpj;
    }
}
