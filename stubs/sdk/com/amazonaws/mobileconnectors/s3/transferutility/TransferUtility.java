// Stand-in for the AWS SDK (S3 can't be had here): a download copies <bucket folder>/<bucket>/<key> to the
// given file on a background thread. The bucket folder is the system property dd.s3.dir (default:
// <java.io.tmpdir>/s3).
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.services.s3.AmazonS3;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicInteger;

public class TransferUtility {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private TransferUtility() {
    }

    public static Builder builder() {
        return new Builder();
    }

    static File bucketFolder() {
        return new File(System.getProperty("dd.s3.dir", new File(System.getProperty("java.io.tmpdir"), "s3").getPath()));
    }

    /** Reports IN_PROGRESS, then COMPLETED, or FAILED and onError when the object is missing or cannot be copied. */
    public TransferObserver download(String bucket, String key, File file) {
        TransferObserver observer = new TransferObserver(NEXT_ID.getAndIncrement());
        Handler main = new Handler(Looper.getMainLooper());
        File source = new File(new File(bucketFolder(), bucket), key);
        new Thread(() -> {
            main.post(() -> observer.changeState(TransferState.IN_PROGRESS));
            try {
                if (!source.isFile()) throw new FileNotFoundException("No object " + key + " in bucket " + bucket);
                File parent = file.getAbsoluteFile().getParentFile();
                if (parent != null) parent.mkdirs();
                Files.copy(source.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                long length = file.length();
                main.post(() -> {
                    observer.progress(length, length);
                    observer.changeState(TransferState.COMPLETED);
                });
            } catch (IOException e) {
                main.post(() -> observer.fail(e));
            }
        }).start();
        return observer;
    }

    public static class Builder {
        private Builder() {
        }

        public Builder context(Context context) {
            return this;
        }

        public Builder awsConfiguration(AWSConfiguration configuration) {
            return this;
        }

        public Builder s3Client(AmazonS3 s3) {
            return this;
        }

        public TransferUtility build() {
            return new TransferUtility();
        }
    }
}
