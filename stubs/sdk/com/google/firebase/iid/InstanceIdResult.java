// Stand-in for Firebase Instance ID (a push service not on this host): what getInstanceId() yields.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
