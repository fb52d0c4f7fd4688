package br.com.ralratro.easypromo.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * limit has no setter, so it is only set from a parcel and is 0 otherwise.
 */
@SuppressWarnings("unused")
public class PromoInfo implements Parcelable {


    private int id;
    private int limit;
    private String title;
    private boolean active;

    public PromoInfo() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }

    public int getLimit() {
        return limit;
    }

    public boolean isActive() {
        return active;
    }

    public static final Parcelable.Creator<PromoInfo> CREATOR = new Parcelable.Creator<PromoInfo>() {
        @Override
        public PromoInfo createFromParcel(final Parcel parcel) {
            return new PromoInfo(parcel);
        }

        @Override
        public PromoInfo[] newArray(final int size) {
            return new PromoInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        // Write order must match readFromParcel exactly: id, limit, title, active. active goes as
        // int 1 or 0.
        parcel.writeInt(id);
        parcel.writeInt(limit);
        parcel.writeString(title);
        parcel.writeInt(active ? 1 : 0);
    }

    public PromoInfo(Parcel parcel) {
        readFromParcel(parcel);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    private void readFromParcel(Parcel parcel) {
        id = parcel.readInt();
        limit = parcel.readInt();
        title = parcel.readString();
        // Any value other than 1 reads back as false.
        active = (parcel.readInt() == 1);
    }
}
