package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Location2 implements Parcelable {
	private String name;
	private String address;
	private String city;
	private Double latitude;
	private Double longitude;
	
	public void setName(String name) {
		this.name = name;
	}

	public void setCity(String city) {
		this.city = city;
	}
	
	public void setAddress(String address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public String getCity() {
		return city;
	}

	public String getAddress() {
		return address;
	}

	public Double getLatitude() {
		return latitude;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(address);
		dest.writeString(city);
		// writeDouble takes a primitive, so latitude and longitude must both be set before the
		// object is parceled.
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}

	public Location2(Parcel source) {
		readFromParcel(source);
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
	
	/**
	 * The read order must match writeToParcel. After a read, latitude and longitude are always
	 * non-null.
	 */
	private void readFromParcel(Parcel source) {
		this.name = source.readString();
		this.address = source.readString();
		this.city = source.readString();
		this.latitude = source.readDouble();
		this.longitude = source.readDouble();
	}

	public static final Parcelable.Creator<Location2> CREATOR = new Parcelable.Creator<Location2>() {

		public Location2 createFromParcel(Parcel source) {
			return new Location2(source);

		}

		public Location2[] newArray(int size) {
			return new Location2[size];
		}

	};

	public Location2() {
		
	}
}
