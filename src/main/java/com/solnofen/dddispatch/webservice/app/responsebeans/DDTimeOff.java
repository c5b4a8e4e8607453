/*
 * Plain data holder for one time-off entry, with string dates kept beside two long millisecond
 * fields and an int editable flag; it has no methods and is not Parcelable.
 */
package com.solnofen.dddispatch.webservice.app.responsebeans;

public class DDTimeOff {

    public String startdate;
    public String enddate;

    public String reasoncode;
    public String description;

    public String approvalid;
    public String returnauth;

    public int editable;

    public String timeoffid;
    public String zltimeoffid;
    public String pduserid;
    public String empid;

    public String timeofftype;

    public long startTimeInMillis;
    public long endTimeInMillis;

    public String entereddate;

    public String isfromapp;
    public String zlsyncdate;

    public String formattedDescription;
}
