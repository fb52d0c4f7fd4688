package br.com.ralratro.easypromo.model;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.ralratro.easypromo.util.DateUtils2;

import java.text.ParseException;

/**
 * notes, url, imageUrl, code and rules have no setters, so they are filled only from a parcel and
 * stay null otherwise.
 */
@SuppressWarnings("unused")
public class PromoDetail implements Parcelable {


    private long id;
    private String title;
    private String startDate;
    private String endDate;
    private String description;
    private boolean active;
    private int status;
    private String notes;
    private String url;
    private String imageUrl;
    private String code;
    private String rules;

    /**
     * Stores the day-month form. A null or empty input stores null. A ParseException leaves the
     * previous value in place.
     */
    public void setStartDate(final String startDate) throws ParseException {
        if (startDate != null && !startDate.equalsIgnoreCase("")) {
            this.startDate = DateUtils2.toDayMonth(startDate);
        } else {
            this.startDate = null;
        }
    }

    /**
     * Unlike the start date, a null or empty end date stores "", so callers must treat "" and null
     * as no date.
     */
    public void setEndDate(final String endDate) throws ParseException {
        if (endDate != null && !endDate.equalsIgnoreCase("")) {
            this.endDate = DateUtils2.toDayMonth(endDate);
        } else {
            this.endDate = "";
        }
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getTitle() {
        return title;
    }

    public int getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        // Order must match the private Parcel constructor field for field. active goes as a byte,
        // and any nonzero value reads back as true.
        parcel.writeLong(id);
        parcel.writeString(title);
        parcel.writeString(startDate);
        parcel.writeString(endDate);
        parcel.writeString(description);
        parcel.writeByte((byte) (active ? 1 : 0));
        parcel.writeInt(status);
        parcel.writeString(notes);
        parcel.writeString(url);
        parcel.writeString(imageUrl);
        parcel.writeString(code);
        parcel.writeString(rules);
    }

    public PromoDetail() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Dates come back already converted. The setters are bypassed, so there is no second reformat
     * or ParseException.
     */
    private PromoDetail(Parcel parcel) {
        id = parcel.readLong();
        title = parcel.readString();
        startDate = parcel.readString();
        endDate = parcel.readString();
        description = parcel.readString();
        active = parcel.readByte() != 0;
        status = parcel.readInt();
        notes = parcel.readString();
        url = parcel.readString();
        imageUrl = parcel.readString();
        code = parcel.readString();
        rules = parcel.readString();
    }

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

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
