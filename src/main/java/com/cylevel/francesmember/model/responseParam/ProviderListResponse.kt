/*
 * Holds a provider lookup reply that may carry a single provider's ID, name and rating, a
 * ProviderList, a LyftProviderList, or any mix of these, and each part stays null when its key is
 * missing.
 */
package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

class ProviderListResponse {

    @SerializedName("StatusCode")
    var statusCode = -1

    @SerializedName("Message")
    var message: String? = null

    @SerializedName("ResponseStatus")
    var responseStatus:Boolean = false

    @SerializedName("ProviderID")
    var providerID: String? = null

    @SerializedName("ProviderName")
    var providerName: String? = null

    @SerializedName("ProviderRating")
    var providerRating: String? = null

    @SerializedName("ProviderList")
    var providerList: ArrayList<ProviderList>? = null

    @SerializedName("LyftProviderList")
    var lyftProviderList:ArrayList<LyftProviderList>? = null
}
