/*
 * Gson-mapped reply to a forgot-email request: an optional data string, a message, and a status
 * flag and code.
 */
package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

class ForgotEmailResponse(
        @SerializedName("StatusCode") var statusCode: Int,
        @SerializedName("RespDataonseStatus") var data: String?,
        @SerializedName("Message") var message: String?,
        @SerializedName("ResponseStatus") var responseStatus: Boolean
)
