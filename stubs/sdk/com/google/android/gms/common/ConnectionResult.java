// Stand-in for Google Play services (a device service not on this host): the result code for "available".
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
