// Stand-in for the Google Maps SDK, which needs Google Play services: a dash of a polyline's stroke pattern.
package com.google.android.gms.maps.model;

public final class Dash extends PatternItem {
    public Dash(float length) {
        super(length);
    }
}
