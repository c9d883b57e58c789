/*
 * Shows trip types as rows with a checkbox and handles row taps in one of two ways chosen by the
 * Context type. Under ChooseMOTActivity the tap is handed to that screen and the checkbox is
 * hidden. Elsewhere the adapter keeps a single selection itself: it sets the selected flag on
 * exactly one model, records the index in selectedPos, redraws, and getSelectedObject returns that
 * entry.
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
import com.cylevel.francesmember.model.responseParam.ObjLstTripTypes;
import com.cylevel.francesmember.screen.ChooseMOTActivity;

import java.util.ArrayList;

public class TripTypeAdapter extends BaseAdapter {
    Context ctx;
    LayoutInflater inflater;
    /**
     * Held by reference and modified in place by setSelected, so the caller's models carry the
     * selection too.
     */
    ArrayList<ObjLstTripTypes> mTripTypesList;

    public TripTypeAdapter(Context context, ArrayList<ObjLstTripTypes> mTripTypesList) {
        this.ctx = context;
        this.mTripTypesList = mTripTypesList;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return mTripTypesList.size();
    }

    @Override
    public Object getItem(int position) {
        return mTripTypesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only changed by the tap handler; a list that arrives with another item already flagged still
     * reports index 0 until a row is tapped.
     */
    private int selectedPos;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.triptype_adapter, null);
            mViewHolder = new ViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        mViewHolder.triptype_txt.setText(mTripTypesList.get(position).getTripTypeName());
        // The checkbox mirrors the model flag on every bind, so after notifyDataSetChanged only
        // the flagged row is checked, even in reused rows.
        mViewHolder.selectCheckBox.setChecked(mTripTypesList.get(position).isSelected());

        // In ChooseMOTActivity the screen handles the tap. ChooseTripType reads the pick back
        // through getSelectedObject, so there the row is selected here, as in the reason adapters.
        mViewHolder.triptypr_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ctx instanceof ChooseMOTActivity) {
                    ((ChooseMOTActivity) ctx).tripClick(position);
                    return;
                }
                selectedPos = position;
                // Clears every other flag so exactly one stays set; tapping index 2 of 4 gives
                // false, false, true, false.
                for (int i = 0; i < mTripTypesList.size(); i++) {
                    mTripTypesList.get(i).setSelected(i == position);
                }
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * selectedPos starts at 0 and follows the row tapped outside ChooseMOTActivity. An empty list
     * throws IndexOutOfBoundsException.
     */
    public ObjLstTripTypes getSelectedObject() {
        return mTripTypesList.get(selectedPos);
    }

    public class ViewHolder {
        TextView triptype_txt;
        CheckBox selectCheckBox;

        RelativeLayout triptypr_rl;

        public ViewHolder(View convertView) {

            triptype_txt = (TextView) convertView.findViewById(R.id.tripTypeTextView);
            selectCheckBox = (CheckBox) convertView.findViewById(R.id.selectCheckBox);
            triptypr_rl = (RelativeLayout) convertView.findViewById(R.id.tripTyprLayout);
            // ChooseMOTActivity's list hides the checkbox (it shows the pick in its own text);
            // in ChooseTripType it shows the selected row.
            selectCheckBox.setVisibility(ctx instanceof ChooseMOTActivity ? View.GONE : View.VISIBLE);
        }
    }

}
