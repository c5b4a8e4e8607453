/*
 * Holds the six string fields of one validation entry returned in a submit response's valarr list,
 * and is parcelable for passing between Android components.
 */
package com.solnofen.dddispatch.webservice.app.responsebeans;

import android.os.Parcel;
import android.os.Parcelable;

public class DDFBRoundValidateBean implements Parcelable {

    public String seq;

    public String msgtype;

    public String msg;

    public String freightbillid;

    public String fbroundid;

    public String dbfield;


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(seq);
        dest.writeString(msgtype);
        dest.writeString(msg);
        dest.writeString(freightbillid);
        dest.writeString(fbroundid);
        dest.writeString(dbfield);
    }

    /**
     * Reads the six strings in the order writeToParcel writes them: seq, msgtype, msg,
     * freightbillid, fbroundid, dbfield.
     */
    protected DDFBRoundValidateBean(Parcel in) {
        seq = in.readString();
        msgtype = in.readString();
        msg = in.readString();
        freightbillid = in.readString();
        fbroundid = in.readString();
        dbfield = in.readString();
    }
    /**
     * Empty constructor for building entries field by field.
     */
    public DDFBRoundValidateBean(){}

    /**
     * CREATOR sits after the constructors here; Android finds it by name, so its place in the
     * class does not matter.
     */
    public static final Creator<DDFBRoundValidateBean> CREATOR = new Creator<DDFBRoundValidateBean>() {
        @Override
        public DDFBRoundValidateBean createFromParcel(Parcel in) {
            return new DDFBRoundValidateBean(in);
        }

        @Override
        public DDFBRoundValidateBean[] newArray(int size) {
            return new DDFBRoundValidateBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
