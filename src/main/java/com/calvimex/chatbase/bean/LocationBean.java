/*
 * Holds a place's address and coordinates and flattens them into a Parcel so they can travel
 * between Android components. writeToParcel writes the fields and CREATOR rebuilds them, and the
 * two must agree field for field and in order.
 */
package com.calvimex.chatbase.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place from a location message, passed to the map and forward screens.
 */
public class LocationBean implements Parcelable {
    public String address;
    public double latitude;
    public double longitude;

    public LocationBean() {
    }

    public LocationBean(String address, double latitude, double longitude) {
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order written here (address, latitude, longitude) is the order CREATOR reads back,
        // so a new field must be added at the same position in both.
        dest.writeString(address);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Creator<LocationBean> CREATOR = new Creator<LocationBean>() {
        @Override
        public LocationBean createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three reads land in address, latitude
            // and longitude in the order they were written.
            return new LocationBean(in.readString(), in.readDouble(), in.readDouble());
        }

        @Override
        public LocationBean[] newArray(int size) {
            return new LocationBean[size];
        }
    };
}
