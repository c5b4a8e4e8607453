/*
 * Holds email, empnum, ssn and reason beside the inherited session ID.
 */
package com.solnofen.dddispatch.webservice.app.requestbeans;

public class DDUnsubscribeRequest extends DDSessionRequest {
    public String email;
    public String empnum;
    public String ssn;
    public String reason;
}
