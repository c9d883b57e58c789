package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

/**
 * Only logged by its caller, so it is a data class for a readable toString.
 */
data class UpdateDeviceIdResponse(
    @SerializedName("StatusCode") var statusCode: Int,
    @SerializedName("Message") var message: String?
)
