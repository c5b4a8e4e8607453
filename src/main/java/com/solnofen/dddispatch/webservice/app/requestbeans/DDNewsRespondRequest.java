/*
 * Pairs an nnid with a resp value, plus the inherited session ID.
 */
package com.solnofen.dddispatch.webservice.app.requestbeans;

public class DDNewsRespondRequest extends DDSessionRequest {
    public String nnid;
    public String resp;
}
