/*
 * Wraps a chat-conversation reply whose MessageList key holds the conversation's messages.
 */
package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

/**
 * messageList is nullable, so callers must handle a reply that lacks MessageList.
 */
class ChatConversationResponse(
    @SerializedName("StatusCode") var statusCode: Int,
    @SerializedName("Message") var message: String?,
    @SerializedName("ResponseStatus") var responseStatus: Boolean,
    @SerializedName("MessageList") var messageList: ArrayList<MessageList>?
)
