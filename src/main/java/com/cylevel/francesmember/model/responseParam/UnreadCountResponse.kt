package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

/**
 * The number of office messages the user has not read yet (0 when the key is absent).
 */
class UnreadCountResponse(
    @SerializedName("StatusCode") var statusCode: Int,
    @SerializedName("Message") var message: String?,
    @SerializedName("UnReadMsgCount") var unReadMsgCount: Int
)
