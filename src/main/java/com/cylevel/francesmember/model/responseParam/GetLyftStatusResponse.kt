/*
 * Gson-mapped status-only reply: a message, a success flag and a numeric code, with no payload.
 */
package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

class GetLyftStatusResponse(
        @SerializedName("StatusCode") var statusCode: Int,
        @SerializedName("Message") var message: String?,
        @SerializedName("ResponseStatus") var responseStatus: Boolean
)
