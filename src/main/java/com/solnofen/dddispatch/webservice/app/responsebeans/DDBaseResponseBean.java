/*
 * Common status fields for the app's response beans. getAPIError reports a returnCode of 0 as no
 * error by returning null, and any other code as APIError.NONE carrying the message.
 */
package com.solnofen.dddispatch.webservice.app.responsebeans;

import com.solnofen.dddispatch.webservice.baseapi.APIError;
import com.solnofen.dddispatch.webservice.baseapi.BaseAPIResponseBean;

public class DDBaseResponseBean extends BaseAPIResponseBean{


    public String sessId;

    //message for any error
    public String message;

    public int returnCode;

    @Override
    public APIError getAPIError() {
        APIError error = APIError.NONE;
        error.message = message;
        if(returnCode == 0){
            return null;
        }
        return error;
    }
}
