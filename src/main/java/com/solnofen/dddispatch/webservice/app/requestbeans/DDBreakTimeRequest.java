/*
 * Only fbid is set at construction; breakno stays 0 and stval null until assigned.
 */
package com.solnofen.dddispatch.webservice.app.requestbeans;

public class DDBreakTimeRequest extends DDSessionRequest {
    public String fbid;
    public int breakno;
    public String stval;

    public DDBreakTimeRequest(String fbid) {
        this.fbid = fbid;
    }
}
