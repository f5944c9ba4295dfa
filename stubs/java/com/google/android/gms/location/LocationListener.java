// Stand-in for Google Play services location (can't run here: no Play services app): receives the
// location updates that FusedLocationProviderApi forwards from Android's LocationManager.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
