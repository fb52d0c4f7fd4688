/*
 * Holds one dated entry with a description, an expiry, points and a total, and passes it between
 * Android components as a Parcelable. writeToParcel writes the three strings and then the two
 * Double values, and the Parcel constructor rebuilds the object through readFromParcel in that
 * same order. Outside parcelling, the fields are filled through the no-argument constructor and
 * setters.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Location2 implements Parcelable {
	private String date;
	private String description;
	private String expiresAt;
	private Double points;
	private Double total;
	
	public void setDate(String date) {
		this.date = date;
	}

	public void setExpiresAt(String expiresAt) {
		this.expiresAt = expiresAt;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}

	public String getDate() {
		return date;
	}

	public String getExpiresAt() {
		return expiresAt;
	}

	public String getDescription() {
		return description;
	}

	public Double getPoints() {
		return points;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(date);
		dest.writeString(description);
		dest.writeString(expiresAt);
		// writeValue keeps an unset points or total as null.
		dest.writeValue(points);
		dest.writeValue(total);
	}

	public Location2(Parcel source) {
		readFromParcel(source);
	}

	public void setPoints(Double points) {
		this.points = points;
	}

	public void setTotal(Double total) {
		this.total = total;
	}
	
	/**
	 * The read order must match writeToParcel.
	 */
	private void readFromParcel(Parcel source) {
		this.date = source.readString();
		this.description = source.readString();
		this.expiresAt = source.readString();
		// readValue(null) uses the default class loader, which is enough for a boxed Double; the
		// cast fails with ClassCastException if the parcel holds another type at this position.
		this.points = (Double) source.readValue(null);
		this.total = (Double) source.readValue(null);
	}

	/**
	 * Android finds this static field by the name CREATOR to rebuild instances and arrays from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<Location2> CREATOR = new Parcelable.Creator<Location2>() {

		public Location2 createFromParcel(Parcel source) {
			return new Location2(source);

		}

		public Location2[] newArray(int size) {
			return new Location2[size];
		}

	};

	/**
	 * Every field stays null until its setter is called.
	 */
	public Location2() {
		
	}
}
