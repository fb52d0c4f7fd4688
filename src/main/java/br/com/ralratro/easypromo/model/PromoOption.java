/*
 * Round-trips a label and its correct flag through a Parcel, written and read in the same
 * two-field order.
 */
package br.com.ralratro.easypromo.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable answer label with a flag for the correct answer, carried inside Participation's
 * answers list.
 */
public class PromoOption implements Parcelable {

    private String label;
    private boolean correct;

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public boolean isCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    private PromoOption(Parcel parcel) {
        label = parcel.readString();
        // Any positive int reads as correct; writeToParcel writes only 1 or 0.
        correct = parcel.readInt() > 0;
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
        dest.writeInt(correct ? 1 : 0);
    }

    /**
     * Participation's readList reaches this CREATOR through PromoOption's class loader to rebuild
     * each answer.
     */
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
