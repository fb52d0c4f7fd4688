/*
 * Holds one boolean read from the optional JSON key "ativo" and carries it across Android parcels
 * as an int, 1 for true and 0 for false.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveFlag implements Parcelable {

    public ActiveFlag() {

    }

    private boolean active;

    private void readFromParcel(Parcel in) {
        // Any stored int other than 1 reads back as false, which matches the 1/0 encoding in
        // writeToParcel.
        active = in.readInt() == 1;
    }

    public boolean isActive() {
        return active;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(active ? 1 : 0);
    }

    public static final Parcelable.Creator<ActiveFlag> CREATOR = new Parcelable.Creator<ActiveFlag>() {

        public ActiveFlag createFromParcel(Parcel in) {
            return new ActiveFlag(in);
        }

        public ActiveFlag[] newArray(int size) {
            return new ActiveFlag[size];
        }
    };

    public ActiveFlag(Parcel in) {
        readFromParcel(in);
    }

    public void setActive(boolean active) {
        this.active = active;
    }


    public ActiveFlag(JSONObject json) throws JSONException {

        // A missing or JSON-null "ativo" leaves active at its default false; a value getBoolean
        // cannot convert throws JSONException.
        if (!json.isNull("ativo")) {
            setActive(json.getBoolean("ativo"));
        }

    }
}
