/*
 * Sets fbid at construction; val and note are filled in afterwards by the caller.
 */
package com.solnofen.dddispatch.webservice.app.requestbeans;

public class DDFBillClockInRequest extends DDSessionRequest {
    public String fbid;
    public String val;
    public String note;

    public DDFBillClockInRequest(String fbid) {
        this.fbid = fbid;
    }
}
