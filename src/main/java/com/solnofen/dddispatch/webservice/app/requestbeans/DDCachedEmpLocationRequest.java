/*
 * Batches location samples into one bean extending BaseAPIRequestBean directly, so each sample
 * carries a sessid but the wrapper does not.
 */
package com.solnofen.dddispatch.webservice.app.requestbeans;

import com.solnofen.dddispatch.webservice.baseapi.BaseAPIRequestBean;

import java.util.List;

public class DDCachedEmpLocationRequest extends BaseAPIRequestBean {
    public List<DDAddLocRequest> data;

    public DDCachedEmpLocationRequest(List<DDAddLocRequest> data) {
        this.data = data;
    }
}
