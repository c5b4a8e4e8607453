/*
 * Holds unid and alertId, set after construction, plus the inherited sessid.
 */
package com.solnofen.dddispatch.webservice.app.requestbeans;

public class DDNotificationTrackRequest extends DDSessionRequest {
    public String unid;
    public String alertId;
}
