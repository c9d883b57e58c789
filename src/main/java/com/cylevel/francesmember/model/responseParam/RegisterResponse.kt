/*
 * Holds a registration reply, which adds a RegClientId to the status code, the optional message
 * and the Boolean outcome.
 */
package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

class RegisterResponse(

    @SerializedName("StatusCode")
    var statusCode:Int,

    @SerializedName("Message")
    var message:String?,

    @SerializedName("ResponseStatus")
    var responseStatus:Boolean,

    @SerializedName("RegClientId")
    var regClientId:String?
)
