/*
 * A response whose data holds the location history list and the separate point together.
 */
package com.solnofen.dddispatch.webservice.app.responsebeans;

public class DDLocHistoryResponse extends DDBaseResponseBean{

    public DDLocHistoryDataBean data;

}
