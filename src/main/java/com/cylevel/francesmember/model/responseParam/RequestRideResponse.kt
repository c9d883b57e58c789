/*
 * Holds the reply to a ride request with its ID and TripId; IsConfirmed arrives as a nullable
 * string rather than a Boolean, so checks on it must compare text.
 */
package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

class RequestRideResponse(
    @SerializedName("StatusCode")
    var statusCode:Int,
    @SerializedName("Message")
    var message:String?,
    @SerializedName("ResponseStatus")
    var responseStatus:Boolean,
    @SerializedName("ID")
    var id:String?,
    @SerializedName("IsConfirmed")
    var isConfirmed:String?,
    @SerializedName("TripId")
    var tripId:String?
)
