/*
 * Sets fbid at construction; empid, start and notes remain null until the caller fills them.
 */
package com.solnofen.dddispatch.webservice.app.requestbeans;

public class DDEarlyStartRequest extends DDSessionRequest {
    public String fbid;
    public String empid;
    public String start;
    public String notes;

    public DDEarlyStartRequest(String fbid) {
        this.fbid = fbid;
    }
}
