/*
 * Holds an fbid set by the constructor, plus the inherited session ID.
 */
package com.solnofen.dddispatch.webservice.app.requestbeans;

public class DDGetHazardListRequest extends DDSessionRequest {
    public String fbid;
    public DDGetHazardListRequest(String fbid) {
        this.fbid = fbid;
    }
}
