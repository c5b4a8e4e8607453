// Stand-in for the Google Maps SDK, which needs Google Play services: one element of a polyline's stroke pattern.
package com.google.android.gms.maps.model;

public class PatternItem {
    public final float length;

    PatternItem(float length) {
        this.length = length;
    }
}
