/*
 * Sends a POST to the ADD_FB_NOTES script under BASE_URL and reads the reply as
 * DDBaseResponseBean.
 */
package com.solnofen.dddispatch.webservice.app.apis;

import com.solnofen.dddispatch.webservice.app.responsebeans.DDBaseResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.BaseAPIResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.RequestMethod;

public class DDFBUpdateNotesApi extends DDBaseApi {

    @Override
    protected Class<? extends BaseAPIResponseBean> responseClass() {
        return DDBaseResponseBean.class;
    }

    /**
     * Repeats the inherited POST; the call behaves the same without this override.
     */
    @Override
    protected RequestMethod requestMethod() {
        return RequestMethod.POST;
    }

    @Override
    protected String requestUrl() {
        return ADD_FB_NOTES;
    }
}
