package com.solnofen.dddispatch.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.solnofen.dddispatch.app.DDDispatchApp;
import com.solnofen.dddispatch.utilities.DDUtility;

/**
 * Description : This receiver is implicitly called when user turns GPS on/off.
 * If GPS, tracking or location permission is not available, it shows an alert and cancels the scheduled jobs.
 */
public class DDGpsChangeReceiver extends BroadcastReceiver {

    /**
     * This function validates if GPS is enabled or not. If not then shows alert
     */
    @Override
    public void onReceive(Context context, Intent intent) {


        if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
            // If any of GPS, user tracking or location permission is not 1, the user is alerted
            // and jobs are cancelled. Nothing here reschedules them when the setting is turned
            // back on.
            if (DDUtility.isGpsEnabled(context) != 1
                    || DDUtility.isUserTrackEnabled(context) != 1
                    || DDUtility.isLocPermissionProvided(context) != 1) {
                DDUtility.showGpsOffAlert();
                DDUtility.cancelScheduledJobs(context.getApplicationContext());
            }
            if (DDUtility.isGpsEnabled(context) != 1){
                DDUtility.writeDataInLogFile("GPS", "GPS turned  off","Log.txt");
            }
            // Stays null for any mode outside 0 to 3, and then no mode entry is logged.
            String message = null;
            // Map the current location mode to a readable description for the log.
            switch (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                    0)) {
                // 0 to 3 are the LOCATION_MODE values off, sensors only, battery saving and high
                // accuracy. A missing setting reads as 0.
                case 0:
                    message = "Location is turned off";
                    break;
                case 1:
                    message = "Device only. Uses GPS to determine location";
                    break;
                case 2:
                    message = "Battery saving. Uses Wi-Fi and mobile networks to determine location";
                    break;
                case 3:
                    message = "High accuracy. Uses GPS, Wi-Fi, and mobile networks to determine location";
                    break;
            }
            // Called on every provider change, whether or not the checks above failed.
            DDDispatchApp.getAppInstance().invokeLocStatusUpdateApi();
            if (message != null){
                DDUtility.writeDataInLogFile("Location mode",message,"Log.txt");
            }
        }
    }
}
