// Stand-in for the AWS SDK (S3 can't be had here; transfers use a local bucket folder): told of a transfer's
// progress, on the main looper.
package com.amazonaws.mobileconnectors.s3.transferutility;

public interface TransferListener {
    void onStateChanged(int id, TransferState state);

    void onProgressChanged(int id, long bytesCurrent, long bytesTotal);

    void onError(int id, Exception ex);
}
