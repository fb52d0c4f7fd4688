/*
 * Represents a promotion parsed from JSON, with text fields, an optional store, link data and
 * three flags: advanced from "antecipado", easyPromo from "easy_promo" and instantPromo from
 * "easy_promo_instantaneo". The JSON constructor replaces every missing optional text field with
 * "", and the original JSON object is kept in source only when one of the two easy-promo flags is
 * true. writeToParcel and readFromParcel share one fixed field order so the object can pass
 * between Android components, but source is not written, so it is null after a parcel round trip.
 * Equality and hashing use only id.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import br.com.ralratro.mobitsplaza.support.StringUtils;

public class Promotion2 implements Parcelable {

    /**
     * callout is filled from "chamada" and carried through parcels, but no getter returns it.
     */
    private String name, description, url, image, callout, validity, notificationImage,urlTitle,urlMode,thumbnail;
    /**
     * Raw JSON kept only for easy-promo or instant-promo items; otherwise null.
     */
    private JSONObject source;
    private int id;
    private Establishment store;
    private boolean instantPromo,easyPromo,advanced;

    public Promotion2() {}
    
    public void setId(int id) {
		this.id = id;
	}

    public void setDescription(String description) {
        this.description = description;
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

	/**
	 * Only id is compared, consistent with hashCode.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Promotion2 other = (Promotion2) obj;
		if (id != other.id)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		return id;
	}

    public int getId() {
        return id;
    }

    public void setNotificationImage(String notificationImage) {
        this.notificationImage = notificationImage;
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

    /** Devolve a thumb, se existir, ou a imagem principal, se ela existir. Caso contrário, devolve uma string vazia **/
    public String getDisplayImage() {
        // Because the JSON constructor stores "" for missing thumb and imagem, such promotions
        // fall through to the next choice; both empty gives "".
        if (!TextUtils.isEmpty(thumbnail)) return thumbnail;
        if (!TextUtils.isEmpty(image)) return image;
        return "";
    }

    public String getUrlTitle() {
        return urlTitle;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }
    
    /** Devolve a chamada secundária da promoção.   */
    public String getNotificationImage() {
    	return notificationImage;
    }
    
    public String getValidity() {
        return validity;
    }

    public boolean isAdvanced() {
        return advanced;
    }
    
    public boolean isEasyPromo() {
        return easyPromo;
    }
    
    public boolean isInstantPromo() {
        return instantPromo;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Write to parcel you will need to read (using readFromParcel) in the same order that you write
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(url);
        dest.writeString(image);
        dest.writeString(callout);
        dest.writeString(thumbnail);
        dest.writeString(validity);
        // writeParcelable accepts a null store and readParcelable returns null for it.
        dest.writeParcelable(store, flags);
        dest.writeString(urlTitle);
        dest.writeString(urlMode);
        dest.writeString(notificationImage);
        // Booleans are written as single bytes in the order easyPromo, instantPromo, advanced;
        // readFromParcel must read them in the same order.
        dest.writeByte((byte) (easyPromo ? 1 : 0));
        dest.writeByte((byte) (instantPromo ? 1 : 0));
        dest.writeByte((byte) (advanced ? 1 : 0));
	}

    public static final Parcelable.Creator<Promotion2> CREATOR = new Parcelable.Creator<Promotion2>() {

        public Promotion2 createFromParcel(Parcel in) {
            return new Promotion2(in);
        }

        public Promotion2[] newArray(int size) {
            return new Promotion2[size];
        }
    };
    public Promotion2(Parcel in){
        readFromParcel(in);
    }

    public void setCallout(String callout) {
        this.callout = callout;
    }
    
    public void setEasyPromo(boolean easyPromo) {
		this.easyPromo = easyPromo;
    }
    
    public void setInstantPromo(boolean instantPromo) {
		this.instantPromo = instantPromo;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImage(String image) {
        this.image = image;
    }
    
    /**
     * Null for promotions without either easy-promo flag and for any instance rebuilt from a
     * parcel, since source is not parceled.
     */
    public JSONObject getSource() {
		return source;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public void setStore(Establishment store) {
        this.store = store;
    }

    /**
     * "id", "nome" and "descricao" are required and throw JSONException when missing; the
     * description goes through StringUtils.removeCarriageReturns before it is stored.
     */
    public Promotion2(JSONObject json) throws JSONException {
        setId(json.getInt("id"));
        setName(json.getString("nome"));
        setDescription(StringUtils.removeCarriageReturns(json.getString("descricao")));
        if (!json.isNull("validade")){
            setValidity(json.getString("validade"));
        } else {
            setValidity("");
        }
        if (!json.isNull("imagem")){
            setImage(json.getString("imagem"));
        } else {
            setImage("");
        }
        if (!json.isNull("url")){
            setUrl(json.getString("url"));
        } else {
            setUrl("");
        }
        if (!json.isNull("thumb")){
            setThumbnail(json.getString("thumb"));
        } else {
            setThumbnail("");
        }
        if (!json.isNull("chamada")){
            setCallout(json.getString("chamada"));
        } else {
            setCallout("");
        }
        // Absent or JSON-null "antecipado" counts as not advanced.
        if(!json.isNull("antecipado")){
            setAdvanced(json.getBoolean("antecipado"));
        }else{
            setAdvanced(false);
        }

        // optBoolean returns false for a missing key, so absent flags count as false. When both
        // flags are true, source is assigned twice with the same object.
        if(json.optBoolean("easy_promo")) {
            easyPromo =true;
            source = json;
        }else
            easyPromo=false;

        if(json.optBoolean("easy_promo_instantaneo")) {
            instantPromo =true;
            source = json;
        }else
            instantPromo=false;

        if (!json.isNull("titulo_url")) {
            urlTitle = json.getString("titulo_url");
        } else {
            urlTitle = "";
        }

        // Unlike Product, a missing modo_url leaves urlMode as "" rather than "webview", so
        // callers must handle the empty mode.
        if (!json.isNull("modo_url")) {
            urlMode = json.getString("modo_url");
        } else {
            urlMode = "";
        }
    }

    public void setAdvanced(boolean advanced) {
        this.advanced = advanced;
    };

    /**
     * Fields are read in the exact order writeToParcel writes them. notificationImage is set only
     * from the parcel or setNotificationImage, since the JSON constructor never sets it.
     */
    private void readFromParcel(Parcel in){
        id = in.readInt();
        name = in.readString();
        description = in.readString();
        url = in.readString();
        image = in.readString();
        callout = in.readString();
        thumbnail = in.readString();
        validity = in.readString();
        store = in.readParcelable(Establishment.class.getClassLoader());
        urlTitle = in.readString();
        urlMode = in.readString();
        notificationImage = in.readString();
        // Any byte other than 1 reads as false, matching the 1/0 bytes written in writeToParcel.
        easyPromo = in.readByte() == 1;
        instantPromo = in.readByte() == 1;
        advanced = in.readByte() == 1;
    }
}
