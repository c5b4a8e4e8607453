/*
 * Holds one downtime record of four strings, parcelable so Android components can pass it.
 * writeToParcel and the Parcel constructor use the same field order.
 */
package com.solnofen.dddispatch.webservice.app.responsebeans;

import android.os.Parcel;
import android.os.Parcelable;

public class DDDownTimeBean implements Parcelable {

    public String starttime;

    public String note;

    public String endtime;

    public String downtimeid;


    public static final Creator<DDDownTimeBean> CREATOR = new Creator<DDDownTimeBean>() {
        @Override
        public DDDownTimeBean createFromParcel(Parcel in) {
            return new DDDownTimeBean(in);
        }

        @Override
        public DDDownTimeBean[] newArray(int size) {
            return new DDDownTimeBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(starttime);
        dest.writeString(note);
        dest.writeString(endtime);
        dest.writeString(downtimeid);
    }

    /**
     * Reads in write order, which is starttime, note, endtime, then downtimeid; swapping any two
     * reads would swap their values.
     */
    protected DDDownTimeBean(Parcel in) {
        starttime = in.readString();
        note = in.readString();
        endtime = in.readString();
        downtimeid = in.readString();
    }
    /**
     * Empty constructor for field-by-field building.
     */
    public DDDownTimeBean(){}
}
