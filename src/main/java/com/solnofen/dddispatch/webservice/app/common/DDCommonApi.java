/*
 * Describes a request to whatever URL is given at construction, returning that URL, the request
 * method and the response bean class through the hooks DDBaseApi declares. The method starts as
 * POST and the response class as DDBaseResponseBean, and the chaining setters below can change
 * either one.
 */
package com.solnofen.dddispatch.webservice.app.common;

import com.solnofen.dddispatch.webservice.app.apis.DDBaseApi;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDBaseResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.BaseAPIResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.RequestMethod;

public class DDCommonApi extends DDBaseApi {

    private RequestMethod method = RequestMethod.POST;
    private Class<? extends BaseAPIResponseBean> cls = DDBaseResponseBean.class;
    private String url;

    public DDCommonApi(String url) {
        this.url = url;
    }

    /**
     * Both setters change this instance and return it, so calls chain, for example new
     * DDCommonApi(url).method(m).responseClass(c).
     */
    public DDCommonApi method(RequestMethod method) {
        this.method = method;
        return this;
    }

    public DDCommonApi responseClass(Class<? extends BaseAPIResponseBean> cls) {
        this.cls =cls;
        return this;
    }

    @Override
    protected String requestUrl() {
        return url;
    }

    @Override
    protected Class<? extends BaseAPIResponseBean> responseClass() {
        return cls;
    }

    @Override
    protected RequestMethod requestMethod() {
        return method;
    }
}
