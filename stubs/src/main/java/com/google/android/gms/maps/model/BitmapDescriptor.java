// Stand-in for Google Maps (a renderer and its server, not served here): a marker icon, kept as the hue of
// the default marker.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
