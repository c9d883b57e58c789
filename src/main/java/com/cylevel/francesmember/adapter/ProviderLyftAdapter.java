/*
 * Binds Lyft provider entries to the same row layout ProviderListAdapter uses, showing name, star
 * rating and a checkbox that mirrors each item's selected flag. Every row tap goes to the
 * OnCustomClickListener as OnCustomClick(false, position), with no date check or dimming.
 * isEnabled is not overridden here, and the adapter itself never changes the selected flags.
 */
package com.cylevel.francesmember.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylevel.francesmember.R;
import com.cylevel.francesmember.comman.OnCustomClickListener;
import com.cylevel.francesmember.model.responseParam.LyftProviderList;

import java.util.ArrayList;

public class ProviderLyftAdapter extends BaseAdapter {
    private static final String TAG = "ProviderLyftAdapter";
    LayoutInflater inflater;
    private ArrayList<LyftProviderList> lyftProviderLists;
    private OnCustomClickListener callback;

    /**
     * The callback may be null; row taps are then ignored.
     */
    public ProviderLyftAdapter(Context ctx, ArrayList<LyftProviderList> lyftProviderLists, OnCustomClickListener callback) {
        this.lyftProviderLists = lyftProviderLists;
        this.callback = callback;
        this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return lyftProviderLists.size();
    }

    @Override
    public Object getItem(int position) {
        return lyftProviderLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if (view == null) {
            // Inflates provider_list_adapter, the layout ProviderListAdapter also uses, so both
            // ViewHolders look up the same ids.
            view = inflater.inflate(R.layout.provider_list_adapter, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.scheduleRating.setEnabled(true);
        // The name is set whatever the rating. A null rating shows no stars; a non-numeric one
        // throws in parseFloat and is only logged.
        holder.txtProviderName.setText(lyftProviderLists.get(position).getProviderName());
        // Cleared before parsing so a recycled row shows no stale stars. For example, "4.5" sets a
        // rating of 4.5, while null leaves it at 0.
        holder.scheduleRating.setRating(0);
        try {
            if (lyftProviderLists.get(position).getProviderRating() != null) {
                holder.scheduleRating.setRating(Float.parseFloat(lyftProviderLists.get(position).getProviderRating()));
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        holder.selectCheckBox.setChecked(lyftProviderLists.get(position).isSelected());
        // Reattached on every bind so the captured position follows the recycled row. The false
        // first argument sets these taps apart from ProviderListAdapter's, which pass true.
        holder.providerDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.OnCustomClick(false, position);
                }
            }
        });
        return view;
    }

    public class ViewHolder {
        TextView txtProviderName;
        RatingBar scheduleRating;
        CheckBox selectCheckBox;
        RelativeLayout providerDetail;

        public ViewHolder(View v) {
            txtProviderName = (TextView) v.findViewById(R.id.providerNameTextView);
            scheduleRating = (RatingBar) v.findViewById(R.id.scheduleRatingBar);
            selectCheckBox = (CheckBox) v.findViewById(R.id.selectCheckBox);
            providerDetail = (RelativeLayout) v.findViewById(R.id.providerDetailLayout);
        }
    }
}
