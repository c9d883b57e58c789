/*
 * Holds one provider row parsed by Gson, with name, id and rating kept as strings. The selected
 * flag uses a lowercase key, unlike the others.
 */
package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

class LyftProviderList (
    @field:SerializedName("ProviderName") var providerName: String?,
    @field:SerializedName("ProviderId") var providerId: String?,
    @field:SerializedName("ProviderRating") var providerRating: String?,
    @field:SerializedName("selected") var isSelected: Boolean
)
