/*
 * Fetches from the GET_DD_NEWS_URL script and parses the reply as DDAnnouncementsResponse rather
 * than the plain base bean.
 */
package com.solnofen.dddispatch.webservice.app.apis;

import com.solnofen.dddispatch.webservice.app.responsebeans.DDAnnouncementsResponse;
import com.solnofen.dddispatch.webservice.baseapi.BaseAPIResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.RequestMethod;

public class DDAnnouncementApi extends DDBaseApi {

    @Override
    protected Class<? extends BaseAPIResponseBean> responseClass() {
        return DDAnnouncementsResponse.class;
    }

    /**
     * Overrides the POST default from DDBaseApi, so this call goes out as GET.
     */
    @Override
    protected RequestMethod requestMethod() {
        return RequestMethod.GET;
    }

    @Override
    protected String requestUrl() {
        return GET_DD_NEWS_URL;
    }
}
