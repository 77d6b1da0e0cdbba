// Stand-in for Google Play services location (a device service, not served here): told of each new fix.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
