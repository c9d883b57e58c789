/*
 * Holds the reply to the second registration step: a status code, an optional message and a
 * Boolean outcome.
 */
package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

class RegisterSecondStepResponse(
    @SerializedName("StatusCode")
    var statusCode:Int,
    @SerializedName("Message")
    var message:String?,
    @SerializedName("ResponseStatus")
    var responseStatus:Boolean
)
