/*
 * Holds one note entry, made of strings plus an isReadMore flag, and is parcelable. The flag is
 * stored as a byte between createdby and canedit, so both methods must keep it at that exact
 * position.
 */
package com.solnofen.dddispatch.webservice.app.responsebeans;

import android.os.Parcel;
import android.os.Parcelable;

public class DDFBNotesBean implements Parcelable{

    public String createdat;

    public String notes;

    public String fbnotesid;

    public String createdby;

    public String canedit;

    public boolean isReadMore;

    public String contextname;

    public String contextnumber;

    public static final Creator<DDFBNotesBean> CREATOR = new Creator<DDFBNotesBean>() {
        @Override
        public DDFBNotesBean createFromParcel(Parcel in) {
            return new DDFBNotesBean(in);
        }

        @Override
        public DDFBNotesBean[] newArray(int size) {
            return new DDFBNotesBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(createdat);
        dest.writeString(notes);
        dest.writeString(fbnotesid);
        dest.writeString(createdby);
        // Encodes the flag as a byte: true writes 1 and false writes 0.
        dest.writeByte((byte) (isReadMore ? 1 : 0));
        dest.writeString(canedit);
        dest.writeString(contextname);
        dest.writeString(contextnumber);
    }

    protected DDFBNotesBean(Parcel in) {
        createdat = in.readString();
        notes = in.readString();
        fbnotesid = in.readString();
        createdby = in.readString();
        // Any nonzero byte reads back as true, so a written 1 restores true and a written 0
        // restores false.
        isReadMore = in.readByte() != 0;
        canedit = in.readString();
        contextname = in.readString();
        contextnumber = in.readString();
    }
    /**
     * Empty constructor; isReadMore starts false.
     */
    public DDFBNotesBean(){}
}
