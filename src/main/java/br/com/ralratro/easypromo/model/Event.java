/*
 * Holds the fields of one event, namely cnpj, date, invoice number, NFe URL, an int type and a
 * double value, and passes them between Android components as a Parcelable. setDate is the only
 * setter that transforms its input, storing what DateUtils2.toIsoDate returns. The others store
 * values as given.
 */
package br.com.ralratro.easypromo.model;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.ralratro.easypromo.util.DateUtils2;

import java.text.ParseException;

@SuppressWarnings("unused")
public class Event implements Parcelable {


    private String cnpj;
    private String date;
    private String invoiceNumber;
    private String nfeUrl;
    private int type;
    private double value;

    public void setType(final int type) {
        this.type = type;
    }

    public void setDate(final String date) {
        // A null or empty input clears date to null instead of attempting a conversion.
        if (date != null && !date.equalsIgnoreCase("")) {
            try {
                this.date = DateUtils2.toIsoDate(date);
            } catch (ParseException e) {
                // an unparseable date keeps the previous value
            }
        } else {
            this.date = null;
        }
    }

    public void setInvoiceNumber(final String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public void setNfeUrl(final String nfeUrl) {
        this.nfeUrl = nfeUrl;
    }

    public String getCnpj() {
        return cnpj;
    }

    public String getDate() {
        return date;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public int getType() {
        return type;
    }

    public String getNfeUrl() {
        return nfeUrl;
    }

    public double getValue() {
        return value;
    }


    /**
     * CREATOR delegates to the private Parcel constructor, which reads fields in the same order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        @Override
        public Event createFromParcel(final Parcel parcel) {
            return new Event(parcel);
        }

        @Override
        public Event[] newArray(final int size) {
            return new Event[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        // Order must match the private Parcel constructor: cnpj, date, invoiceNumber, nfeUrl, type
        // as int, value as double.
        parcel.writeString(cnpj);
        parcel.writeString(date);
        parcel.writeString(invoiceNumber);
        parcel.writeString(nfeUrl);
        parcel.writeInt(type);
        parcel.writeDouble(value);
    }

    /**
     * Leaves the strings null, type 0 and value 0.0 until setters run.
     */
    public Event() {
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    private Event(Parcel parcel) {
        cnpj = parcel.readString();
        // date is restored as stored, already converted, without going through setDate again.
        date = parcel.readString();
        invoiceNumber = parcel.readString();
        nfeUrl = parcel.readString();
        type = parcel.readInt();
        value = parcel.readDouble();
    }

    public void setValue(double value) {
        this.value = value;
    }

}
