/*
 * Carries a campaign coupon between Android components as a Parcelable, built either from a JSON
 * object or from a Parcel. writeToParcel and the private Parcel constructor must handle the four
 * fields in the same order: id, name, image, then the flag as an int. A Parcel is read back by
 * position, so a change to one method must be matched in the other.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public final class CampaignCoupon implements Parcelable {
	private String id;
    private String name;
    private String image;
    private boolean publicFlag;

    public static String couponType = "campanha_cupom";

    public void setId(String id) {
        this.id = id;
    }
    
    public void setImage(String image) {
        this.image = image;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getId() {
        return id;
    }
    
    public String getImage() {
        return image;
    }
    
    public String getName() {
        return name;
    }
	
	@Override
	public int describeContents() {
		 return 0; 
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(image);
		// The flag travels as 1 or 0. The reader maps only 1 back to true, so any other int reads
		// as false.
		dest.writeInt(publicFlag? 1 : 0);
	}

	private CampaignCoupon(Parcel in) {
		this.id = in.readString();
		this.name = in.readString();
		this.image = in.readString();
		this.publicFlag = in.readInt() == 1;
    }
	
	/**
	 * Android looks up this static field by the name CREATOR to rebuild coupons. createFromParcel
	 * hands the Parcel to the private constructor, which reads it back.
	 */
	public static final Parcelable.Creator<CampaignCoupon> CREATOR = new Parcelable.Creator<CampaignCoupon>() {

		@Override
		public CampaignCoupon createFromParcel(Parcel source) {
			return new CampaignCoupon(source);
		}

		@Override
		public CampaignCoupon[] newArray(int size) {
			return new CampaignCoupon[size];
		}
		
	};
	
	public void setPublicFlag(boolean publicFlag) {
		this.publicFlag = publicFlag;
	}
	
	/**
	 * Every key is optional. An absent or JSON-null value leaves the string fields null and the
	 * flag false, so JSONException comes only from a value that cannot be read as the requested
	 * type.
	 */
	public CampaignCoupon (JSONObject json) throws JSONException {
		setId(!json.isNull("id") ? json.getString("id") : null);
        setName(!json.isNull("nome") ? json.getString("nome") : null);
        setImage(!json.isNull("imagem") ? json.getString("imagem") : null);
        setPublicFlag(!json.isNull("publica?") ? json.getBoolean("publica?") : false);
    }
}
