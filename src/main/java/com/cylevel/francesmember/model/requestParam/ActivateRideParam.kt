/*
 * Request body serialized by Gson. tripId is sent under the key AppointmentDetailId, and every
 * field stays null until the caller fills it.
 */
package com.cylevel.francesmember.model.requestParam

import com.google.gson.annotations.SerializedName

class ActivateRideParam(

    @SerializedName("AuthToken")
    var authToken: String? = null,

    @SerializedName("RegClientUserId")
    var regClientUserId: String? = null,

    @SerializedName("AppointmentDetailId")
    var tripId: String? = null,

    @SerializedName("AppointmentDate")
    var appointmentDate:String? = null,

    @SerializedName("AppointmentTime")
    var appointmentTime:String? = null

)
