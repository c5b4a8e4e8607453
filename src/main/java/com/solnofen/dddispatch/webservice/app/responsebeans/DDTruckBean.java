package com.solnofen.dddispatch.webservice.app.responsebeans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Bean class of DDTruck
 */
public class DDTruckBean implements Parcelable,  Comparable<DDTruckBean>{

    public String truckname;
    public String starttime;
    public String trucknumber;
    public String displayorder;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(truckname);
        parcel.writeString(starttime);
        parcel.writeString(trucknumber);
        parcel.writeString(displayorder);
    }

    /**
     * This parcel constructor is the only one declared, so instances come from the parcel or from
     * reflection-based parsing.
     */
    protected DDTruckBean(Parcel in) {
        truckname=in.readString();
        starttime=in.readString();
        trucknumber= in.readString();
        displayorder= in.readString();
    }

    public static final Creator<DDTruckBean> CREATOR = new Creator<DDTruckBean>() {
        @Override
        public DDTruckBean createFromParcel(Parcel in) {
            return new DDTruckBean(in);
        }

        @Override
        public DDTruckBean[] newArray(int size) {
            return new DDTruckBean[size];
        }
    };

    /**
     * Orders by displayorder as integers, so "2" sorts before "10"; if either value is not
     * numeric, plain string comparison is used, which would put "10" first. A missing value
     * compares as the text "null".
     */
    @Override
    public int compareTo(DDTruckBean another) {

        try {
            int order1 = Integer.parseInt(displayorder);
            int order2 = Integer.parseInt(another.displayorder);

            return order1 - order2;

        }catch(NumberFormatException nfe){
            return String.valueOf(displayorder).compareTo(String.valueOf(another.displayorder));
        }
    }
}
