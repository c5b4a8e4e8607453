/*
 * Configures a stateless GET to the USER_TIME_OFF_URL constant and has DDBaseApi map the reply
 * into DDTimeOffListResponse, so every instance sends the same request.
 */
package com.solnofen.dddispatch.webservice.app.apis;

import com.solnofen.dddispatch.webservice.app.responsebeans.DDTimeOffListResponse;
import com.solnofen.dddispatch.webservice.baseapi.RequestMethod;

public class DDTimeOffListApi extends DDBaseApi {
    @Override
    protected Class responseClass() {
        return DDTimeOffListResponse.class;
    }

    @Override
    protected RequestMethod requestMethod() {
        return RequestMethod.GET;
    }

    @Override
    protected String requestUrl() {
        return USER_TIME_OFF_URL;
    }
}
