/*
 * Holds only nnid; it extends BaseAPIRequestBean directly, so carries no sessid.
 */
package com.solnofen.dddispatch.webservice.app.requestbeans;

import com.solnofen.dddispatch.webservice.baseapi.BaseAPIRequestBean;

public class DDNewsIDRequest extends BaseAPIRequestBean {
    public String nnid;
}
