/*
 * Describes one conversation message entry from a JSON reply, where every field, including ids and
 * counts, arrives as a nullable string.
 */
package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

class MessageList(
    @SerializedName("Name")
    var name: String?,
    @SerializedName("TripMessage")
    var tripMessage: String?,
    @SerializedName("ConversationID")
    var conversationID: String?,
    @SerializedName("ReadStatus")
    var readStatus: String?,
    @SerializedName("Id")
    var id: String?,
    @SerializedName("TripgroupId")
    var tripgroupId: String?,
    @SerializedName("UnReadMsgCount")
    var unReadMsgCount: String?,
    @SerializedName("TripId")
    var tripId: String?
)
