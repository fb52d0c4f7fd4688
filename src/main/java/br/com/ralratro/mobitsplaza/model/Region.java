package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Region implements Parcelable {
	private int startX;
	private int startY;
	private int endX;
	private int endY;
	private int index;
	private boolean enabled;

	public void setIndex(int index) {
		this.index = index;
	}

	public void setEndY(int endY) {
		this.endY = endY;
	}

	public void setStartY(int startY) {
		this.startY = startY;
	}

	public void setStartX(int startX) {
		this.startX = startX;
	}

	public void setEndX(int endX) {
		this.endX = endX;
	}

	public int getEndY() {
		return endY;
	}

	public int getStartY() {
		return startY;
	}

	public int getStartX() {
		return startX;
	}

	public int getEndX() {
		return endX;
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
		// Fields must be read back in exactly this order, and readFromParcel has to change along
		// with it.
		dest.writeInt(startX);
		dest.writeInt(startY);
		dest.writeInt(endX);
		dest.writeInt(endY);
		dest.writeInt(index);
		// enabled is stored as an int, and only 1 reads back as true.
		dest.writeInt((enabled) ? 1 : 0);
	}

	public Region(Parcel source) {
		readFromParcel(source);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getIndex() {
		return index;
	}

	private void readFromParcel(Parcel source) {
		this.startX =  source.readInt();
		this.startY =  source.readInt();
		this.endX =  source.readInt();
		this.endY =  source.readInt();
		this.index =  source.readInt();
		// Any stored value other than 1 reads as disabled.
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
	 * Fields keep Java defaults until set: zeros, and enabled is false.
	 */
	public Region() {
		
	}
}
