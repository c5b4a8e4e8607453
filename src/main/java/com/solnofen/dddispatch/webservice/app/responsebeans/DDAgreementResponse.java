/*
 * Response carrying one string payload, data, besides the inherited status fields.
 */
package com.solnofen.dddispatch.webservice.app.responsebeans;

public class DDAgreementResponse extends DDBaseResponseBean {

    public String data;
}
