/*
 * Keeps one process-wide fused-location subscription and remembers the latest fix it delivered.
 * Callers get the single instance through the companion's getInstance(context), then call
 * subscribeForUpdates to start high-accuracy updates and unsubscribeFromUpdates to stop them.
 * isActive reports whether a callback is registered. currentLocation is written by the callback
 * and read by anyone holding the instance.
 */
package com.cylevel.francesmember.comman

import android.content.Context
import android.location.Location
import android.util.Log

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

class LocationUpdatesProvider private constructor(context: Context) {

    companion object : SingletonHolder<LocationUpdatesProvider, Context>(::LocationUpdatesProvider)

    private val mFusedLocationClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)
    /**
     * Asks for a fix about every 500 ms and accepts fixes as often as every 250 ms.
     */
    private val mLocationRequest = LocationRequest().apply {
        interval = 500L
        fastestInterval = 250L
        priority = LocationRequest.PRIORITY_HIGH_ACCURACY
    }
    private var mLocationCallback: LocationCallback? = null

    /**
     * Stays null until the first result arrives, and keeps its last value after unsubscribing.
     */
    var currentLocation: Location? = null
        private set

    private val TAG = "LocationUpdatesProvider"

    val isActive: Boolean
        get() = mLocationCallback != null

    fun subscribeForUpdates() {
        // A second call while already subscribed does nothing, so at most one callback is
        // registered at a time.
        if (mLocationCallback == null) {
            mLocationCallback = object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult?) {
                    if (locationResult == null) return
                    // A result can carry several fixes, and each one overwrites the previous, so
                    // the last fix in the list is the one kept.
                    for (location in locationResult.locations) {
                        currentLocation = location
                        Log.d(TAG, "Location: " + location.latitude + ", " + location.longitude + ", " + location.accuracy)
                    }
                }
            }
            try {
                mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, null)
            } catch (e: SecurityException) {
                // Nothing is registered: the callback is cleared, so isActive stays false and a
                // later call, once the permission is granted, registers again.
                mLocationCallback = null
                throw SecurityException(e)
            }
        }
    }

    fun unsubscribeFromUpdates() {
        mLocationCallback?.let {
            mFusedLocationClient.removeLocationUpdates(it)
            mLocationCallback = null
        }
    }
}
