/*
 * isfromapp starts as a fixed "Y"; toffid defaults to 0 and the other fields to null.
 */
package com.solnofen.dddispatch.webservice.app.requestbeans;

public class DDTimeOffRequest extends DDSessionRequest {
    public String isfromapp = "Y";
    public int toffid;
    public String reason;
    public String descr;
    public String stdt;
    public String enddt;
}
