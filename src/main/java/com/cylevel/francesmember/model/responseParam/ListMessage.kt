/*
 * Holds one message entry that Gson parses from JSON, with each field bound to its PascalCase key.
 * Every value arrives as a nullable string, including the Is-prefixed flags.
 */
package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

class ListMessage(
    @field:SerializedName("IsResolveStatus") var isResolveStatus: String?,
    @field:SerializedName("Name") var name: String?,
    @field:SerializedName("Status") var status: String?,
    @field:SerializedName("TripGroupId") var tripGroupId: String?,
    @field:SerializedName("Message") var message: String?,
    @field:SerializedName("IsSender") var isSender: String?,
    @field:SerializedName("CreatedDate") var createdDate: String?,
    @field:SerializedName("RequestType") var requestType: String?
)
