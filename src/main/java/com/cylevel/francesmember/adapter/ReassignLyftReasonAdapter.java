/*
 * Binds Lyft reassignment reasons to rows with the reason text and a checkbox, allowing one choice
 * at a time. A tap clears every item's selected flag, sets the tapped item's flag and calls
 * notifyDataSetChanged so the checkboxes rebind. Unlike NonMedicalReasonsAdapter, no index is
 * kept, so the choice exists only in the items' flags.
 */
package com.cylevel.francesmember.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylevel.francesmember.R;
import com.cylevel.francesmember.model.responseParam.ObjLstReassignLyftReason;

import java.util.ArrayList;

public class ReassignLyftReasonAdapter extends BaseAdapter {
    Context ctx;
    LayoutInflater inflater;
    ArrayList<ObjLstReassignLyftReason> reassignLyftReasonsList;

    public ReassignLyftReasonAdapter(Context ctx, ArrayList<ObjLstReassignLyftReason> reassignLyftReasonsList) {
        this.ctx = ctx;
        this.reassignLyftReasonsList = reassignLyftReasonsList;
        this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return reassignLyftReasonsList.size();
    }

    @Override
    public Object getItem(int position) {
        return reassignLyftReasonsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are reused through the ViewHolder stored in the tag, so findViewById runs once per
        // inflated view.
        if (view == null) {
            view = inflater.inflate(R.layout.reassign_reason_lyft, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.reassign_txt.setText(reassignLyftReasonsList.get(position).getLyftReasonText());
        holder.selectCheckBox.setChecked(reassignLyftReasonsList.get(position).isSelected());
        // Example: with three reasons and the first selected, tapping the third leaves the flags
        // false, false, true. Tapping a row that is already selected keeps it selected, so a tap
        // never clears the choice.
        holder.reassign_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < reassignLyftReasonsList.size(); i++) {
                    reassignLyftReasonsList.get(i).setSelected(false);
                }
                reassignLyftReasonsList.get(position).setSelected(true);
                notifyDataSetChanged();
            }
        });
        return view;
    }

    public class ViewHolder {
        TextView reassign_txt;
        CheckBox selectCheckBox;
        RelativeLayout reassign_rl;

        public ViewHolder(View v) {
            reassign_txt = (TextView) v.findViewById(R.id.reassignTextView);
            selectCheckBox = (CheckBox) v.findViewById(R.id.selectCheckBox);
            reassign_rl = (RelativeLayout) v.findViewById(R.id.reassign_rl);
        }
    }
}
