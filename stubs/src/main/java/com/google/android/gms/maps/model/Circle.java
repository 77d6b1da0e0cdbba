// Stand-in for Google Maps (a renderer and its server, not served here): a circle on the map, kept with
// the options it was drawn with.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> map;
    public final CircleOptions options;

    public Circle(List<Circle> map, CircleOptions options) {
        this.map = map;
        this.options = options;
    }

    public void remove() {
        map.remove(this);
    }
}
