/*
 * Carries one haul record as plain public fields, nearly all Strings, and lets Android pass it
 * between components as a Parcel. writeToParcel writes the fields in declaration order, and the
 * protected Parcel constructor, reached through CREATOR, reads them back in exactly that order, so
 * the two methods form one layout that must change together. The only nested data is the items
 * list of DDTruckBean, which is written as a typed list and rebuilt with that class's own CREATOR.
 * isonsitehaul is the only primitive and is written with writeInt.
 */
package com.solnofen.dddispatch.webservice.app.responsebeans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DDMakeup implements Parcelable {

    /**
     * Even identifier and number fields such as haulid, haulnumber and jobid are Strings. They
     * must be compared with equals, and parsed by the caller wherever a number is needed.
     */
    public String haulid;
    public String haulmakeupid;
    public String ziplinemakeuphoid;
    public String ziplinemakeupid;
    public String agreementhaulid;
    public String altsrcnotes;
    public String altsrcorigin;
    public String altsrcum;
    /**
     * No field gets a default value or a check. A missing value stays null, and the parcel round
     * trip keeps null and empty strings distinct.
     */
    public String canceldt;
    public String cancelflag;
    public String cancelnotes;
    public String cancelreason;
    public String canceluser;
    public String cbditchgate;
    public String cbhalftxok;
    public String cbroughtw;
    public String cbtarpload;
    public String client;
    public String compcode;
    public String coord;
    public String crewletter;
    public String curfew;
    public String description;
    public String destination;
    public String originsubtxt;
    public String destinationsubtxt;

    public String dgcnotes;
    public String diarynotes;
    public String dispatchnotes;
    /**
     * dstlat and dstlng, like srclat, srclng, staginglat and staginglng below, are Strings rather
     * than doubles, unlike the double lat and lng of the location beans. Any numeric use must
     * parse them and handle null first.
     */
    public String dstlat;
    public String dstlng;
    public String endtime;
    public String esthrrate;
    public String foreman;
    public String foremanphone;
    public String hasstaging;
    public String haulnotes;
    public String haulnumber;
    public String haulseqnumber;
    public String interval;
    public String jobcity;
    public String jobid;
    public String jobname;
    public String jobnotes;
    public String jobnumber;
    public String location;
    public String r;
    public String materialname;
    public String material;
    public String materialqty;
    public String materialsource;
    public String materialum;
    public String matpo;
    public String origin;
    public String otherpo;
    public String payperum;
    public String priceperum;
    public String product;
    public String quantity;
    public String quarrypo;
    public String remarks;
    public String source;
    public String srclat;
    public String srclng;
    public String staginglat;
    public String staginglng;
    public String stagingnotes;
    public String starttime;
    public String stickycbcertifiedpr;
    public String stickycbdumpfee;
    public String stickycbuniond;
    public String stickynotes;
    public String stickytruckingpo;

    public String supt;
    public String suptphone;
    public String trailercatname;
    public String truckroutes;
    public String unitofmeasure;
    public String updatedby;
    public String updatedt;
    public String workdt;
    public String ziplinedeleteflag;

    public String srcgeocodecity;
    public String dstgeocodecity;
    public String truckdetailsstr;
    public String srcinstructions;
    public String dstinstructions;

    /**
     * This is the only list field. It may be null, and writeTypedList records a null list so that
     * the constructor gets null back, not an empty list.
     */
    public ArrayList<DDTruckBean> items;

    public String srcstandbyallow;
    public String dststandbyallow;

    public String lpointofarr;
    public String dpointofarr;
    public String safetynotes;

    /**
     * Defaults to 0 and, because it is written with writeInt, can never come back null. Every
     * other non-list field here is a String.
     */
    public int     isonsitehaul;

    public String cbtoll;
    public String tollnotes;


    /**
     * Android reads this static field to rebuild a DDMakeup from a Parcel through the protected
     * constructor. newArray only allocates an array of nulls.
     */
    public static final Creator<DDMakeup> CREATOR = new Creator<DDMakeup>() {
        @Override
        public DDMakeup createFromParcel(Parcel in) {
            return new DDMakeup(in);
        }

        @Override
        public DDMakeup[] newArray(int size) {
            return new DDMakeup[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override public int describeContents() { return 0; }

    /**
     * Adding a field means adding one write here and one read in the constructor at matching
     * positions, for example after tollnotes in both. Otherwise every later field is read from the
     * wrong slot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, and readString returns null for it, so unset String fields
        // survive the round trip as null.
        dest.writeString(this.haulid);
        dest.writeString(this.haulmakeupid);
        dest.writeString(this.ziplinemakeuphoid);
        dest.writeString(this.ziplinemakeupid);
        dest.writeString(this.agreementhaulid);
        dest.writeString(this.altsrcnotes);
        dest.writeString(this.altsrcorigin);
        dest.writeString(this.altsrcum);
        dest.writeString(this.canceldt);
        dest.writeString(this.cancelflag);
        dest.writeString(this.cancelnotes);
        dest.writeString(this.cancelreason);
        dest.writeString(this.canceluser);
        dest.writeString(this.cbditchgate);
        dest.writeString(this.cbhalftxok);
        dest.writeString(this.cbroughtw);
        dest.writeString(this.cbtarpload);
        dest.writeString(this.client);
        dest.writeString(this.compcode);
        dest.writeString(this.coord);
        dest.writeString(this.crewletter);
        dest.writeString(this.curfew);
        dest.writeString(this.description);
        dest.writeString(this.destination);
        dest.writeString(this.originsubtxt);
        dest.writeString(this.destinationsubtxt);
        dest.writeString(this.dgcnotes);
        dest.writeString(this.diarynotes);
        dest.writeString(this.dispatchnotes);
        dest.writeString(this.dstlat);
        dest.writeString(this.dstlng);
        dest.writeString(this.endtime);
        dest.writeString(this.esthrrate);
        dest.writeString(this.foreman);
        dest.writeString(this.foremanphone);
        dest.writeString(this.hasstaging);
        dest.writeString(this.haulnotes);
        dest.writeString(this.haulnumber);
        dest.writeString(this.haulseqnumber);
        dest.writeString(this.interval);
        dest.writeString(this.jobcity);
        dest.writeString(this.jobid);
        dest.writeString(this.jobname);
        dest.writeString(this.jobnotes);
        dest.writeString(this.jobnumber);
        dest.writeString(this.location);
        dest.writeString(this.r);
        dest.writeString(this.materialname);
        dest.writeString(this.material);
        dest.writeString(this.materialqty);
        dest.writeString(this.materialsource);
        dest.writeString(this.materialum);
        dest.writeString(this.matpo);
        dest.writeString(this.origin);
        dest.writeString(this.otherpo);
        dest.writeString(this.payperum);
        dest.writeString(this.priceperum);
        dest.writeString(this.product);
        dest.writeString(this.quantity);
        dest.writeString(this.quarrypo);
        dest.writeString(this.remarks);
        dest.writeString(this.source);
        dest.writeString(this.srclat);
        dest.writeString(this.srclng);
        dest.writeString(this.staginglat);
        dest.writeString(this.staginglng);
        dest.writeString(this.stagingnotes);
        dest.writeString(this.starttime);
        dest.writeString(this.stickycbcertifiedpr);
        dest.writeString(this.stickycbdumpfee);
        dest.writeString(this.stickycbuniond);
        dest.writeString(this.stickynotes);
        dest.writeString(this.stickytruckingpo);
        dest.writeString(this.supt);
        dest.writeString(this.suptphone);
        dest.writeString(this.trailercatname);
        dest.writeString(this.truckroutes);
        dest.writeString(this.unitofmeasure);
        dest.writeString(this.updatedby);
        dest.writeString(this.updatedt);
        dest.writeString(this.workdt);
        dest.writeString(this.ziplinedeleteflag);
        dest.writeString(this.srcgeocodecity);
        dest.writeString(this.dstgeocodecity);
        dest.writeString(this.truckdetailsstr);
        dest.writeString(this.srcinstructions);
        dest.writeString(this.dstinstructions);
        // Each DDTruckBean writes itself through its own writeToParcel, so that class's write and
        // read order is also part of this layout.
        dest.writeTypedList(this.items);
        dest.writeString(this.srcstandbyallow);
        dest.writeString(this.dststandbyallow);
        dest.writeString(this.lpointofarr);
        dest.writeString(this.dpointofarr);
        dest.writeString(this.safetynotes);
        // Written as an int, so the constructor must use readInt at this exact position. Reading
        // it as a String would desynchronise cbtoll and tollnotes.
        dest.writeInt(this.isonsitehaul);
        dest.writeString(this.cbtoll);
        dest.writeString(this.tollnotes);
    }

    /**
     * Mirrors writeToParcel field by field. Because it is protected, code outside this package and
     * its subclasses obtains instances from a Parcel only through CREATOR.
     */
    protected DDMakeup(Parcel in) {
        this.haulid = in.readString();
        this.haulmakeupid = in.readString();
        this.ziplinemakeuphoid = in.readString();
        this.ziplinemakeupid = in.readString();
        this.agreementhaulid = in.readString();
        this.altsrcnotes = in.readString();
        this.altsrcorigin = in.readString();
        this.altsrcum = in.readString();
        this.canceldt = in.readString();
        this.cancelflag = in.readString();
        this.cancelnotes = in.readString();
        this.cancelreason = in.readString();
        this.canceluser = in.readString();
        this.cbditchgate = in.readString();
        this.cbhalftxok = in.readString();
        this.cbroughtw = in.readString();
        this.cbtarpload = in.readString();
        this.client = in.readString();
        this.compcode = in.readString();
        this.coord = in.readString();
        this.crewletter = in.readString();
        this.curfew = in.readString();
        this.description = in.readString();
        this.destination = in.readString();
        this.originsubtxt = in.readString();
        this.destinationsubtxt = in.readString();
        this.dgcnotes = in.readString();
        this.diarynotes = in.readString();
        this.dispatchnotes = in.readString();
        this.dstlat = in.readString();
        this.dstlng = in.readString();
        this.endtime = in.readString();
        this.esthrrate = in.readString();
        this.foreman = in.readString();
        this.foremanphone = in.readString();
        this.hasstaging = in.readString();
        this.haulnotes = in.readString();
        this.haulnumber = in.readString();
        this.haulseqnumber = in.readString();
        this.interval = in.readString();
        this.jobcity = in.readString();
        this.jobid = in.readString();
        this.jobname = in.readString();
        this.jobnotes = in.readString();
        this.jobnumber = in.readString();
        this.location = in.readString();
        this.r = in.readString();
        this.materialname = in.readString();
        this.material = in.readString();
        this.materialqty = in.readString();
        this.materialsource = in.readString();
        this.materialum = in.readString();
        this.matpo = in.readString();
        this.origin = in.readString();
        this.otherpo = in.readString();
        this.payperum = in.readString();
        this.priceperum = in.readString();
        this.product = in.readString();
        this.quantity = in.readString();
        this.quarrypo = in.readString();
        this.remarks = in.readString();
        this.source = in.readString();
        this.srclat = in.readString();
        this.srclng = in.readString();
        this.staginglat = in.readString();
        this.staginglng = in.readString();
        this.stagingnotes = in.readString();
        this.starttime = in.readString();
        this.stickycbcertifiedpr = in.readString();
        this.stickycbdumpfee = in.readString();
        this.stickycbuniond = in.readString();
        this.stickynotes = in.readString();
        this.stickytruckingpo = in.readString();
        this.supt = in.readString();
        this.suptphone = in.readString();
        this.trailercatname = in.readString();
        this.truckroutes = in.readString();
        this.unitofmeasure = in.readString();
        this.updatedby = in.readString();
        this.updatedt = in.readString();
        this.workdt = in.readString();
        this.ziplinedeleteflag = in.readString();
        this.srcgeocodecity = in.readString();
        this.dstgeocodecity = in.readString();
        this.truckdetailsstr = in.readString();
        this.srcinstructions = in.readString();
        this.dstinstructions = in.readString();
        // Rebuilds the list with DDTruckBean.CREATOR, giving a new ArrayList, or null if a null
        // list was written.
        this.items = in.createTypedArrayList(DDTruckBean.CREATOR);
        this.srcstandbyallow = in.readString();
        this.dststandbyallow = in.readString();
        this.lpointofarr = in.readString();
        this.dpointofarr = in.readString();
        this.safetynotes = in.readString();
        this.isonsitehaul = in.readInt();
        this.cbtoll = in.readString();
        // tollnotes closes the layout. When this bean is nested inside another parcel, the outer
        // reader continues right after this value, so an extra or missing read here corrupts the
        // outer object too.
        this.tollnotes  = in.readString();
    }

    /**
     * Leaves every object field null and isonsitehaul at 0, for callers that fill the public
     * fields directly.
     */
    public DDMakeup() {
    }
}
