/*
 * Carries one freight bill record as plain public fields and lets Android pass it between
 * components by flattening it into a Parcel. writeToParcel writes every field in a fixed sequence.
 * The protected Parcel constructor, reached through CREATOR, reads them back in that same
 * sequence, so the two methods act as one layout: if they drift apart, every later field is read
 * from the wrong slot. Nested records travel as typed lists, and each list relies on its element
 * type's own CREATOR. summaryData travels as a single nested Parcelable. getClockInTime chooses
 * between the two clock-in strings.
 */
package com.solnofen.dddispatch.webservice.app.responsebeans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DDFreightBill implements Parcelable {

    /**
     * Every scalar field except isempoor is a String. Flags, counts and times are therefore kept
     * as text, and any comparison or arithmetic on them needs the caller to parse them first.
     */
    public String freightbillid;
    public String ddpddispatchid;
    public String status;
    public String currround;
    public String workdt;
    public String noofrounds;
    public String isactive;
    public ArrayList<DDRound> rounds;
    public String updatedat;
    public String createdat;
    public String removedat;
    public String removedreason;
    public String meal1st;
    public String meal1end;
    public String meal1round;
    public String meal2st;
    public String meal2end;
    public String meal2round;
    public String issignedout;
    public String haspaychanges;
    public String paychanges;
    public String isonhold;
    public String notes;
    /**
     * This is the only primitive field. It is 0 after the no-arg constructor and can never come
     * back null from a parcel, unlike the String fields.
     */
    public int isempoor;
    public String srcstandbyallow;
    public String dststandbyallow;
    public String rateunit;
    public String downtimest;
    public String downtimeend;
    public String downnotes;
    public String downround;
    public String isverbalsignout;
    /**
     * This nested object is sent with writeParcelable, so its concrete class name travels with it,
     * and a null value round-trips as null.
     */
    public DDFBillSummaryBean summaryData;
    public String signedoutat;
    public String signedoutby;
    public String fbillnum;
    public String ondutytimeuser;
    public String stagingdepart;
    public String stagingarrive;
    public String doshowclockin;
    public String clockinsys;
    public String clockinuser;
    public String clockinnote;
    public String diduserclockin;
    public String break1round;
    public String break2round;
    public String break1st;
    public String break2st;
    /**
     * Any of these lists may be null. writeTypedList marks a null list, so createTypedArrayList
     * returns null rather than an empty list, and callers must check before iterating.
     */
    public ArrayList<DDFBNotesBean> noteList ;
    public ArrayList<DDScaleTagBean> scaletags  ;
    public ArrayList<DDForemenBillsBean> fbills  ;
    public ArrayList<DDDownTimeBean> downtimes  ;
    public ArrayList<DDFBRoundValidateBean> valarr  ;
    public ArrayList<DDTrainingTimeBean> trainingtimes  ;
    /**
     * cleaningtimes and switchingtimes share DDTrainingTimeBean with trainingtimes. Swapping their
     * positions in the parcel order would not throw an error; it would silently move entries into
     * the wrong list.
     */
    public ArrayList<DDTrainingTimeBean> cleaningtimes  ;
    public ArrayList<DDTrainingTimeBean> switchingtimes  ;

    /**
     * Android looks up this static field to rebuild instances from a Parcel. newArray only
     * allocates an array of nulls of the given size.
     */
    public static final Creator<DDFreightBill> CREATOR = new Creator<DDFreightBill>() {
        @Override public DDFreightBill createFromParcel(Parcel in) {return new DDFreightBill(in);}
        @Override public DDFreightBill[] newArray(int size) {return new DDFreightBill[size];}
    };

    /**
     * Returns clockinuser whenever it is non-null, even if it is an empty string, and otherwise
     * falls back to clockinsys. For example, clockinuser null and clockinsys "07:00" gives
     * "07:00"; if both are null, the result is null.
     */
    public String getClockInTime() {
        return clockinuser == null ? clockinsys :clockinuser;
    }



    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.freightbillid);
        dest.writeString(this.ddpddispatchid);
        dest.writeString(this.status);
        dest.writeString(this.currround);
        dest.writeString(this.workdt);
        dest.writeString(this.noofrounds);
        dest.writeString(this.isactive);
        dest.writeTypedList(this.rounds);
        dest.writeString(this.updatedat);
        dest.writeString(this.createdat);
        dest.writeString(this.removedat);
        dest.writeString(this.removedreason);
        dest.writeString(this.meal1st);
        dest.writeString(this.meal1end);
        dest.writeString(this.meal1round);
        dest.writeString(this.meal2st);
        dest.writeString(this.meal2end);
        dest.writeString(this.meal2round);
        dest.writeString(this.issignedout);
        dest.writeString(this.haspaychanges);
        dest.writeString(this.paychanges);
        dest.writeString(this.isonhold);
        dest.writeString(this.notes);
        dest.writeInt(this.isempoor);
        dest.writeString(this.srcstandbyallow);
        dest.writeString(this.dststandbyallow);
        dest.writeString(this.rateunit);
        dest.writeString(this.downtimest);
        dest.writeString(this.downtimeend);
        dest.writeString(this.downnotes);
        dest.writeString(this.downround);
        dest.writeString(this.isverbalsignout);
        // flags is passed on so the nested bean is written under the same write context as this
        // one.
        dest.writeParcelable(this.summaryData, flags);
        dest.writeString(this.signedoutat);
        dest.writeString(this.signedoutby);
        dest.writeString(this.fbillnum);
        dest.writeString(this.ondutytimeuser);
        dest.writeString(this.stagingdepart);
        dest.writeString(this.stagingarrive);
        dest.writeString(this.doshowclockin);
        dest.writeString(this.clockinsys);
        dest.writeString(this.clockinuser);
        dest.writeString(this.clockinnote);
        dest.writeString(this.diduserclockin);
        dest.writeString(this.break1round);
        dest.writeString(this.break2round);
        dest.writeString(this.break1st);
        dest.writeString(this.break2st);
        dest.writeTypedList(this.noteList);
        dest.writeTypedList(this.scaletags);
        dest.writeTypedList(this.fbills);
        dest.writeTypedList(this.downtimes);
        dest.writeTypedList(this.trainingtimes);
        dest.writeTypedList(this.cleaningtimes);
        dest.writeTypedList(this.switchingtimes);
        // valarr is written last, after the three time lists, although it is declared before them.
        // The constructor also reads it last, so both methods must keep this order rather than the
        // declaration order.
        dest.writeTypedList(this.valarr);
    }

    /**
     * Uses the matching reader for each written type: readInt for isempoor, createTypedArrayList
     * with the element CREATOR for each list, and readParcelable for summaryData. A mismatch in
     * type or position shifts every later field.
     */
    protected DDFreightBill(Parcel in) {
        this.freightbillid = in.readString();
        this.ddpddispatchid = in.readString();
        this.status = in.readString();
        this.currround = in.readString();
        this.workdt = in.readString();
        this.noofrounds = in.readString();
        this.isactive = in.readString();
        this.rounds = in.createTypedArrayList(DDRound.CREATOR);
        this.updatedat = in.readString();
        this.createdat = in.readString();
        this.removedat = in.readString();
        this.removedreason = in.readString();
        this.meal1st = in.readString();
        this.meal1end = in.readString();
        this.meal1round = in.readString();
        this.meal2st = in.readString();
        this.meal2end = in.readString();
        this.meal2round = in.readString();
        this.issignedout = in.readString();
        this.haspaychanges = in.readString();
        this.paychanges = in.readString();
        this.isonhold = in.readString();
        this.notes = in.readString();
        this.isempoor = in.readInt();
        this.srcstandbyallow = in.readString();
        this.dststandbyallow = in.readString();
        this.rateunit = in.readString();
        this.downtimest = in.readString();
        this.downtimeend = in.readString();
        this.downnotes = in.readString();
        this.downround = in.readString();
        this.isverbalsignout = in.readString();
        // The class loader of DDFBillSummaryBean is supplied so that the class name stored by
        // writeParcelable can be resolved to the app's class.
        this.summaryData = in.readParcelable(DDFBillSummaryBean.class.getClassLoader());
        this.signedoutat = in.readString();
        this.signedoutby = in.readString();
        this.fbillnum = in.readString();
        this.ondutytimeuser = in.readString();
        this.stagingdepart = in.readString();
        this.stagingarrive = in.readString();
        this.doshowclockin = in.readString();
        this.clockinsys = in.readString();
        this.clockinuser = in.readString();
        this.clockinnote = in.readString();
        this.diduserclockin = in.readString();
        this.break1round = in.readString();
        this.break2round = in.readString();
        this.break1st = in.readString();
        this.break2st = in.readString();
        this.noteList = in.createTypedArrayList(DDFBNotesBean.CREATOR);
        this.scaletags = in.createTypedArrayList(DDScaleTagBean.CREATOR);
        this.fbills = in.createTypedArrayList(DDForemenBillsBean.CREATOR);
        this.downtimes = in.createTypedArrayList(DDDownTimeBean.CREATOR);
        this.trainingtimes = in.createTypedArrayList(DDTrainingTimeBean.CREATOR);
        this.cleaningtimes = in.createTypedArrayList(DDTrainingTimeBean.CREATOR);
        this.switchingtimes = in.createTypedArrayList(DDTrainingTimeBean.CREATOR);
        this.valarr = in.createTypedArrayList(DDFBRoundValidateBean.CREATOR);
    }

    /**
     * Leaves every object field null and isempoor at 0, for callers that fill the public fields
     * directly.
     */
    public DDFreightBill() {
    }
}
