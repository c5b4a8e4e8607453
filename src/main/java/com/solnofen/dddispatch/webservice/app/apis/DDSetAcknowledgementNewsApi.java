/*
 * Configures a POST to a URL supplied by the caller and fixed at construction, with the reply held
 * in DDBaseResponseBean; DDBaseApi reads the URL back through requestUrl.
 */
package com.solnofen.dddispatch.webservice.app.apis;

import com.solnofen.dddispatch.webservice.app.responsebeans.DDBaseResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.BaseAPIResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.RequestMethod;

public class DDSetAcknowledgementNewsApi extends DDBaseApi {

    /**
     * Set once by the constructor and never changed afterwards; a null passed in is returned
     * unchecked.
     */
    private String url;

    public DDSetAcknowledgementNewsApi(String url) {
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
