/*
 * Groups the appointment, ride, trip group, member and platform identifiers with the member's
 * position into one request body. Gson writes each value under its annotated key.
 */
package com.cylevel.francesmember.model.requestParam

import com.google.gson.annotations.SerializedName

/**
 * Latitude and longitude are Strings, so callers must convert numeric coordinates to text before
 * building this object.
 */
class DriverLocationParam (
    @SerializedName("AppointmentId")
    var appointmentId: String?,
    @SerializedName("AuthToken")
    var authToken: String?,
    @SerializedName("RegClientUserId")
    var regClientUserId: String?,
    @SerializedName("LyftId")
    var lyftId: String?,
    @SerializedName("MemberId")
    var memberId: String?,
    @SerializedName("MemberLatitude")
    var memberLatitude: String?,
    @SerializedName("MemberLongitude")
    var memberLongitude: String?,
    @SerializedName("TripGroupId")
    var tripGroupId: String?,
    @SerializedName("RideId")
    var rideId: String?
)
