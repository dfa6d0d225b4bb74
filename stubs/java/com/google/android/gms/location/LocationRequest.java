// Stand-in for Google Play services' LocationRequest (no Play services on the Robolectric host):
// holds the fastest interval and the priority that FusedLocationProviderClient hands to
// LocationManager; the desired interval has no LocationManager counterpart and is not kept.
package com.google.android.gms.location;

public class LocationRequest {
    long fastestInterval;
    int priority;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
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
}
