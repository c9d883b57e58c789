/*
 * Holds the values for a reassignment request in one object that Gson writes as JSON, each
 * property under its annotated key; every value is a nullable string.
 */
package com.cylevel.francesmember.model.requestParam

import com.google.gson.annotations.SerializedName

class LyftReassignParam(@SerializedName("AuthToken") var authToken:String?, @SerializedName("RegClientUserId") var regClientUserId:String?,
                        @SerializedName("TripGroupId") var tripGroupId:String?,@SerializedName("AppointmentId") var appointmentId:String?,
                        @SerializedName("ClientId") var clientId:String?,@SerializedName("Reason") var reason:String?,@SerializedName("AppointmentDetailId") var appointmentDetailId:String?)


{

}
