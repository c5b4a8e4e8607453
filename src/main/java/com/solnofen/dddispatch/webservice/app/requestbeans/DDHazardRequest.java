/*
 * Holds hazard, hazid and plan, all assigned after construction, plus sessid.
 */
package com.solnofen.dddispatch.webservice.app.requestbeans;

public class DDHazardRequest extends DDSessionRequest {
    public String hazard;
    public String hazid;
    public String plan;
}
