/*
 * Public fields keyed by the fbid given at construction; every other field, including on- and
 * off-duty times, trailer and tractor entries, warninghashes and oper, stays null until assigned.
 */
package com.solnofen.dddispatch.webservice.app.requestbeans;

public class DDFBillNotesRequest extends DDSessionRequest {
    public String fbid;
    public String ondutyTime;
    public String ondutynotes;
    public String fbnid;
    public String stype;
    public String signedat;
    public String offdutyTime;
    public String cnum;
    public String cname;
    public String notes;
    public String usertrailer1;
    public String usertrailer2;
    public String usertractor;
    public String empid;
    public String warninghashes;
    public String oper;
    public String fbrid;

    public DDFBillNotesRequest(String fbid) {
        this.fbid = fbid;
    }
}
