/*
 * Holds an fcm string plus the session ID inherited from DDSessionRequest.
 */
package com.solnofen.dddispatch.webservice.app.requestbeans;

public class DDAddFCMTokenRequest extends DDSessionRequest {
    public String fcm;
    public DDAddFCMTokenRequest(String fcm) {
        this.fcm = fcm;
    }
}
