/*
 * Sends a POST to the ADD_LOC_URL script under BASE_URL and parses the reply as
 * DDBaseResponseBean.
 */
package com.solnofen.dddispatch.webservice.app.apis;

import com.solnofen.dddispatch.webservice.app.responsebeans.DDBaseResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.BaseAPIResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.RequestMethod;

public class DDAddEmpLocationApi extends DDBaseApi {

    @Override
    protected Class<? extends BaseAPIResponseBean> responseClass() {
        return DDBaseResponseBean.class;
    }

    /**
     * Repeats the POST that DDBaseApi already returns, so removing this override would not change
     * the request.
     */
    @Override
    protected RequestMethod requestMethod() {
        return RequestMethod.POST;
    }

    @Override
    protected String requestUrl() {
        return ADD_LOC_URL;
    }
}
