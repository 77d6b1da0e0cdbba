// Stand-in for Google Maps (a renderer and its server, not served here): keeps the map's control
// switches.
package com.google.android.gms.maps;

public class UiSettings {
    public boolean tiltGesturesEnabled = true;
    public boolean mapToolbarEnabled = true;
    public boolean compassEnabled = true;
    public boolean myLocationButtonEnabled = true;

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
