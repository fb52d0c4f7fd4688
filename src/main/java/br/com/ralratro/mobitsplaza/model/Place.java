/*
 * Minimal id-and-name pair for a place, built from JSON or restored from an Android Parcel through
 * CREATOR. The id is required in JSON, while the name is optional and stays null when absent.
 * Parcel writes and reads go id first, then name.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Place implements Parcelable
{
    private int placeId;
    private String placeName;

    /**
     * Must read in the same order writeToParcel writes: the int id, then the name string.
     */
    private void readFromParcel(Parcel in) {
        placeId = in.readInt();
        placeName = in.readString();
    }

    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            return new Place(in);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };

    public int getPlaceId() {
        return placeId;
    }

    public String getPlaceName() {
        return placeName;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(placeId);
        out.writeString(placeName);
    }

    public Place(JSONObject json) throws JSONException
    {
        // getInt throws JSONException when "id" is missing or not numeric, so a place cannot be
        // built without an id.
        placeId = json.getInt("id");
        // When "nome" is null or absent the name stays null rather than becoming an empty string.
        if (!json.isNull("nome"))
            placeName = json.getString("nome");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public Place(Parcel in) {
        readFromParcel(in);
    }

    public Place() {
    }
}
