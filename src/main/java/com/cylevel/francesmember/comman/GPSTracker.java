package com.cylevel.francesmember.comman;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

/**
 * The device position from the platform LocationManager: the last known fix of the GPS provider,
 * or of the network provider when GPS has none. Latitude and longitude are 0 while no fix is known.
 */
public class GPSTracker {
    private static final String TAG = "GPSTracker";

    private final LocationManager locationManager;
    private Location location;
    private boolean canGetLocation;

    public GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        readLocation();
    }

    private void readLocation() {
        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        Location known = null;
        try {
            if (isGpsEnabled) {
                known = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (known == null && isNetworkEnabled) {
                known = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            // Without the location permission no fix can be read.
            Log.e(TAG, e.getMessage(), e);
        }
        if (known != null) {
            location = known;
        }
        canGetLocation = (isGpsEnabled || isNetworkEnabled) && location != null;
    }

    /**
     * Reads the providers again: true when one is enabled and a fix is known. The getters then
     * give that fix.
     */
    public boolean canGetLocation() {
        readLocation();
        return canGetLocation;
    }

    public double getLatitude() {
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }
}
