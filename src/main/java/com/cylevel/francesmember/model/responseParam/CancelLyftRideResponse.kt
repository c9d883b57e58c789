package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

/**
 * Response to a ride cancellation request, holding a status code, message and success flag.
 */
data class CancelLyftRideResponse(
  @field:SerializedName("StatusCode") var statusCode: Int,
  @field:SerializedName("Message") var message: String?,
  @field:SerializedName("ResponseStatus") var responseStatus: Boolean
)
