/*
 * Holds eight string fields and a nested dispatch bean for one entry of the pending clock-out
 * list, and is parcelable for passing between Android components. The write order and the read
 * order must match field for field, with the nested dispatch handled last.
 */
package com.solnofen.dddispatch.webservice.app.responsebeans;

import android.os.Parcel;
import android.os.Parcelable;

public class DDClockoutPendingBean implements Parcelable {


    public String starttime;

    public String jobnumber;

    public String compcode;

    public String workdt;

    public String freightbillid;

    public String crewletter;

    public String jobname;

    public String status;

    public DDDispatchBean dispatch;

    public static final Creator<DDClockoutPendingBean> CREATOR = new Creator<DDClockoutPendingBean>() {
        @Override
        public DDClockoutPendingBean createFromParcel(Parcel in) {
            return new DDClockoutPendingBean(in);
        }

        @Override
        public DDClockoutPendingBean[] newArray(int size) {
            return new DDClockoutPendingBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(starttime);
        dest.writeString(jobnumber);
        dest.writeString(compcode);
        dest.writeString(workdt);
        dest.writeString(freightbillid);
        dest.writeString(crewletter);
        dest.writeString(jobname);
        dest.writeString(status);
        // writeParcelable records the nested bean's class name before its contents and writes a
        // null marker when dispatch is null, so the reader gets null back.
        dest.writeParcelable(dispatch, flags);
    }

    protected DDClockoutPendingBean(Parcel in) {
        starttime = in.readString();
        jobnumber = in.readString();
        compcode = in.readString();
        workdt = in.readString();
        freightbillid = in.readString();
        crewletter = in.readString();
        jobname = in.readString();
        status = in.readString();
        // Uses the dispatch bean's class loader so the class name written above can be resolved on
        // read.
        dispatch = in.readParcelable(DDDispatchBean.class.getClassLoader());
    }
    /**
     * Empty constructor for building instances field by field.
     */
    public DDClockoutPendingBean(){}
}
