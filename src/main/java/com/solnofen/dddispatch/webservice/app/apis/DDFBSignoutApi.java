/*
 * Posts to whatever script name the caller supplies, rather than a fixed constant, and maps the
 * reply to DDBaseResponseBean.
 */
package com.solnofen.dddispatch.webservice.app.apis;

import com.solnofen.dddispatch.webservice.app.responsebeans.DDBaseResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.BaseAPIResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.RequestMethod;

public class DDFBSignoutApi extends DDBaseApi {

    /**
     * Returned unchanged from requestUrl, next to the BASE_URL that DDBaseApi supplies, just as
     * the fixed script names are.
     */
    private String url;

    public DDFBSignoutApi(String url) {
        this.url = url;
    }

    @Override
    protected String requestUrl() {
        return this.url;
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
