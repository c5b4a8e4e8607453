/*
 * Foreground service that asks the GPS provider for a fix every
 * DDUtility.getLocationRequestFreqMillis() and hands each fix, as a send request, to
 * DDUtility.checkOldLocDataIsForSync. The latest fix is kept in mCurrentLocation.
 * cachedServiceFinished, the base class's callback, builds a fresh request from it and posts it
 * with DDAddEmpLocationApi. The battery values in each request come from the base class receiver,
 * which onStartCommand registers before updates are requested.
 */
package com.solnofen.dddispatch.location;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.ActivityCompat;

import com.solnofen.dddispatch.app.DDDispatchApp;
import com.solnofen.dddispatch.utilities.DDUtility;
import com.solnofen.dddispatch.webservice.app.apis.DDAddEmpLocationApi;
import com.solnofen.dddispatch.webservice.app.requestbeans.DDAddLocRequest;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDBaseResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.APIError;

/**
 * The location service of every shift: it runs in the foreground and sends a fix once per
 * getLocationRequestFreqMillis(), after any fixes that were cached while sending failed.
 */
public class DDLocationIntentService extends DDLocationBaseService implements LocationListener {

    private LocationManager mLocationManager;
    private Location mCurrentLocation;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start and before the permission check, so the service is in the foreground
        // even when no updates can be requested.
        showOreoNotification();
        registerBatteryBroadcastReceiver();
        requestLocationUpdates();
        // START_STICKY has the system recreate the service after it is killed; the intent, which
        // can then be null, is never read here.
        return START_STICKY;
    }

    private void requestLocationUpdates() {
        // Without the grant nothing is requested and mLocationManager is left as it was, which is
        // null on a first start; onDestroy checks for that.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mLocationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
        // Drops this listener's earlier registration, so repeated start commands never stack
        // listeners.
        mLocationManager.removeUpdates(this);
        // A minimum distance of 0 means only the time interval limits how often fixes arrive.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                DDUtility.getLocationRequestFreqMillis(), 0, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Kept so that cachedServiceFinished can send the newest fix after the cached ones.
        mCurrentLocation = location;
        DDUtility.checkOldLocDataIsForSync(this, DDDispatchApp.getAppInstance()
                .createLocationSendRequest(location, 0, isCharging, batteryLevel));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * -1, -2 and -3 mean the session is gone: tracking stops. Any failure of the call itself keeps
     * the fix in the database for the next send.
     */
    @Override
    public void cachedServiceFinished() {
        // Built from whatever fix came last, so the battery state is read at send time, not at fix
        // time.
        final DDAddLocRequest request = DDDispatchApp.getAppInstance()
                .createLocationSendRequest(mCurrentLocation, 0, isCharging, batteryLevel);
        if (request == null) {
            // A null request ends here with nothing sent and nothing stored.
            return;
        }
        new DDAddEmpLocationApi().performRequest(request, (bean, error) -> {
            if (error == APIError.NONE) {
                // The body is read only when the call itself succeeded; other return codes are
                // left alone.
                int returnCode = ((DDBaseResponseBean) bean).returnCode;
                if (returnCode == -1 || returnCode == -2 || returnCode == -3) {
                    // Clearing the session id, cancelling the scheduled jobs and updating the
                    // indicator together stop tracking until a new sign-in.
                    DDDispatchApp.getAppInstance().sessionID = "";
                    DDUtility.cancelScheduledJobs(getApplicationContext());
                    DDUtility.changeLocationIndicator();
                }
                return;
            }
            // Reached for every APIError other than NONE; the stored request goes out with the
            // next batch of cached fixes.
            DDUtility.writeLocDataInDB(request);
        });
    }

    @Override
    public void onDestroy() {
        // Null when the permission was missing at every start, so no updates were ever requested.
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
        super.onDestroy();
    }
}
