/*
 * Response to activating a ride: trip identifier, status and flags for confirmation, cancellation,
 * driver assignment and on-demand provider.
 */
package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

/**
 * Gson fills the fields without calling this constructor, so absent keys stay false, 0 or null.
 */
class ActivateRideResponse(
  @field:SerializedName("ResponseStatus") var responseStatus: Boolean,
  @field:SerializedName("Message") var message: String?,
  @field:SerializedName("StatusCode") var statusCode: Int,
  @field:SerializedName("TripId") var tripId: String?,
  @field:SerializedName("TripStatus") var tripStatus: String?,
  @field:SerializedName("IsConfirmed") var isConfirmed: Boolean,
  @field:SerializedName("IsCanceled") var isCanceled: Boolean,
  @field:SerializedName("IsDriverAssigned") var isDriverAssigned: Boolean,
  @field:SerializedName("IsOnDemandProvider") var isOnDemandProvider: Boolean
)
