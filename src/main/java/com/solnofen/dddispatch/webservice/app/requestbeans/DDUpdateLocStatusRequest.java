/*
 * Status fields with no constructor: the permission, GPS, notification, user and app states are
 * ints defaulting to 0, while phonenum, deviceisidle, geofences and batterysaveron default to
 * null.
 */
package com.solnofen.dddispatch.webservice.app.requestbeans;

public class DDUpdateLocStatusRequest extends DDSessionRequest {
    public int userstatus;
    public int bglocpermstatus;
    public int locpermstatus;
    public String phonenum;
    public int writepermstatus;
    public String deviceisidle;
    public int isgpsoff;
    public int notifystatus;
    public String geofences;
    public int appstatus;
    public double locationfreq;
    public String batterysaveron;
}
