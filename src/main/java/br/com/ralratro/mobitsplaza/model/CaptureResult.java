/*
 * Builds a capture result from a server JSON object, giving every missing or JSON-null key a
 * neutral default: "" for text, 0 for numbers, false for flags and null for the card id list. The
 * same state moves between components through writeToParcel, the Parcel constructor and CREATOR.
 * The parcel is a fixed sequence, so writeToParcel and readFromParcel must list the fields in the
 * same order and with the same types, or every field after the first mismatch is read shifted.
 * Amounts, dates and times stay as the server's strings and are not parsed here.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server result of a capture, kept as the raw strings the server sends, and passed between Android
 * components as a Parcelable. encryptedCard and captureType are never read from JSON. Only their setters
 * or a parcel fill them.
 */
public class CaptureResult implements Parcelable {

    /**
     * Amounts are held as text, so their precision and format are exactly what the server sent;
     * getString also turns a JSON number into its text form.
     */
    private String paymentValue;
    private String paidValue;
    private String exitDate;
    private String exitTime;
    private String entryDate;
    private String entryTime;
    private String barcode;

    private String validateDateTime;
    private String totalValue;
    private String stayTime;

    /**
     * Card ids in the same order as the "cards" array; null when that key is absent or JSON null,
     * and the null survives a parcel round trip.
     */
    private int[] cardIds;

    /**
     * The JSON constructor leaves this at 0; only setCaptureType or a parcel gives it another
     * value.
     */
    private int captureType;

    private String parkingCardId;

    private String encryptedCard;
    private int establishmentId;
    private int paymentType;

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getBarcode() {
        return this.barcode;
    }

    private int userId;
    private boolean cardPaid;
    private boolean payCard;
    private boolean askCpf;

