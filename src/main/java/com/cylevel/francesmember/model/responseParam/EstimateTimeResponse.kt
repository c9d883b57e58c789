/*
 * Gson-mapped reply carrying an estimated time as text, a message, and a status flag and code.
 */
package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

class EstimateTimeResponse(
        @SerializedName("StatusCode") var statusCode: Int,
        @SerializedName("Time") var time: String?,
        @SerializedName("Message") var message: String?,
        @SerializedName("ResponseStatus") var responseStatus: Boolean
)
