/*
 * Holds an fbid, assigned after construction, beside the inherited session ID.
 */
package com.solnofen.dddispatch.webservice.app.requestbeans;

public class DDCreateFBRound extends DDSessionRequest {
    public String fbid;
}