    /**
     * Every key is guarded by isNull, which is true both for a missing key and for an explicit
     * JSON null, so either case yields the default. A present value that cannot be coerced to the
     * requested type still makes getInt, getString or getBoolean throw JSONException, and the
     * caller gets no object at all.
     */
    public CaptureResult(JSONObject result) throws JSONException{
        if (!result.isNull("idUsuario")) {
            setUserId(result.getInt("idUsuario"));
        } else {
            setUserId(0);
        }

        if (!result.isNull("idEc")) {
            setEstablishmentId(result.getInt("idEc"));
        } else {
            setEstablishmentId(0);
        }

        if (!result.isNull("tipoPagamentoAceito")) {
            setPaymentType(result.getInt("tipoPagamentoAceito"));
        } else {
            setPaymentType(0);
        }

        if (!result.isNull("codBarras")) {
            setBarcode(result.getString("codBarras"));
        } else {
            setBarcode("");
        }

        if (!result.isNull("valorPago")) {
            setPaidValue(result.getString("valorPago"));
        } else {
            setPaidValue("");
        }

        if (!result.isNull("valorPagamento")) {
            setPaymentValue(result.getString("valorPagamento"));
        } else {
            setPaymentValue("");
        }

        if (!result.isNull("valorTotal")) {
            setTotalValue(result.getString("valorTotal"));
        } else {
            setTotalValue("");
        }

        if (!result.isNull("saidaAteData")) {
            setExitDate(result.getString("saidaAteData"));
        } else {
            setExitDate("");
        }

        if (!result.isNull("saidaAteHora")) {
            setExitTime(result.getString("saidaAteHora"));
        } else {
            setExitTime("");
        }

        if (!result.isNull("dataEntrada")) {
            setEntryDate(result.getString("dataEntrada"));
        } else {
            setEntryDate("");
        }

        if (!result.isNull("horaEntrada")) {
            setEntryTime(result.getString("horaEntrada"));
        } else {
            setEntryTime("");
        }

        if (!result.isNull("dataHoraValidar")) {
            setValidateDateTime(result.getString("dataHoraValidar"));
        } else {
            setValidateDateTime("");
        }

        if (!result.isNull("tempoPermanencia")) {
            setStayTime(result.getString("tempoPermanencia"));
        } else {
            setStayTime("");
        }

        if (!result.isNull("idCardEstacionamento")) {
            setParkingCardId(result.getString("idCardEstacionamento"));
        } else {
            setParkingCardId("");
        }

        if (!result.isNull("cartaoPago")) {
            setCardPaid(result.getBoolean("cartaoPago"));
        } else {
            setCardPaid(false);
        }

        if (!result.isNull("pagarCartao")) {
            setPayCard(result.getBoolean("pagarCartao"));
        } else {
            setPayCard(false);
        }

        if (!result.isNull("pedeCpf")) {
            setAskCpf(result.getBoolean("pedeCpf"));
        } else {
            setAskCpf(false);
        }

        // Each element of "cards" must be a JSON object, or getJSONObject throws. An element with
        // no idCard, or with idCard null, leaves its slot at Java's default 0. For example,
        // [{"idCard":7},{}] becomes {7, 0}, so a 0 in cardIds can mean a missing id.
        if (!result.isNull("cards")) {
            JSONArray cards = result.getJSONArray("cards");
            int[] ids = new int[cards.length()];

            for (int i = 0; i < cards.length(); i++) {
                JSONObject o = cards.getJSONObject(i);
                if (!o.isNull("idCard")) {
                    ids[i] = o.getInt("idCard");
                }
            }

            setCardIds(ids);
        } else {
            setCardIds(null);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setParkingCardId(String parkingCardId) {
        this.parkingCardId = parkingCardId;
    }

    public String getParkingCardId() {
        return this.parkingCardId;
    }

    public void setStayTime(String stayTime) {
        this.stayTime = stayTime;
    }

    public void setCardPaid(boolean cardPaid) {
        this.cardPaid = cardPaid;
    }

    public void setEntryDate(String entryDate) {
        this.entryDate = entryDate;
    }

    public void setEntryTime(String entryTime) {
        this.entryTime = entryTime;
    }

    public void setValidateDateTime(String validateDateTime) {
        this.validateDateTime = validateDateTime;
    }

    public String getValidateDateTime() { return this.validateDateTime; }

    public void setExitDate(String exitDate) {
        this.exitDate = exitDate;
    }

    public void setExitTime(String exitTime) {
        this.exitTime = exitTime;
    }

    public void setTotalValue(String totalValue) {
        this.totalValue = totalValue;
    }

    public void setPaymentValue(String paymentValue) {
        this.paymentValue = paymentValue;
    }

    public String getPaymentValue() {
        return this.paymentValue;
    }

    public void setPaidValue(String paidValue) {
        this.paidValue = paidValue;
    }

    public void setPayCard(boolean payCard) {
        this.payCard = payCard;
    }

    public void setCardIds(int[] cardIds) {
        this.cardIds = cardIds;
    }

    public int[] getCardIds() {
        return this.cardIds;
    }

    public void setAskCpf(boolean askCpf) {
        this.askCpf = askCpf;
    }

    public void setEstablishmentId(int establishmentId) {
        this.establishmentId = establishmentId;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getEntryDate() {
        return this.entryDate;
    }

    public String getEntryTime() {
        return this.entryTime;
    }

    /**
     * encryptedCard is not part of the parcel, so an instance rebuilt by CREATOR always has a null
     * encryptedCard.
     */
    public void setEncryptedCard(String encryptedCard) {
        this.encryptedCard = encryptedCard;
    }

    public String getEncryptedCard() {
        return this.encryptedCard;
    }

    public int getCaptureType() {
        return this.captureType;
    }

    public void setCaptureType(int captureType) {
        this.captureType = captureType;
    }

    /**
     * Called by CREATOR.createFromParcel; the parcel must have been written by this class's
     * writeToParcel, starting at the current read position.
     */
    public CaptureResult(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is ignored. The layout is three ints, eleven strings, three booleans as bytes, the
        // card id array and then captureType. readFromParcel expects exactly this sequence.
        dest.writeInt(userId);
        dest.writeInt(establishmentId);
        dest.writeInt(paymentType);

        dest.writeString(barcode);
        dest.writeString(paidValue);
        dest.writeString(paymentValue);
        dest.writeString(totalValue);
        dest.writeString(exitDate);
        dest.writeString(exitTime);
        dest.writeString(entryDate);
        dest.writeString(entryTime);
        dest.writeString(validateDateTime);
        dest.writeString(stayTime);
        dest.writeString(parkingCardId);
        // Each boolean takes one byte, 1 for true and 0 for false; readFromParcel reads any
        // nonzero byte as true.
        dest.writeByte((byte)(cardPaid ? 1 : 0));
        dest.writeByte((byte)(payCard ? 1 : 0));
        dest.writeByte((byte)(askCpf ? 1 : 0));
        // writeIntArray records the length before the elements and marks a null array distinctly,
        // so createIntArray can rebuild either null or an array of the same length.
        dest.writeIntArray(cardIds);
        dest.writeInt(captureType);
    }

    private void readFromParcel(Parcel in) {
        // Mirrors writeToParcel step by step. A new field has to be added at the same position in
        // both methods, or all later values land in the wrong fields.
        this.userId = in.readInt();
        this.establishmentId = in.readInt();
        this.paymentType = in.readInt();

        this.barcode = in.readString();
        this.paidValue = in.readString();
        this.paymentValue = in.readString();
        this.totalValue = in.readString();
        this.exitDate = in.readString();
        this.exitTime = in.readString();
        this.entryDate = in.readString();
        this.entryTime = in.readString();
        this.validateDateTime = in.readString();
        this.stayTime = in.readString();
        this.parkingCardId = in.readString();

        this.cardPaid = in.readByte() != 0;
        this.payCard = in.readByte() != 0;
        this.askCpf = in.readByte() != 0;

        // createIntArray allocates a new array from the stored length, so the rebuilt instance
        // does not share its array with the one that was written.
        this.cardIds = in.createIntArray();
        this.captureType = in.readInt();
    }

    /**
     * Android looks this field up by name when it unparcels the class, so it must stay public,
     * static and named CREATOR.
     */
    public static final Parcelable.Creator<CaptureResult> CREATOR = new Parcelable.Creator<CaptureResult>() {
        public CaptureResult createFromParcel(Parcel in) {
            return new CaptureResult(in);
        }

        public CaptureResult[] newArray(int size) {
            // Returns an array of nulls for the framework to fill.
            return new CaptureResult[size];
        }
    };
}
