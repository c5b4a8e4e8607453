/*
 * Fields for one geofence event with no constructor; unlike DDAddLocRequest, lat and lng are
 * doubles and speed is a float.
 */
package com.solnofen.dddispatch.webservice.app.requestbeans;

public class DDUserGeoFenceEventRequest extends DDSessionRequest {

    public String time;
    public int isFromMock;
    public double hAccuracy;
    public String param;
    public String eventtype;
    public double lng;
    public String gfid;
    public float speed;
    public double lat;
    public String provider;
}
