/*
 * Holds the server's reply about the member's current ride, which Gson fills by matching each
 * PascalCase JSON key named in @SerializedName to the camelCase Kotlin property beneath it.
 */
package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

/**
 * All properties are read-only after parsing, and tripGroupId is typed as a string while tripId
 * and appointmentId are integers.
 */
data class CurrentRideStatusResponse(
    @SerializedName("ResponseStatus")
    val responseStatus: Boolean,

    @SerializedName("Message")
    val message: String,

    @SerializedName("StatusCode")
    val statusCode: Int,

    @SerializedName("TripId")
    val tripId: Int,

    @SerializedName("TripGroupId")
    val tripGroupId: String,

    @SerializedName("AppointmentId")
    val appointmentId: Int,

    @SerializedName("IsConfirmed")
    val isConfirmed: Boolean,

    @SerializedName("IsCanceled")
    val isCanceled: Boolean,

    @SerializedName("TripStatus")
    val tripStatus: Int,

    @SerializedName("IsDriverAssigned")
    val isDriverAssigned: Boolean,

    @SerializedName("IsOnDemandProvider")
    val isOnDemandProvider: Boolean

)
