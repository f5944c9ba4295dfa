// Stand-in for Google Play services location (can't run here: no Play services app): the settings
// of a location request. FusedLocationProviderApi passes the interval and the smallest displacement
// to Android's LocationManager; the fastest interval and the priority are kept but not used there.
package com.google.android.gms.location;

public final class LocationRequest {

    private long interval = 3600000;
    private long fastestInterval = 600000;
    private int priority = 102;
    private float smallestDisplacement = 0;

    public LocationRequest() {
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        smallestDisplacement = meters;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public float getSmallestDisplacement() {
        return smallestDisplacement;
    }
}
