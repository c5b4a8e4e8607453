// Stand-in for the AWS SDK (S3 can't be had here; transfers use a local bucket folder): a source of
// credentials, which the local bucket folder does not need.
package com.amazonaws.auth;

public interface AWSCredentialsProvider {
}
