/*
 * Holds one parking stay taken from the "permanencia" object nested in a JSON response, keeping
 * every value as the string received, and can be passed between Android components as a
 * Parcelable. The JSON constructor and readFromParcel fill the same seven fields, and
 * writeToParcel and readFromParcel must keep one shared order.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ParkingStay implements Parcelable {

    private String ticket;
    private String entryDateTime;
    private String validUntil;
    private String totalValue;
    private String paidValue;
    private String dueValue;
    private String transaction;

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getEntryDateTime() {
        return entryDateTime;
    }

    public String getTicket() {
        return ticket;
    }

    public String getTransaction() {
        return transaction;
    }

    public String getDueValue() {
        return dueValue;
    }

    /**
     * The argument is the outer response; it is replaced by its nested "permanencia" object before
     * any field is read, so that key is required.
     */
    public ParkingStay(JSONObject jsonObject) throws JSONException {

        jsonObject = jsonObject.getJSONObject("permanencia");

        // getString throws JSONException when any of these six keys is missing, so only
        // "transacao" is optional and falls back to an empty string.
        ticket = jsonObject.getString("ticket");
        entryDateTime = jsonObject.getString("entrada_datahora");
        validUntil = jsonObject.getString("validade_datahora");
        totalValue = jsonObject.getString("valor_total");
        paidValue = jsonObject.getString("valor_pago");
        dueValue = jsonObject.getString("valor_devido");

        if (!jsonObject.isNull("transacao"))
            transaction = jsonObject.getString("transacao");
        else
            transaction = "";
    }

    public static final Parcelable.Creator<ParkingStay> CREATOR = new Parcelable.Creator<ParkingStay>() {
        public ParkingStay createFromParcel(Parcel in) {
            return new ParkingStay(in);
        }

        public ParkingStay[] newArray(int size) {
            return new ParkingStay[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match readFromParcel exactly, since the Parcel carries values by
     * position.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(ticket);
        parcel.writeString(entryDateTime);
        parcel.writeString(validUntil);
        parcel.writeString(totalValue);
        parcel.writeString(paidValue);
        parcel.writeString(dueValue);
        parcel.writeString(transaction);
    }

    public ParkingStay(Parcel in) { readFromParcel(in); }

    private void readFromParcel(Parcel parcel) {
        ticket = parcel.readString();
        entryDateTime = parcel.readString();
        validUntil = parcel.readString();
        totalValue = parcel.readString();
        paidValue = parcel.readString();
        dueValue = parcel.readString();
        transaction = parcel.readString();
    }
}
