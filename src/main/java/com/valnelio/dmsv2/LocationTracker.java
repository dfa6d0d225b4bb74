/*
 * Starts fused location updates as soon as it is constructed and keeps the most recent fix in
 * lastLocation. getLastLocation returns that field, which stays null until the first result
 * arrives. The callback overwrites it on each delivery, and stopLocationUpdates detaches that same
 * callback.
 */
package com.valnelio.dmsv2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

public class LocationTracker {
    private final FusedLocationProviderClient locationClient;
    LocationRequest locationRequest;
    private final LocationCallback locationCallback;
    Location lastLocation;
    Context context;

    public LocationTracker(Context context) {
        this.context = context;
        locationClient = LocationServices.getFusedLocationProviderClient(context);

        locationRequest = LocationRequest.create();
        locationRequest.setInterval(30000);       // 30 seconds
        locationRequest.setFastestInterval(5000);        // 5 seconds
        locationRequest.setPriority(102);         // balanced power accuracy

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }

                for (Location l:locationResult.getLocations()) {
                    // Leaves the last entry of each batch as the stored location.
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

        // Reached only when fine or coarse location permission is granted. Otherwise the method
        // returns silently and lastLocation stays null, so it must be called again after a grant.
        locationClient.requestLocationUpdates(locationRequest, locationCallback, null);

    }

    void stopLocationUpdates() {
        // Uses the same callback instance given to requestLocationUpdates, which identifies the
        // registration to remove.
        locationClient.removeLocationUpdates(locationCallback);
    }

}
