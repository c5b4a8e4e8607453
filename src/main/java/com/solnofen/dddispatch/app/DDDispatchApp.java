/*
 * Application subclass used as a process-wide singleton that holds the session id, logged-in
 * profile, top activity and counters, shared by other classes through getAppInstance. On creation
 * it stores itself, applies the saved language and listens for location provider changes. It also
 * builds and fires web requests: notification acknowledgements, location status reports, geofence
 * refreshes and sign-out confirmations. It turns device location fixes into send requests,
 * dropping fixes older than the last one accepted. The geofence refresh chains into a status
 * report once new fences are installed.
 */
package com.solnofen.dddispatch.app;

import android.app.Application;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.room.Room;

import com.solnofen.dddispatch.R;
import com.solnofen.dddispatch.activities.DDBaseActivity;
import com.solnofen.dddispatch.broadcast.DDGpsChangeReceiver;
import com.solnofen.dddispatch.db.DDDispatchDatabase;
import com.solnofen.dddispatch.location.DDGeofenceManager;
import com.solnofen.dddispatch.utilities.DDUtility;
import com.solnofen.dddispatch.webservice.app.apis.DDGetEmpGeofenceApi;
import com.solnofen.dddispatch.webservice.app.apis.DDNotificationTrackApi;
import com.solnofen.dddispatch.webservice.app.apis.DDSignoutConfirmApi;
import com.solnofen.dddispatch.webservice.app.apis.DDUpdateLocStatusApi;
import com.solnofen.dddispatch.webservice.app.requestbeans.DDAddLocRequest;
import com.solnofen.dddispatch.webservice.app.requestbeans.DDNotificationTrackRequest;
import com.solnofen.dddispatch.webservice.app.requestbeans.DDSessionRequest;
import com.solnofen.dddispatch.webservice.app.requestbeans.DDSignoutConfirmRequest;
import com.solnofen.dddispatch.webservice.app.requestbeans.DDUpdateLocStatusRequest;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDGeofenceResponseBean;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDLoggedUser;
import com.solnofen.dddispatch.webservice.baseapi.APIError;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DDDispatchApp extends Application {

    /**
     * Null until onCreate runs.
     */
    private static DDDispatchApp sAppInstance;
    public String tssFile;
    public String sessionID;
    public boolean isInContinueRoundActivity;
    public boolean isCachedServiceCalled;
    public DDBaseActivity mCurrentTopActivity;
    public DDLoggedUser profileBean;
    /**
     * Elapsed-realtime nanoseconds of the last fix accepted by createLocationSendRequest; 0 lets
     * the first fix through.
     */
    public long lastLocSendTime = 0;
    public int totalNotificationCount=0;
    public int pendingClockOutCount = 0;

    private DDDispatchDatabase mDatabase;
    private DDGpsChangeReceiver gpsChangeReceiver=new DDGpsChangeReceiver();

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first so any code reached from the later steps can already use getAppInstance.
        sAppInstance = this;
        resetLocale();

        try {
            // An IllegalArgumentException from registration is swallowed, so startup continues
            // without the receiver.
            registerReceiver(gpsChangeReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        }catch (IllegalArgumentException ex){}
    }

    /**
     * Returns singleton class instance
     */
    public static synchronized DDDispatchApp getAppInstance() {
        return sAppInstance;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Builds a locale from the stored language code and applies it both as the JVM default and to
     * the base context's resources, so formatting and resource lookups follow the chosen language.
     */
    public void resetLocale() {
        Configuration config = getBaseContext().getResources().getConfiguration();
        Locale locale = new Locale(DDUtility.getLangType(getBaseContext()));
        Locale.setDefault(locale);
        config.setLocale(locale);
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    public String getSession() {
        // The in-memory id wins; when it is null or empty the id saved under "sess_id" is used.
        if (TextUtils.isEmpty(sessionID))
            return DDUtility.readFromSharedPreferences(this, "sess_id");
        else
            return sessionID;
    }

    public void invokeTrackNotificationApi(String notifyId, String alertId) {
        DDNotificationTrackRequest request = new DDNotificationTrackRequest();
        request.unid = notifyId;
        request.alertId = alertId;

        DDNotificationTrackApi api;
        // A null alert id selects the notification endpoint, any other value the alert endpoint;
        // the response is ignored either way.
        if (alertId == null) {
            //it is push notification
            api = new DDNotificationTrackApi("ackDDNotify.pl");
        } else {
            api = new DDNotificationTrackApi("ackDDAlert.pl");
        }
        api.performRequest(request, (response, error) -> {

        });
    }

    public void invokeLocStatusUpdateApi() {
        // Fire-and-forget: the result and any error are ignored.
        new DDUpdateLocStatusApi().performRequest(getLocStatusRequest(), (response, error) ->{});
    }

    public void invokeLocGeofenceApi() {
        DDSessionRequest request = new DDSessionRequest();
        request.sessid = getSession();
        DDGetEmpGeofenceApi api = new DDGetEmpGeofenceApi();
        api.performRequest(request, (response, error) -> {
            // Fences change only when the call succeeds and returnCode is 0; existing fences are
            // removed before the new ones are added, then the status report goes out.
            if (error.equals(APIError.NONE)) {
                DDGeofenceResponseBean bean = (DDGeofenceResponseBean) response;
                if (bean != null) {
                    if (bean.returnCode == 0) {
                        DDGeofenceManager geofenceManager = new DDGeofenceManager(getApplicationContext());
                        geofenceManager.removeGeofences();
                        geofenceManager.addGeoFences(bean.data);
                        invokeLocStatusUpdateApi();
                    }
                }
            }
        });
    }

    private DDUpdateLocStatusRequest getLocStatusRequest() {
        DDUpdateLocStatusRequest request = new DDUpdateLocStatusRequest();
        request.notifystatus = DDUtility.notifyStatusEnabled(this);
        request.appstatus = DDUtility.isGpsEnabled(this);
        request.userstatus = DDUtility.isUserTrackEnabled(this);
        request.locationfreq = DDUtility.getLocationRequestFreq();
        request.locpermstatus = DDUtility.isLocPermissionProvided(this);
        request.writepermstatus = DDUtility.isWritePermissionProvided(this);
        request.isgpsoff=DDUtility.isGpsOff(this);
        request.sessid = getAppInstance().getSession();
        request.phonenum= DDUtility.getPhoneNumber(this);
        // Background location became a separate permission on Android 10 (Q), so older versions
        // report it as granted (1).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            request.bglocpermstatus = DDUtility.isBgLocPermissionProvided(this);
        } else {
            request.bglocpermstatus = 1;
        }
        // Power-save and idle flags are set only on Android 6.0 and above; on older versions they
        // stay at the request's defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
            request.batterysaveron = (pm.isPowerSaveMode()) ? "1" : "0";
            request.deviceisidle=(pm.isDeviceIdleMode()) ? "1" : "0";
        }
        request.geofences=DDUtility.readFromSharedPreferences(getApplicationContext(),"geo_fence");
        return request;
    }

    public boolean isMobileDataAllowed() {
        return DDUtility.readFromBooleanSharedPreferences(getApplicationContext(), getString(R.string.data_usage));
    }

    /**
     * Returns null for a null location or for a fix whose elapsed-realtime time is earlier than
     * the last accepted one. For example, with lastLocSendTime 5,000,000,000 a fix at
     * 4,000,000,000 is logged and dropped, while an equal time passes. The request is built before
     * the check so a dropped fix can still be written to the log file.
     */
    public DDAddLocRequest createLocationSendRequest(Location location, int oldImp, boolean isCharging, int batteryLevel) {
        if (location != null) {
            DDAddLocRequest request = createLocationObject(location, oldImp,isCharging,batteryLevel);

            if (lastLocSendTime > location.getElapsedRealtimeNanos()) {
                Log.d("old loc", ">>>>loc is old ,last loc send time=" + lastLocSendTime);
                DDUtility.writeDataInLogFile("Location is old so not sending to server ,last loc send time=" + lastLocSendTime, request.toJsonString()
                        , (oldImp == 1) ? "old_imple_location.txt" : "location.txt");
                return null;
            }
            // Updated only for accepted fixes, so a rejected fix never moves the threshold.
            lastLocSendTime = location.getElapsedRealtimeNanos();

            return request;
        }
        return null;
    }

    private DDAddLocRequest createLocationObject(Location location, int oldImp, boolean isCharging, int batteryLevel) {
        DDAddLocRequest newLocation = new DDAddLocRequest();

        newLocation.lat = "" + location.getLatitude();
        newLocation.lng = location.getLongitude() + "";
        newLocation.sessid = getSession();
        // m/s to mph
        newLocation.speed = location.getSpeed() * 2.2369;
        newLocation.hAccuracy = location.getAccuracy();
        newLocation.currEtaId = DDUtility.readFromSharedPreferences(getApplicationContext(), "etaid");
        newLocation.oldImp = oldImp;
        newLocation.provider = location.getProvider();
        newLocation.isFromMock = (location.isFromMockProvider()) ? 1 : 0;
        newLocation.isCharging = (isCharging) ? 1 : 0;
        newLocation.batteryLevel = batteryLevel;
        // locations older than three minutes count as cached
        if (location.getTime() < System.currentTimeMillis() - 180000L) {
            newLocation.isFromCache = true;
        }
        newLocation.empId=DDUtility.readFromSharedPreferences(getApplicationContext(),"emp_id");
        // Speed accuracy is queried only on Android 8.0 and above; older versions leave the field
        // at its default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            newLocation.hasSpeedAccuracy = location.hasSpeedAccuracy();
        }
        newLocation.bearing = location.getBearing();
        newLocation.altitude = location.getAltitude();
        Date date = new Date(location.getTime());
        // Locale.US keeps month names and AM/PM in English whatever locale resetLocale chose; the
        // six S letters zero-pad milliseconds, so 123 ms prints as "000123".
        newLocation.time = new SimpleDateFormat("dd-MMM-yy HH.mm.ss.SSSSSS aa", Locale.US).format(date);
        return newLocation;
    }

    /**
     * Created on the first call and reused afterwards; destructive migration drops and recreates
     * the tables when the schema version changes without a migration, losing stored rows.
     */
    public DDDispatchDatabase getDatabase() {
        if (mDatabase == null) {
            mDatabase = Room.databaseBuilder(getApplicationContext(), DDDispatchDatabase.class, "location_db")
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return mDatabase;
    }

    public void invokeSignoutConfirm(String notifyId){
        DDSignoutConfirmRequest request = new DDSignoutConfirmRequest(notifyId);
        DDSignoutConfirmApi api = new DDSignoutConfirmApi("processSOConfirm.pl");
        // On any error the notify id is saved and the "singout_confirm" flag set; on success both
        // are cleared.
        api.performRequest(request, (response, error) -> {
            if(error!= APIError.NONE){
                DDUtility.writeToSharedPreferences(getApplicationContext(),"ddusernotifyid",notifyId);
                DDUtility.writeToSharedPreferences(getApplicationContext(),"singout_confirm",true);
            }else {
                DDUtility.writeToSharedPreferences(getApplicationContext(),"ddusernotifyid","");
                DDUtility.writeToSharedPreferences(getApplicationContext(),"singout_confirm",false);
            }
        });
    }
}
