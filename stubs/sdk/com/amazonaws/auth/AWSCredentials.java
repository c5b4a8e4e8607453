// Stand-in for the AWS SDK (S3 can't be had here; transfers use a local bucket folder): credentials type.
package com.amazonaws.auth;

public interface AWSCredentials {
}
