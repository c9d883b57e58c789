/*
 * Runs `ScheduleRide.determineCurrentLocation` only once fine location permission is held. If it
 * is already granted, the method runs immediately; otherwise permission is requested with code 1.
 * The activity must forward its permission result to `onRequestPermissionsResult`, which runs the
 * method if the request was granted.
 */
package com.cylevel.francesmember.screen;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class ScheduleRidePermissionsDispatcher {
    private static final int REQUEST_DETERMINECURRENTLOCATION = 1;

    private static final String[] PERMISSION_DETERMINECURRENTLOCATION = new String[]{"android.permission.ACCESS_FINE_LOCATION"};

    private ScheduleRidePermissionsDispatcher() {
    }

    static void determineCurrentLocationWithPermissionCheck(ScheduleRide target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DETERMINECURRENTLOCATION)) {
            target.determineCurrentLocation();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_DETERMINECURRENTLOCATION, REQUEST_DETERMINECURRENTLOCATION);
        }
    }

    static void onRequestPermissionsResult(ScheduleRide target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_DETERMINECURRENTLOCATION:
                // `verifyPermissions` passes only when every result is granted; on denial nothing
                // runs and the caller gets no signal.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.determineCurrentLocation();
                }
                break;
            // Results for other request codes are ignored here.
            default:
                break;
        }
    }
}
