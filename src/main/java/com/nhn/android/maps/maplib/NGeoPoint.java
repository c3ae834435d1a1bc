/*
 * Mutable; set copies both fields from another point.
 */
package com.nhn.android.maps.maplib;

/**
 * A geographic point in degrees: m is the longitude and n the latitude.
 */
public class NGeoPoint {
    public double m;
    public double n;

    public NGeoPoint() {
    }

    public NGeoPoint(double longitude, double latitude) {
        this.m = longitude;
        this.n = latitude;
    }

    public int getLatitudeE6() {
        // The cast truncates toward zero instead of rounding, so 37.5000009 gives 37500000, and
        // negative values also move toward zero.
        return (int) (n * 1E6);
    }

    public int getLongitudeE6() {
        return (int) (m * 1E6);
    }

    public void set(NGeoPoint point) {
        this.m = point.m;
        this.n = point.n;
    }
}
