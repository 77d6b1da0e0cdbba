// Stand-in for Google Maps (a renderer and its server, not served here): a marker on the map, kept with
// its place, title, icon and alpha.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> map;
    public LatLng position;
    public String title;
    public BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker(0);
    public float alpha = 1;
    public boolean draggable;

    public Marker(List<Marker> map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void remove() {
        map.remove(this);
    }
}
