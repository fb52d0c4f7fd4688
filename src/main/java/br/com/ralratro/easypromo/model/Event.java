package br.com.ralratro.easypromo.model;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.ralratro.easypromo.util.DateUtils2;

import java.text.ParseException;

@SuppressWarnings("unused")
public class Event implements Parcelable {


    private String name;
    private String date;
    private String city;
    private String address;
    private int count;
    private double value;

    public void setCount(final int count) {
        this.count = count;
    }

    /**
     * Stores the ISO form from DateUtils2.toIsoDate. A null or empty input clears the date to
     * null.
     */
    public void setDate(final String date) {
        if (date != null && !date.equalsIgnoreCase("")) {
            try {
                this.date = DateUtils2.toIsoDate(date);
            } catch (ParseException e) {
                // an unparseable date keeps the previous value
            }
        } else {
            this.date = null;
        }
    }

    public void setCity(final String city) {
        this.city = city;
    }

    public void setAddress(final String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getCity() {
        return city;
    }

    public int getCount() {
        return count;
    }

    public String getAddress() {
        return address;
    }

    public double getValue() {
        return value;
    }


    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        @Override
        public Event createFromParcel(final Parcel parcel) {
            return new Event(parcel);
        }

        @Override
        public Event[] newArray(final int size) {
            return new Event[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        // Order must match the private Parcel constructor: name, date, city, address, count as
        // int, value as double.
        parcel.writeString(name);
        parcel.writeString(date);
        parcel.writeString(city);
        parcel.writeString(address);
        parcel.writeInt(count);
        parcel.writeDouble(value);
    }

    public Event() {
    }

    public void setName(String name) {
        this.name = name;
    }

    private Event(Parcel parcel) {
        name = parcel.readString();
        // The stored ISO string is read back as is, without being parsed again.
        date = parcel.readString();
        city = parcel.readString();
        address = parcel.readString();
        count = parcel.readInt();
        value = parcel.readDouble();
    }

    public void setValue(double value) {
        this.value = value;
    }

}
