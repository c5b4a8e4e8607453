/*
 * Handles each proximity broadcast by building a DDUserGeoFenceEventRequest from the session, the
 * geofence id extra, the entry flag and the current time. It adds the last GPS fix when one is
 * available and posts the request. Once that call answers, with or without error, the app's
 * location status update runs.
 */
package com.solnofen.dddispatch.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.solnofen.dddispatch.app.DDDispatchApp;
import com.solnofen.dddispatch.webservice.app.apis.DDUserGeofenceEventApi;
import com.solnofen.dddispatch.webservice.app.requestbeans.DDUserGeoFenceEventRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Gets the proximity alerts that DDGeofenceManager sets, reports each entry or exit with the
 * last known fix, then the location status.
 */
public class DDGeofenceEventReceiver extends BroadcastReceiver {

    /**
     * Extra key under which the geofence id travels in the alert's intent.
     */
    static final String GEOFENCE_ID = "gfid";

    @Override
    public void onReceive(Context context, Intent intent) {
        DDUserGeoFenceEventRequest request = new DDUserGeoFenceEventRequest();
        request.sessid = DDDispatchApp.getAppInstance().getSession();
        request.gfid = intent.getStringExtra(GEOFENCE_ID);
        // A missing flag reads as false and so reports EXIT.
        request.eventtype = intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false) ? "ENTER" : "EXIT";
        // Locale.US keeps month and AM/PM text in English; e.g. 5 March 2024 at 14:03:07.045
        // formats as 05-Mar-24 14.03.07.000045 PM, since S counts milliseconds and pads them to
        // six digits.
        request.time = new SimpleDateFormat("dd-MMM-yy HH.mm.ss.SSSSSS aa", Locale.US).format(new Date());
        Location location = null;
        // Without location permission the lookup throws and is ignored, and the event is still
        // sent, only without coordinates.
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException ignored) {
        }
        if (location != null) {
            request.lat = location.getLatitude();
            request.lng = location.getLongitude();
            request.hAccuracy = location.getAccuracy();
            request.speed = location.getSpeed();
            request.provider = location.getProvider();
            request.isFromMock = location.isFromMockProvider() ? 1 : 0;
        }
        new DDUserGeofenceEventApi().performRequest(request,
                (response, error) -> DDDispatchApp.getAppInstance().invokeLocStatusUpdateApi());
    }
}
