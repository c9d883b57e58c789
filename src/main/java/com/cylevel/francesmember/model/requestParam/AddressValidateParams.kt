/*
 * Request body pairing origin and destination addresses with the caller's credentials. The token
 * key here is spelled Authtoken, and each SerializedName sits on the backing field.
 */
package com.cylevel.francesmember.model.requestParam

import com.google.gson.annotations.SerializedName

class AddressValidateParams(
        @field:SerializedName("Authtoken")
        var authtoken: String?,
        @field:SerializedName("RegClientUserId")
        var regClientUserId: String?,
        @field:SerializedName("OriginAddress")
        var originAddress: String?,
        @field:SerializedName("DestinationAddress")
        var destinationAddress: String?)
