/*
 * Fetches from the GET_DD_NEWS_BY_NOTIFY_ID_URL script and parses the reply as
 * DDSingleAnnouncementResponse, a different bean from the list call in DDAnnouncementApi.
 */
package com.solnofen.dddispatch.webservice.app.apis;

import com.solnofen.dddispatch.webservice.app.responsebeans.DDSingleAnnouncementResponse;
import com.solnofen.dddispatch.webservice.baseapi.BaseAPIResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.RequestMethod;

public class DDAnnouncementByNotifyIdApi extends DDBaseApi {

    @Override
    protected Class<? extends BaseAPIResponseBean> responseClass() {
        return DDSingleAnnouncementResponse.class;
    }

    /**
     * Replaces DDBaseApi's POST default with GET for this lookup.
     */
    @Override
    protected RequestMethod requestMethod() {
        return RequestMethod.GET;
    }

    @Override
    protected String requestUrl() {
        return GET_DD_NEWS_BY_NOTIFY_ID_URL;
    }
}
