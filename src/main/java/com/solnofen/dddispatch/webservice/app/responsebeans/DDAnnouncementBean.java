/*
 * Carries one announcement record, made of eleven string fields plus a list of attachment beans,
 * and is parcelable so it can be passed between Android components. The Parcel constructor reads
 * values back in exactly the order writeToParcel writes them, ending with the attachment list.
 * That list is rebuilt through the attachment bean's own CREATOR.
 */
package com.solnofen.dddispatch.webservice.app.responsebeans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DDAnnouncementBean implements Parcelable {
    public String ackat;

    public String createdat;

    public String empid;

    public String ddnewsnotifyid;

    public String yesnoresponse;

    public String alertedat;

    public String textresponse;

    public String ddnewsid;

    public String title;

    public String announcement;

    public String newstype;

    public ArrayList<DDAnnouncementAttachmentBean> attachments;

    public static final Creator<DDAnnouncementBean> CREATOR = new Creator<DDAnnouncementBean>() {
        @Override
        public DDAnnouncementBean createFromParcel(Parcel in) {
            return new DDAnnouncementBean(in);
        }

        @Override
        public DDAnnouncementBean[] newArray(int size) {
            return new DDAnnouncementBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ackat);
        dest.writeString(createdat);
        dest.writeString(empid);
        dest.writeString(ddnewsnotifyid);
        dest.writeString(yesnoresponse);
        dest.writeString(alertedat);
        dest.writeString(textresponse);
        dest.writeString(ddnewsid);
        dest.writeString(title);
        dest.writeString(announcement);
        dest.writeString(newstype);
        // Written last as a typed list so each attachment goes through its own writeToParcel; a
        // null list round-trips as null.
        dest.writeTypedList(attachments);
    }

    protected DDAnnouncementBean(Parcel in) {
        ackat = in.readString();
        createdat = in.readString();
        empid = in.readString();
        ddnewsnotifyid = in.readString();
        yesnoresponse = in.readString();
        alertedat = in.readString();
        textresponse = in.readString();
        ddnewsid = in.readString();
        title = in.readString();
        announcement = in.readString();
        newstype = in.readString();
        // Must stay last to match the write order; createTypedArrayList uses the attachment
        // CREATOR to rebuild each element.
        attachments = in.createTypedArrayList(DDAnnouncementAttachmentBean.CREATOR);
    }

    /**
     * Empty constructor leaves every field null, for code that fills the fields directly.
     */
    public DDAnnouncementBean(){}
}
