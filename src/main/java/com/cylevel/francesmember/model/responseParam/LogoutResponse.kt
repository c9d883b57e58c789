/*
 * Gson fills this with the logout reply: a numeric status code, a boolean response flag, the
 * message text, and the client id and caregiver flag as nullable strings.
 */
package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

class LogoutResponse(
    @field:SerializedName("StatusCode") var statusCode: Int,
    @field:SerializedName("RegClientId") var regClientId: String?,
    @field:SerializedName("Message") var message: String?,
    @field:SerializedName("IsCaregiver") var isCaregiver: String?,
    @field:SerializedName("ResponseStatus") var responseStatus: Boolean
)
