/*
 * Base bean whose sessid is read from the app instance when each subclass object is constructed,
 * so an existing request keeps the session ID current at that moment.
 */
package com.solnofen.dddispatch.webservice.app.requestbeans;

import com.solnofen.dddispatch.app.DDDispatchApp;
import com.solnofen.dddispatch.webservice.baseapi.BaseAPIRequestBean;

public class DDSessionRequest extends BaseAPIRequestBean {
    public String sessid = DDDispatchApp.getAppInstance().sessionID;
}
