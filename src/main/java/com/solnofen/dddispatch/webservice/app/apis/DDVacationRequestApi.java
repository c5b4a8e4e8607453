/*
 * Configures a POST whose endpoint is one of two constants, picked by a flag given at
 * construction. The reply maps into DDBaseResponseBean.
 */
package com.solnofen.dddispatch.webservice.app.apis;

import com.solnofen.dddispatch.webservice.app.responsebeans.DDBaseResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.BaseAPIResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.RequestMethod;

public class DDVacationRequestApi extends DDBaseApi {

    private boolean isUpdate;

    public DDVacationRequestApi(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    @Override
    protected String requestUrl() {
        // A true isUpdate sends to VAC_UPDATE_URL and false sends to VAC_REQUEST_URL. The flag is
        // fixed at construction, so switching target needs a new instance.
        return isUpdate ? VAC_UPDATE_URL : VAC_REQUEST_URL;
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
