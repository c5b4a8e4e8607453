// Stand-in for the AWS SDK (S3 can't be had here; transfers use a local bucket folder): initializing only
// records a configuration and reports success at once, on the caller's thread.
package com.amazonaws.mobile.client;

import android.content.Context;

import com.amazonaws.mobile.config.AWSConfiguration;

public final class AWSMobileClient {
    private static final AWSMobileClient INSTANCE = new AWSMobileClient();

    private AWSConfiguration configuration;

    public static AWSMobileClient getInstance() {
        return INSTANCE;
    }

    /** Null until initialize() has run. */
    public AWSConfiguration getConfiguration() {
        return configuration;
    }

    public void initialize(Context context, Callback<UserStateDetails> callback) {
        configuration = new AWSConfiguration();
        callback.onResult(new UserStateDetails());
    }
}
