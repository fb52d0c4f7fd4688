/*
 * Immutable value for one barcode read, holding the raw code, the text to show and a numeric value
 * type. It is Parcelable so it can travel inside an Intent or Bundle.
 */
package br.com.ralratro.mobitsplaza.pairs;

import android.os.Parcel;
import android.os.Parcelable;

public class BarcodeResult implements Parcelable {

    public final String code;
    public final String displayValue;
    public final int valueType;

    public BarcodeResult(String code, String displayValue, int valueType) {
        this.code = code;
        this.displayValue = displayValue;
        this.valueType = valueType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order String, String, int must match the reads in the Parcel constructor, or
        // fields come back swapped or corrupt.
        dest.writeString(code);
        dest.writeString(displayValue);
        dest.writeInt(valueType);
    }

    protected BarcodeResult(Parcel source) {
        code = source.readString();
        displayValue = source.readString();
        valueType = source.readInt();
    }

    public static final Creator<BarcodeResult> CREATOR = new Creator<BarcodeResult>() {
        public BarcodeResult createFromParcel(Parcel source) {
            return new BarcodeResult(source);
        }

        public BarcodeResult[] newArray(int size) {
            return new BarcodeResult[size];
        }
    };
}
