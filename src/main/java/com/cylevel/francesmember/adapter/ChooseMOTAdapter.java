/*
 * Lists modes of transport by name in a ListView, with one recycled row per entry of the caller's
 * list. A row's position is also its item id and its index in that list. That is how the
 * activity's item listener maps a tap back to the chosen mode.
 */
package com.cylevel.francesmember.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylevel.francesmember.R;
import com.cylevel.francesmember.model.responseParam.ObjLstMOTList;

import java.util.ArrayList;

/**
 * Modes of transport, one name per row. Taps are handled by the ListView's item listener in
 * ChooseMOTActivity, which reads the same list by position.
 */
public class ChooseMOTAdapter extends BaseAdapter {
    Context ctx;
    LayoutInflater inflater;
    ArrayList<ObjLstMOTList> objLstMOTLists;

    public ChooseMOTAdapter(Context context, ArrayList<ObjLstMOTList> objLstMOTLists) {
        this.ctx = context;
        // Kept by reference, not copied, so the positions here match the ones the activity reads
        // from the same list.
        this.objLstMOTLists = objLstMOTLists;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return objLstMOTLists.size();
    }

    @Override
    public Object getItem(int position) {
        return objLstMOTLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        // Inflating against parent without attaching keeps the row's layout params. A recycled row
        // instead reuses the holder stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.choose_mot_item, parent, false);
            mViewHolder = new ViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        mViewHolder.mot_txt.setText(objLstMOTLists.get(position).getMotName());
        return convertView;
    }

    public class ViewHolder {
        TextView mot_txt;

        public ViewHolder(View convertView) {
            mot_txt = (TextView) convertView.findViewById(R.id.motNameTextView);
        }
    }
}
