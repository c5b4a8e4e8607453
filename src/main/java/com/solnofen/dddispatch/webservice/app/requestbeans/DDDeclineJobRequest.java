/*
 * Holds a dispid set at construction plus optional reason and note; extending BaseAPIRequestBean
 * directly, it adds no session ID.
 */
package com.solnofen.dddispatch.webservice.app.requestbeans;

import com.solnofen.dddispatch.webservice.baseapi.BaseAPIRequestBean;

public class DDDeclineJobRequest extends BaseAPIRequestBean {
    public String dispid;
    public String reason;
    public String note;

    public DDDeclineJobRequest(String dispid) {
        this.dispid = dispid;
    }
}
