/*
 * A mutable pair with public fields; copy returns an independent point, so one can change without
 * affecting the other.
 */
package com.nhn.android.maps.maplib;

/**
 * An integer point: m is x and n is y (map units or pixels, as the caller uses it).
 */
public class NGPoint {
    public int m;
    public int n;

    public NGPoint() {
    }

    public NGPoint(int x, int y) {
        this.m = x;
        this.n = y;
    }

    public NGPoint copy() {
        return new NGPoint(m, n);
    }
}
