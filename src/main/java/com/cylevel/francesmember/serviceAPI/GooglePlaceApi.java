/*
 * Sends a POST to place/autocomplete/json whose query string comes entirely from the caller's map
 * and parses the reply into an autocomplete response.
 */
package com.cylevel.francesmember.serviceAPI;

import com.cylevel.francesmember.model.responseParam.GooglePlacesAutocompleteResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface GooglePlaceApi {
    @POST("place/autocomplete/json")
    Call<GooglePlacesAutocompleteResponse> autocomplete(@QueryMap Map<String, String> map);

}
