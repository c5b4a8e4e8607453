/*
 * Public fields for one location sample, with no constructor, so callers fill each field:
 * coordinates as strings, time as both text and epoch, plus battery, motion, accuracy and provider
 * readings.
 */
package com.solnofen.dddispatch.webservice.app.requestbeans;

public class DDAddLocRequest extends DDSessionRequest {
    public String lat;
    public String lng;
    public String empId;
    public String time;
    public long epochTime;
    public boolean isFromCache;
    public String currEtaId;
    public int batteryLevel;

    public int isCharging;
    public double speed;
    public double altitude;
    public double bearing;
    public double hAccuracy;
    public int isFromMock;
    public int oldImp;
    public boolean hasSpeedAccuracy;
    public String provider;
}
