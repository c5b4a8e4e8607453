/*
 * Posts to the FB_NOTES script and parses the reply as DDFBillNotesResponse instead of the base
 * bean.
 */
package com.solnofen.dddispatch.webservice.app.apis;

import com.solnofen.dddispatch.webservice.app.responsebeans.DDFBillNotesResponse;
import com.solnofen.dddispatch.webservice.baseapi.BaseAPIResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.RequestMethod;

public class DDFetchFBNotesApi extends DDBaseApi {

    @Override
    protected Class<? extends BaseAPIResponseBean> responseClass() {
        return DDFBillNotesResponse.class;
    }

    /**
     * Identical to the inherited POST default, so dropping this method leaves the request
     * unchanged.
     */
    @Override
    protected RequestMethod requestMethod() {
        return RequestMethod.POST;
    }

    @Override
    protected String requestUrl() {
        return FB_NOTES;
    }
}
