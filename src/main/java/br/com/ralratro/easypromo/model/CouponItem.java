/*
 * Holds one name/value line of a coupon status, filled through setters and passed between Android
 * components as a Parcelable.
 */
package br.com.ralratro.easypromo.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CouponItem implements Parcelable {


    private String name;
    private String value;

    public void setName(String nome) {
        this.name = nome;
    }
    public void setValue(String valor) {
        this.value = valor;
    }
    public String getName() {
        return name;
    }
    public String getValue() {
        return value;
    }


    /**
     * Android uses CREATOR to rebuild items from a parcel, and it delegates to the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<CouponItem> CREATOR = new Parcelable.Creator<CouponItem>() {
        @Override
        public CouponItem createFromParcel(final Parcel parcel) {
            return new CouponItem(parcel);
        }

        @Override
        public CouponItem[] newArray(final int size) {
            return new CouponItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        // name is written before value, and the private constructor reads them back in the same
        // order. Changing one order without the other would swap the two fields.
        parcel.writeString(name);
        parcel.writeString(value);
    }

    /**
     * Leaves name and value null until the setters run.
     */
    public CouponItem() {
    }

    private CouponItem(Parcel parcel) {
        name = parcel.readString();
        value = parcel.readString();
    }

}
