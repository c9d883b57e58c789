/*
 * Bundles the client, user, token, appointment, appointment detail and trip group identifiers into
 * one request body. Gson uses each SerializedName value as the JSON key.
 */
package com.cylevel.francesmember.model.requestParam

import com.google.gson.annotations.SerializedName

class LyftAssignParam(
    @SerializedName("ClientId")
    var clientId: String?,
    @SerializedName("RegClientUserId")
    var regClientUserId: String?,
    @SerializedName("AuthToken")
    var authToken: String?,
    @SerializedName("AppointmentId")
    var appointmentId: String?,
    @SerializedName("AppointmentDetailId")
    var appointmentDetailId: String?,
    @SerializedName("TripGroupId")
    var tripGroupId: String?

)
