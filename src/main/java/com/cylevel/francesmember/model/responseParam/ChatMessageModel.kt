/*
 * Describes one chat message from JSON, with IsSender kept as text rather than a Boolean.
 */
package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

class ChatMessageModel(
    @SerializedName("Message") var message: String?,
    @SerializedName("SenderName") var senderName: String?,
    @SerializedName("IsSender")var isSender: String?

)
