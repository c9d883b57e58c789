/*
 * Request body for sending a message; Gson writes each field under the exact key in its
 * annotation.
 */
package com.cylevel.francesmember.model.requestParam

import com.google.gson.annotations.SerializedName

/**
 * All fields are nullable, and Gson's default settings leave null ones out of the JSON.
 */
class SendMessageParam(
  @field:SerializedName("AuthToken") var authToken: String?,
  @field:SerializedName("RegClientUserId") var regClientUserId: String?,
  @field:SerializedName("CaregiverID") var caregiverID: String?,
  @field:SerializedName("Message") var message: String?,
  @field:SerializedName("MessageID") var messageID: String?,
  @field:SerializedName("clientId") var clientId: String?,
  @field:SerializedName("TripId") var tripId: String?
)
