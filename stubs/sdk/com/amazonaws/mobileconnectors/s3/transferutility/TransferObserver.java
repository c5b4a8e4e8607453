// Stand-in for the AWS SDK (S3 can't be had here; transfers use a local bucket folder): one transfer's state,
// changed on the main looper together with the call to its listener.
package com.amazonaws.mobileconnectors.s3.transferutility;

public class TransferObserver {
    private final int id;
    private TransferState state = TransferState.WAITING;
    private TransferListener listener;

    TransferObserver(int id) {
        this.id = id;
    }

    public TransferState getState() {
        return state;
    }

    public void setTransferListener(TransferListener listener) {
        this.listener = listener;
    }

    void changeState(TransferState newState) {
        state = newState;
        if (listener != null) listener.onStateChanged(id, newState);
    }

    void progress(long bytesCurrent, long bytesTotal) {
        if (listener != null) listener.onProgressChanged(id, bytesCurrent, bytesTotal);
    }

    void fail(Exception e) {
        changeState(TransferState.FAILED);
        if (listener != null) listener.onError(id, e);
    }
}
