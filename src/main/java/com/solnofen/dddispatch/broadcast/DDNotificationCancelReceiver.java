/*
 * Handles a custom cancel broadcast by removing one posted notification through the system
 * NotificationManager; any other action leaves notifications as they are.
 */
package com.solnofen.dddispatch.broadcast;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Dismisses notification 55 when the com.solnofen.dddispatch.cancel action arrives.
 */
public class DDNotificationCancelReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().matches("com.solnofen.dddispatch.cancel")) {
            NotificationManager manager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Only the notification posted with id 55 is removed; other notifications stay.
            manager.cancel(55);
        }
    }
}
