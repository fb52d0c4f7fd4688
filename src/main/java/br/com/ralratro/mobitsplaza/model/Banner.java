/*
 * Holds a banner's title, URL and opening mode, built either from a JSON object or from three
 * strings, and passes it between Android components as a Parcelable. The JSON constructor keeps
 * the mode only when it is "browser" or "webview". isValid then checks all three fields before the
 * banner is used.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Banner implements Parcelable {

    private String title;
    private String url;
    private String mode;

    /**
     * When a key is absent or JSON null, its field stays null. A JSONException is printed and
     * keeps whatever fields were set before it.
     */
    public Banner(JSONObject obj) {
        try {
            if (!obj.isNull("titulo")) title = obj.getString("titulo");
            if (!obj.isNull("url")) url = obj.getString("url");

            String modo = "";
            if (!obj.isNull("modo")) {
                modo = (String) obj.get("modo");
            }
            // Any other mode, such as "popup" or an empty string, leaves mode null, so isValid
            // rejects the banner.
            if (modo.equals("browser") || modo.equals("webview"))
                mode = obj.getString("modo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getMode() {
        return mode;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Checks the mode again because the three-string constructor stores any value without
     * filtering it. The result is true only when all three fields are non-null and non-empty.
     */
    public boolean isValid() {
        return !(getMode() == null ||
                !(getMode().equals("browser") || getMode().equals("webview")) ||
                getUrl() == null || getUrl().isEmpty() ||
                getTitle() == null || getTitle().isEmpty());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order title, url, mode must match the Parcel constructor.
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeString(this.mode);
    }

    public Banner(String title, String url, String mode) {
        this.title = title;
        this.url = url;
        this.mode = mode;
    }

    protected Banner(Parcel in) {
        this.title = in.readString();
        this.url = in.readString();
        this.mode = in.readString();
    }

    public static final Parcelable.Creator<Banner> CREATOR = new Parcelable.Creator<Banner>() {
        @Override
        public Banner createFromParcel(Parcel source) {
            return new Banner(source);
        }

        @Override
        public Banner[] newArray(int size) {
            return new Banner[size];
        }
    };
}
