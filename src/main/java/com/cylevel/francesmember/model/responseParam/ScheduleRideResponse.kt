/*
 * Wraps a nullable list of RideModel records together with the reply's status code, message and
 * success flag, each read from its JSON key.
 */
package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class ScheduleRideResponse (

    @SerializedName("StatusCode")
    var statusCode: Int,

    @SerializedName("Message")
    var message: String?,

    @SerializedName("ResponseStatus")
    var responseStatus: Boolean,

    @SerializedName("RidesList")
    var ridesList: ArrayList<RideModel>?

    )
