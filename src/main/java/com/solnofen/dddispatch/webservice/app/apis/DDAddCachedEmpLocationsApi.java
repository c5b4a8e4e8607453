/*
 * Calls the ADD_CACHED_LOC_URL script with POST and reads the reply as DDBaseResponseBean, giving
 * this call a longer timeout than the base class.
 */
package com.solnofen.dddispatch.webservice.app.apis;

import com.solnofen.dddispatch.webservice.app.responsebeans.DDBaseResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.BaseAPIResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.RequestMethod;

public class DDAddCachedEmpLocationsApi extends DDBaseApi {

    @Override
    protected Class<? extends BaseAPIResponseBean> responseClass() {
        return DDBaseResponseBean.class;
    }

    @Override
    protected RequestMethod requestMethod() {
        return RequestMethod.POST;
    }

    @Override
    protected int requestTimeOutInMilliSeconds() {
        // Three minutes: 3 × 60 × 1000 = 180000 milliseconds. This replaces the
        // TIME_OUT_IN_MILLI_SECONDS default from DDBaseApi for this call type only.
        return 3 * 60 * 1000;
    }

    @Override
    protected String requestUrl() {
        return ADD_CACHED_LOC_URL;
    }
}
