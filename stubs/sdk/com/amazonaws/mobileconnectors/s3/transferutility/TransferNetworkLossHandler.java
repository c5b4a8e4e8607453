// Stand-in for the AWS SDK (S3 can't be had here; transfers use a local bucket folder): the local folder
// never loses the network, so there is nothing to watch.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;

public final class TransferNetworkLossHandler {
    private static final TransferNetworkLossHandler INSTANCE = new TransferNetworkLossHandler();

    public static TransferNetworkLossHandler getInstance(Context context) {
        return INSTANCE;
    }
}
