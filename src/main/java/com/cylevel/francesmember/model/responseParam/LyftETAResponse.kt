/*
 * Gson fills this with an ETA reply: a status code, a response flag, a message, and the time as a
 * nullable string rather than a number.
 */
package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

class LyftETAResponse (
    @field:SerializedName("StatusCode") var statusCode: Int,
    @field:SerializedName("Time") var time: String?,
    @field:SerializedName("Message") var message: String?,
    @field:SerializedName("ResponseStatus") var responseStatus: Boolean
)
