/*
 * Gson target for a Google Places Autocomplete reply: a status string and a list of predictions,
 * each with description, ids and type tags.
 */
package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

class GooglePlacesAutocompleteResponse(
        @SerializedName("status") var status: String,
        @SerializedName("predictions") var predictions: List<Prediction>
) {

    /**
     * True only for the exact status "OK"; any other value, including ZERO_RESULTS, counts as
     * failure.
     */
    val isSuccess: Boolean
        get() = status == "OK"

    class Prediction(
            @SerializedName("description") var description: String,
            @SerializedName("id") var id: String,
            @SerializedName("place_id") var placeId: String,
            @SerializedName("types") var types: List<String>
    )

}
