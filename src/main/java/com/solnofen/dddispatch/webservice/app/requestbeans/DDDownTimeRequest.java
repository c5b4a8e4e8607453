/*
 * Holds an fbid set at construction; the time range, notes and the downtime and training IDs stay
 * null until assigned.
 */
package com.solnofen.dddispatch.webservice.app.requestbeans;

public class DDDownTimeRequest extends DDSessionRequest {
    public String fbid;
    public String stval;
    public String endval;
    public String notes;
    public String downtimeid;
    public String trainingTimeId;

    public DDDownTimeRequest(String fbid) {
        this.fbid = fbid;
    }
}
