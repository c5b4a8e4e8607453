/*
 * A response that wraps a list of geofence entries in data, which stays null until filled.
 */
package com.solnofen.dddispatch.webservice.app.responsebeans;

import java.util.ArrayList;

public class DDGeofenceResponseBean extends DDBaseResponseBean {

	public   ArrayList<DDGeofenceBean>	data;
}
