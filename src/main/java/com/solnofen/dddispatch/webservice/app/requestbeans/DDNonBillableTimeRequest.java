/*
 * Sets fbid at construction; id, notes and the stval to endval range remain null until assigned.
 */
package com.solnofen.dddispatch.webservice.app.requestbeans;

public class DDNonBillableTimeRequest extends DDSessionRequest {
    public String id;
    public String notes;
    public String stval;
    public String fbid;
    public String endval;

    public DDNonBillableTimeRequest(String fbid) {
        this.fbid = fbid;
    }
}
