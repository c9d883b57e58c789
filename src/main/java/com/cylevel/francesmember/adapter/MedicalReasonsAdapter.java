/*
 * Shows medical reasons as checkable rows and keeps a single choice. A tap on a row clears every
 * reason's selected flag, sets the tapped one and records its position; notifyDataSetChanged then
 * redraws all rows from those flags. getSelectedObject reads the reason at the recorded position,
 * which is the last tap, or the first reason before any tap.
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
import com.cylevel.francesmember.model.responseParam.ObjLstMedicalReasons;

import java.util.ArrayList;

/**
 * This class is used for medical reasons; only one reason can be selected at a time.
 */
public class MedicalReasonsAdapter extends BaseAdapter {
    LayoutInflater inflater;
    private ArrayList<ObjLstMedicalReasons> medicalReasonsList;
    /**
     * Starts at 0 and changes only on a row click, as in NonMedicalReasonsAdapter.
     */
    private int selectedPos = 0;

    public MedicalReasonsAdapter(Context context, ArrayList<ObjLstMedicalReasons> medicalReasonsList) {
        // The caller's list is kept and the taps write its flags, so the caller sees the choice in
        // its own objects as well.
        this.medicalReasonsList = medicalReasonsList;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return medicalReasonsList.size();
    }

    @Override
    public Object getItem(int position) {
        return medicalReasonsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.trip_type_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.medical_reason_txt.setText(medicalReasonsList.get(position).getReason());
        // The check mark follows the object's flag, not the row view, so a recycled row never
        // shows the previous reason's state.
        holder.medical_checkbox.setChecked(medicalReasonsList.get(position).isSelected());
        // The listener is set again on each bind, so a recycled row reports its current position
        // rather than the one it was first bound to.
        holder.trip_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only one reason stays selected; the other rows redraw unchecked.
                selectedPos = position;
                for (int i = 0; i < medicalReasonsList.size(); i++) {
                    medicalReasonsList.get(i).setSelected(false);
                }
                medicalReasonsList.get(position).setSelected(true);
                // Redraws every visible row, which is what unchecks the previously chosen one.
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

    public ObjLstMedicalReasons getSelectedObject() {
        // Uses the position of the last tap, or 0 before any tap. On an empty list, get throws
        // IndexOutOfBoundsException.
        return medicalReasonsList.get(selectedPos);
    }
}
