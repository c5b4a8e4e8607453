/*
 * Holds the dispid given at construction; it extends BaseAPIRequestBean directly, so it adds no
 * session ID.
 */
package com.solnofen.dddispatch.webservice.app.requestbeans;

import com.solnofen.dddispatch.webservice.baseapi.BaseAPIRequestBean;

public class DDConfirmJobRequest extends BaseAPIRequestBean {
    public String dispid;

    public DDConfirmJobRequest(String dispid) {
        this.dispid = dispid;
    }
}
