/*
 * Body for a rating request; its six nullable values are passed positionally in declared order,
 * and Gson writes each under its annotated JSON key.
 */
package com.cylevel.francesmember.model.requestParam

import com.google.gson.annotations.SerializedName

class RatingServiceParam(@SerializedName("AuthToken") var authToken:String?, @SerializedName("AppointmentTime") var appointmentTime:String?,
                         @SerializedName("RegClientUserId") var regClientUserId:String?, @SerializedName("Rating") var rating:String?,
                         @SerializedName("AppAppointmentId") var appAppointmentId:String?,@SerializedName("MemberId") var memberId:String?)
{

}
