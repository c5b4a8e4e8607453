// Stand-in for Firebase Instance ID (a push service not on this host): the token is a random UUID made once
// per install and kept in the running Application's SharedPreferences.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {
    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    /** Bound to the process's current Application (not cached, so a new app under test gets its own). */
    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(ActivityThread.currentApplication());
    }

    public Task<InstanceIdResult> getInstanceId() {
        SharedPreferences prefs = context.getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).commit();
        }
        final String result = token;
        return new Task<InstanceIdResult>() {
            @Override
            public boolean isSuccessful() {
                return true;
            }

            @Override
            public InstanceIdResult getResult() {
                return () -> result;
            }

            @Override
            public Exception getException() {
                return null;
            }
        };
    }
}
