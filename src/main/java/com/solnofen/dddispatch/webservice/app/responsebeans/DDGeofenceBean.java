/*
 * Holds one geofence entry on the shared response base. lat, lng, radius, expiremins and
 * dwelldelay are numeric and keep 0 until filled.
 */
package com.solnofen.dddispatch.webservice.app.responsebeans;

public class DDGeofenceBean extends DDBaseResponseBean {

	public String geofenceid;
	public String fencetype;
	public String empid;
	public String name;
	public double lat;
	public double lng;
	public float  radius;
	public long   expiremins;
	public int    dwelldelay;
}
