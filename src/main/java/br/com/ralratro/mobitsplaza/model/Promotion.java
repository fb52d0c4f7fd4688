/*
 * Represents one promotion built from JSON or from a Parcel. Each JSON string field defaults to ""
 * when missing or null, and numeric fields default to zero. Integer amounts from JSON are divided
 * by 100 into floats, and a validity of 0 means no date. Equality and the hash code depend only on
 * systemId, so two objects with the same id are interchangeable in sets and maps even when their
 * other fields differ.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Promotion implements Parcelable{
    private String brand = "";
    private String description = "";
    private String image = "";
    private String rules = "";
    private String discountType = "";
    private String promotionType = "";
    private String title = "";
    /**
     * Null means no validity date; setValidity and readFromParcel both treat 0 this way.
     */
    private Date validity;
    private float targetValue;
    private float discountValue;

    private long systemId;


    public void setTargetValue(int targetValue) {
        // Casting to float before dividing keeps the fraction: 1990 becomes 19.9, where integer
        // division would give 19.
        this.targetValue = (float)targetValue/100;
    }


    public void setDiscountValue(int discountValue) {
        this.discountValue = (float)discountValue/100;
    }

    /**
     * A 0 leaves the current value untouched rather than clearing it. In the JSON constructor the
     * field starts null, so a missing "validade" keeps it null.
     */
    public void setValidity(long validity) {
        if(validity != 0) {
            this.validity = new Date(validity);
        }
    }

    public void setSystemId(long systemId) {
        this.systemId = systemId;
    }
    public Date getValidity()
    {
        return validity;
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (Promotion.class != obj.getClass()) return false;
        Promotion other = (Promotion) obj;

        // Only systemId is compared, so promotions parsed without a "systemId" (all 0) are equal
        // to one another.
        return systemId == other.systemId;
    }

    @Override
    public int hashCode() {
        // Hashes systemId alone, to stay consistent with equals.
        return Long.hashCode(systemId);
    }

    public String getDescription() {
        return description;
    }

    public long getSystemId() {
        return systemId;
    }

    public String getImage() {
        return image;
    }

    public String getRules() {
        return rules;
    }

    public String getDiscountType() {
        return discountType;
    }

    public String getPromotionType() {
        return promotionType;
    }

    public String getTitle() {
        return title;
    }



    public boolean isCoupon()
    {
        // The constant is on the left, so a null promotionType returns false. The match is exact
        // and case-sensitive.
        if("CUPOM".equals(promotionType)) {
            return true;
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match readFromParcel. The amounts are written as already-scaled
        // floats, so they are not divided again on read.
        dest.writeLong( systemId );
        dest.writeString( brand );
        dest.writeString( description );
        dest.writeString( image );
        dest.writeString( rules );
        dest.writeString( discountType );
        dest.writeString( promotionType );
        dest.writeString( title );
        // A null validity is written as 0, so a date at exactly epoch 0 would come back as null.
        dest.writeLong( validity == null ? 0 :  validity.getTime());
        dest.writeFloat( targetValue );
        dest.writeFloat( discountValue );
    }

    private void readFromParcel( Parcel in ) {
        systemId = in.readLong();

        brand = in.readString();
        description = in.readString();
        image = in.readString();
        rules = in.readString();
        discountType = in.readString();
        promotionType = in.readString();
        title = in.readString();
        // 0 is written for a missing validity
        long validityTime = in.readLong();
        validity = validityTime == 0 ? null : new Date( validityTime );
        targetValue = in.readFloat();
        discountValue = in.readFloat();
    }

    public Promotion( Parcel in ) {
        readFromParcel( in );
    }

    public Promotion()
    {
    }
    public static final Creator<Promotion> CREATOR = new Creator<Promotion>() {
        public Promotion createFromParcel(Parcel source) {
            return new Promotion(source);
        }
        public Promotion[] newArray(int size) {
            return new Promotion[size];
        }
    };
    public Promotion(JSONObject jsonObject) throws JSONException
    {

        // A missing or null "systemId" gives 0, which makes this promotion equal to every other
        // promotion without an id.
        if(!jsonObject.isNull( "systemId")) {
            systemId = jsonObject.getLong("systemId");
        } else {
            systemId = 0L;
        }

        if(!jsonObject.isNull( "bandeira")) {
            brand = jsonObject.getString("bandeira");
        } else {
            brand = "";
        }

        if(!jsonObject.isNull( "descricao")) {
            description = jsonObject.getString("descricao");
        } else {
            description = "";
        }

        if(!jsonObject.isNull( "imagem")) {
            image = jsonObject.getString("imagem");
        } else {
            image = "";
        }

        if(!jsonObject.isNull( "regulamento")) {
            rules = jsonObject.getString("regulamento");
        } else {
            rules = "";
        }

        if(!jsonObject.isNull( "tipoDesconto")) {
            discountType = jsonObject.getString("tipoDesconto");
        } else {
            discountType = "";
        }

        if(!jsonObject.isNull( "tipoPromocao")) {
            promotionType = jsonObject.getString("tipoPromocao");
        } else {
            promotionType = "";
        }

        if(!jsonObject.isNull( "titulo")) {
            title = jsonObject.getString("titulo");
        } else {
            title = "";
        }

        if(!jsonObject.isNull( "validade")) {
            setValidity(jsonObject.getLong("validade"));
        } else {
            setValidity(0);
        }

        // Missing amounts go through the setter as 0, giving 0.0 after the division.
        if(!jsonObject.isNull( "valorAlvo")) {
            setTargetValue(jsonObject.getInt("valorAlvo"));
        } else {
            setTargetValue(0);
        }

        if(!jsonObject.isNull( "valorDesconto")) {
            setDiscountValue(jsonObject.getInt("valorDesconto"));
        } else {
            setDiscountValue(0);
        }

    }
}
