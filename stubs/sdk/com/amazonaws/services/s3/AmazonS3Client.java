// Stand-in for the AWS SDK (S3 can't be had here; transfers use a local bucket folder): the S3 client handed
// to TransferUtility, which does the work against the local folder.
package com.amazonaws.services.s3;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Region;

public class AmazonS3Client implements AmazonS3 {
    public AmazonS3Client(AWSCredentialsProvider credentials, Region region) {
    }
}
