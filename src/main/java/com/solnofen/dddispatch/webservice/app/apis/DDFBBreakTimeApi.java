/*
 * Calls the UPDATE_BREAK_TIME script and maps the reply to DDBaseResponseBean, using GET rather
 * than the usual POST.
 */
package com.solnofen.dddispatch.webservice.app.apis;

import com.solnofen.dddispatch.webservice.app.responsebeans.DDBaseResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.BaseAPIResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.RequestMethod;

public class DDFBBreakTimeApi extends DDBaseApi {

    @Override
    protected Class<? extends BaseAPIResponseBean> responseClass() {
        return DDBaseResponseBean.class;
    }

    /**
     * Replaces the inherited POST with GET; switching it back would change how this endpoint is
     * called.
     */
    @Override
    protected RequestMethod requestMethod() {
        return RequestMethod.GET;
    }

    @Override
    protected String requestUrl() {
        return UPDATE_BREAK_TIME;
    }
}
