// Stand-in for the AWS SDK (S3 can't be had here; transfers use a local bucket folder): the client
// configuration, which the local bucket folder does not need.
package com.amazonaws.mobile.config;

public class AWSConfiguration {
}
