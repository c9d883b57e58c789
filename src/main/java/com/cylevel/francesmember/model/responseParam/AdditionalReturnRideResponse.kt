/*
 * Response to adding a return ride, carrying status, message, an ID and the trip ID.
 */
package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

/**
 * IsConfirmed is read as a string here, not a boolean.
 */
data class AdditionalReturnRideResponse(
  @field:SerializedName("StatusCode") var statusCode: Int,
  @field:SerializedName("Message") var message: String?,
  @field:SerializedName("ResponseStatus") var responseStatus: Boolean,
  @field:SerializedName("ID") var id: String?,
  @field:SerializedName("IsConfirmed") var isConfirmed: String?,
  @field:SerializedName("TripId") var tripId: String?
)
