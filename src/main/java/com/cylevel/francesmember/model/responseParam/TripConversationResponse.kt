/*
 * Wraps a nullable list of ListMessage entries with a status code, message and success flag.
 * TotalRecords comes as a nullable String and must be parsed before it is used as a count.
 */
package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class TripConversationResponse (
    @SerializedName("StatusCode")
    var statusCode: Int,


    @SerializedName("Message")
    var message: String?,

    @SerializedName("ResponseStatus")
    var responseStatus: Boolean,

    @SerializedName("TotalRecords")
    var totalRecords: String?,

    @SerializedName("ListMessage")
    var listMessage: ArrayList<ListMessage>?

)
