/*
 * Holds one provider under the same JSON keys as ProviderList, but every property is a non-null
 * constructor parameter, so callers building it must supply all four values.
 */
package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

class ProviderModelList(

    @SerializedName("ProviderName")
    var providerName: String,

    @SerializedName("ProviderId")
    var providerId: String,

    @SerializedName("ProviderRating")
    var providerRating: String,

    @SerializedName("selected")
    var isSelected: Boolean
)
