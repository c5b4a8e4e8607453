// Stand-in for the AWS SDK (S3 can't be had here; transfers use a local bucket folder): the signed-in state
// that initialize() reports.
package com.amazonaws.mobile.client;

public final class UserStateDetails {
    UserStateDetails() {
    }
}
