/*
 * Binds a list of non-medical reason items to rows, each with the reason text and a checkbox, and
 * keeps a single choice. A tap on a row clears every item's selected flag, sets the tapped item's
 * flag, records its index and rebinds the rows so only that checkbox shows checked.
 * getSelectedObject later returns the item at the recorded index.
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
import com.cylevel.francesmember.model.responseParam.ObjLstNonMedicalReasons;

import java.util.ArrayList;

/**
 * This class is used for non medical reasons; only one reason can be selected at a time.
 */

public class NonMedicalReasonsAdapter extends BaseAdapter {
    LayoutInflater inflater;
    private ArrayList<ObjLstNonMedicalReasons> nonMedicalReasonsList;
    /**
     * Starts at 0 and changes only on a tap, so before any tap getSelectedObject returns the first
     * item whatever the items' own selected flags say.
     */
    private int selectedPos = 0;

    public NonMedicalReasonsAdapter(Context context, ArrayList<ObjLstNonMedicalReasons> nonMedicalReasonsList) {
        this.nonMedicalReasonsList = nonMedicalReasonsList;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return nonMedicalReasonsList.size();
    }

    @Override
    public Object getItem(int position) {
        return nonMedicalReasonsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row keeps its ViewHolder in the tag, so the findViewById lookups run once per
        // inflated view.
        if (view == null) {
            view = inflater.inflate(R.layout.trip_type_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.medical_reason_txt.setText(nonMedicalReasonsList.get(position).getReason());
        holder.medical_checkbox.setChecked(nonMedicalReasonsList.get(position).isSelected());
        // The listener is set again on every bind because a recycled row may now stand for another
        // position. Example: tapping row 2 of four leaves the flags false, false, true, false and
        // selectedPos at 2.
        holder.trip_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPos = position;
                for (int i = 0; i < nonMedicalReasonsList.size(); i++) {
                    nonMedicalReasonsList.get(i).setSelected(false);
                }
                nonMedicalReasonsList.get(position).setSelected(true);
                notifyDataSetChanged();
            }
        });
        return view;
    }

    public class ViewHolder {
        TextView medical_reason_txt;
        CheckBox medical_checkbox;
        View trip_rl;

        public ViewHolder(View v) {
            medical_reason_txt = (TextView) v.findViewById(R.id.medicalReasonText);
            medical_checkbox = (CheckBox) v.findViewById(R.id.medicalCheckBox);
            trip_rl = v.findViewById(R.id.tripLayout);
        }
    }

    /**
     * On an empty list, get(0) on the ArrayList throws IndexOutOfBoundsException.
     */
    public ObjLstNonMedicalReasons getSelectedObject() {
        return nonMedicalReasonsList.get(selectedPos);
    }
}
