/*
 * Holds mostly string summary values plus three int fields (isrefreshpending, truckchangealert,
 * hasAttachments), and is parcelable. Strings and ints share one positional sequence, so
 * writeToParcel and the Parcel constructor must list them in the same order with matching types.
 */
package com.solnofen.dddispatch.webservice.app.responsebeans;

import android.os.Parcel;
import android.os.Parcelable;

public class DDFBillSummaryBean implements Parcelable {

    public String isddemp;

    public String totmins;

    public String tothrs;

    public String norounds;

    public String tottons;

    public String ondutytime;

    public String dispatchtime;

    public String mealtime;

    public String meal2time;

    public String downtime;

    public String totstandbytime;

    public String jobfinishtime;

    public String offdutytime;

    public String yardLastArrival;

    public String notes;

    public String totbillhrs;

    /**
     * Kept as an int rather than a boolean, so it starts at 0 and is written with writeInt.
     */
    public int isrefreshpending;

    public int truckchangealert;

    public String usertractor;

    public String usertrailer1;

    public String usertrailer2;

    /**
     * Also an int, written between usertrailer2 and nonbillablehrs.
     */
    public int hasAttachments;

    public String nonbillablehrs;

    /**
     * Android calls this by name to rebuild the summary from a Parcel.
     */
    public static final Creator<DDFBillSummaryBean> CREATOR = new Creator<DDFBillSummaryBean>() {
        @Override
        public DDFBillSummaryBean createFromParcel(Parcel in) {
            return new DDFBillSummaryBean(in);
        }

        @Override
        public DDFBillSummaryBean[] newArray(int size) {
            return new DDFBillSummaryBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(isddemp);
        dest.writeString(totmins);
        dest.writeString(tothrs);
        dest.writeString(norounds);
        dest.writeString(tottons);
        dest.writeString(ondutytime);
        dest.writeString(dispatchtime);
        dest.writeString(mealtime);
        dest.writeString(meal2time);
        dest.writeString(downtime);
        dest.writeString(totstandbytime);
        dest.writeString(jobfinishtime);
        dest.writeString(offdutytime);
        dest.writeString(yardLastArrival);
        dest.writeString(notes);
        dest.writeString(totbillhrs);
        // The two ints go between totbillhrs and usertractor; reading them with readString, or out
        // of place, would shift every later value.
        dest.writeInt(isrefreshpending);
        dest.writeInt(truckchangealert);
        dest.writeString(usertractor);
        dest.writeString(usertrailer1);
        dest.writeString(usertrailer2);
        dest.writeInt(hasAttachments);
        dest.writeString(nonbillablehrs);
    }

    /**
     * Reads strings and ints in the exact write order. Of the 23 values, the int reads at
     * positions 17, 18 and 22 line up with the writeInt calls.
     */
    protected DDFBillSummaryBean(Parcel in) {
        isddemp = in.readString();
        totmins = in.readString();
        tothrs = in.readString();
        norounds = in.readString();
        tottons = in.readString();
        ondutytime = in.readString();
        dispatchtime = in.readString();
        mealtime = in.readString();
        meal2time = in.readString();
        downtime = in.readString();
        totstandbytime = in.readString();
        jobfinishtime = in.readString();
        offdutytime = in.readString();
        yardLastArrival = in.readString();
        notes = in.readString();
        totbillhrs = in.readString();
        isrefreshpending = in.readInt();
        truckchangealert = in.readInt();
        usertractor = in.readString();
        usertrailer1 = in.readString();
        usertrailer2 = in.readString();
        hasAttachments = in.readInt();
        nonbillablehrs = in.readString();
    }

    /**
     * Empty constructor: strings start null and the three ints start at 0.
     */
    public DDFBillSummaryBean(){}
}
