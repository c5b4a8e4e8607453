/*
 * Holds one dispatch record, made of mostly string fields, three nested parcelable beans and two
 * long epoch values, and is parcelable so Android components can pass it along. writeToParcel and
 * the Parcel constructor walk the same fixed field sequence, which follows declaration order.
 * Strings keep their null values, nested beans go through writeParcelable and readParcelable, and
 * the longs go through writeLong and readLong. Adding a field means inserting its write and its
 * read at the same position in both methods; otherwise every later value is read into the wrong
 * field.
 */
package com.solnofen.dddispatch.webservice.app.responsebeans;

import android.os.Parcel;
import android.os.Parcelable;

public class DDDispatchBean implements Parcelable {

    public String ddpddispatchid;

    public String haulmakeupid;

    public String hmiid;

    public String effstarttime;

    public String empid;

    public String deletereason;

    public String lastreadat;

    public String status;

    public String dispatcherid;

    public String dispatchedby;

    public String starttime;

    public DDMakeup makeup;

    public DDTrackUnit trackunit;

    public String deletedat;

    public String dispnotes;

    public String changealert;

    public String workdt;

    public String workdtstr;

    public String dispatchedat;

    public String dispatchedbyname;

    public String readat;

    public String start;

    public String destination;

    public String loadtime;

    public String dispatchcity;

    public String isddemp;

    public String isnewtruck;

    public String confirmedat;

    public String ddpdnoworkid;

    public String disptype;

    public DDFreightBill fbill;

    public String dispatchstarttstamp;

    public String startshowfbilltstamp;

    /**
     * Primitive, so it defaults to 0 when never set, while the String fields default to null.
     */
    public long dispatchstartepoch;

    public long startshowfbillepoch;

    public String tmpyard;

    public String tmptruck;

    /**
     * Android finds this by name to rebuild instances, including when a DDDispatchBean is nested
     * inside another parcel such as the pending clock-out bean.
     */
    public static final Creator<DDDispatchBean> CREATOR = new Creator<DDDispatchBean>() {
        @Override
        public DDDispatchBean createFromParcel(Parcel in) {
            return new DDDispatchBean(in);
        }

        @Override
        public DDDispatchBean[] newArray(int size) {
            return new DDDispatchBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nested beans are written inline at their position in the sequence, each prefixed by its
     * class name, so the reader must resolve the same classes at the same positions.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ddpddispatchid);
        dest.writeString(haulmakeupid);
        dest.writeString(hmiid);
        dest.writeString(effstarttime);
        dest.writeString(empid);
        dest.writeString(deletereason);
        dest.writeString(lastreadat);
        dest.writeString(status);
        dest.writeString(dispatcherid);
        dest.writeString(dispatchedby);
        dest.writeString(starttime);
        dest.writeParcelable(makeup, flags);
        dest.writeParcelable(trackunit, flags);
        dest.writeString(deletedat);
        dest.writeString(dispnotes);
        dest.writeString(changealert);
        dest.writeString(workdt);
        dest.writeString(workdtstr);
        dest.writeString(dispatchedat);
        dest.writeString(dispatchedbyname);
        dest.writeString(readat);
        dest.writeString(start);
        dest.writeString(destination);
        dest.writeString(loadtime);
        dest.writeString(dispatchcity);
        dest.writeString(isddemp);
        dest.writeString(isnewtruck);
        dest.writeString(confirmedat);
        dest.writeString(ddpdnoworkid);
        dest.writeString(disptype);
        dest.writeParcelable(fbill,flags);
        dest.writeString(dispatchstarttstamp);
        dest.writeString(startshowfbilltstamp);
        // Written as raw longs, so the reader must call readLong at exactly this point to keep the
        // values after them aligned.
        dest.writeLong(dispatchstartepoch);
        dest.writeLong(startshowfbillepoch);
        dest.writeString(tmpyard);
        dest.writeString(tmptruck);
    }

    /**
     * Reads fields in exactly the write order. Each nested readParcelable passes that bean's own
     * class loader so the class name recorded by writeParcelable can be found.
     */
    protected DDDispatchBean(Parcel in) {
        ddpddispatchid = in.readString();
        haulmakeupid = in.readString();
        hmiid = in.readString();
        effstarttime = in.readString();
        empid = in.readString();
        deletereason = in.readString();
        lastreadat = in.readString();
        status = in.readString();
        dispatcherid = in.readString();
        dispatchedby = in.readString();
        starttime = in.readString();
        makeup = in.readParcelable(DDMakeup.class.getClassLoader());
        trackunit = in.readParcelable(DDTrackUnit.class.getClassLoader());
        deletedat = in.readString();
        dispnotes = in.readString();
        changealert = in.readString();
        workdt = in.readString();
        workdtstr = in.readString();
        dispatchedat = in.readString();
        dispatchedbyname = in.readString();
        readat = in.readString();
        start = in.readString();
        destination = in.readString();
        loadtime = in.readString();
        dispatchcity = in.readString();
        isddemp = in.readString();
        isnewtruck = in.readString();
        confirmedat = in.readString();
        ddpdnoworkid = in.readString();
        disptype = in.readString();
        fbill = in.readParcelable(DDFreightBill.class.getClassLoader());
        dispatchstarttstamp = in.readString();
        startshowfbilltstamp = in.readString();
        dispatchstartepoch = in.readLong();
        startshowfbillepoch = in.readLong();
        tmpyard = in.readString();
        tmptruck = in.readString();
    }

    /**
     * No-arg constructor: strings and nested beans start null, and the two epoch longs start at 0.
     */
    public DDDispatchBean(){}
}
