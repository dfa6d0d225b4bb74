// Stand-in for Google Play services' LocationCallback: receives the updates that
// FusedLocationProviderClient passes on from LocationManager.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
