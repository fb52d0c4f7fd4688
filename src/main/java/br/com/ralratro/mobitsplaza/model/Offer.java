/*
 * Models an offer parsed from JSON, with its store, price, category, campaign, loyalty points, end
 * date and sold-out flag, and passes it between components as a Parcelable. The JSON constructor
 * requires "id" and "data_fim". Other keys are optional and leave their fields null, zero or false
 * when absent, except image, which becomes "". Equality and hashing use only the id, so offers
 * with the same id match in sets and maps whatever their other fields hold. Display helpers format
 * the points, pick a partner icon and decide whether loyalty applies.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.ralratro.mobitsplaza.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Offer implements Parcelable {

    private int id;
    private String key;
    private String description;
    private String note;
    private String hours;
    private String image;
    private Establishment store;
    private String price;
    private CampaignCoupon campaign;
    private Date endDate;
    private String partner;
    private String notificationImage;
    private String categoryId;
    private String categoryName;
    private double points;
    private boolean soldOut;

    public Offer() {
    }

    /**
     * Must read in exactly the same order as writeToParcel writes.
     */
    private void readFromParcel(Parcel dest) {
        id = dest.readInt();
        key = dest.readString();
        partner = dest.readString();
        price = dest.readString();
        description = dest.readString();
        // A null endDate was written as 0, so it comes back as a Date at the epoch rather than
        // null.
        endDate = new Date(dest.readLong());
        image = dest.readString();
        store = dest.readParcelable(Establishment.class.getClassLoader());
        note = dest.readString();
        hours = dest.readString();
        notificationImage = dest.readString();
        categoryId = dest.readString();
        categoryName = dest.readString();
        campaign = dest.readParcelable(CampaignCoupon.class.getClassLoader());
        soldOut = dest.readByte() == 1;
        points = dest.readDouble();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public void setNotificationImage(String notificationImage) {
        this.notificationImage = notificationImage;
    }

    public CampaignCoupon getCampaign(){
        return campaign;
    }

    /**
     * Compares only id and requires the exact Offer class, so a subclass instance never equals an
     * Offer.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (Offer.class != o.getClass())
            return false;

        Offer offer = (Offer) o;
        return id == offer.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public Establishment getStore() {
        return store;
    }

    public String getNote() {
        return note;
    }

    public String getPartner() {
        return partner;
    }

    public double getPoints() {
        return points;
    }

    /**
     * Whole numbers are formatted as int, so no decimal part appears. Other values keep up to four
     * decimals, rounded. For example, 1500.0 gives "1,500" and 1234.56789 gives "1,234.5679" in a
     * locale that uses "," for grouping and "." for decimals. Both symbols follow the default
     * locale.
     */
    public String formatPoints(){
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.getDefault());
        DecimalFormat df = new DecimalFormat("#.####", otherSymbols);
        df.setGroupingUsed(true);
        df.setGroupingSize(3);
        return (points - (int) points) == 0 ?
                df.format((int) points) :
                df.format(points);
    }

    /**
     * Returns the partner drawable only for one fixed partner key and 0 for any other partner.
     * Calling equals on the literal means a null partner also gives 0.
     */
    public int getPartnerIcon(){
        return "va_rapido".equals(partner) ? R.drawable.ico_parceiro_powered_varapido : 0;
    }

    public String getHours() {
        return hours;
    }

    public String getImage() {
        return image;
    }

    public String getNotificationImage() {
        return notificationImage;
    }

    /**
     * True only when points are positive and the hours field holds "fidelidade". The loyalty
     * marker lives in hours, not in a separate key.
     */
    public boolean hasLoyalty(){
        return getPoints() > 0 && "fidelidade".equals(getHours());
    }

    public boolean isSoldOut() {
        return soldOut;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.key);
        dest.writeString(this.partner);
        dest.writeString(this.price);
        dest.writeString(this.description);
        // writeLong needs a value, so a missing end date is written as 0.
        dest.writeLong(this.endDate != null ? this.endDate.getTime() : 0);
        dest.writeString(this.image);
        dest.writeParcelable(this.store, flags);
        dest.writeString(this.note);
        dest.writeString(this.hours);
        dest.writeString(this.notificationImage);
        dest.writeString(categoryId);
        dest.writeString(categoryName);
        dest.writeParcelable(campaign, flags);
        dest.writeByte((byte) (this.soldOut ? 1 : 0));
        dest.writeDouble(points);
    }

    public Offer(JSONObject jsonObject) throws JSONException {

        // getInt throws JSONException when "id" is missing or not numeric, which aborts the whole
        // parse.
        this.id = jsonObject.getInt("id");

        if (!jsonObject.isNull("imagem")) {
            this.image = jsonObject.getString("imagem");
        } else {
            this.image = "";
        }

        if (!jsonObject.isNull("parceiro")) {
            this.partner = jsonObject.getString("parceiro");
        }

        if (!jsonObject.isNull("chave")) {
            this.key = jsonObject.getString("chave");
        }

        if (!jsonObject.isNull("preco")) {
            this.price = jsonObject.getString("preco");
        }

        if (!jsonObject.isNull("descricao")) {
            this.description = jsonObject.getString("descricao");
        }

        // Parses with the default locale and time zone, so the date is midnight local time. A
        // missing "data_fim" throws JSONException, while a malformed one is printed and leaves
        // endDate null.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            this.endDate = format.parse(jsonObject.getString("data_fim"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (!jsonObject.isNull("observacao")) {
            this.note = jsonObject.getString("observacao");
        }

        if (!jsonObject.isNull("loja")) {
            this.store = new Establishment(jsonObject.getJSONObject("loja"));
        }

        if (!jsonObject.isNull("funcionamento")) {
            this.hours = jsonObject.getString("funcionamento");
        }

        if (!jsonObject.isNull("categoria")){
            JSONObject categoryObject = jsonObject.getJSONObject("categoria");

            if (!categoryObject.isNull("id"))
                this.categoryId = categoryObject.getString("id");

            if (!categoryObject.isNull("nome")){
                // The category name is lowercased using the default locale.
                this.categoryName = categoryObject.getString("nome").toLowerCase();
            }
        }

        if (!jsonObject.isNull("pontos")){
            // Points stay 0 when the key is absent, which also makes hasLoyalty false.
            this.points = jsonObject.getDouble("pontos");
        }

        if (!jsonObject.isNull("campanha")){
            JSONObject campaignObject = jsonObject.getJSONObject("campanha");
            this.campaign = new CampaignCoupon(campaignObject);
        }

        if (!jsonObject.isNull("esgotado")){
            this.soldOut = jsonObject.getBoolean("esgotado");
        }
    }

    /**
     * Used by CREATOR. It depends on readFromParcel matching the write order.
     */
    public Offer(Parcel in) {
        readFromParcel(in);
    }

    public void setStore(Establishment store) {
        this.store = store;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setId(int id) {
        this.id = id;
    }

    public static final Parcelable.Creator<Offer> CREATOR = new Parcelable.Creator<Offer>() {
        @Override
        public Offer createFromParcel(Parcel parcel) {
            return new Offer(parcel);
        }

        @Override
        public Offer[] newArray(int size) {
            return new Offer[size];
        }
    };

}
