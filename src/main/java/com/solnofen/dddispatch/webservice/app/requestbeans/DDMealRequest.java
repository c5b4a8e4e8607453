/*
 * Sets fbid at construction; mealno defaults to 0 and the time range and notes to null.
 */
package com.solnofen.dddispatch.webservice.app.requestbeans;

public class DDMealRequest extends DDSessionRequest {
    public String fbid;
    public String notes;
    public String endval;
    public int mealno;
    public String stval;

    public DDMealRequest(String fbid) {
        this.fbid = fbid;
    }
}
