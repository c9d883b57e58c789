/*
 * Binds the caregiver's members to rows that each show a name and a check mark. Each bind reads
 * the name and the selected flag from the caller's list. The check marks therefore change only
 * when the caller updates the flags and notifies; the adapter itself never writes them.
 */
package com.cylevel.francesmember.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cylevel.francesmember.R;
import com.cylevel.francesmember.model.responseParam.MemberList;

import java.util.List;

/**
 * The caregiver's members, each with a check mark bound to its selected flag. The callers (Login,
 * SettingScreen) handle taps with the ListView's item listener, move the flag and call
 * notifyDataSetChanged; the row's CheckBox only shows the flag.
 */
public class MemberListAdapter extends BaseAdapter {
    LayoutInflater inflater;
    List<MemberList> memberLists;

    public MemberListAdapter(Context context, List<MemberList> memberLists) {
        // Kept by reference, because the callers change the selected flags in this same list
        // before notifying.
        this.memberLists = memberLists;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return memberLists.size();
    }

    @Override
    public Object getItem(int position) {
        return memberLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.member_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.member_name_txt.setText(memberLists.get(position).getName());
        // Set on every bind, because a recycled row still carries the previous member's check
        // state.
        holder.member_checkbox.setChecked(memberLists.get(position).isSelected());
        return convertView;
    }

    public class ViewHolder {
        TextView member_name_txt;
        /**
         * No listener is attached here; the callers' item listener decides which member is
         * selected.
         */
        CheckBox member_checkbox;

        public ViewHolder(View v) {
            member_name_txt = (TextView) v.findViewById(R.id.memberNameTextView);
            member_checkbox = (CheckBox) v.findViewById(R.id.memberCheckBox);
        }
    }
}
