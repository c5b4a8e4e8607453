/*
 * Sets fbid at construction; val defaults to 0 and signedat to null.
 */
package com.solnofen.dddispatch.webservice.app.requestbeans;

public class DDFBillRequest extends DDSessionRequest {
    public String fbid;
    public int val;
    public String signedat;

    public DDFBillRequest(String fbid) {
        this.fbid = fbid;
    }
}
