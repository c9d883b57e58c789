/*
 * Holds one chat message together with its trip, client, user and token identifiers. The annotated
 * keys mix casing, clientId versus Authtoken, so the strings must match exactly.
 */
package com.cylevel.francesmember.model.requestParam

import com.google.gson.annotations.SerializedName

class ChatMessageParam (
    @SerializedName("RegClientUserId")
    var regClientUserId : String?,
    @SerializedName("Message")
    var message: String?,
    @SerializedName("clientId")
    var clientId: String?,
    @SerializedName("Authtoken")
    var authtoken: String?,
    @SerializedName("TripId")
    var tripId: String?
)
