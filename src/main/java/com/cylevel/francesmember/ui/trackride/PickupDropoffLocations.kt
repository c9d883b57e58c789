/*
 * Pairs mutable pickup and dropoff map coordinates as one value.
 */
package com.cylevel.francesmember.ui.trackride

import com.google.android.gms.maps.model.LatLng

data class PickupDropoffLocations(
    var pickup: LatLng,
    var dropoff: LatLng
)
