// Stand-in for the Google Maps SDK, which needs Google Play services: a gap of a polyline's stroke pattern.
package com.google.android.gms.maps.model;

public final class Gap extends PatternItem {
    public Gap(float length) {
        super(length);
    }
}
