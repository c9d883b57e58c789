/*
 * Carries the reply describing one scheduled ride, binding each constructor property to its JSON
 * key through Gson. The status code and ResponseStatus are non-null primitives, while every text
 * field is a nullable String.
 */
package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

/**
 * The leg values legCD, maxLegCd and totalLeg arrive as text, so they must be parsed before any
 * numeric comparison.
 */
class ScheduleRideDetailsResponse(
    @SerializedName("StatusCode")
    var statusCode: Int,
    @SerializedName("PickupTime")
    var pickupTime: String?,
    @SerializedName("Message")
    var message: String?,
    @SerializedName("DestinationAddress")
    var destinationAddress: String?,
    @SerializedName("AppointmentDate")
    var appointmentDate: String?,
    @SerializedName("ResponseStatus")
    var responseStatus: Boolean,
    @SerializedName("OriginAddress")
    var originAddress: String?,
    @SerializedName("LegCD")
    var legCD: String?,
    @SerializedName("MaxLegCd")
    var maxLegCd: String?,
    @SerializedName("PuTelephone")
    var puTelephone: String?,
    @SerializedName("DoTelephone")
    var doTelephone: String?,
    @SerializedName("TotalLeg")
    var totalLeg: String?
)
