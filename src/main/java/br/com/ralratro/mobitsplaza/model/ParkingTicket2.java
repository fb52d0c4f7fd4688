/*
 * Describes one parking payment: the ticket, its dates, the garage and payer identifiers, the
 * amounts, and tax invoice (NFS-e) data. Instances are built from a JSON reply with Portuguese
 * keys or restored from an Android Parcel. writeToParcel and readFromParcel must move the fields
 * in the same order. Amounts arrive as integer cents and are stored as float currency units. Dates
 * arrive as epoch milliseconds. Null or missing JSON keys become "", 0 or the epoch, so every
 * field except the no-arg constructor's is non-null.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ParkingTicket2 implements Parcelable
{
    private String ticket;
    /**
     * Null only on an instance made with the no-arg constructor. The JSON and Parcel paths always
     * create a Date, using the epoch when the source has none.
     */
    private Date stayDate;
    private Date paymentDate;
    private String garageCnpj;
    private String rps;
    private String cpfCnpj;
    private boolean prepaid;
    private String garageLogoUrl;
    private String parkingLotName;
    /**
     * Currency units, already divided by 100 from the cents that setPaidValue receives.
     */
    private float paidValue;
    private float discountValue;
    private String authorizationCode;
    private String nfseVerificationCode;
    private String nfseNumber;
    private String nsu;
    private String nfseQrCode;

    public void setGarageCnpj(final String garageCnpj) {
        this.garageCnpj = garageCnpj;
    }

    /**
     * Converts cents to units: 1250 becomes 12.5. Float division, so some values are not exact.
     */
    public void setPaidValue(int value) {
        paidValue = ((float)value) / 100;
    }

    /**
     * Takes milliseconds since the epoch, as java.util.Date expects.
     */
    public void setPaymentDate(final long paymentDate) {
        this.paymentDate = new Date(paymentDate);
    }

    public void setStayDate(final long stayDate) {
        this.stayDate = new Date(stayDate);
    }

    public String getGarageCnpj() {
        return garageCnpj;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public String getCpfCnpj() {
        return cpfCnpj;
    }

    public Date getPaymentDate() {
        return paymentDate;
    }

    public String getNfseVerificationCode() {
        return nfseVerificationCode;
    }

    public void setRps(String rps) {
        this.rps = rps;
    }

    public void setTicket(final String ticket) {
        this.ticket = ticket;
    }

    public String getNsu() {
        return nsu;
    }

    public Date getStayDate() {
        return stayDate;
    }

    public String getRps() {
        return rps;
    }

    public String getTicket() {
        return ticket;
    }

    public float getDiscountValue() {
        return discountValue;
    }

    public float getPaidValue() {
        return paidValue;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Order here must match readFromParcel field by field. Dates travel as longs and booleans as
     * one byte.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(ticket);
        out.writeString(rps);
        out.writeString(cpfCnpj);
        out.writeString(garageLogoUrl);
        out.writeString(parkingLotName);
        out.writeString(garageCnpj);
        // A null date is written as 0, so after a round trip it comes back as the epoch rather
        // than null.
        out.writeLong(stayDate == null ? 0 : stayDate.getTime());
        out.writeLong(paymentDate == null ? 0 : paymentDate.getTime());
        // Writes the already converted value. readFromParcel assigns it directly, so the division
        // by 100 is not repeated.
        out.writeFloat(paidValue);
        out.writeByte((byte) (prepaid ? 1 : 0));
        out.writeFloat(discountValue);
        out.writeString(authorizationCode);
        out.writeString(nfseVerificationCode);
        out.writeString(nfseNumber);
        out.writeString(nsu);
        out.writeString(nfseQrCode);
    }

    public static final Creator<ParkingTicket2> CREATOR = new Creator<ParkingTicket2>()
    {
        @Override
        public ParkingTicket2 createFromParcel(Parcel in) {
            return new ParkingTicket2(in);
        }

        @Override
        public ParkingTicket2[] newArray(int size) {
            return new ParkingTicket2[size];
        }
    };

    public ParkingTicket2(Parcel in) {
        readFromParcel(in);
    }

    public ParkingTicket2() {
    }

    public void setPrepaid(boolean prepaid) {
        this.prepaid = prepaid;
    }

    public void setAuthorizationCode(final String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public void setCpfCnpj(String cpfCnpj) {
        this.cpfCnpj = cpfCnpj;
    }

    public void setParkingLotName(String parkingLotName) {
        this.parkingLotName = parkingLotName;
    }

    public void setGarageLogoUrl(final String garageLogoUrl) {
        this.garageLogoUrl = garageLogoUrl;
    }

    public void setNfseVerificationCode(final String nfseVerificationCode) {
        this.nfseVerificationCode = nfseVerificationCode;
    }

    public void setNfseNumber(String nfseNumber) {
        this.nfseNumber = nfseNumber;
    }

    public void setNfseQrCode(final String nfseQrCode) {
        this.nfseQrCode = nfseQrCode;
    }

    public void setNsu(String nsu) {
        this.nsu = nsu;
    }

    public String getNfseNumber() {
        return nfseNumber;
    }

    public String getNfseQrCode() {
        return nfseQrCode;
    }

    /**
     * Same cents conversion as setPaidValue: 300 becomes 3.0.
     */
    public void setDiscountValue(int value) {
        discountValue = ((float)value) / 100;
    }

    /**
     * Mirrors writeToParcel's order. Both dates are always rebuilt as non-null Date objects.
     */
    private void readFromParcel(Parcel in)
    {
        ticket = in.readString();
        rps = in.readString();
        cpfCnpj = in.readString();
        garageLogoUrl = in.readString();
        parkingLotName = in.readString();
        garageCnpj = in.readString();
        stayDate = new Date(in.readLong());
        paymentDate = new Date(in.readLong());
        paidValue = in.readFloat();
        prepaid = in.readByte() != 0;
        discountValue = in.readFloat();
        authorizationCode = in.readString();
        nfseVerificationCode = in.readString();
        nfseNumber = in.readString();
        nsu = in.readString();
        nfseQrCode = in.readString();
    }

    /**
     * The JSON must carry a boolean "prepago": getBoolean throws JSONException when it is missing
     * or null. Every other key falls back to "", 0 or the epoch through its isNull check.
     */
    public ParkingTicket2(JSONObject json) throws JSONException
    {
        setPrepaid(json.getBoolean("prepago"));
        if (!json.isNull("ticket"))
            setTicket(json.getString("ticket"));
        else
            setTicket("");
        // "data" fills the payment date and "permanencia" fills the stay date. A missing value
        // becomes Date(0).
        if (!json.isNull("data"))
            setPaymentDate(json.getLong("data"));
        else
            setPaymentDate(0);
        if (!json.isNull("permanencia"))
            setStayDate(json.getLong("permanencia"));
        else
            setStayDate(0);
        if (!json.isNull("cnpjGaragem"))
            setGarageCnpj(json.getString("cnpjGaragem"));
        else
            setGarageCnpj("");
        if (!json.isNull("rps"))
            setRps(json.getString("rps"));
        else
            setRps("");
        if (!json.isNull("cpfCnpj"))
            setCpfCnpj(json.getString("cpfCnpj"));
        else
            setCpfCnpj("");
        if (!json.isNull("linkLogoGaragem"))
            setGarageLogoUrl(json.getString("linkLogoGaragem"));
        else
            setGarageLogoUrl("");
        if (!json.isNull("estaticonamento"))
            setParkingLotName(json.getString("estaticonamento"));
        else
            setParkingLotName("");
        // "valorPago" and "valorDesconto" are read as integer cents, so 990 becomes a stored value
        // of 9.9.
        if (!json.isNull("valorPago"))
            setPaidValue(json.getInt("valorPago"));
        else
            setPaidValue(0);
        if (!json.isNull("valorDesconto"))
            setDiscountValue(json.getInt("valorDesconto"));
        else
            setDiscountValue(0);
        if (!json.isNull("codigoAutorizacao"))
            setAuthorizationCode(json.getString("codigoAutorizacao"));
        else
            setAuthorizationCode("");
        if (!json.isNull("nfseCodigoVerificacao"))
            setNfseVerificationCode(json.getString("nfseCodigoVerificacao"));
        else
            setNfseVerificationCode("");
        if (!json.isNull("nfseNumero"))
            setNfseNumber(json.getString("nfseNumero"));
        else
            setNfseNumber("");
        if (!json.isNull("nsu"))
            setNsu(json.getString("nsu"));
        else
            setNsu("");
        if (!json.isNull("nfseQrCode"))
            setNfseQrCode(json.getString("nfseQrCode"));
        else
            setNfseQrCode("");
    }
}
