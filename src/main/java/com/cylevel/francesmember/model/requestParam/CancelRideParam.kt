/*
 * Holds the fields of a ride-cancellation request. Gson writes each property under the JSON key in
 * its SerializedName annotation, so renaming a Kotlin property does not change the key that is
 * sent.
 */
package com.cylevel.francesmember.model.requestParam

import com.google.gson.annotations.SerializedName

/**
 * isCancelFutureTrips is typed as a String, not a Boolean, so callers must pass the flag as text.
 */
class CancelRideParam(
    @SerializedName("AppointmentTime")
    var appointmentTime: String?,
    @SerializedName("AppointmentDate")
    var appointmentDate: String?,
    @SerializedName("RegClientUserId")
    var regClientUserId: String?,
    @SerializedName("isCancelFutureTrips")
    var isCancelFutureTrips: String?,
    @SerializedName("Id")
    var id: String?,
    @SerializedName("Authtoken")
    var authtoken: String?,
    @SerializedName("MemberId")
    var memberId: String?,
    @SerializedName("RideId")
    var rideId: String?,
    @SerializedName("LyftPId")
    var lyftPId: String?,
    @SerializedName("DeviceId")
    var deviceId: String?,
    @SerializedName("DeviceType")
    var deviceType: String?
)
