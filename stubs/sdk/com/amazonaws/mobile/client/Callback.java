// Stand-in for the AWS SDK (S3 can't be had here; transfers use a local bucket folder): an async result.
package com.amazonaws.mobile.client;

public interface Callback<R> {
    void onResult(R result);

    void onError(Exception e);
}
