// Stand-in for the AWS SDK (S3 can't be had here; transfers use a local bucket folder): a key pair, which the
// local bucket folder does not need.
package com.amazonaws.auth;

public class BasicAWSCredentials implements AWSCredentials {
    public BasicAWSCredentials(String accessKey, String secretKey) {
    }
}
