/*
 * Requests one location fix from the platform LocationManager and hands it to a callback. It
 * prefers GPS and falls back to the network provider when GPS is off. When both providers are off,
 * it calls the callback with null at once. Every call registers a new one-shot request, and the
 * object returns itself so that calls can be chained.
 */
package com.cylevel.francesmember.comman

import android.content.Context
import android.location.Criteria
import android.location.Location
import android.location.LocationManager

object SingleShotLocationProvider {
    fun requestSingleUpdate(context: Context, callback: (location: Location?) -> Unit): SingleShotLocationProvider {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        // A missing location permission surfaces as a SecurityException that wraps the original
        // one, so callers must catch it.
        try {
            if (isGpsEnabled) {
                // setting accuracy resets the horizontal accuracy, so it goes first
                val criteria = Criteria().apply {
                    accuracy = Criteria.ACCURACY_FINE
                    horizontalAccuracy = Criteria.ACCURACY_HIGH
                }
                // The callback may receive a null location, since the listener's parameter is
                // nullable and is passed through unchanged.
                locationManager.requestSingleUpdate(criteria, object : StubbedLocationListener() {
                    override fun onLocationChanged(location: Location?) {
                        callback(location)
                    }

                }, null)
            } else {
                val isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                if (isNetworkEnabled) {
                    val criteria = Criteria().apply {
                        accuracy = Criteria.ACCURACY_COARSE
                        horizontalAccuracy = Criteria.ACCURACY_HIGH
                    }
                    locationManager.requestSingleUpdate(criteria, object : StubbedLocationListener() {
                        override fun onLocationChanged(location: Location?) {
                            callback(location)
                        }

                    }, null)
                } else
                    callback(null)
            }
        } catch (e: SecurityException) {
            throw SecurityException(e)
        }
        return this
    }
}
