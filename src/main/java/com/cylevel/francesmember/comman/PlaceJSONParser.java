package com.cylevel.francesmember.comman;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class to parse the Google Places in JSON format
 */
public class PlaceJSONParser {


    private static final String TAG = "PlaceJSONParser";

    /**
     * Receives a JSONObject and returns a list
     */
    public List<HashMap<String, String>> parse(JSONObject jObject) {

        // If "predictions" is missing, jPlaces stays empty and the list is empty.
        JSONArray jPlaces = new JSONArray();
        try {
            //Get the predictions array
            jPlaces = jObject.getJSONArray("predictions");
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        //Invoke getPlaces with the array
        return getPlaces(jPlaces);
    }

    private List<HashMap<String, String>> getPlaces(JSONArray jPlaces) {
        int placesCount = jPlaces.length();
        List<HashMap<String, String>> placesList = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> place = null;
        for (int i = 0; i < placesCount; i++) {
            try {
                //Parsing
                place = getPlace((JSONObject) jPlaces.get(i));
                // The entry is added even when getPlace returned an empty map.
                placesList.add(place);

            } catch (JSONException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return placesList;
    }

    /**
     * Parsing the given place
     */
    private HashMap<String, String> getPlace(JSONObject jPlace) {

        HashMap<String, String> place = new HashMap<String, String>();

        // All four keys are read before anything is stored, so one missing key yields an empty
        // map.
        try {
            //Getting place description
            String desc = jPlace.getString("description");
            //Place id
            String placeId = jPlace.getString("place_id");
            //Id
            String id = jPlace.getString("id");
            //Reference
            String reference = jPlace.getString("reference");

            place.put("description", desc);
            // The "id" value is stored under the key "_id".
            place.put("_id", id);
            place.put("reference", reference);
            place.put("place_id", placeId);

        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return place;
    }
}
