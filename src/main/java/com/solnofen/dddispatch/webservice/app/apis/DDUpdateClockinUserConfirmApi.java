/*
 * Configures a stateless POST to the CONFIRM_CLOCKIN constant, mapping the reply into
 * DDBaseResponseBean; with no fields, every instance sends to the same endpoint.
 */
package com.solnofen.dddispatch.webservice.app.apis;

import com.solnofen.dddispatch.webservice.app.responsebeans.DDBaseResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.BaseAPIResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.RequestMethod;

public class DDUpdateClockinUserConfirmApi extends DDBaseApi {
    @Override
    protected Class<? extends BaseAPIResponseBean> responseClass() {
        return DDBaseResponseBean.class;
    }

    @Override
    protected RequestMethod requestMethod() {
        return RequestMethod.POST;
    }

    @Override
    protected String requestUrl() {
        return CONFIRM_CLOCKIN;
    }

}
