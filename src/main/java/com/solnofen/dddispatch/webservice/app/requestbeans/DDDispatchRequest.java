/*
 * Boxes the constructor's int into hist; sessid comes from DDSessionRequest.
 */
package com.solnofen.dddispatch.webservice.app.requestbeans;

public class DDDispatchRequest extends DDSessionRequest {
    public Integer hist;

    public DDDispatchRequest(int hist) {
        this.hist = hist;
    }
}
