// Stand-in for Google Maps (a renderer and its server, not served here): how a circle is to be drawn.
package com.google.android.gms.maps.model;

import android.graphics.Color;

public final class CircleOptions {
    public LatLng center;
    public double radius;
    public int strokeColor = Color.BLACK;
    public float strokeWidth = 10;
    public int fillColor = Color.TRANSPARENT;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    public CircleOptions fillColor(int color) {
        fillColor = color;
        return this;
    }
}
