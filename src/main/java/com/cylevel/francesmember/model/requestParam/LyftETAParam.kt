/*
 * Holds the token, user, ride, trip and lyftId values for an ETA request. The tripId key is lower
 * camel case, while the others start upper-case.
 */
package com.cylevel.francesmember.model.requestParam

import com.google.gson.annotations.SerializedName

class LyftETAParam(
    @SerializedName("AuthToken")
    var authToken: String?,
    @SerializedName("RegClientUserId")
    var regClientUserId: String?,
    @SerializedName("RideId")
    var rideId: String?,
    @SerializedName("tripId")
    var tripId: String?,
    @SerializedName("LyftId")
    var lyftId: String?
)
