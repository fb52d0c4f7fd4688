/*
 * Holds a store's contact and display details parsed from JSON and passes them between components
 * as a Parcelable. Both image fields default to "" when absent, while the other text fields stay
 * null. The two schedule keys are merged into one HTML-style string.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreInfo implements Parcelable {

    private String name;
    private String description;
    private String address;
    private String phone;
    private String email;
    private String website;
    private String logo;
    private String schedule;
    private String smartphoneImage;

    /**
     * Leaves every field null.
     */
    public StoreInfo() {
    }

    /**
     * Reads in the same order writeToParcel writes. Schedule, smartphone image and logo come last,
     * which differs from the field declaration order.
     */
    private void readFromParcel(Parcel dest) {
        this.name = dest.readString();
        this.description = dest.readString();
        this.address = dest.readString();
        this.phone = dest.readString();
        this.email = dest.readString();
        this.website = dest.readString();
        this.schedule = dest.readString();
        this.smartphoneImage = dest.readString();
        this.logo = dest.readString();
    }

    public String getDescription() {
        return description;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getSchedule() {
        return schedule;
    }

    public String getWebsite() {
        return website;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getSmartphoneImage() {
        return smartphoneImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match readFromParcel, so a new field has to go at the same position in
        // both methods.
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.address);
        dest.writeString(this.phone);
        dest.writeString(this.email);
        dest.writeString(this.website);
        dest.writeString(this.schedule);
        dest.writeString(this.smartphoneImage);
        dest.writeString(this.logo);
    }

    /**
     * Absent or JSON-null keys are skipped, so the object may end up partly filled instead of
     * failing.
     */
    public StoreInfo(JSONObject jsonObject) throws JSONException {
        if (!jsonObject.isNull("imagem_smartphone"))
            smartphoneImage = jsonObject.getString("imagem_smartphone");
        else
            smartphoneImage = "";

        if (!jsonObject.isNull("logo"))
            logo = jsonObject.getString("logo");
        else
            logo = "";

        if (!jsonObject.isNull("nome"))
            name = jsonObject.getString("nome");

        if (!jsonObject.isNull("descricao"))
            description = jsonObject.getString("descricao");

        if (!jsonObject.isNull("endereco"))
            address = jsonObject.getString("endereco");

        if (!jsonObject.isNull("telefone"))
            phone = jsonObject.getString("telefone");

        if (!jsonObject.isNull("email"))
            email = jsonObject.getString("email");

        if (!jsonObject.isNull("site"))
            website = jsonObject.getString("site");

        // Empty schedule strings are ignored, so no stray separator appears.
        if (!jsonObject.isNull("horarios_1") && !jsonObject.getString("horarios_1").isEmpty()) {
            schedule = jsonObject.getString("horarios_1");
        }
        if (!jsonObject.isNull("horarios_2") && !jsonObject.getString("horarios_2").isEmpty()) {
            // Joins the two schedules with a blank HTML line. For example, "10-22" and "14-20"
            // give "10-22<br/><br/>14-20". When only the second is present, schedule is just that
            // value.
            schedule = (schedule != null ? schedule + "<br/><br/>" : "") + jsonObject.getString("horarios_2");
        }
    }

    protected StoreInfo(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Lets Android rebuild a StoreInfo through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<StoreInfo> CREATOR = new Parcelable.Creator<StoreInfo>() {
        @Override
        public StoreInfo createFromParcel(Parcel source) {
            return new StoreInfo(source);
        }

        @Override
        public StoreInfo[] newArray(int size) {
            return new StoreInfo[size];
        }
    };

}
