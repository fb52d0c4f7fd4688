/*
 * Holds one issued voucher, with its numeric id, code, status text, QR code link, client info,
 * linked Offer and three dates, built from JSON or rebuilt from a Parcel. Identity depends only on
 * the id: equals and hashCode both use voucherId. The JSON constructor parses dates as yyyy-MM-dd
 * in the default locale, and writeToParcel and readFromParcel share a single field order.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Voucher implements Parcelable{
    private int voucherId;
    private Date expiryDate;
    private String code;
    private Offer offer;
    private String temporalStatus;
    private String qrCodeUrl;
    private Date issuedAt;
    private Date usedAt;
    private String clientInfo;

    public Voucher() {}

    public void setOffer(Offer offer) {
        this.offer = offer;
    }

    public Offer getOffer() {
        return offer;
    }

    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }

    public Date getIssuedAt() {
        return issuedAt;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public Date getUsedAt() {
        return usedAt;
    }

    public int getVoucherId() {
        return voucherId;
    }

    public String getClientInfo() {
        return clientInfo;
    }

    public String getCode() {
        return code;
    }

    public String getTemporalStatus() {
        return temporalStatus;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    /**
     * "id" is required; a missing or non-numeric id throws JSONException. The other keys are
     * optional and stay null when absent. offer and qrCodeUrl are never set from JSON.
     */
    public Voucher(JSONObject jsonObject) throws JSONException {
        this.voucherId = jsonObject.getInt("id");

        // One formatter serves all three date fields; each parse failure only prints the stack
        // trace and leaves that date null, so a bad "data_fim" does not stop "emitido_em" or
        // "utilizado_em" from being parsed.
        SimpleDateFormat sdfreplay = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        if (!jsonObject.isNull("data_fim")) {
            try {
                this.expiryDate = sdfreplay.parse(jsonObject.getString("data_fim"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (!jsonObject.isNull("codigo")) {
            this.code = jsonObject.getString("codigo");
        }

        if (!jsonObject.isNull("status_temporal")) {
            this.temporalStatus = jsonObject.getString("status_temporal");
        }

        if (!jsonObject.isNull("emitido_em")) {
            try {
                this.issuedAt = sdfreplay.parse(jsonObject.getString("emitido_em"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (!jsonObject.isNull("utilizado_em")) {
            try {
                this.usedAt = sdfreplay.parse(jsonObject.getString("utilizado_em"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (!jsonObject.isNull("info_cliente")) {
            this.clientInfo = jsonObject.getString("info_cliente");
        }

    }

    public static final Creator<Voucher> CREATOR = new Creator<Voucher>() {
        public Voucher createFromParcel(Parcel in) { return new Voucher(in); }
        public Voucher[] newArray(int size) { return new Voucher[size]; }
    };

    @Override
    public int describeContents() { return 0; }

    /**
     * A null date is written as 0L. The order must match readFromParcel exactly, because values
     * are read back by position.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(voucherId);
        parcel.writeLong(expiryDate != null ? expiryDate.getTime() : 0L);
        parcel.writeString(code);
        // offer is nested as its own Parcelable, so Offer must implement Parcelable.
        parcel.writeParcelable(offer, i);
        parcel.writeString(temporalStatus);
        parcel.writeString(qrCodeUrl);
        parcel.writeLong(issuedAt != null ? issuedAt.getTime() : 0L);
        parcel.writeLong(usedAt != null ? usedAt.getTime() : 0L);
        parcel.writeString(clientInfo);
    }

    public Voucher(Parcel in) { readFromParcel(in); }

    /**
     * Reads in writeToParcel's order; Offer's class loader is needed to unmarshal the nested
     * offer.
     */
    private void readFromParcel(Parcel parcel) {
        voucherId = parcel.readInt();
        expiryDate = new Date(parcel.readLong());
        code = parcel.readString();
        offer = parcel.readParcelable(Offer.class.getClassLoader());
        temporalStatus = parcel.readString();
        qrCodeUrl = parcel.readString();
        issuedAt = new Date(parcel.readLong());
        usedAt = new Date(parcel.readLong());
        clientInfo = parcel.readString();
    }

    /**
     * Object.equals is an identity check, so the same instance returns true at once; otherwise any
     * Voucher, subclass instances included, with the same voucherId is equal, e.g. two objects
     * parsed from "id" 42 match even if their codes differ.
     */
    @Override
    public boolean equals(Object o) {
        if (super.equals(o))
            return true;

        if ((o == null) || (!(o instanceof Voucher)))
            return false;

        return getVoucherId() == ((Voucher) o).getVoucherId();
    }

    /**
     * Returning the id directly keeps hashCode consistent with equals, which also compares only
     * voucherId.
     */
    @Override
    public int hashCode() {
        return voucherId;
    }
}
