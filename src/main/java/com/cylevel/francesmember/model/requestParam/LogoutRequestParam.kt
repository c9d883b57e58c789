/*
 * Pairs the auth token and user id that a logout request sends.
 */
package com.cylevel.francesmember.model.requestParam

import com.google.gson.annotations.SerializedName

class LogoutRequestParam(
    @SerializedName("AuthToken")
    var authToken: String?,
    @SerializedName("RegClientUserId")
    var regClientUserId: String?
)
