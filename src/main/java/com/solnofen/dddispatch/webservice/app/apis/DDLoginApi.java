/*
 * Configures a stateless POST to the LOGIN_URL constant and has DDBaseApi map the reply into
 * DDLoginResponse; because the class has no fields, every instance sends to the same endpoint.
 */
package com.solnofen.dddispatch.webservice.app.apis;

import com.solnofen.dddispatch.webservice.app.responsebeans.DDLoginResponse;
import com.solnofen.dddispatch.webservice.baseapi.BaseAPIResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.RequestMethod;

public class DDLoginApi extends DDBaseApi {
    @Override
    protected Class<? extends BaseAPIResponseBean> responseClass() {
        return DDLoginResponse.class;
    }

    @Override
    protected RequestMethod requestMethod() {
        return RequestMethod.POST;
    }

    @Override
    protected String requestUrl() {
        return LOGIN_URL;
    }
}
