/*
 * Holds the trip, user and token for a current-ride request. Its fields are non-null and default
 * to empty strings, and Serializable lets it be passed via Java serialization.
 */
package com.cylevel.francesmember.model.requestParam

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CurrentRideParam(
    @SerializedName("TripId")
    var tripId: String = "",
    @SerializedName("RegClientUserId")
    var regClientUserId: String = "",
    @SerializedName("Authtoken")
    var authtoken: String = ""
) : Serializable
