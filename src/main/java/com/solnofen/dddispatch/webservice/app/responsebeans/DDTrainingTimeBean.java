/*
 * Holds a time span with a start, an end, a note and three id fields, all as strings, and parcels
 * them for passing between Android components.
 */
package com.solnofen.dddispatch.webservice.app.responsebeans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Bean class of DDTrainingTimeBean
 */
public class DDTrainingTimeBean implements Parcelable {
    public String starttime;
    public String note;
    public String endtime;
    public String trainingtimeid;

    /**
     * Ids that are not set stay null and are written and read back as null.
     */
    public String switchingtimeid;
    public String cleaningtimeid;

    public DDTrainingTimeBean(){
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the six strings in this order; the Parcel constructor reads them in the same order,
     * with the two extra ids last.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(starttime);
        parcel.writeString(note);
        parcel.writeString(endtime);
        parcel.writeString(trainingtimeid);
        parcel.writeString(switchingtimeid);
        parcel.writeString(cleaningtimeid);
    }

    protected DDTrainingTimeBean(Parcel in) {
        starttime=in.readString();
        note=in.readString();
        endtime=in.readString();
        trainingtimeid=in.readString();
        switchingtimeid = in.readString();
        cleaningtimeid = in.readString();
    }

    public static final Creator<DDTrainingTimeBean> CREATOR = new Creator<DDTrainingTimeBean>() {
        @Override
        public DDTrainingTimeBean createFromParcel(Parcel in) {
            return new DDTrainingTimeBean(in);
        }

        @Override
        public DDTrainingTimeBean[] newArray(int size) {
            return new DDTrainingTimeBean[size];
        }
    };
}
