package com.solnofen.dddispatch.webservice.baseapi;

/**
 * The names are sent as they are to HttpURLConnection.setRequestMethod.
 */
public enum RequestMethod {
    GET,
    POST
}
