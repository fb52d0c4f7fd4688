/*
 * Holds a region's position, its image, title, description and background color resource ids, and
 * an enabled flag, and passes them between Android components as a Parcelable. writeToParcel
 * writes six ints in a fixed order, and the Parcel constructor reads them back in that same order
 * through readFromParcel.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Region implements Parcelable {
	private int position;
	private int imageRes;
	private int titleRes;
	private int descriptionRes;
	private int backgroundColorRes;
	private boolean enabled;

	public void setBackgroundColorRes(int backgroundColorRes) {
		this.backgroundColorRes = backgroundColorRes;
	}

	public void setDescriptionRes(int descriptionRes) {
		this.descriptionRes = descriptionRes;
	}

	public void setImageRes(int imageRes) {
		this.imageRes = imageRes;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setTitleRes(int titleRes) {
		this.titleRes = titleRes;
	}

	public int getDescriptionRes() {
		return descriptionRes;
	}

	public int getImageRes() {
		return imageRes;
	}

	public int getPosition() {
		return position;
	}

	public int getTitleRes() {
		return titleRes;
	}

	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(position);
		dest.writeInt(imageRes);
		dest.writeInt(titleRes);
		dest.writeInt(descriptionRes);
		dest.writeInt(backgroundColorRes);
		// Stores the boolean as int 1 or 0, because it is written with writeInt.
		dest.writeInt((enabled) ? 1 : 0);
	}

	public Region(Parcel source) {
		readFromParcel(source);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getBackgroundColorRes() {
		return backgroundColorRes;
	}

	/**
	 * Reads the fields in the order writeToParcel writes them. Any value other than 1 in the last
	 * int is read as disabled.
	 */
	private void readFromParcel(Parcel source) {
		this.position =  source.readInt();
		this.imageRes =  source.readInt();
		this.titleRes =  source.readInt();
		this.descriptionRes =  source.readInt();
		this.backgroundColorRes =  source.readInt();
		this.enabled =  (source.readInt()==1);
	}

	public static final Parcelable.Creator<Region> CREATOR = new Parcelable.Creator<Region>() {

		public Region createFromParcel(Parcel source) {
			return new Region(source);

		}

		public Region[] newArray(int size) {
			return new Region[size];
		}

	};

	/**
	 * Leaves all ints at 0 and enabled false until the setters are called.
	 */
	public Region() {
		
	}
}
