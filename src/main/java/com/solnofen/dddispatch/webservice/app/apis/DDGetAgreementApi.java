/*
 * Configures a stateless GET call for DDBaseApi. It targets the GET_AGREEMENT constant and names
 * DDAgreementResponse as the class the reply is mapped into, so every instance issues the same
 * request.
 */
package com.solnofen.dddispatch.webservice.app.apis;

import com.solnofen.dddispatch.webservice.app.responsebeans.DDAgreementResponse;
import com.solnofen.dddispatch.webservice.baseapi.BaseAPIResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.RequestMethod;

public class DDGetAgreementApi extends DDBaseApi {
    @Override
    protected Class<? extends BaseAPIResponseBean> responseClass() {
        return DDAgreementResponse.class;
    }

    @Override
    protected RequestMethod requestMethod() {
        return RequestMethod.GET;
    }

    @Override
    protected String requestUrl() {
        return GET_AGREEMENT;
    }
}
