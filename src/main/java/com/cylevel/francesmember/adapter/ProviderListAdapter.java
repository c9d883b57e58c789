/*
 * Binds provider entries to rows showing a name, a star rating and a selection checkbox, and
 * passes row taps to an OnCustomClickListener. The isNotSameDate flag, fixed at construction,
 * decides both look and behaviour. When it is true, rows are fully opaque and a tap reports
 * OnCustomClick(true, position); when it is false, name and rating are dimmed and taps are
 * dropped. The adapter never changes an item's selected flag; the checkbox only mirrors it.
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
import com.cylevel.francesmember.model.responseParam.ProviderList;

import java.util.ArrayList;

public class ProviderListAdapter extends BaseAdapter {
    private static final String TAG = "ProviderListAdapter";
    LayoutInflater inflater;
    private ArrayList<ProviderList> providerLists;
    private OnCustomClickListener callback;
    private boolean isNotSameDate = false;
    Context ctx;

    public ProviderListAdapter(Context ctx, boolean isNotSameDate, ArrayList<ProviderList> providerLists, OnCustomClickListener callback) {
        this.ctx = ctx;
        this.providerLists = providerLists;
        this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.callback = callback;
        this.isNotSameDate = isNotSameDate;
    }

    @Override
    public int getCount() {
        return providerLists.size();
    }

    @Override
    public Object getItem(int position) {
        return providerLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every row reports itself disabled, so the list view does not handle item clicks. Taps reach
     * this code only through the providerDetail listener set in getView.
     */
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.provider_list_adapter, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.scheduleRating.setEnabled(true);
        // The name is set whatever the rating. A null rating shows no stars; a non-numeric one
        // makes parseFloat throw, the exception is only logged and the row is still returned.
        holder.txtProviderName.setText(providerLists.get(position).getProviderName());
        // Reset to zero first so a recycled row does not keep the previous provider's stars when
        // this one has a null or unparsable rating.
        holder.scheduleRating.setRating(0);
        try {
            if (providerLists.get(position).getProviderRating() != null) {
                holder.scheduleRating.setRating(Float.parseFloat(providerLists.get(position).getProviderRating()));
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        // Example: with isNotSameDate false, name and rating show at 40% opacity, while the
        // providerDetail layout's alpha is left as it was.
        if (isNotSameDate) {
            holder.providerDetail.setAlpha(1.0f);
            holder.txtProviderName.setAlpha(1.0f);
            holder.scheduleRating.setAlpha(1.0f);
        } else {
            holder.txtProviderName.setAlpha(0.40f);
            holder.scheduleRating.setAlpha(0.40f);
        }
        holder.selectCheckBox.setChecked(providerLists.get(position).isSelected());

        // Bound on each call so the captured position matches the row now shown. The first
        // argument is true here, while ProviderLyftAdapter passes false for its rows.
        holder.providerDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNotSameDate) {
                    if (callback != null) {
                        callback.OnCustomClick(true, position);
                    }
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
