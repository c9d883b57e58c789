/*
 * Supplies address suggestions to an AutoCompleteTextView from a prediction list that the callers
 * fetch and hand in. Both update methods replace the list reference. The filter reads that
 * reference into a local and returns every prediction whatever was typed, and publishResults then
 * redraws the rows with notifyDataSetChanged. Choosing a row puts that prediction's description
 * into the text field. The rows, the count and the completion text all read the same list, and no
 * step narrows or reorders it.
 */
package com.cylevel.francesmember.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.cylevel.francesmember.R;
import com.cylevel.francesmember.model.responseParam.GooglePlacesAutocompleteResponse;
import com.google.maps.model.AutocompletePrediction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Address suggestions for an AutoCompleteTextView, one description per row. The callers ask
 * Google for the predictions themselves and hand them in with updateData (Places web API,
 * ScheduleRide) or updateDataNew (google-maps-services, EditProfileFragment), so the filter keeps
 * every item and only gives the description as the completion text.
 */
public class AddressAutocompleteAdapter extends BaseAdapter implements Filterable {
    /**
     * Starts empty, so getCount is 0 and the filter yields no rows before the first update. The
     * list is reassigned by the update methods and never changed in place.
     */
    private List<GooglePlacesAutocompleteResponse.Prediction> predictions = new ArrayList<>();

    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // performFiltering runs off the main thread. Taking the reference once keeps the
            // values and the count from the same list, even if an update swaps the field
            // meanwhile.
            List<GooglePlacesAutocompleteResponse.Prediction> current = predictions;
            FilterResults results = new FilterResults();
            results.values = current;
            results.count = current.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The rows are not rebuilt from results.values, because getCount and getView already
            // read predictions, so a notify is enough.
            notifyDataSetChanged();
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return ((GooglePlacesAutocompleteResponse.Prediction) resultValue).getDescription();
        }
    };

    public void updateData(List<GooglePlacesAutocompleteResponse.Prediction> predictions) {
        // Copying keeps later changes to the caller's list out of the adapter. Neither update
        // method notifies, so the rows change at the next publishResults.
        this.predictions = new ArrayList<>(predictions);
    }

    /**
     * google-maps-services predictions carry no "id"; the other fields are copied.
     */
    public void updateDataNew(List<AutocompletePrediction> autocompletePredictions) {
        List<GooglePlacesAutocompleteResponse.Prediction> converted = new ArrayList<>();
        for (AutocompletePrediction prediction : autocompletePredictions) {
            // A null types array becomes an empty list, so the converted Prediction never holds
            // null types.
            List<String> types = prediction.types != null ? Arrays.asList(prediction.types) : Collections.<String>emptyList();
            converted.add(new GooglePlacesAutocompleteResponse.Prediction(prediction.description, "", prediction.placeId, types));
        }
        this.predictions = converted;
    }

    @Override
    public int getCount() {
        return predictions.size();
    }

    @Override
    public Object getItem(int position) {
        return predictions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The root of this row layout is cast to TextView below, so it must be a TextView.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_autocomplete_item, parent, false);
        }
        ((TextView) convertView).setText(predictions.get(position).getDescription());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }
}
