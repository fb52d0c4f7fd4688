/*
 * Represents a catalog product parsed from JSON, with a name, a nullable price, up to five photo
 * URLs, a thumbnail, an optional store and an optional link whose title and open mode default to
 * "" and "webview". Parcel support writes and reads fields in one fixed order so a Product can
 * travel between Android components. Equality and hashing use only the product id, while compareTo
 * orders products by name with Brazilian Portuguese collation. getThumbnail and getPhotos rely on
 * missing JSON fields being stored as empty strings, which the JSON constructor guarantees.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import br.com.ralratro.mobitsplaza.support.StringUtils;

public class Product implements Parcelable,Comparable<Product> {

    /**
     * url, urlTitle and urlMode get their defaults from these initializers before any constructor
     * body runs; readFromParcel then overwrites all three.
     */
    private String name,photo,thumbnail,description,highlight,photo2,photo3,photo4,photo5,url="",urlTitle="",urlMode="webview";
    private int productId;
    private Double price;
    private Establishment store;

    public Product(){};

    /**
     * Fields must be read in exactly the order writeToParcel writes them; swapping two reads would
     * shift every later value.
     */
    private void readFromParcel(Parcel in){
        name = in.readString();
        // price travels as a serializable Double, so a null price survives the round trip.
        price = (Double)in.readSerializable();
        thumbnail = in.readString();
        description = in.readString();
        productId = in.readInt();
        highlight = in.readString();
        photo = in.readString();
        photo2 = in.readString();
        photo3 = in.readString();
        photo4 = in.readString();
        photo5 = in.readString();
        // A null store written by writeParcelable comes back as null here.
        store = in.readParcelable(Establishment.class.getClassLoader());
        url = in.readString();
        urlTitle = in.readString();
        urlMode = in.readString();
    }

    public void setHighlight(String highlight) {
        this.highlight = highlight;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPhoto2(String photo2) {
        this.photo2 = photo2;
    }

    public void setPhoto3(String photo3) {
        this.photo3 = photo3;
    }

    public void setPhoto4(String photo4) {
        this.photo4 = photo4;
    }

    public void setPhoto5(String photo5) {
        this.photo5 = photo5;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getDescription() {
        return description;
    }

    public int getId(){
        return productId;
    }

    public Establishment getStore() {
        return store;
    }

    public String getUrlMode() {
        return urlMode;
    }

    public String getName() {
        return name;
    }

    public Double getPrice() {
        return price;
    }

    /** Devolve a thumb ou, se ela for null ou vazia, a primeira foto **/
    public String getThumbnail() {
        // Null or empty triggers the fallback. The JSON constructor stores "" for a missing thumb, so
        // those products return the first photo here.
        if (!TextUtils.isEmpty(thumbnail)) {
            return thumbnail;
        }
        return photo;
    }

    public String getUrlTitle() {
        return urlTitle;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Photos keep their slot order and empty slots are skipped; for example photo "a", photo2 "",
     * photo3 "c" gives ["a", "c"].
     */
    public ArrayList<String> getPhotos(){
        ArrayList<String> photos = new ArrayList<String>();
        if (!TextUtils.isEmpty(photo)){
            photos.add(photo);
        }
        if (!TextUtils.isEmpty(photo2)){
            photos.add(photo2);
        }
        if (!TextUtils.isEmpty(photo3)){
            photos.add(photo3);
        }
        if (!TextUtils.isEmpty(photo4)){
            photos.add(photo4);
        }
        if (!TextUtils.isEmpty(photo5)){
            photos.add(photo5);
        }
        return photos;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Write to parcel you will need to read (using readFromParcel) in the same order that you write
        dest.writeString(name);
        // writeDouble could not carry null, so the nullable price is written as a serializable
        // object.
        dest.writeSerializable(price);
        dest.writeString(thumbnail);
        dest.writeString(description);
        dest.writeInt(productId);
        dest.writeString(highlight);
        dest.writeString(photo);
        dest.writeString(photo2);
        dest.writeString(photo3);
        dest.writeString(photo4);
        dest.writeString(photo5);
        dest.writeParcelable(store, flags);
        dest.writeString(url);
        dest.writeString(urlTitle);
        dest.writeString(urlMode);
    }

    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {

        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
    public Product(Parcel in){
        readFromParcel(in);
    }

    /**
     * "nome", "foto_1", "id" and "descricao" are required and throw JSONException when absent.
     * Optional text fields fall back to "" rather than null, so isEmpty checks treat missing and
     * empty alike.
     */
    public Product(JSONObject json) throws JSONException {
        setName(json.getString("nome"));
        setPhoto(json.getString("foto_1"));
        setId(json.getInt("id"));
        setDescription(StringUtils.removeCarriageReturns(json.getString("descricao")));
        if (!json.isNull("foto_2")){
            setPhoto2(json.getString("foto_2"));
        } else {
            setPhoto2("");
        }
        if (!json.isNull("foto_3")){
            setPhoto3(json.getString("foto_3"));
        } else {
            setPhoto3("");
        }
        if (!json.isNull("foto_4")){
            setPhoto4(json.getString("foto_4"));
        } else {
            setPhoto4("");
        }
        if (!json.isNull("foto_5")){
            setPhoto5(json.getString("foto_5"));
        } else {
            setPhoto5("");
        }
        if (!json.isNull("thumb")){
            setThumbnail(json.getString("thumb"));
        } else {
            setThumbnail("");
        }
        if (!json.isNull("preco")){
            setPrice(json.getDouble("preco"));
        } else {
            // A missing price stays null rather than 0, so callers can tell "no price" from a free
            // item.
            setPrice(null);
        }
        if (!json.isNull("destaque")){
            setHighlight(json.getString("destaque"));
        } else {
            setHighlight("");
        }
        // Without "loja" the store stays null.
        if (!json.isNull("loja")){
            setStore(new Establishment(json.getJSONObject("loja")));
        }
        // The assignment inside the condition stores url even when it is empty; title and mode are
        // read only when url is non-empty. urlMode keeps "webview" unless modo_url is present and
        // non-empty.
        if (!json.isNull("url") && !(url = json.getString("url")).isEmpty()) {
           
            if (!json.isNull("titulo_url")) urlTitle = json.getString("titulo_url");
            if (!json.isNull("modo_url") && !json.getString("modo_url").isEmpty()) urlMode = json.getString("modo_url");
        }
    }

    /**
     * A null argument returns 1, so this product sorts after null. The pt-BR Collator orders names
     * by language rules instead of raw code points, so accented names sort beside their plain
     * forms.
     */
    public int compareTo(Product another) {
        if (another==null) return 1;
        return Collator.getInstance(new Locale("pt", "BR")).compare(getName(), another.getName());
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(int productId) {
        this.productId = productId;
    }

    public void setStore(Establishment store) {
        this.store = store;
    }

    /**
     * Only productId is compared, matching hashCode, so two parsed copies of the same product are
     * equal.
     */
    @Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Product other = (Product) obj;
		if (productId != other.productId)
			return false;
		return true;
	}

    @Override
    public int hashCode() {
        return productId;
    }
}
