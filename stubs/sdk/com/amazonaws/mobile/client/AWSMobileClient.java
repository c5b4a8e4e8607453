// Stand-in for the AWS SDK (S3 can't be had here; transfers use a local bucket folder): initializing only
// records a configuration and reports success at once, on the caller's thread. It is the credentials provider
// of the identity pool in awsconfiguration.json.
package com.amazonaws.mobile.client;

import android.content.Context;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.mobile.config.AWSConfiguration;

public final class AWSMobileClient implements AWSCredentialsProvider {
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
