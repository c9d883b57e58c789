/*
 * Holds one provider entry from a provider-list reply; the rating arrives as a string, so sorting
 * or comparing it needs parsing first.
 */
package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

class ProviderList {

    @SerializedName("ProviderName")
    var providerName: String? = null
    @SerializedName("ProviderId")
    var providerId: String? = null
    @SerializedName("ProviderRating")
    var providerRating: String? = null

    /**
     * Read from the JSON key "selected", and stays false when that key is absent.
     */
    @SerializedName("selected")
    var isSelected : Boolean = false
}
