/*
 * Models the result of a parking ticket lookup: garage, fare, payment, card, promotion and
 * validity data. The JSONObject constructor fills it from a response, and updateFromJson later
 * overwrites the notice, exit date, receipt and encrypted card fields. Money is held as int cents;
 * getRemaining, getRemainingWithoutDiscount and getDiscountAmount turn differences of those cents
 * into BigDecimal values with two decimal places. Dates come from epoch milliseconds, and 0 means
 * no date: the date setters ignore it, and the Parcel code writes null as 0 and reads 0 back as
 * null. writeToParcel and readFromParcel must list the fields in the same order.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkingTicket3 implements Parcelable {

    private String garage;
    /**
     * Fare in cents; subtracting amountPaid from it gives the amount still due.
     */
    private int fare;
    private String sector;
    private String number;
    private Date consultationDate;
    private Date entryDate;
    private int amountPaid;
    private String maskedCard;
    private String encryptedCard;
    private String imageLink;
    private boolean recurring;
    private boolean securityCodeRequired;
    private boolean recurrenceAllowed;
    private String notice;
    private String receipt;
    private Date exitDate;
    private String garageCnpj;
    private Date allowedExitDate;
    private int errorCode;
    private int garageId;
    /**
     * After the JSON constructor this is an empty list rather than null when "notas" is missing.
     */
    private ArrayList<QrCodeResult> notes;
    private boolean promotionReached;
    private boolean valid;
    private int discountValue;
    private int fareWithoutDiscount;
    private boolean promotionsAvailable;
    /**
     * Created only when the JSON has "idPromocao", so it stays null otherwise.
     */
    private Promotion promotion;
    private String message;

    public ParkingTicket3() {}

    public void setGarage(String garage) {
        this.garage = garage;
    }

    public void setFare(int fare) {
        this.fare = fare;
    }

    public void setSector(String sector) {
        this.sector = sector;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * A 0 argument returns early and leaves any earlier date in place instead of clearing it; the
     * other date setters follow the same rule.
     */
    public void setConsultationDate(long consultationDate) {
        if (consultationDate == 0) return;
        this.consultationDate = new Date(consultationDate);
    }

    public void setEntryDate(long entryDate) {
        if (entryDate == 0) return;
        this.entryDate = new Date(entryDate);
    }

    public void setAmountPaid(int amountPaid) {
        this.amountPaid = amountPaid;
    }

    public void setMaskedCard(String maskedCard) {
        this.maskedCard = maskedCard;
    }

    public void setEncryptedCard(String encryptedCard) {this.encryptedCard = encryptedCard; }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public void setRecurring(boolean recurring) {
        this.recurring = recurring;
    }

    public void setSecurityCodeRequired(boolean securityCodeRequired) {
        this.securityCodeRequired = securityCodeRequired;
    }

    public void setRecurrenceAllowed(boolean recurrenceAllowed) {
        this.recurrenceAllowed = recurrenceAllowed;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    /**
     * Meant for a ticket that already exists; it overwrites only these four fields. "mensagem"
     * goes into notice here, while the constructor puts the same key into message.
     */
    public void updateFromJson(JSONObject jsonObject) throws  JSONException {

        if (!jsonObject.isNull("mensagem")) {
            setNotice(jsonObject.getString("mensagem"));
        } else {
            setNotice("");
        }

        if (!jsonObject.isNull("dataHoraSaida")) {
            setExitDate(jsonObject.getLong("dataHoraSaida"));
        } else {
            // setExitDate(0) is a no-op, so a missing "dataHoraSaida" keeps any exit date already
            // set rather than clearing it.
            setExitDate(0);
        }

        if (!jsonObject.isNull("comprovante")) {
            setReceipt(jsonObject.getString("comprovante"));
        } else {
            setReceipt("");
        }

        if (!jsonObject.isNull("cartaoCriptografado")) {
            setEncryptedCard(jsonObject.getString("cartaoCriptografado"));
        } else {
            setEncryptedCard("");
        }

    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public void setExitDate(long exitDate) {
        if (exitDate == 0) return;
        this.exitDate = new Date(exitDate);
    }

    public void setGarageCnpj(String garageCnpj) {
        this.garageCnpj = garageCnpj;
    }

    public void setAllowedExitDate(long allowedExitDate) {
        if (allowedExitDate == 0) return;
        this.allowedExitDate = new Date(allowedExitDate);
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setGarageId(int garageId) { this.garageId = garageId; }

    public void setNotes(ArrayList<QrCodeResult> notes) {
        this.notes = notes;
    }

    public void setPromotionReached(boolean promotionReached) {
        this.promotionReached = promotionReached;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setDiscountValue(int discountValue) {
        this.discountValue = discountValue;
    }

    public void setFareWithoutDiscount(int fareWithoutDiscount) {
        this.fareWithoutDiscount = fareWithoutDiscount;
    }

    public void setPromotionsAvailable(boolean promotionsAvailable) {
        this.promotionsAvailable = promotionsAvailable;
    }

    public void setPromotion(Promotion promotion) {
        this.promotion = promotion;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getNumber() {
        return number;
    }

    public Date getEntryDate() {
        return entryDate;
    }

    public String getMaskedCard() {
        return maskedCard;
    }

    public String getEncryptedCard() {return encryptedCard; }

    public boolean isSecurityCodeRequired() {
        return securityCodeRequired;
    }

    public String getNotice() {
        return notice;
    }

    public String getReceipt() {
        return receipt;
    }

    public Date getExitDate() {
        return exitDate;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<QrCodeResult> getNotes() {
        return notes;
    }

    public Promotion getPromotion() {
        return promotion;
    }

    /**
     * The amountPaid terms cancel out, so this equals fareWithoutDiscount minus fare; e.g. 1500
     * and 1000 give 500 cents, returned as 5.00. It is not clamped, so a fare above
     * fareWithoutDiscount yields a negative amount.
     */
    public BigDecimal getDiscountAmount() {
        return new BigDecimal(getRemainingWithoutDiscountCents() - getRemainingCents()).movePointLeft(2);
    }

    public BigDecimal getRemainingWithoutDiscount() {
        return new BigDecimal(getRemainingWithoutDiscountCents()).movePointLeft(2);
    }

    /**
     * Can be negative when more was paid than the undiscounted fare.
     */
    public int getRemainingWithoutDiscountCents() {
        return fareWithoutDiscount - amountPaid;
    }

    public int getRemainingCents() {
        return fare - amountPaid;
    }

    /**
     * Clamped at zero before conversion; e.g. fare 800 with 1000 paid gives -200 cents, shown as
     * 0.00.
     */
    public BigDecimal getRemaining() {
        int remaining = getRemainingCents();
        if (remaining < 0) remaining = 0;
        return new BigDecimal(remaining).movePointLeft(2);
    }

    public boolean isPromotionReached() {
        return promotionReached;
    }

    public boolean isPromotionsAvailable() {
        return promotionsAvailable;
    }

    /**
     * Every missing or null key falls back to "", 0, false or an empty list; a present value of
     * the wrong type makes the getter throw JSONException and stops construction.
     */
    public ParkingTicket3(JSONObject jsonObject) throws JSONException {

        if (!jsonObject.isNull("numeroTicket")) {
            setNumber(jsonObject.getString("numeroTicket"));
        } else {
            setNumber("");
        }

        if (!jsonObject.isNull("cartaoMascarado")) {
            setMaskedCard(jsonObject.getString("cartaoMascarado"));
        } else {
            setMaskedCard("");
        }

        if (!jsonObject.isNull("dataConsulta")) {
            // The value is read as epoch milliseconds; 0, or a missing key, leaves the date null.
            setConsultationDate(jsonObject.getLong("dataConsulta"));
        } else {
            setConsultationDate(0);
        }

        if (!jsonObject.isNull("dataDeEntrada")) {
            setEntryDate(jsonObject.getLong("dataDeEntrada"));
        } else {
            setEntryDate(0);
        }

        if (!jsonObject.isNull("garagem")) {
            setGarage(jsonObject.getString("garagem"));
        } else {
            setGarage("");
        }

        if (!jsonObject.isNull("imagemLink")) {
            setImageLink(jsonObject.getString("imagemLink"));
        } else {
            setImageLink("");
        }

        if (!jsonObject.isNull("permiteRecorrencia")) {
            setRecurrenceAllowed(jsonObject.getBoolean("permiteRecorrencia"));
        } else {
            setRecurrenceAllowed(false);
        }

        if (!jsonObject.isNull("recorrente")) {
            setRecurring(jsonObject.getBoolean("recorrente"));
        } else {
            setRecurring(false);
        }

        if (!jsonObject.isNull("setor")) {
            setSector(jsonObject.getString("setor"));
        } else {
            setSector("");
        }

        if (!jsonObject.isNull("solicitarCodigoSeguranca")) {
            setSecurityCodeRequired(jsonObject.getBoolean("solicitarCodigoSeguranca"));
        } else {
            setSecurityCodeRequired(false);
        }

        if (!jsonObject.isNull("tarifa")) {
            setFare(jsonObject.getInt("tarifa"));
        } else {
            setFare(0);
        }

        if (!jsonObject.isNull("tarifaPaga")) {
            setAmountPaid(jsonObject.getInt("tarifaPaga"));
        } else {
            setAmountPaid(0);
        }

        if (!jsonObject.isNull("cnpjGaragem")) {
            setGarageCnpj(jsonObject.getString("cnpjGaragem"));
        } else {
            setGarageCnpj("");
        }

        if (!jsonObject.isNull("dataPermitidaSaida")) {
            setAllowedExitDate(jsonObject.getLong("dataPermitidaSaida"));
        } else {
            setEntryDate(0);
        }

        if (!jsonObject.isNull("errorCode")) {
            setErrorCode(jsonObject.getInt("errorCode"));
        } else {
            setErrorCode(0);
        }

        if (!jsonObject.isNull("idGaragem")) {
            setGarageId(jsonObject.getInt("idGaragem"));
        } else {
            setGarageId(0);
        }

        // Each element of "notas" must be a JSON object, or getJSONObject throws and the whole
        // ticket fails to build.
        if (!jsonObject.isNull("notas")) {
            JSONArray jsonNotes = jsonObject.getJSONArray("notas");
            ArrayList<QrCodeResult> notes = new ArrayList<>();

            for (int i = 0; i < jsonNotes.length(); i++) {
                notes.add(new QrCodeResult(jsonNotes.getJSONObject(i)));
            }

            setNotes(notes);
        } else {
            setNotes(new ArrayList<QrCodeResult>());
        }

        if (!jsonObject.isNull("promocaoAtingida")) {
            setPromotionReached(jsonObject.getBoolean("promocaoAtingida"));
        } else {
            setPromotionReached(false);
        }

        if (!jsonObject.isNull("ticketValido")) {
            setValid(jsonObject.getBoolean("ticketValido"));
        } else {
            setValid(false);
        }

        if (!jsonObject.isNull("valorDesconto")) {
            setDiscountValue(jsonObject.getInt("valorDesconto"));
        } else {
            setDiscountValue(0);
        }

        if (!jsonObject.isNull("promocoesDisponiveis")) {
            setPromotionsAvailable(jsonObject.getBoolean("promocoesDisponiveis"));
        } else {
            setPromotionsAvailable(false);
        }

        if (!jsonObject.isNull("mensagem")) {
            // Turns the two-character sequence backslash followed by n into a real newline, so
            // escaped line breaks in the server text display as breaks.
            setMessage(jsonObject.getString("mensagem").replace("\\n", "\n"));
        } else {
            setMessage("");
        }

        if (!jsonObject.isNull("tarifaSemDesconto")) {
            setFareWithoutDiscount(jsonObject.getInt("tarifaSemDesconto"));
        } else {
            setFareWithoutDiscount(0);
        }

        // On a freshly constructed ticket promotion is always null here, so a new Promotion is
        // created, and only its system id is set.
        if (!jsonObject.isNull("idPromocao")) {

            if (getPromotion() == null)
                setPromotion(new Promotion());

            getPromotion().setSystemId(jsonObject.getLong("idPromocao"));
        }

    }

    public static final Parcelable.Creator<ParkingTicket3> CREATOR = new Parcelable.Creator<ParkingTicket3>() {
        public ParkingTicket3 createFromParcel(Parcel in) {
            return new ParkingTicket3(in);
        }

        public ParkingTicket3[] newArray(int size) {
            return new ParkingTicket3[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans are written as bytes 1 or 0. notes goes through writeSerializable, so the list
     * elements must be Serializable for the write to succeed.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(garage);
        parcel.writeInt(fare);
        parcel.writeString(sector);
        parcel.writeString(number);
        // Null dates are written as 0. On reading, 0 comes back as null.
        parcel.writeLong(consultationDate == null ? 0 : consultationDate.getTime());
        parcel.writeLong(entryDate == null ? 0 : entryDate.getTime());
        parcel.writeInt(amountPaid);
        parcel.writeString(maskedCard);
        parcel.writeString(imageLink);
        parcel.writeByte((byte) (recurring ? 1 : 0));
        parcel.writeByte((byte) (securityCodeRequired ? 1 : 0));
        parcel.writeByte((byte) (recurrenceAllowed ? 1 : 0));
        parcel.writeString(notice);
        parcel.writeString(receipt);
        parcel.writeLong(exitDate == null ? 0 : exitDate.getTime());
        parcel.writeString(garageCnpj);
        parcel.writeLong(allowedExitDate == null ? 0 : allowedExitDate.getTime());
        parcel.writeInt(errorCode);
        parcel.writeInt(garageId);
        parcel.writeSerializable(notes);
        parcel.writeByte((byte) (promotionReached ? 1 : 0));
        parcel.writeByte((byte) (valid ? 1 : 0));
        parcel.writeInt(discountValue);
        parcel.writeByte((byte) (promotionsAvailable ? 1 : 0));
        // writeParcelable stores a null promotion as a marker, so a ticket without a promotion
        // still round-trips.
        parcel.writeParcelable(promotion, 0);
        parcel.writeString(message);
        parcel.writeInt(fareWithoutDiscount);
    }

    public ParkingTicket3(Parcel in) { readFromParcel(in); }

    /**
     * Mirrors writeToParcel field by field; moving or adding a field on one side without the other
     * shifts every later value.
     */
    private void readFromParcel(Parcel parcel) {
        garage = parcel.readString();
        fare = parcel.readInt();
        sector = parcel.readString();
        number = parcel.readString();
        consultationDate = readDate(parcel);
        entryDate = readDate(parcel);
        amountPaid = parcel.readInt();
        maskedCard = parcel.readString();
        imageLink = parcel.readString();
        recurring = parcel.readByte() != 0;
        securityCodeRequired = parcel.readByte() != 0;
        recurrenceAllowed = parcel.readByte() != 0;
        notice = parcel.readString();
        receipt = parcel.readString();
        exitDate = readDate(parcel);
        garageCnpj = parcel.readString();
        allowedExitDate = readDate(parcel);
        errorCode = parcel.readInt();
        garageId = parcel.readInt();
        // The unchecked cast depends on writeToParcel having stored an ArrayList of QrCodeResult
        // in this position.
        notes = (ArrayList<QrCodeResult>) parcel.readSerializable();
        promotionReached = parcel.readByte() != 0;
        valid = parcel.readByte() != 0;
        discountValue = parcel.readInt();
        promotionsAvailable = parcel.readByte() != 0;
        // Promotion's class loader is passed so Android can find the class while unmarshalling.
        promotion = parcel.readParcelable(Promotion.class.getClassLoader());
        message = parcel.readString();
        fareWithoutDiscount = parcel.readInt();
    }

    /**
     * A stored timestamp of exactly 0 cannot be told apart from "no date" and comes back as null.
     */
    private static Date readDate(Parcel parcel) {
        long time = parcel.readLong();
        return time == 0 ? null : new Date(time);
    }

}
