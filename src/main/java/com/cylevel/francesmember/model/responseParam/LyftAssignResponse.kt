/*
 * Gson fills this with the Lyft assign reply. The class has an implicit no-argument constructor,
 * so the initial values below apply to any key the JSON leaves out.
 */
package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

class LyftAssignResponse {

    @SerializedName("IsLyftProvider")
    var isLyftProvider: String? = null

    @SerializedName("LyftId")
    var lyftId: String? = null

    @SerializedName("Message")
    var message: String? = null

    @SerializedName("ResponseStatus")
    var responseStatus: Boolean = false

    @SerializedName("Rideid")
    var rideid: String? = null

    /**
     * This stays -1 when the JSON has no StatusCode, which tells it apart from a sent 0.
     */
    @SerializedName("StatusCode")
    var statusCode: Int = -1

}
