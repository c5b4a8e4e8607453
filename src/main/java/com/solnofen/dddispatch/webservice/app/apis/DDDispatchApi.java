/*
 * Fetches from the DISPATCH_URL script and parses the reply as DDDispatchResponse instead of the
 * plain base bean.
 */
package com.solnofen.dddispatch.webservice.app.apis;

import com.solnofen.dddispatch.webservice.app.responsebeans.DDDispatchResponse;
import com.solnofen.dddispatch.webservice.baseapi.BaseAPIResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.RequestMethod;

public class DDDispatchApi extends DDBaseApi {

    @Override
    protected Class<? extends BaseAPIResponseBean> responseClass() {
        return DDDispatchResponse.class;
    }

    /**
     * Overrides DDBaseApi's POST default so this request is sent as GET.
     */
    @Override
    protected RequestMethod requestMethod() {
        return RequestMethod.GET;
    }

    @Override
    protected String requestUrl() {
        return DISPATCH_URL;
    }
}
