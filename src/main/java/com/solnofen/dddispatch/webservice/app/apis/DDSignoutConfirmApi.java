/*
 * Configures a POST to a URL given at construction, with the reply mapped into DDBaseResponseBean.
 * DDBaseApi pulls both the URL and the reply type through these overrides.
 */
package com.solnofen.dddispatch.webservice.app.apis;

import com.solnofen.dddispatch.webservice.app.responsebeans.DDBaseResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.BaseAPIResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.RequestMethod;

/**
 * <h1>DDSignoutConfirmApi</h1>
 * <p>
 * Class to perform api manager based network calls to signout user
 * </p>
 */
public class DDSignoutConfirmApi extends DDBaseApi {

    /**
     * Stored as passed, with no null or format checks, and returned by requestUrl on every call;
     * the only way to change it is to build a new instance.
     */
    private String url;

    public DDSignoutConfirmApi(String url) {
        this.url = url;
    }

    @Override
    protected String requestUrl() {
        return url;
    }

    @Override
    protected Class<? extends BaseAPIResponseBean> responseClass() {
        return DDBaseResponseBean.class;
    }

    @Override
    protected RequestMethod requestMethod() {
        return RequestMethod.POST;
    }

}
