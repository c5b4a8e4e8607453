package com.solnofen.dddispatch.fcm

import android.app.PendingIntent
import android.content.Intent

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.solnofen.dddispatch.R
import com.solnofen.dddispatch.activities.DDAnnouncementDetailsActivity
import com.solnofen.dddispatch.activities.DDSplashActivity
import com.solnofen.dddispatch.app.DDDispatchApp
import com.solnofen.dddispatch.utilities.DDConstants
import com.solnofen.dddispatch.utilities.DDUtility
import com.solnofen.dddispatch.webservice.app.apis.DDAddUserFCMTokenApi
import com.solnofen.dddispatch.webservice.app.requestbeans.DDAddFCMTokenRequest

/**
 * Receives the app's pushes. The values a message carries are stored where the screens and the
 * location services read them, then the message is posted as the notification its data names:
 * an announcement (ddnewsnotifyid) opens its details, type "7" is the accept/decline alert, and
 * any other message opens the splash with the data as extras, which routes it. The notification
 * id of a typed message is its type, so the sign-out alert (type "8") is notification 8.
 */
class DDFirebaseMessagingService : FirebaseMessagingService() {

    private val etaKeys = arrayOf(
        DDConstants.ETA_DST, DDConstants.ETA_STATUS, DDConstants.ETA_EPOCH_TIME,
        DDConstants.ETA_PUSH_TIME, DDConstants.ETA_ID, DDConstants.ETA_ARRIVAL_TIME, DDConstants.ETA_MILE
    )

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data
        DDUtility.writeDataToLogFile(data, applicationContext, DDConstants.FCM_LOG_FILE)
        storeData(data)
        when {
            data[DDConstants.KEY_DD_NEWS_NOTIFY_ID] != null -> {
                val intent = Intent(this, DDAnnouncementDetailsActivity::class.java)
                intent.putExtra(DDConstants.KEY_DD_NEWS_NOTIFY_ID, data[DDConstants.KEY_DD_NEWS_NOTIFY_ID])
                val id = data[DDConstants.KEY_DD_NEWS_NOTIFY_ID]!!.toInt()
                DDUtility.showAnnouncementNotification(this, intent, id, pendingIntent(intent, id), remoteMessage)
            }
            data[DDConstants.TYPE] == "7" -> DDAcceptDeclineNotification(applicationContext).show(remoteMessage)
            !data[DDConstants.MESSAGE].isNullOrEmpty() -> {
                val intent = Intent(this, DDSplashActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                for ((key, value) in data) intent.putExtra(key, value)
                val id = data[DDConstants.TYPE]?.toIntOrNull() ?: 0
                DDUtility.showLocalNotification(this, intent, data[DDConstants.MESSAGE],
                    data[DDConstants.TITLE] ?: getString(R.string.app_name), id, pendingIntent(intent, id))
            }
        }
    }

    private fun storeData(data: Map<String, String>) {
        if (etaKeys.any { data.containsKey(it) }) {
            for (key in etaKeys) DDUtility.writeToSharedPreferences(this, key, data[key])
            sendBroadcast(Intent(DDConstants.ETA_REFRESH).setPackage(packageName))
        }
        data[DDConstants.FILE_UPLOAD_ENABLED]?.let {
            DDUtility.writeToSharedPreferences(this, DDConstants.FILE_UPLOAD_ENABLED, it == DDConstants.Y)
        }
        data[DDConstants.LOC_FREQ]?.let { DDUtility.writeToSharedPreferences(this, DDConstants.LOC_FREQ, it) }
        data[DDConstants.ENABLE_OLD_IMPLE]?.let {
            DDUtility.writeToSharedPreferences(this, DDConstants.ENABLE_OLD_IMPLE, it == DDConstants.Y)
        }
        data[DDConstants.SHIFT_ON]?.let {
            DDUtility.writeToSharedPreferences(this, DDConstants.SHIFT_ON, it == DDConstants.Y)
        }
        if (data.containsKey(DDConstants.SHIFT_ON) || data.containsKey(DDConstants.LOC_FREQ)) {
            // Starts tracking while on shift with a frequency above 0, and stops it otherwise.
            DDUtility.callScheduleDispatcher(DDUtility.getLocationRequestFreq(), this)
            if (data[DDConstants.SHIFT_ON] == DDConstants.Y)
                DDDispatchApp.getAppInstance().invokeLocGeofenceApi()
        }
        // The supervisor sign-out alert: kept for the warning card, which acknowledges it.
        if (data[DDConstants.TYPE] == "8" && data[DDConstants.NOTIFICATION_ID] != null) {
            DDUtility.writeToSharedPreferences(this, DDConstants.NOTIFICATION_ID, data[DDConstants.NOTIFICATION_ID])
            DDUtility.writeToSharedPreferences(this, DDConstants.SIGNOUT_WARNING, data[DDConstants.MESSAGE])
            DDUtility.changeLocationIndicator()
        }
        data[DDConstants.FB_ID]?.let {
            sendBroadcast(Intent(DDConstants.REFRESH_FB_ROUNDS).putExtra(DDConstants.FBILL_ID, it).setPackage(packageName))
        }
    }

    /** Each notification id keeps its own intent, so an older notification still opens its own data. */
    private fun pendingIntent(intent: Intent, id: Int): PendingIntent {
        return PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    override fun onNewToken(token: String) {
        DDAddUserFCMTokenApi().performRequest(DDAddFCMTokenRequest(token)) { _, _ -> }
    }
}
