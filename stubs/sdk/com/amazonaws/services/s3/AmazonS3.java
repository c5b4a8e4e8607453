// Stand-in for the AWS SDK (S3 can't be had here; transfers use a local bucket folder): the S3 client type.
package com.amazonaws.services.s3;

public interface AmazonS3 {
}
