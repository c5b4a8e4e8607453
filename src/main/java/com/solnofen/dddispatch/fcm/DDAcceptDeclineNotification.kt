/*
 * Builds and posts a high-importance notification from the data payload of a Firebase message.
 * Tapping it, or showing it full screen, launches the splash screen. Construction fetches the
 * notification manager and registers the channel. Each call to show with a non-empty "message"
 * replaces the earlier notification, because the id is fixed.
 */
package com.solnofen.dddispatch.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

import com.solnofen.dddispatch.R
import com.solnofen.dddispatch.activities.DDSplashActivity
import com.solnofen.dddispatch.utilities.DDUtility
import com.google.firebase.messaging.RemoteMessage

class DDAcceptDeclineNotification(private var context: Context) {
    var notificationManager: NotificationManager? = null

    /**
     * Runs once per instance. On Android 8.0 and later the channel must exist before notify, or
     * the notification is not shown.
     */
    init {
        notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        createNotificationChannel()
    }

    private fun createNotificationChannel() {
        // Below Android 8.0 channels do not exist and the builder ignores the channel id. Creating
        // a channel again with an existing id leaves its settings unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.getString(R.string.accept_decline_channel)
            val acceptDeclineChannel =
                NotificationChannel(
                    ACCEPT_DECLINE_CHANNEL_ID,
                    name,
                    NotificationManager.IMPORTANCE_HIGH
                )
            notificationManager?.createNotificationChannel(acceptDeclineChannel)
        }
    }

    fun show(remoteMessage: RemoteMessage?) {
        remoteMessage?.let {
            // A null message, or a missing or empty "message" entry, posts nothing. A missing
            // "title" only leaves the short text blank.
            if (!remoteMessage.data["message"].isNullOrEmpty()) {
                val intent = Intent(
                    context,
                    DDSplashActivity::class.java
                )
                // Flags must be set before the PendingIntent captures the intent
                intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                        or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls
                // and refreshes its intent each time.
                val pendingIntent: PendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
                val notification = NotificationCompat.Builder(
                    context,
                    ACCEPT_DECLINE_CHANNEL_ID
                )
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(context.getString(R.string.dd_dispatch))
                    .setAutoCancel(true)
                    .setContentText(it.data["title"])
                    .setPriority(
                        NotificationCompat.PRIORITY_DEFAULT
                    )
                    .setStyle(
                        NotificationCompat.BigTextStyle()
                            .bigText(DDUtility.getFromHtml(it.data["message"]))
                    )
                    .setFullScreenIntent(pendingIntent, true)
                    .setContentIntent(pendingIntent)
                // Fixed id 55, so a new message overwrites the notification still showing from the
                // last one.
                notificationManager?.notify(
                    55,
                    notification.build()
                )
            }
        }
    }
}
