/*
 * Gson maps a ride-cancellation reply onto these fields using their SerializedName keys.
 */
package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

/**
 * IsCancelled arrives as nullable text rather than a Boolean.
 */
data class CancelRideResponse(
    @SerializedName("StatusCode") var statusCode: Int,
    @SerializedName("IsCancelled") var isCancelled: String?,
    @SerializedName("Message") var message: String?,
    @SerializedName("ResponseStatus") var responseStatus: Boolean
)
