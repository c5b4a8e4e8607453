package com.solnofen.dddispatch.webservice.baseapi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.solnofen.dddispatch.R;
import com.solnofen.dddispatch.app.DDDispatchApp;

public class WebServiceUtility {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * NO_NETWORK without a connection; NO_CELLULAR on mobile data when the "data usage" setting
     * has been turned off (until the first login stores it, it counts as on); NONE otherwise.
     */
    public static APIError isProperNetworkAvailable(Context context) {
        if (!isNetworkAvailable(context)) {
            return APIError.NO_NETWORK;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info.getType() == ConnectivityManager.TYPE_MOBILE
                && PreferenceManager.getDefaultSharedPreferences(context).contains(context.getString(R.string.data_usage))
                && !DDDispatchApp.getAppInstance().isMobileDataAllowed()) {
            return APIError.NO_CELLULAR;
        }
        return APIError.NONE;
    }
}
