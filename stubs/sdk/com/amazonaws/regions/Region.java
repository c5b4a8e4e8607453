// Stand-in for the AWS SDK (S3 can't be had here; transfers use a local bucket folder): a region, which the
// local bucket folder does not need.
package com.amazonaws.regions;

public final class Region {
    private Region() {
    }

    public static Region getRegion(String regionName) {
        return new Region();
    }
}
