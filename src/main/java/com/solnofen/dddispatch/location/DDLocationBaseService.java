package com.solnofen.dddispatch.location;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.solnofen.dddispatch.R;

/**
 * Base of the location services: the foreground notification they run under, and the battery
 * state that goes with every fix.
 */
public abstract class DDLocationBaseService extends Service {

    private static final String LOCATION_CHANNEL_ID = "dd location";
    private static final int LOCATION_NOTIFICATION_ID = 77;

    boolean isCharging;
    int batteryLevel;

    private final BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL;
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (level >= 0 && scale > 0) {
                batteryLevel = level * 100 / scale;
            }
        }
    };
    private boolean isBatteryReceiverRegistered;

    /**
     * Called once the cached fixes have been sent, so the current fix can follow them.
     */
    public abstract void cachedServiceFinished();

    /**
     * A service started with startForegroundService must go to the foreground at once.
     */
    void showOreoNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(LOCATION_CHANNEL_ID,
                    getString(R.string.location_channel), NotificationManager.IMPORTANCE_LOW));
        }
        startForeground(LOCATION_NOTIFICATION_ID, new NotificationCompat.Builder(this, LOCATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.location_tracking_on))
                .setOngoing(true)
                .build());
    }

    /**
     * The battery broadcast is sticky, so the state is known as soon as this returns.
     */
    void registerBatteryBroadcastReceiver() {
        if (!isBatteryReceiverRegistered) {
            registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            isBatteryReceiverRegistered = true;
        }
    }

    @Override
    public void onDestroy() {
        if (isBatteryReceiverRegistered) {
            unregisterReceiver(mBatteryReceiver);
            isBatteryReceiverRegistered = false;
        }
        super.onDestroy();
    }
}
