/*
 * Gson fills this with the reassign reply. The no-argument constructor runs the initializers, so
 * an absent StatusCode leaves -1.
 */
package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

class LyftReassignResponse {

    @SerializedName("Message")
    var message: String? = null

    @SerializedName("ResponseStatus")
    var responseStatus: Boolean = false

    @SerializedName("StatusCode")
    var statusCode: Int = -1

}
