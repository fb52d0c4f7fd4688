package br.com.ralratro.easypromo.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable option label with a visibility flag, carried inside Participation's items list.
 */
public class PromoOption implements Parcelable {

    private String label;
    private boolean visible;

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    private PromoOption(Parcel parcel) {
        label = parcel.readString();
        // Any positive int reads as true, which covers the 1 written for true.
        visible = parcel.readInt() > 0;
    }

    public PromoOption() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(label);
        dest.writeInt(visible ? 1 : 0);
    }

    public static final Creator<PromoOption> CREATOR = new Creator<PromoOption>() {
        @Override
        public PromoOption createFromParcel(Parcel parcel) {
            return new PromoOption(parcel);
        }

        @Override
        public PromoOption[] newArray(int i) {
            return new PromoOption[i];
        }
    };
}
