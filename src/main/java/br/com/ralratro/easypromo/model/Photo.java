package br.com.ralratro.easypromo.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable record of one photo: capture time, local path, MIME type, thumbnail and whether it
 * has been uploaded.
 */
public class Photo implements Parcelable {

    private long timestamp;
    private boolean uploaded;
    private String path;
    private String mimeType;
    private String thumbnail;

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getPath() {
        return path;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeLong(timestamp);
        dest.writeInt(uploaded ? 1 : 0);
        dest.writeString(path);
        dest.writeString(mimeType);
        dest.writeString(thumbnail);
    }

    public Photo() {

    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    private Photo(Parcel parcel) {
        timestamp = parcel.readLong();
        // Only exactly 1 decodes as true. writeToParcel writes 1 or 0, so a round trip keeps the
        // flag.
        uploaded = parcel.readInt() == 1;
        path = parcel.readString();
        mimeType = parcel.readString();
        thumbnail = parcel.readString();
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel parcel) {
            return new Photo(parcel);
        }

        @Override
        public Photo[] newArray(int i) {
            return new Photo[i];
        }
    };
}
