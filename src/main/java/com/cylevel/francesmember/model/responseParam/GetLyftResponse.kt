/*
 * Gson-mapped reply listing lyft reassignment reasons beside a message, status flag and code.
 */
package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

class GetLyftResponse {
    @SerializedName("Message")
    var message: String? = null
    @SerializedName("ResponseStatus")
    var responseStatus: Boolean = false
    @SerializedName("StatusCode")
    var statusCode: Int = -1
    /**
     * Null rather than empty when the reply has no such list.
     */
    @SerializedName("objLstReassignLyftReason")
    var objLstReassignLyftReason: ArrayList<ObjLstReassignLyftReason>? = null
}
