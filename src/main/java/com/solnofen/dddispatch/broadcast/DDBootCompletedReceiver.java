package com.solnofen.dddispatch.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solnofen.dddispatch.utilities.DDUtility;

import java.util.Date;

/**
 * Description :  This class is a broadcast receiver which gets called at the time of device boot.
 * It logs the restart and schedules the dispatcher again.
 */
public class DDBootCompletedReceiver extends BroadcastReceiver {
    /**
     * Description : The onReceive() method of the BroadcastReceiver is triggered each time a broadcast is received.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("boot", "error on boot");
        // Writes a timestamped restart entry to Log.txt before rescheduling, so the reboot is
        // recorded even if scheduling throws.
        DDUtility.writeDataInLogFile("Device Restarted", "Device is restarted at "+new Date(),"Log.txt");

        // Schedule the dispatcher with the configured location request frequency.
        double timeIntervalForLoc = DDUtility.getLocationRequestFreq();
        // The dispatcher is rescheduled on every boot, using the configured location request
        // frequency as its interval.
        DDUtility.callScheduleDispatcher(timeIntervalForLoc,context);

    }
}
