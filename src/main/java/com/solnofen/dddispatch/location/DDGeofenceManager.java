/*
 * Registers each DDGeofenceBean as a LocationManager proximity alert and stores the ids as one
 * comma-joined string under DDConstants.GEOFENCE. Each alert's PendingIntent broadcasts to
 * DDGeofenceEventReceiver with the fence id as an extra. removeGeofences rebuilds the same
 * PendingIntent for each stored id to cancel its alert, then clears the string. addGeoFences
 * replaces the stored string instead of appending to it.
 */
package com.solnofen.dddispatch.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.solnofen.dddispatch.utilities.DDConstants;
import com.solnofen.dddispatch.utilities.DDUtility;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDGeofenceBean;

import java.util.ArrayList;

/**
 * Keeps the employee's geofences as the platform's proximity alerts. The ids of the fences set
 * are kept in the "geo_fence" preference, which the status report sends.
 */
public class DDGeofenceManager {

    private final Context mContext;
    private final LocationManager mLocationManager;

    public DDGeofenceManager(Context context) {
        mContext = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void removeGeofences() {
        // The stored value is the comma-joined id list written by addGeoFences, e.g. "12,15",
        // which splits into "12" and "15".
        String ids = DDUtility.readFromSharedPreferences(mContext, DDConstants.GEOFENCE);
        if (!TextUtils.isEmpty(ids)) {
            for (String id : ids.split(",")) {
                // The alert is found by PendingIntent equality, so eventIntent must build exactly
                // what it built when the fence was added.
                mLocationManager.removeProximityAlert(eventIntent(id));
            }
        }
        // Written even when nothing was stored, so the preference always ends up empty.
        DDUtility.writeToSharedPreferences(mContext, DDConstants.GEOFENCE, "");
    }

    /**
     * A fence with no expiry (0 minutes) stays until it is removed.
     */
    public void addGeoFences(ArrayList<DDGeofenceBean> geofences) {
        // A null list or a missing fine-location grant returns before anything is registered, and
        // the stored ids stay as they were.
        if (geofences == null || ActivityCompat.checkSelfPermission(mContext,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        ArrayList<String> ids = new ArrayList<>();
        for (DDGeofenceBean fence : geofences) {
            // For example, 30 minutes gives 30 * 60 * 1000 = 1,800,000 ms; 0 or less gives -1,
            // which LocationManager takes as no expiry.
            long expiration = fence.expiremins > 0 ? fence.expiremins * 60 * 1000 : -1;
            mLocationManager.addProximityAlert(fence.lat, fence.lng, fence.radius, expiration,
                    eventIntent(fence.geofenceid));
            ids.add(fence.geofenceid);
        }
        // An empty list joins to "", so the stored value is cleared.
        DDUtility.writeToSharedPreferences(mContext, DDConstants.GEOFENCE, TextUtils.join(",", ids));
    }

    private PendingIntent eventIntent(String geofenceId) {
        Intent intent = new Intent(mContext, DDGeofenceEventReceiver.class);
        intent.putExtra(DDGeofenceEventReceiver.GEOFENCE_ID, geofenceId);
        // PendingIntent matching ignores extras, so the id's hashCode as request code is what
        // keeps one fence's intent apart from another's; FLAG_UPDATE_CURRENT refreshes the extras
        // of a matching one.
        return PendingIntent.getBroadcast(mContext, geofenceId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
