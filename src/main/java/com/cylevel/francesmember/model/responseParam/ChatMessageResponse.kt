/*
 * Holds a chat-message reply with only a status code, optional message text and success flag.
 */
package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

class ChatMessageResponse(
    @SerializedName("StatusCode") var statusCode: Int,
    @SerializedName("Message") var message: String?,
    @SerializedName("ResponseStatus") var responseStatus: Boolean
)
