/*
 * Adds login settings, all Strings, and a list of geofence entries to the fields inherited from
 * DDUser.
 */
package com.solnofen.dddispatch.webservice.app.responsebeans;

import java.util.ArrayList;

public class DDLoggedUser extends DDUser {

    public String locationfreq;
    public String userlogin;
    public String isdispatcheduser;
    public String hasprojectaccess;
    public String truckimg;

    public ArrayList<DDGeofenceBean>  geofences;
}
