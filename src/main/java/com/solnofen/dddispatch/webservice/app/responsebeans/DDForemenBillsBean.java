/*
 * Holds a pair of document type and file name, parcelable so Android components can pass it. Both
 * methods handle doctype first and filename second.
 */
package com.solnofen.dddispatch.webservice.app.responsebeans;

import android.os.Parcel;
import android.os.Parcelable;

public class DDForemenBillsBean implements Parcelable {

    public String doctype;

    public String filename;


    public static final Creator<DDForemenBillsBean> CREATOR = new Creator<DDForemenBillsBean>() {
        @Override
        public DDForemenBillsBean createFromParcel(Parcel in) {
            return new DDForemenBillsBean(in);
        }

        @Override
        public DDForemenBillsBean[] newArray(int size) {
            return new DDForemenBillsBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(doctype);
        dest.writeString(filename);
    }

    /**
     * Reads doctype before filename, mirroring writeToParcel; reversing either side swaps the two
     * values.
     */
    protected DDForemenBillsBean(Parcel in) {
        doctype = in.readString();
        filename = in.readString();
    }

    /**
     * Empty constructor leaves both fields null.
     */
    public DDForemenBillsBean() {

    }
}
