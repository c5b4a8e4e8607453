/*
 * Bean holding a caption, an image URL and an image id as strings, which can be passed between
 * Android components as a Parcel.
 */
package com.solnofen.dddispatch.webservice.app.responsebeans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Bean class of DDScaleTags
 */
public class DDScaleTagBean implements Parcelable {
    public String caption;
    public String imgurl;
    public String fbimageid;

    public DDScaleTagBean(){
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes caption, imgurl, then fbimageid; the Parcel constructor must read them in that same
     * order or the values land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(caption);
        parcel.writeString(imgurl);
        parcel.writeString(fbimageid);
    }

    protected DDScaleTagBean(Parcel in) {
        caption=in.readString();
        imgurl=in.readString();
        fbimageid=in.readString();

    }

    public static final Creator<DDScaleTagBean> CREATOR = new Creator<DDScaleTagBean>() {
        @Override
        public DDScaleTagBean createFromParcel(Parcel in) {
            return new DDScaleTagBean(in);
        }

        @Override
        public DDScaleTagBean[] newArray(int size) {
            return new DDScaleTagBean[size];
        }
    };
}
