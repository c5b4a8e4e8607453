/*
 * Holds a carr value, assigned after construction, beside the inherited session ID.
 */
package com.solnofen.dddispatch.webservice.app.requestbeans;

public class DDCarrierRequest extends DDSessionRequest {
    public String carr;
}
