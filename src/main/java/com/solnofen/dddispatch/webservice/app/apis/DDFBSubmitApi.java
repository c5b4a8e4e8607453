/*
 * Posts to the FB_SUBMIT script and parses the reply as DDFBSubmitResponse rather than the plain
 * base bean.
 */
package com.solnofen.dddispatch.webservice.app.apis;

import com.solnofen.dddispatch.webservice.app.responsebeans.DDFBSubmitResponse;
import com.solnofen.dddispatch.webservice.baseapi.BaseAPIResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.RequestMethod;

public class DDFBSubmitApi extends DDBaseApi {

    @Override
    protected Class<? extends BaseAPIResponseBean> responseClass() {
        return DDFBSubmitResponse.class;
    }

    /**
     * Same as DDBaseApi's POST default, so removing it does not change the request.
     */
    @Override
    protected RequestMethod requestMethod() {
        return RequestMethod.POST;
    }

    @Override
    protected String requestUrl() {
        return FB_SUBMIT;
    }
}
