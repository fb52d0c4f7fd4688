/*
 * Holds one promo record made of an id, a rejection reason, evaluation and sent dates, a receipt
 * URL, an approved flag and a type. It also carries the text fields notes, url, imageUrl, code and
 * rules. The two date setters run their input through DateUtils2.toDayMonth and let ParseException
 * reach the caller. notes, url, imageUrl, code and rules have no setter or getter here, so they
 * hold data only when the object is rebuilt from a parcel.
 */
package br.com.ralratro.easypromo.model;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.ralratro.easypromo.util.DateUtils2;

import java.text.ParseException;

@SuppressWarnings("unused")
public class PromoDetail implements Parcelable {


    /**
     * id stays 0 until setId runs or a parcel is read.
     */
    private long id;
    private String rejectionReason;
    private String evaluatedAt;
    private String sentAt;
    private String receiptUrl;
    private boolean approved;
    private int type;
    private String notes;
    private String url;
    private String imageUrl;
    private String code;
    private String rules;

    public void setEvaluatedAt(final String evaluatedAt) throws ParseException {
        if (evaluatedAt != null && !evaluatedAt.equalsIgnoreCase("")) {
            // If toDayMonth throws, the assignment never happens and evaluatedAt keeps its
            // previous value.
            this.evaluatedAt = DateUtils2.toDayMonth(evaluatedAt);
        } else {
            this.evaluatedAt = null;
        }
    }

    /**
     * Unlike the evaluation date, a null or empty sent date stores "", so callers must treat ""
     * and null as no date.
     */
    public void setSentAt(final String sentAt) throws ParseException {
        if (sentAt != null && !sentAt.equalsIgnoreCase("")) {
            // A ParseException from toDayMonth reaches the caller before the assignment, leaving
            // sentAt unchanged.
            this.sentAt = DateUtils2.toDayMonth(sentAt);
        } else {
            this.sentAt = "";
        }
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setReceiptUrl(String receiptUrl) {
        this.receiptUrl = receiptUrl;
    }

    public String getEvaluatedAt() {
        return evaluatedAt;
    }

    public String getSentAt() {
        return sentAt;
    }

    public String getRejectionReason() {
        return rejectionReason;
    }

    public int getType() {
        return type;
    }

    public String getReceiptUrl() {
        return receiptUrl;
    }

    public boolean isApproved() {
        return approved;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        // Order must match the private Parcel constructor field for field. approved goes as a
        // byte, and any nonzero value reads back as true.
        parcel.writeLong(id);
        parcel.writeString(rejectionReason);
        parcel.writeString(evaluatedAt);
        parcel.writeString(sentAt);
        parcel.writeString(receiptUrl);
        parcel.writeByte((byte) (approved ? 1 : 0));
        parcel.writeInt(type);
        parcel.writeString(notes);
        parcel.writeString(url);
        parcel.writeString(imageUrl);
        parcel.writeString(code);
        parcel.writeString(rules);
    }

    public PromoDetail() {
    }

    public void setRejectionReason(String rejectionReason) {
        this.rejectionReason = rejectionReason;
    }

    /**
     * Dates are taken from the parcel as already formatted and are not passed through toDayMonth
     * again.
     */
    private PromoDetail(Parcel parcel) {
        id = parcel.readLong();
        rejectionReason = parcel.readString();
        evaluatedAt = parcel.readString();
        sentAt = parcel.readString();
        receiptUrl = parcel.readString();
        approved = parcel.readByte() != 0;
        type = parcel.readInt();
        notes = parcel.readString();
        url = parcel.readString();
        imageUrl = parcel.readString();
        code = parcel.readString();
        rules = parcel.readString();
    }

    /**
     * CREATOR hands each parcel to the private constructor, which must stay in step with
     * writeToParcel.
     */
    public static final Creator<PromoDetail> CREATOR = new Creator<PromoDetail>() {
        @Override
        public PromoDetail createFromParcel(Parcel in) {
            return new PromoDetail(in);
        }

        @Override
        public PromoDetail[] newArray(int size) {
            return new PromoDetail[size];
        }
    };

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public void setType(int type) {
        this.type = type;
    }
}
