/*
 * Uploads one local file as a multipart POST to the FILE_UPLOAD script, allowing 100 seconds for
 * the transfer.
 */
package com.solnofen.dddispatch.webservice.app.apis;

import com.solnofen.dddispatch.webservice.app.responsebeans.DDBaseResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.BaseAPIResponseBean;

import java.io.File;

public class DDFBFileUploadApi extends DDBaseApi {

    /**
     * Must be non-null: multiPartFile wraps it in a new File on every call, and the File
     * constructor throws NullPointerException for a null path.
     */
    private String mFileUrl;

    public DDFBFileUploadApi(String fileUrl) {
        mFileUrl = fileUrl;
    }

    @Override
    protected Class<? extends BaseAPIResponseBean> responseClass() {
        return DDBaseResponseBean.class;
    }

    @Override
    protected File multiPartFile() {
        return new File(mFileUrl);
    }

    @Override
    protected boolean isMultiPart() {
        return true;
    }

    @Override
    protected int requestTimeOutInMilliSeconds() {
        // 100000 milliseconds is 100 seconds, replacing the base timeout for this upload.
        return 100000;
    }

    @Override
    protected String requestUrl() {
        return FILE_UPLOAD;
    }
}
