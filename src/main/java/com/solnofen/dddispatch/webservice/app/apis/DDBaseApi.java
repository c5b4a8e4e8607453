/*
 * Fills in the settings the endpoint classes share: POST by default, the application-wide context,
 * BASE_URL as the address prefix, a plain non-multipart body and the common
 * TIME_OUT_IN_MILLI_SECONDS timeout. Each subclass then gives only its script name and response
 * bean, overriding any default it needs, as the file upload and cached-location calls do.
 */
package com.solnofen.dddispatch.webservice.app.apis;

import android.content.Context;

import com.solnofen.dddispatch.app.DDDispatchApp;
import com.solnofen.dddispatch.webservice.app.DDWebServiceConstants;
import com.solnofen.dddispatch.webservice.baseapi.BaseAPI;
import com.solnofen.dddispatch.webservice.baseapi.RequestMethod;

/**
 * All API's must be a child of this
 */
public abstract class DDBaseApi extends BaseAPI implements DDWebServiceConstants {

    @Override
    protected RequestMethod requestMethod() {
        return RequestMethod.POST;
    }

    @Override
    protected Context getApplicationContext() {
        return DDDispatchApp.getAppInstance();
    }

    @Override
    protected String baseUrl() {
        return BASE_URL;
    }

    @Override
    protected boolean isMultiPart() {
        return false;
    }

    @Override
    protected int requestTimeOutInMilliSeconds() {
        return TIME_OUT_IN_MILLI_SECONDS;
    }
}
