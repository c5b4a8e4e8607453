/*
 * Holds one round of a freight bill as string fields and passes it between Android components as a
 * Parcel. Several times come in pairs: a plain field that may be edited, and its counterpart with
 * the sys suffix. The getters return the plain value unless it is null, and the show*Edit methods
 * report when the two differ. isDataHole reports whether any of the five hole flags is "Y". The
 * Parcel constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.solnofen.dddispatch.webservice.app.responsebeans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DDRound implements Parcelable {

    public String fbroundid;
    public String freightbillid;
    public String roundno;
    public String iscurrent;

    public String srcarrival;
    public String srcload;
    public String srcdepart;
    public String srcstandby;

    public String dstarrival;
    public String dstdepart;
    public String dststandby;

    public String scaletagno;
    public String tons;

    public String isvalid;
    public String invalidreason;
    public String notes;
    public String createdat;

    public String srcarrivalsys;
    public String srcdepartsys;
    public String srcloadsys;

    public String dstarrivalsys;
    public String dstdepartsys;

    public String srcarrivalhole;
    public String srcloadhole;
    public String srcdeparthole;
    public String dstarrivalhole;
    public String dstdeparthole;

    public String hasmeal;
    public String meal1st;
    public String meal1end;
    public String meal2st;
    public String meal2end;

    public ArrayList<DDFBRoundValidateBean> valarr;

    /**
     * Defaults to "N" only for objects built with the no-arg constructor; the Parcel constructor
     * overwrites it with whatever string was written, which may be null.
     */
    public String hastoll = "N";

    /**
     * Travels through the Parcel as a byte, 1 for true and 0 for false, not as a string like the
     * other flag fields.
     */
    public boolean isExpanded;

    public String loadnum;

    public String hasbreak;
    public String break1st;
    public String break2st;

    public char srcdepartlock, dstdepartlock;

    /**
     * Leaves every String field null except hastoll.
     */
    public DDRound() {}

    /**
     * Reads each value in the same sequence writeToParcel writes it; adding, removing or
     * reordering a field in one method but not the other shifts every later read onto the wrong
     * value.
     */
    protected DDRound(Parcel in) {
        this.fbroundid = in.readString();
        this.freightbillid = in.readString();
        this.roundno = in.readString();
        this.iscurrent = in.readString();
        this.srcarrival = in.readString();
        this.srcload = in.readString();
        this.srcdepart = in.readString();
        this.srcstandby = in.readString();
        this.dstarrival = in.readString();
        this.dstdepart = in.readString();
        this.dststandby = in.readString();
        this.scaletagno = in.readString();
        this.tons = in.readString();
        this.isvalid = in.readString();
        this.invalidreason = in.readString();
        this.notes = in.readString();
        this.createdat = in.readString();
        this.srcarrivalsys = in.readString();
        this.srcdepartsys = in.readString();
        this.srcloadsys = in.readString();
        this.dstarrivalsys = in.readString();
        this.dstdepartsys = in.readString();
        this.srcarrivalhole = in.readString();
        this.srcloadhole = in.readString();
        this.srcdeparthole = in.readString();
        this.dstarrivalhole = in.readString();
        this.dstdeparthole = in.readString();
        this.hasmeal = in.readString();
        this.meal1st = in.readString();
        this.meal1end = in.readString();
        this.meal2st = in.readString();
        this.meal2end = in.readString();
        // Rebuilt through DDFBRoundValidateBean.CREATOR to match writeTypedList on the write side.
        this.valarr = in.createTypedArrayList(DDFBRoundValidateBean.CREATOR);

        this.hastoll = in.readString();

        this.isExpanded = in.readByte() != 0;

        this.loadnum = in.readString();

        this.hasbreak = in.readString();
        this.break1st = in.readString();
        this.break2st = in.readString();

        this.srcdepartlock = (char) in.readInt();
        this.dstdepartlock = (char) in.readInt();
    }

    public static final Creator<DDRound> CREATOR = new Creator<DDRound>() {
        @Override
        public DDRound createFromParcel(Parcel in) {
            return new DDRound(in);
        }

        @Override
        public DDRound[] newArray(int size) {
            return new DDRound[size];
        }
    };

    /**
     * Prefers srcarrival and falls back to srcarrivalsys only when srcarrival is null, so an empty
     * string is still returned as is; the four getters below apply the same rule to their own
     * pair.
     */
    public String getSrcarrival() {
        return srcarrival == null? srcarrivalsys : srcarrival;
    }

    public String getSrcload() {
        return srcload == null ? srcloadsys : srcload;
    }

    public String getSrcdepart() {
        return srcdepart == null ? srcdepartsys : srcdepart;
    }

    public String getDstarrival() {
        return dstarrival == null ? dstarrivalsys : dstarrival;
    }

    public String getDstdepart() {
        return dstdepart == null ? dstdepartsys : dstdepart;
    }

    /**
     * True if at least one of the five hole flags equals "Y" ignoring case, so "y" counts too;
     * null flags and any other value count as false.
     */
    public boolean isDataHole() {
        if ((srcarrivalhole != null && srcarrivalhole.equalsIgnoreCase("Y"))
                || (srcloadhole != null && srcloadhole.equalsIgnoreCase("Y"))
                || (srcdeparthole != null && srcdeparthole.equalsIgnoreCase("Y"))
                || (dstdeparthole != null && dstdeparthole.equalsIgnoreCase("Y"))
                || (dstarrivalhole != null && dstarrivalhole.equalsIgnoreCase("Y"))) {
            return true;
        }

        return false;
    }

    /**
     * True only when srcarrival is set and differs from srcarrivalsys ignoring case. For example,
     * "A" against "a" gives false, "A" against null gives true because equalsIgnoreCase(null) is
     * false, and a null srcarrival always gives false. The load, depart and destination checks
     * below apply the same test to their own pair.
     */
    public boolean showArrivalEdit() {

        return (srcarrival != null && !srcarrival.equalsIgnoreCase(srcarrivalsys));
    }

    public boolean showLoadEdit() {
        return (srcload != null && !srcload.equalsIgnoreCase(srcloadsys));
    }

    public boolean showDepartEdit() {
        return (srcdepart != null && !srcdepart.equalsIgnoreCase(srcdepartsys));
    }



    public boolean showDstArrival() {

        return (dstarrival != null && !dstarrival.equalsIgnoreCase(dstarrivalsys));
    }

    public boolean showDstDepart() {

        return (dstdepart != null && !dstdepart.equalsIgnoreCase(dstdepartsys));
    }

    public String getSrcstandby() {
        return srcstandby;
    }

    public String getDststandby() {
        return dststandby;
    }

    /**
     * Two rounds are equal when their roundno values match ignoring case, so "R1" and "r1" match
     * even if every other field differs; ArrayList.contains and indexOf use this comparison.
     */
    @Override
    public boolean equals(Object obj) {

        DDRound inner = (DDRound) obj;

        return roundno.equalsIgnoreCase(inner.roundno);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them; the flags argument is not
     * used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.fbroundid);
        parcel.writeString(this.freightbillid);
        parcel.writeString(this.roundno);
        parcel.writeString(this.iscurrent);
        parcel.writeString(this.srcarrival);
        parcel.writeString(this.srcload);
        parcel.writeString(this.srcdepart);
        parcel.writeString(this.srcstandby);
        parcel.writeString(this.dstarrival);
        parcel.writeString(this.dstdepart);
        parcel.writeString(this.dststandby);
        parcel.writeString(this.scaletagno);
        parcel.writeString(this.tons);
        parcel.writeString(this.isvalid);
        parcel.writeString(this.invalidreason);
        parcel.writeString(this.notes);
        parcel.writeString(this.createdat);
        parcel.writeString(this.srcarrivalsys);
        parcel.writeString(this.srcdepartsys);
        parcel.writeString(this.srcloadsys);
        parcel.writeString(this.dstarrivalsys);
        parcel.writeString(this.dstdepartsys);
        parcel.writeString(this.srcarrivalhole);
        parcel.writeString(this.srcloadhole);
        parcel.writeString(this.srcdeparthole);
        parcel.writeString(this.dstarrivalhole);
        parcel.writeString(this.dstdeparthole);
        parcel.writeString(this.hasmeal);
        parcel.writeString(this.meal1st);
        parcel.writeString(this.meal1end);
        parcel.writeString(this.meal2st);
        parcel.writeString(this.meal2end);
        parcel.writeTypedList(this.valarr);
        parcel.writeString(this.hastoll);

        parcel.writeByte(this.isExpanded ? (byte) 1 : (byte) 0);

        parcel.writeString(this.loadnum);

        parcel.writeString(this.hasbreak);
        parcel.writeString(this.break1st);
        parcel.writeString(this.break2st);

        // writeInt widens each char to its int code, which the constructor casts back to char.
        parcel.writeInt(this.srcdepartlock);
        parcel.writeInt(this.dstdepartlock);
    }

}
