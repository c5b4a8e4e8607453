// Stand-in for the AWS SDK (S3 can't be had here; transfers use a local bucket folder): a transfer's states.
package com.amazonaws.mobileconnectors.s3.transferutility;

public enum TransferState {
    WAITING,
    IN_PROGRESS,
    COMPLETED,
    FAILED
}
