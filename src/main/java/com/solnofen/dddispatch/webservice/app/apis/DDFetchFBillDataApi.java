/*
 * Fetches from the USER_FBILL script and parses the reply as DDFBillResponse rather than the plain
 * base bean.
 */
package com.solnofen.dddispatch.webservice.app.apis;

import com.solnofen.dddispatch.webservice.app.responsebeans.DDFBillResponse;
import com.solnofen.dddispatch.webservice.baseapi.BaseAPIResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.RequestMethod;

public class DDFetchFBillDataApi extends DDBaseApi {

    @Override
    protected Class<? extends BaseAPIResponseBean> responseClass() {
        return DDFBillResponse.class;
    }

    /**
     * Overrides DDBaseApi's POST default, so this request goes out as GET.
     */
    @Override
    protected RequestMethod requestMethod() {
        return RequestMethod.GET;
    }

    @Override
    protected String requestUrl() {
        return USER_FBILL;
    }
}
