package com.solnofen.dddispatch.webservice.app.requestbeans;

import com.solnofen.dddispatch.webservice.baseapi.BaseAPIRequestBean;

/**
 * Sent before any session exists, so it carries no sessid.
 */
public class DDLoginRequest extends BaseAPIRequestBean {
    public String email;
    public String ver;
    public String vercode;
}
