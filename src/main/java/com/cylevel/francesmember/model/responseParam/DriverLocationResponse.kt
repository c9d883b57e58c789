/*
 * Gson maps a driver-location reply onto nullable text fields plus a status flag and code, using
 * the no-argument constructor.
 */
package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

class DriverLocationResponse {
    @SerializedName("AppointmentID")
    var appointmentID: String? = null

    @SerializedName("Distance")
    var distance: String? = null

    @SerializedName("Duration")
    var duration: String? = null

    @SerializedName("Message")
    var message: String? = null

    @SerializedName("ResponseStatus")
    var responseStatus: Boolean = false

    @SerializedName("TripGroupID")
    var tripGroupID: String? = null

    /**
     * Stays -1 when the JSON has no StatusCode key, since the default initializer runs first.
     */
    @SerializedName("StatusCode")
    var statusCode: Int = -1
}
