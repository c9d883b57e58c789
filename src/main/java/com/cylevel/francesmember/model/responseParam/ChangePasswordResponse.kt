/*
 * Carries a password-change reply from JSON: a status code, optional message and success flag.
 */
package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

class ChangePasswordResponse(
    @SerializedName("StatusCode") var statusCode: Int,
    @SerializedName("Message") var message: String?,
    @SerializedName("ResponseStatus") var responseStatus: Boolean
)
