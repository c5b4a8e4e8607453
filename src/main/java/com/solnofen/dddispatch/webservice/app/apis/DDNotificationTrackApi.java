/*
 * Configures a POST whose endpoint comes from the caller, with the reply mapped into
 * DDBaseResponseBean.
 */
package com.solnofen.dddispatch.webservice.app.apis;

import com.solnofen.dddispatch.webservice.app.responsebeans.DDBaseResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.BaseAPIResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.RequestMethod;

public class DDNotificationTrackApi extends DDBaseApi {
    /**
     * The NOTI_TRACK_URL initializer runs first, but the only constructor then assigns its
     * argument. As a result, requestUrl returns the caller's value, null included.
     */
    String url = NOTI_TRACK_URL;

    public DDNotificationTrackApi(String url) {
        this.url = url;
    }

    @Override
    protected String requestUrl() {
        return url;
    }

    @Override
    protected Class<? extends BaseAPIResponseBean> responseClass() {
        return DDBaseResponseBean.class;
    }

    @Override
    protected RequestMethod requestMethod() {
        return RequestMethod.POST;
    }

}
