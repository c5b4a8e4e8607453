/*
 * Handles the sign-out confirmation broadcast by dismissing its notification, reporting the
 * confirmation through the app instance with the stored notify id, overwriting the saved sign-out
 * warning, and then updating whichever activity is on top. Intents with any other action are
 * ignored.
 */
package com.solnofen.dddispatch.broadcast

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView

import com.solnofen.dddispatch.R
import com.solnofen.dddispatch.activities.DDDispatchActivity
import com.solnofen.dddispatch.activities.DDDispatchDetailsActivity
import com.solnofen.dddispatch.activities.DDFreightBillActivity
import com.solnofen.dddispatch.app.DDDispatchApp
import com.solnofen.dddispatch.utilities.DDUtility

class DDSignoutConfirmBroadcastReceiver():BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if(intent.action =="signout_action"){
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(8)
            DDDispatchApp.getAppInstance().invokeSignoutConfirm(DDUtility.readFromSharedPreferences(context,"ddusernotifyid"));
            DDUtility.writeToSharedPreferences(context, "SIGNOUT_WARNING","")
            val topActivity = DDDispatchApp.getAppInstance().mCurrentTopActivity
            if (topActivity is DDDispatchActivity) {
                topActivity.invokeDispatchApi(true)
            } else {
                // Screens other than DDDispatchActivity are updated on the main thread 50 ms
                // later, and the top activity is read again when that task runs, so it may differ
                // from the one checked here.
                Handler(Looper.getMainLooper()).postDelayed({
                    showingWarningCard()
                }, 50)

            }

        }
    }
    private fun showingWarningCard() {
        val topActivity = DDDispatchApp.getAppInstance().mCurrentTopActivity
        // With no top activity, or one that is neither the details nor the freight bill screen,
        // nothing is changed.
        if (topActivity != null) {
            if(topActivity is DDDispatchDetailsActivity) {
                topActivity.showWarningMsg()
            }else if(topActivity  is DDFreightBillActivity){
                topActivity.findViewById<TextView>(R.id.warning_signout).visibility = View.GONE
                topActivity.setSignoutConfirmWarning(topActivity.findViewById(R.id.warning_signout), null)
            }
        }
    }
}
