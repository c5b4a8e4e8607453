/*
 * Configures a POST to an endpoint supplied by the caller, with the reply mapped into
 * DDBaseResponseBean, and DDBaseApi reads that endpoint through requestUrl.
 */
package com.solnofen.dddispatch.webservice.app.apis;

import com.solnofen.dddispatch.webservice.app.responsebeans.DDBaseResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.BaseAPIResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.RequestMethod;

public class DDUpdateClockinTimeApi extends DDBaseApi {
    /**
     * Assigned once in the constructor and handed back by requestUrl exactly as given, with no
     * null check.
     */
    private String mUrl;

    public DDUpdateClockinTimeApi(String url) {
        this.mUrl = url;
    }

    @Override
    protected String requestUrl() {
        return mUrl;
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
