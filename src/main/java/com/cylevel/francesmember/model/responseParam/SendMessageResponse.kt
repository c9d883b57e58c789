/*
 * Holds the reply to a send: status code, message text and success flag, plus a nullable MessageID
 * string.
 */
package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

class SendMessageResponse (
    @SerializedName("StatusCode")
    var statusCode: Int,


    @SerializedName("Message")
    var message: String?,

    @SerializedName("MessageID")
    var messageID: String?,

    @SerializedName("ResponseStatus")
    var responseStatus: Boolean


)
