/*
 * Carries one draw result across Android components. writeToParcel and the private Parcel
 * constructor copy the five fields in the same order, and CREATOR rebuilds instances from a
 * parcel.
 */
package br.com.ralratro.easypromo.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable result of an instant draw: its id, whether the client won, the title, the
 * description and the URL of the QR code image.
 */
public class Photo implements Parcelable {

    private long id;
    private boolean winner;
    private String title;
    private String description;
    private String qrCodeUrl;

    public void setWinner(boolean winner) {
        this.winner = winner;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public boolean isWinner() {
        return winner;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeLong(id);
        dest.writeInt(winner ? 1 : 0);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(qrCodeUrl);
    }

    public Photo() {

    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }

    /**
     * No field initializers exist here, so the reads alone set the full state, in writeToParcel's
     * order.
     */
    private Photo(Parcel parcel) {
        id = parcel.readLong();
        // Only the exact value 1 reads as a win; writeToParcel writes only 1 or 0, so the flag
        // survives the round trip.
        winner = parcel.readInt() == 1;
        title = parcel.readString();
        description = parcel.readString();
        qrCodeUrl = parcel.readString();
    }

    /**
     * The framework finds this field by the name CREATOR to recreate a Photo; newArray returns an
     * array of nulls.
     */
    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel parcel) {
            return new Photo(parcel);
        }

        @Override
        public Photo[] newArray(int i) {
            return new Photo[i];
        }
    };
}
