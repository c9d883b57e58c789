/*
 * Holds the reply to a return-ride request, with a RidesList of RideModel entries that is null
 * when that key is absent.
 */
package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

class RequestReturnResponse (
    @SerializedName("StatusCode")
    var statusCode:Int,
    @SerializedName("Message")
    var message:String?,
    @SerializedName("ResponseStatus")
    var responseStatus:Boolean,
    @SerializedName("RidesList")
    var ridesList: ArrayList<RideModel>?)
