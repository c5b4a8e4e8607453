/*
 * Holds one location history point and flattens it into a Parcel. The protected constructor reads
 * the six Strings and two doubles back in exactly the order writeToParcel writes them.
 */
package com.solnofen.dddispatch.webservice.app.responsebeans;

import android.os.Parcel;
import android.os.Parcelable;

public class DDLocHistoryBean implements Parcelable {

	public String locdt;
	public String empid;
	public String arrordep;
	public double lat;
	public double lng;
	public String source;
	/**
	 * Defaults to "N" only for instances built with the no-arg constructor. The Parcel constructor
	 * overwrites it with whatever was written, including null.
	 */
	public String isarrordep = "N";
	public String distfromprev;

    public DDLocHistoryBean() { }

    @Override public int describeContents() {return 0;}

	protected DDLocHistoryBean(Parcel in) {
		locdt = in.readString();
		empid = in.readString();
		arrordep = in.readString();
		// lat and lng are primitives written and read as doubles, so they come back as numbers,
		// 0.0 if never set, and never as null.
		lat = in.readDouble();
		lng = in.readDouble();
		source = in.readString();
		isarrordep = in.readString();
		distfromprev = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(locdt);
		dest.writeString(empid);
		dest.writeString(arrordep);
		dest.writeDouble(lat);
		dest.writeDouble(lng);
		dest.writeString(source);
		dest.writeString(isarrordep);
		dest.writeString(distfromprev);
	}

	public static final Creator<DDLocHistoryBean> CREATOR = new Creator<DDLocHistoryBean>() {
		@Override public DDLocHistoryBean createFromParcel(Parcel in) { return new DDLocHistoryBean(in); }
		@Override public DDLocHistoryBean[] newArray(int size) {return new DDLocHistoryBean[size]; }
	};
}
