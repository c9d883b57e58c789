/*
 * Response to validating an address.
 */
package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

class AddressValidateResponse {
    @SerializedName("Message") var message: String? = null
    @SerializedName("ResponseStatus") var responseStatus = false
    /**
     * Stays -1 if the JSON has no StatusCode key.
     */
    @SerializedName("StatusCode") var statusCode: Int = -1
}
