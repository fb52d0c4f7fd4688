/*
 * Parcelable model of one favourite store as kept in the favoritos table by FavoritoProvider,
 * holding the row id, store id, name, thumbnail URL and store type. An id of 0 marks an object not
 * yet inserted, which FavoritoProvider.save uses to choose between insert and update.
 */
package br.com.ralratro.mobitsplaza.database;

import android.os.Parcel;
import android.os.Parcelable;

public class Favorito implements Parcelable {


    /**
     * Query projection for FavoritoProvider; each name must match a column of the favoritos table.
     */
    public static final String[] COLUMNS = new String[]{"_id", "loja_id", "nome", "url_thumb", "tipoLoja"};

    protected long id;
    protected int storeId;
    protected String name;
    protected String thumbUrl;
    protected int storeType;


    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public void setThumbUrl(String url) {

        // Null becomes an empty string, so objects filled through this setter return "" rather
        // than null from getThumbUrl.
        if (url == null) {
            this.thumbUrl = "";
        } else {
            this.thumbUrl = url;
        }
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return this.id;
    }

    public int getStoreId() {
        return this.storeId;
    }

    public String getName() {
        return this.name;
    }

    public int getStoreType() {
        return this.storeType;
    }

    public String getThumbUrl() {
        return this.thumbUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order long, int, String, String, int must stay identical to the read order in
        // the Parcel constructor below.
        dest.writeLong(this.id);
        dest.writeInt(this.storeId);
        dest.writeString(this.name);
        dest.writeString(this.thumbUrl);
        dest.writeInt(this.storeType);
    }

    public Favorito() {
    }

    public void setName(String name) {
        this.name = name;
    }

    private Favorito(Parcel in) {
        this.id = in.readLong();
        this.storeId = in.readInt();
        this.name = in.readString();
        this.thumbUrl = in.readString();
        this.storeType = in.readInt();
    }

    public static final Creator<Favorito> CREATOR = new Creator<Favorito>() {
        public Favorito createFromParcel(Parcel source) {
            return new Favorito(source);
        }

        public Favorito[] newArray(int size) {
            return new Favorito[size];
        }
    };


    public void setStoreType(int storeType) {
        this.storeType = storeType;
    }
}
