/*
 * Holds one equipment unit's identifiers, coordinates and timestamps, all as strings, and parcels
 * them for passing between Android components. lat and lng stay text, so any numeric use must
 * parse them first.
 */
package com.solnofen.dddispatch.webservice.app.responsebeans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable bean for a tracked equipment unit and its location
 */
public class DDTrackUnit implements Parcelable{
    public String updatedat;
    public String zlhaulmakeupid;
    public String createdat;
    public String locdt;
    public String eqpname;
    public String lat;
    public String haulmakeupid;
    public String eqpid;
    public String lng;
    public String isprimary;
    public String eqpnbr;
    public String workdt;
    public String categoryid;
    public String jobnum;

    public DDTrackUnit() {}

    /**
     * Writes all fourteen fields as strings in declaration order; the Parcel constructor below
     * reads them back in that same order, so a new field must be added at the same position in
     * both methods.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(updatedat);
        parcel.writeString(zlhaulmakeupid);
        parcel.writeString(createdat);
        parcel.writeString(locdt);
        parcel.writeString(eqpname);
        parcel.writeString(lat);
        parcel.writeString(haulmakeupid);
        parcel.writeString(eqpid);
        parcel.writeString(lng);
        parcel.writeString(isprimary);
        parcel.writeString(eqpnbr);
        parcel.writeString(workdt);
        parcel.writeString(categoryid);
        parcel.writeString(jobnum);
    }

    /**
     * Counterpart to writeToParcel; a field read out of sequence takes the value written for its
     * neighbour.
     */
    protected DDTrackUnit(Parcel in) {
        updatedat = in.readString();
        zlhaulmakeupid = in.readString();
        createdat = in.readString();
        locdt = in.readString();
        eqpname = in.readString();
        lat = in.readString();
        haulmakeupid = in.readString();
        eqpid = in.readString();
        lng = in.readString();
        isprimary = in.readString();
        eqpnbr = in.readString();
        workdt = in.readString();
        categoryid = in.readString();
        jobnum = in.readString();

    }

    public int describeContents() {
        return 0;
    }

    /**
     * The static field Android looks up to rebuild a DDTrackUnit from a Parcel; it delegates to
     * the protected constructor.
     */
    public static final Creator<DDTrackUnit> CREATOR = new Creator<DDTrackUnit>() {
        public DDTrackUnit createFromParcel(Parcel parcel) {
            return new DDTrackUnit(parcel);
        }
        public DDTrackUnit[] newArray(int size) {
            return new DDTrackUnit[size];
        }
    };
}
