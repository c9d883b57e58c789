package com.cylevel.francesmember.comman

import android.location.LocationListener
import android.os.Bundle

/**
 * A LocationListener whose provider callbacks do nothing, so a subclass only implements
 * onLocationChanged.
 */
abstract class StubbedLocationListener : LocationListener {

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

    override fun onProviderEnabled(provider: String) {}

    override fun onProviderDisabled(provider: String) {}
}
