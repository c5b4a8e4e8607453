/*
 * Holds the unid given at construction; extending BaseAPIRequestBean directly, it adds no session
 * ID.
 */
package com.solnofen.dddispatch.webservice.app.requestbeans;

import com.solnofen.dddispatch.webservice.baseapi.BaseAPIRequestBean;

public class DDSignoutConfirmRequest extends BaseAPIRequestBean {
    public String unid;

    public DDSignoutConfirmRequest(String unid) {
        this.unid = unid;
    }
}
