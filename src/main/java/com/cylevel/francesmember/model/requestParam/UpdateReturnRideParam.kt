/*
 * Request body for updating a return ride.
 */
package com.cylevel.francesmember.model.requestParam

import com.google.gson.annotations.SerializedName

/**
 * Keys such as "Authtoken" and "emailid" use their own casing; Gson matches names exactly, so they
 * must stay as written.
 */
class UpdateReturnRideParam(
  @field:SerializedName("MemberId") var memberId: String?,
  @field:SerializedName("RegClientUserId") var regClientUserId: String?,
  @field:SerializedName("legcd") var legcd: String?,
  @field:SerializedName("AppAppointmentId") var appAppointmentId: String?,
  @field:SerializedName("Authtoken") var authtoken: String?,
  @field:SerializedName("emailid") var emailid: String?
)
