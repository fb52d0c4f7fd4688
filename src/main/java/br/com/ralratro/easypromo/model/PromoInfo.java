/*
 * Bundles an image resource id, a title resource id, a description and an active flag for one
 * promo, passed between Android components as a Parcelable. The Parcel constructor, which CREATOR
 * calls, fills every field through readFromParcel, the mirror of writeToParcel.
 */
package br.com.ralratro.easypromo.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * titleRes has no setter, so it is only set from a parcel and is 0 otherwise.
 */
@SuppressWarnings("unused")
public class PromoInfo implements Parcelable {


    private int imageRes;
    private int titleRes;
    private String description;
    private boolean active;

    /**
     * Leaves both resource ids at 0, description null and active false.
     */
    public PromoInfo() {
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public String getDescription() {
        return description;
    }

    public int getImageRes() {
        return imageRes;
    }

    public int getTitleRes() {
        return titleRes;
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
        // Write order must match readFromParcel exactly: imageRes, titleRes, description, active.
        // active goes as int 1 or 0.
        parcel.writeInt(imageRes);
        parcel.writeInt(titleRes);
        parcel.writeString(description);
        parcel.writeInt(active ? 1 : 0);
    }

    /**
     * Public, so code outside CREATOR can also build an instance directly from a parcel positioned
     * at these four values.
     */
    public PromoInfo(Parcel parcel) {
        readFromParcel(parcel);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    private void readFromParcel(Parcel parcel) {
        imageRes = parcel.readInt();
        titleRes = parcel.readInt();
        description = parcel.readString();
        // Only an int of exactly 1 reads as true; 0, 2 or any other value reads as false.
        active = (parcel.readInt() == 1);
    }
}
