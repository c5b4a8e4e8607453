/*
 * Query fields keyed by the empid given at construction; the date bounds, fbid, fbrid, arrordep,
 * origdt and lord stay null unless set.
 */
package com.solnofen.dddispatch.webservice.app.requestbeans;

public class DDGetLocationsRequest extends DDSessionRequest {

    public String enddt;

    public String empid;

    public String stdt;

    public String fbrid;

    public String arrordep;

    public String origdt;

    public String fbid;

    public String lord;

    public DDGetLocationsRequest(String empid) {
        this.empid = empid;
    }
}
