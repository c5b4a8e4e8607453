/*
 * Classifies the outcome of a web service call and gives each kind a user-facing message. BaseAPI
 * maps the HTTP status to a constant with getErrorForHttpStatus and then fills its message from
 * getMessageForError. A response bean's own error or a caught exception may replace that constant
 * afterwards.
 */
package com.solnofen.dddispatch.webservice.baseapi;

public enum APIError implements BaseAPIConstants
{
    NONE,                       //200, 201
    NO_CELLULAR,
    TIMEOUT,
    NO_NETWORK,
    AUTHENTICATION,             //401
    RESPONSE,                   //204, Invalid JSON response, unsupported encoding
    REQUEST,                    //400, 404, 405, incorrect URL or Protocol
    SERVER,                     //500, I/O errors
    GENERIC;                    //any other HTTP status

    /**
     * Each enum constant is a single instance, so this field is shared by every request and holds
     * whatever message was last written to that constant.
     */
    public String message;

    /**
     * Only the listed codes have a specific mapping. For example, 404 gives REQUEST, while 302 or
     * 503 fall to GENERIC.
     */
    public static APIError getErrorForHttpStatus(int httpStatus)
    {
        switch (httpStatus)
        {
            case 200:
            case 201:         return APIError.NONE;
            case 204:         return APIError.RESPONSE;

            case 500:         return APIError.SERVER;

            case 401:         return APIError.AUTHENTICATION;

            case 400:
            case 404:
            case 405:         return APIError.REQUEST;

            default:          return APIError.GENERIC;
        }
    }

    /**
     * TIMEOUT, NO_NETWORK and GENERIC share the network error text, so a caller cannot tell them
     * apart by message alone.
     */
    public static String getMessageForError(APIError error)
    {
        switch (error)
        {
            case NONE:            return BaseAPIConstants.MESSAGE_SUCCESS;

            case TIMEOUT:
            case NO_NETWORK:
            case GENERIC:         return BaseAPIConstants.MESSAGE_NETWORK_ERROR;

            case AUTHENTICATION:  return BaseAPIConstants.MESSAGE_AUTHENTICATION_ERROR;

            case RESPONSE:        return BaseAPIConstants.MESSAGE_RESPONSE_ERROR;
            case REQUEST:         return BaseAPIConstants.MESSAGE_REQUEST_ERROR;

            case SERVER:          return BaseAPIConstants.MESSAGE_SERVER_ERROR;
            case NO_CELLULAR:     return BaseAPIConstants.MESSAGE_CELLULAR_ERROR;

            default:              return BaseAPIConstants.MESSAGE_NETWORK_ERROR;
        }
    }
}
