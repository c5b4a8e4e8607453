/*
 * Runs as an Android service that listens for GPS fixes and reports the employee's location to a
 * server, using wake locks to keep the CPU running. onStartCommand shows a notification, takes a
 * 14-hour partial wake lock, starts the heartbeat, registers this service as the GPS listener and
 * registers a battery receiver. onLocationChanged drops fixes that arrive within one request
 * interval of locLastSentAt. sendLocationToServer keeps each accepted fix in mCurrentLocation and
 * passes a request to DDUtility.checkOldLocDataIsForSync. cachedServiceFinished rebuilds the
 * request from that fix and posts it, and stores it in the database when the call fails. onDestroy
 * removes the updates, stops the heartbeat and releases both wake locks.
 */
package com.solnofen.dddispatch.location;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.solnofen.dddispatch.app.DDDispatchApp;
import com.solnofen.dddispatch.utilities.DDUtility;
import com.solnofen.dddispatch.webservice.app.apis.DDAddEmpLocationApi;
import com.solnofen.dddispatch.webservice.app.requestbeans.DDAddLocRequest;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDBaseResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.APIError;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DDLocationManagerService extends DDLocationBaseService implements LocationListener {
    /**
     * Zero metres lets every fix through the distance filter, so the only throttling is the time
     * check in onLocationChanged.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 0; // in Meters
    protected LocationManager locationManager;
    /**
     * CPU WakeLock keeping the CPU running while the device sleeps
     */
    private static volatile PowerManager.WakeLock cpuWakeLock;
    /**
     * Partial WakeLock taken again while the device is in idle mode
     */
    PowerManager.WakeLock idleWakeLock;

    private PowerManager powerManager;
    /**
     * Holds the fix's own timestamp after sendLocationToServer, and wall-clock time after a
     * successful post in cachedServiceFinished. Its starting value of zero lets the first fix
     * through.
     */
    private long locLastSentAt = 0;
    /**
     * Kept apart from locLastSentAt, so idle-mode status calls are paced on their own. Its
     * starting value of zero makes the first idle heartbeat fire.
     */
    private long locLastSentAtWhileIdle = 0;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the service, which is
     * the main thread, so the heartbeat runs there.
     */
    private Handler handler = new Handler();

    /**
     * Stays null until the first accepted fix. cachedServiceFinished reads it to rebuild the
     * request.
     */
    private Location mCurrentLocation;

    /**
     * Reposts itself every getLocationRequestFreqMillis() for as long as "is_shift_on" is true and
     * the service lives. It only acts when the device is in idle mode, which exists from API 23.
     */
    private final Runnable heartbeat = new Runnable() {
        @Override
        public void run() {
            try {
                // isDeviceIdleMode exists only from API 23. powerManager stays null until
                // initPowerManager runs, so both checks guard the call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && powerManager != null && powerManager.isDeviceIdleMode()) {
                    try {
                        // Example: with a 60000 ms interval and a last idle send at 1000, nothing
                        // is sent until now passes 61000.
                        final long nextSendTime = locLastSentAtWhileIdle + DDUtility.getLocationRequestFreqMillis();
                        final long now = System.currentTimeMillis();
                        if (nextSendTime < now) {
                            // default mechanism
                            DDDispatchApp.getAppInstance().invokeLocStatusUpdateApi();
                            locLastSentAtWhileIdle = System.currentTimeMillis();
                            writeLogs("Idle mode enabled");

                            // A new idle lock is taken only when none is held. It has no timeout
                            // and is released in onDestroy.
                            setWakeLockAgain();
                        }
                    } catch (SecurityException se) {
                        se.printStackTrace();
                        writeLogs("Poking location manager keep-alive failed " + se.getLocalizedMessage());
                    }
                }

            } finally {
                // Because this sits in finally, the repost happens even when the body throws. Once
                // "is_shift_on" reads false the chain ends until initPowerManager posts the
                // heartbeat again.
                if (handler != null && DDUtility.readFromBooleanSharedPreferences(DDDispatchApp.getAppInstance().getApplicationContext(), "is_shift_on")) {
                    handler.postDelayed(this, DDUtility.getLocationRequestFreqMillis());
                }
            }
        }
    };

    /**
     * Fetches the power manager lazily if needed. Any exception here is logged and swallowed, so
     * the heartbeat keeps going.
     */
    private void setWakeLockAgain() {
        try {
            if (powerManager == null) {
                powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            }

            if (idleWakeLock == null || !idleWakeLock.isHeld()) {
                idleWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "dddispatch:dd_gps_service-1");
                idleWakeLock.acquire();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initPowerManager() {
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Returning here means neither a wake lock nor the heartbeat is started.
        if (powerManager == null) {
            // can't do anything, we need power!
            return;
        }

        // Each start replaces the static lock, and any held one is released first, so repeated
        // onStartCommand calls do not stack CPU locks.
        if (cpuWakeLock != null && cpuWakeLock.isHeld()) {
            cpuWakeLock.release();
            cpuWakeLock = null;
        }

        // use a "partial" wake-lock, to make sure the CPU keeps running
        // even when the device is "sleeping" (e.g. screen off)
        cpuWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "dddispatch:dd_gps_service");

        // Pre-acquire a wake lock before calling requestLocationUpdates() to
        // ensure that the device will be awake for you, and not call release()
        // until you know you are done with the WakeLock.
        cpuWakeLock.acquire(TimeUnit.HOURS.toMillis(14)); // 14 hrs
        // post runs the heartbeat on the next loop pass; it then reposts itself.
        handler.post(heartbeat);
    }

    private void initLocManager() {
        // Reuses an existing manager. stopUsingGPS sets it to null, so the next registration
        // fetches it again.
        if (locationManager != null) {
            return;
        }
        locationManager = (LocationManager) getApplicationContext()
                .getSystemService(LOCATION_SERVICE);
    }

    private void registerGpsLocUpdates() {
        try {
            // Without fine-location permission it returns quietly and registers nothing. It also
            // registers nothing when the GPS provider is disabled.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            writeLogs("Location service started");

            initLocManager();

            // getting GPS status
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            writeLogs("GPS enabled ?" + isGPSEnabled);
            if (isGPSEnabled) {
                writeLogs("requestLocationUpdates call back is registered provider is GPS.");
                // if GPS Enabled get lat/long using GPS Services
                locationManager.removeUpdates(this);
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        0, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stop using GPS listener Calling this function will stop using
     * GPS in your app
     */
    public void stopUsingGPS() {
        writeLogs("Old Location service stopped");
        if (locationManager != null) {
            //noinspection MissingPermission

            locationManager.removeUpdates(this);

            // Setting it to null makes initLocManager fetch a fresh manager on the next start.
            locationManager = null;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        final long nextSendTime = locLastSentAt + DDUtility.getLocationRequestFreqMillis();
        final long now = System.currentTimeMillis();
        // Example: with a 60000 ms interval and locLastSentAt at 100000, fixes before 160000 are
        // dropped.
        if (nextSendTime > now) {
            // We are still within try range for Api call
            return;
        }

        writeLogs("Location fetched ");
        sendLocationToServer(location);
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    private void sendLocationToServer(Location location) {
        if (location == null) {
            writeLogs("Location data is null ");
            return;
        }
        writeLogs("Location sending  " + locLastSentAt);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && powerManager != null) {
            writeLogs("Is Battery saver mode is on : " + powerManager.isPowerSaveMode() + ", is device idle " + powerManager.isDeviceIdleMode());
        }

        // Because the fix time is stored rather than the current time, the next throttle window is
        // measured from when this fix was taken.
        locLastSentAt = location.getTime();

        Date locationDate = new Date(location.getTime());
        SimpleDateFormat timeFormat = new SimpleDateFormat("dd-MMM-yy HH.mm.ss.SSSSSS aa", Locale.US);

        writeLogs("Lat:" + location.getLatitude() + ", Lng:" + location.getLongitude() + ", Provider:" + location.getProvider() + ",Loc Time:" + timeFormat.format(locationDate));

        //saving if sync leaved to get this location in socket when sync complete
        mCurrentLocation = location;
        // isCharging and batteryLevel come from the base service's battery receiver. The fix is
        // also kept so cachedServiceFinished can rebuild the same request later.
        DDUtility.checkOldLocDataIsForSync(this, DDDispatchApp.getAppInstance().createLocationSendRequest(mCurrentLocation, 1, isCharging, batteryLevel));
    }

    /**
     * Each message is written as a single "Logs" entry to old_imple_location.txt through
     * DDUtility.
     */
    private void writeLogs(String data) {
        HashMap<String, String> map = new HashMap<>();
        map.put("Logs", data);
        DDUtility.writeDataToLogFile(map, this, "old_imple_location.txt");

    }

    @Override
    public IBinder onBind(Intent intent) {
        // A null binder means the service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        showOreoNotification();
        initPowerManager();
        registerGpsLocUpdates();
        registerBatteryBroadcastReceiver();
        Log.e("started", "location tes");

        // START_STICKY asks the system to restart the service after it is killed. The intent is
        // never read here, so a null redelivery is harmless.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {

        // Updates are removed before the wake locks are released, so no fix arrives while the CPU
        // may be asleep.
        stopUsingGPS();
        // The heartbeat stops with the service; onStartCommand posts it again.
        handler.removeCallbacks(heartbeat);
        try {

            if (cpuWakeLock != null && cpuWakeLock.isHeld()) {
                cpuWakeLock.release();
            }
            if (idleWakeLock != null && idleWakeLock.isHeld()) {
                idleWakeLock.release();
            }
        } catch (Exception e) {
            // wake locks can cause problems at times (when double-released, etc) - so be
            // safe about releasing them.
            Log.e(getClass().getSimpleName(), "Exception when releasing wakelock", e);
        }

        super.onDestroy();
        writeLogs("Old location service onDestroy called");
    }

    @Override
    public boolean stopService(Intent name) {
        writeLogs("Location service stopped");
        Log.e("stopped service", "location");
        // Besides stopping the target service, this also unregisters this service's GPS listener.
        stopUsingGPS();
        return super.stopService(name);
    }

    /**
     * Runs on session error codes: it cancels the scheduled jobs and updates the location
     * indicator.
     */
    private void cancelJob() {
        DDUtility.cancelScheduledJobs(getApplicationContext());

        //changing indicator
        DDUtility.changeLocationIndicator();
    }

    @Override
    public void cachedServiceFinished() {
        // Rebuilds the request from the last fix saved by sendLocationToServer. A null request
        // sends nothing.
        final DDAddLocRequest request = DDDispatchApp.getAppInstance().createLocationSendRequest(mCurrentLocation, 1, isCharging, batteryLevel);
        if (request == null) {
            return;
        }
        writeLogs("Location about to send to Server.");
        // The callback has three outcomes. On success it updates locLastSentAt and returns without
        // storing anything. On a -2 code whose session no longer matches, it only clears the
        // session. Every other error falls through and stores the request in the database.
        new DDAddEmpLocationApi().performRequest(request, (bean, error) -> {
            String json;
            if (bean != null) {
                json = bean.toJsonString();
            } else {
                json = "Error in response";
            }
            writeLogs("Location sent to Server. Response message : " + APIError.getMessageForError(error) + " response data :" + json);
            if (error == APIError.NONE) {
                DDBaseResponseBean responseBean = (DDBaseResponseBean) bean;

                // A -2 code for a request made under an older session clears the session but keeps
                // the jobs, and locLastSentAt is left as it was.
                if (responseBean.returnCode == -2 && !request.sessid.equalsIgnoreCase(DDDispatchApp.getAppInstance().getSession())) {
                    DDDispatchApp.getAppInstance().sessionID = "";
                    writeLogs("Location data request " + request.toJsonString());
                    return;
                }

                // Codes -1, -2 and -3 under the current session clear the session and cancel the
                // scheduled jobs.
                if (responseBean.returnCode == -2 || responseBean.returnCode == -1 || responseBean.returnCode == -3) {

                    writeLogs("Location data request " + request.toJsonString());
                    DDDispatchApp.getAppInstance().sessionID = "";
                    cancelJob();

                }
                locLastSentAt = System.currentTimeMillis();
                return;
            } else if (error == APIError.NO_NETWORK) {
                writeLogs("No network");
                writeLogs("Location data request " + request.toJsonString());
            }

            // Reached for every error other than NONE, NO_NETWORK included, so the request can be
            // sent again later.
            DDUtility.writeLocDataInDB(request);

        });
    }
}
