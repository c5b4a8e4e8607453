/*
 * Holds the eight string fields of one announcement attachment and lets Android pass it between
 * components as a Parcel. A Parcel stores values by position, not by name, so writeToParcel and
 * the Parcel constructor must handle the fields in the same order. CREATOR is what Android calls
 * to rebuild single instances and arrays from a Parcel.
 */
package com.solnofen.dddispatch.webservice.app.responsebeans;

import android.os.Parcel;
import android.os.Parcelable;

public class DDAnnouncementAttachmentBean implements Parcelable {

    public String createdat;

    public String attachtype;

    public String ddnewsid;

    public String url;

    public String ddnewsattachid;

    public String binarydata;

    public String createdby;

    public String filename;

    /**
     * Android looks this field up by name when unparcelling, so it must stay public static final
     * and named CREATOR.
     */
    public static final Creator<DDAnnouncementAttachmentBean> CREATOR = new Creator<DDAnnouncementAttachmentBean>() {
        @Override
        public DDAnnouncementAttachmentBean createFromParcel(Parcel in) {
            return new DDAnnouncementAttachmentBean(in);
        }

        @Override
        public DDAnnouncementAttachmentBean[] newArray(int size) {
            return new DDAnnouncementAttachmentBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(createdat);
        dest.writeString(attachtype);
        dest.writeString(ddnewsid);
        dest.writeString(url);
        dest.writeString(ddnewsattachid);
        dest.writeString(binarydata);
        dest.writeString(createdby);
        dest.writeString(filename);
    }

    protected DDAnnouncementAttachmentBean(Parcel in) {
        createdat = in.readString();
        attachtype = in.readString();
        ddnewsid = in.readString();
        url = in.readString();
        ddnewsattachid = in.readString();
        binarydata = in.readString();
        createdby = in.readString();
        filename = in.readString();
    }

    /**
     * No-arg constructor for code that builds instances and fills the public fields directly.
     */
    public DDAnnouncementAttachmentBean(){}
}
