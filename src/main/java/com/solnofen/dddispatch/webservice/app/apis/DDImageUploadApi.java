/*
 * Configures a multipart upload of one local file to an endpoint chosen by the caller, with
 * DDImageUploadResponseBean as the reply type; DDBaseApi reads the stored path and URL back
 * through the overrides.
 */
package com.solnofen.dddispatch.webservice.app.apis;

import com.solnofen.dddispatch.webservice.app.responsebeans.DDImageUploadResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.BaseAPIResponseBean;

import java.io.File;

public class DDImageUploadApi extends DDBaseApi {

    private String mFileUrl;
    private String apiUrl;

    public DDImageUploadApi(String fileUrl, String apiUrl) {
        mFileUrl = fileUrl;
        this.apiUrl = apiUrl;
    }

    @Override
    protected String requestUrl() {
        return apiUrl;
    }

    @Override
    protected Class<? extends BaseAPIResponseBean> responseClass() {
        return DDImageUploadResponseBean.class;
    }

    @Override
    protected File multiPartFile() {
        // A new File is built on each call from the stored path; a null path makes the File
        // constructor throw NullPointerException.
        return new File(mFileUrl);
    }

    @Override
    protected boolean isMultiPart() {
        return true;
    }

    @Override
    protected int requestTimeOutInMilliSeconds() {
        // 100000 milliseconds equals 100 seconds.
        return 100000;
    }
}
