/*
 * Configures a POST whose endpoint is one of two constants, chosen by a flag fixed at
 * construction. The reply maps into DDBaseResponseBean.
 */
package com.solnofen.dddispatch.webservice.app.apis;

import com.solnofen.dddispatch.webservice.app.responsebeans.DDBaseResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.BaseAPIResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.RequestMethod;

public class DDUpdateFBNotesApi extends DDBaseApi {

    private boolean isFbRound;

    public DDUpdateFBNotesApi(boolean isFbRound) {
        this.isFbRound = isFbRound;
    }

    @Override
    protected String requestUrl() {
        // A true flag selects UPDATE_ROUND_NOTES and false selects UPDATE_FB_NOTES. The choice is
        // made on each call, but the flag cannot change, so every call on one instance gives the
        // same URL.
        return isFbRound ? UPDATE_ROUND_NOTES : UPDATE_FB_NOTES;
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
