/*
 * Holds the result of a card lookup or card payment. Instances are filled from a JSON reply or
 * rebuilt from an Android Parcel. The JSONObject constructor reads the card identity, holder,
 * validity, balance, message and error code. updateFromJson then writes the payment outcome onto
 * the same instance. writeToParcel and readFromParcel must handle the fields in the same order so
 * that CREATOR can rebuild an instance passed between components. Null or absent JSON keys become
 * empty strings, false or zero rather than null.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class CardResult implements Parcelable
{
    private String cardNumber;
    private String cardholder;
    private boolean cardValid;
    /**
     * Float in storage, but the JSON path only sets it through setBalance(int), so values from
     * JSON are whole numbers; only the Parcel path can restore a fractional value.
     */
    private float balance;
    private String message;
    private boolean paymentAccepted;
    private String rps;
    private String rpsSeries;
    private String receipt;
    /**
     * Zero when the JSON reply carries no "errorCode".
     */
    private int errorCode;

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Widens the int to float, so a balance of 150 is stored as 150.0.
     */
    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setCardholder(String cardholder) {
        this.cardholder = cardholder;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getReceipt() {
        return receipt;
    }

    public String getCardholder() {
        return cardholder;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public float getBalance() {
        return balance;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(cardNumber);
        out.writeString(cardholder);
        out.writeByte((byte) (cardValid ? 1 : 0));
        out.writeFloat(balance);
        out.writeString(message);
        out.writeByte((byte) (paymentAccepted ? 1 : 0));
        out.writeString(receipt);
        out.writeString(rps);
        out.writeString(rpsSeries);
        out.writeInt(errorCode);
    }

    /**
     * Android uses this static field to rebuild instances and arrays; each instance is built
     * through the Parcel constructor.
     */
    public static final Creator<CardResult> CREATOR = new Creator<CardResult>() {
        @Override
        public CardResult createFromParcel(Parcel in) {
            return new CardResult(in);
        }

        @Override
        public CardResult[] newArray(int size) {
            return new CardResult[size];
        }
    };

    public CardResult(Parcel in) {
        readFromParcel(in);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRps(String rps) {
        this.rps = rps;
    }

    public void setRpsSeries(String rpsSeries) {
        this.rpsSeries = rpsSeries;
    }

    public void setPaymentAccepted(boolean paymentAccepted) {
        this.paymentAccepted = paymentAccepted;
    }

    /**
     * Reads the card number from "numeroCartao", not the "cartao" key the constructor uses, along
     * with the payment fields. Cardholder, validity and balance are left untouched. isNull is true
     * for both missing and JSON-null keys, so a key absent from this reply resets its field to "",
     * false or 0 instead of keeping the earlier value.
     */
    public void updateFromJson(JSONObject json) throws JSONException
    {
        if (!json.isNull("numeroCartao"))
            setCardNumber(json.getString("numeroCartao"));
        else
            setCardNumber("");

        if (!json.isNull("mensagem"))
            setMessage(json.getString("mensagem"));
        else
            setMessage("");

        if (!json.isNull("pagamentoAceito"))
            setPaymentAccepted(json.getBoolean("pagamentoAceito"));
        else
            setPaymentAccepted(false);

        if (!json.isNull("comprovante"))
            setReceipt(json.getString("comprovante"));
        else
            setReceipt("");

        if (!json.isNull("rps"))
            setRps(json.getString("rps"));
        else
            setRps("");

        if (!json.isNull("serieRps"))
            setRpsSeries(json.getString("serieRps"));
        else
            setRpsSeries("");

        if (!json.isNull("errorCode"))
            setErrorCode(json.getInt("errorCode"));
        else
            setErrorCode(0);
    }

    /**
     * Sets only the lookup fields. Receipt, rps and rpsSeries stay null and paymentAccepted stays
     * false until updateFromJson runs.
     */
    public CardResult(JSONObject json) throws JSONException
    {
        if (!json.isNull("cartao"))
            setCardNumber(json.getString("cartao"));
        else
            setCardNumber("");

        if (!json.isNull("titular"))
            setCardholder(json.getString("titular"));
        else
            setCardholder("");

        if (!json.isNull("cartaoValido"))
            setCardValid(json.getBoolean("cartaoValido"));
        else
            setCardValid(false);

        // Read with getInt, so a "saldo" of 42 becomes a balance of 42.0.
        if (!json.isNull("saldo"))
            setBalance(json.getInt("saldo"));
        else
            setBalance(0);

        if (!json.isNull("mensagem"))
            setMessage(json.getString("mensagem"));
        else
            setMessage("");

        if (!json.isNull("errorCode"))
            setErrorCode(json.getInt("errorCode"));
        else
            setErrorCode(0);
    }

    public void setCardValid(boolean cardValid) {
        this.cardValid = cardValid;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Reads in writeToParcel's order. A nonzero byte becomes true.
     */
    private void readFromParcel(Parcel in) {
        cardNumber = in.readString();
        cardholder = in.readString();
        cardValid = in.readByte() != 0;
        balance = in.readFloat();
        message = in.readString();
        paymentAccepted = in.readByte() != 0;
        receipt = in.readString();
        rps = in.readString();
        rpsSeries = in.readString();
        errorCode = in.readInt();
    }

    /**
     * Leaves every string null and every number zero until the setters run.
     */
    public CardResult() {
    }
}
