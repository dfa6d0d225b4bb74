package com.valnelio.dmsv2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

/**
 * Keeps the newest location delivered by updates. getLastLocation returns null until a first
 * result arrives.
 */
public class LocationTracker {
    private final m0.b_2 locationClient;
    LocationRequest locationRequest;
    private final m0.d_2 locationCallback;
    Location lastLocation;
    Context context;

    public LocationTracker(Context context) {
        this.context = context;
        locationClient = m0.e_2.a(context);

        locationRequest = LocationRequest.create();
        locationRequest.e(30000);       // 30 seconds
        locationRequest.d(5000);        // 5 seconds
        locationRequest.f(102);         // balanced power accuracy

        locationCallback = new m0.d_2() {
            @Override
            public void b(LocationResult locationResult) {
                // A null result leaves the previous location in place.
                if (locationResult == null) {
                    return;
                }

                // Each entry overwrites the last, so only the final location of a batch is kept.
                for (Location l:locationResult.getLocations()) {
                    lastLocation = l;
                }
            }
        };

        startLocationUpdates();
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    void startLocationUpdates() {

        // Check if permissions were granted

        if ((context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
            (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) return;

        locationClient.k(locationRequest, locationCallback, null);

    }

    void stopLocationUpdates() {
        locationClient.j(locationCallback);
    }

}
