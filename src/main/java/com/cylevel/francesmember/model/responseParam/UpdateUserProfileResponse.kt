/*
 * Gson-mapped reply carrying just a StatusCode and a nullable Message.
 */
package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

class UpdateUserProfileResponse(
    @SerializedName("StatusCode") var statusCode: Int,
    @SerializedName("Message") var message: String?
)
