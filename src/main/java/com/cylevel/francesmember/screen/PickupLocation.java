/*
 * Lets the user choose where a ride is picked up, recording the choice in shared static `Constant`
 * fields and starting the next screen. `onCreate` runs `init`, which reads the launch extras,
 * binds the views and resets the edit flags, and then `process`, which attaches the click
 * listeners. A home click starts `ScheduleRide` with the forwarded extras, and a facility click
 * starts `FacilityAddress`. Cancel clears two stored preferences and opens `HomeScreen`.
 * `requestRideAlert` builds a trip-type dialog whose list is backed by `StableArrayAdapter` and
 * which writes `Constant.tripType`.
 */
package com.cylevel.francesmember.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cylevel.francesmember.R;
import com.cylevel.francesmember.comman.AppPreferences;
import com.cylevel.francesmember.comman.Constant;
import com.cylevel.francesmember.comman.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Deprecated
public class PickupLocation extends AppCompatActivity {

    Context ctx;

    TextView pickup_location, pickup_choose, cancel_request;

    /**
     * Assigned only in requestRideAlert, so it stays null until that dialog has been built.
     */
    public Dialog dialog;
    LinearLayout home, facility;

    Bundle bundle;
    /**
     * Copied from the launch extras and passed on unchanged to ScheduleRide; if the activity
     * starts with no extras, both stay null and null is forwarded.
     */
    String mOTName, mOTValue;

    /**
     * Final, so the same list instance is the one the dialog's click listener reads and wraps in a
     * new adapter on each tap.
     */
    final ArrayList<String> list = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pickup_location);

        // init must run first, because the listeners in process dereference the view fields that
        // init assigns.
        init();
        process();
    }

    private void init()
    {
        ctx = PickupLocation.this;
        pickup_location             = (TextView)findViewById(R.id.pickupLocationLayout);
        pickup_choose               = (TextView)findViewById(R.id.pickupChooseTextView);
        cancel_request              = (TextView)findViewById(R.id.cancelRequestTextView);
        home                        = (LinearLayout)findViewById(R.id.homeLayout);
        facility                    = (LinearLayout)findViewById(R.id.facilityLayout);

        bundle = getIntent().getExtras();
        if (bundle != null)
        {
            mOTName                 = bundle.getString("mOTName", "");
            mOTValue                = bundle.getString("mOTValue", "");
        }
        // Both edit flags are cleared each time this screen is created, so later screens start
        // from an unedited pick-up and drop-off state.
        Constant.isEditedDrop = false;
        Constant.isEditedPick = false;
    }

    private void process()
    {
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // homeAddress and facilityHomeAddress are string flags that are always set as a
                // pair, "1" for the chosen source and "0" for the other, so only one reads "1"
                // after either click.
                Constant.homeAddress = "1";
                Constant.facilityHomeAddress = "0";

                Intent intent = new Intent(ctx, ScheduleRide.class);
                intent.putExtra("fromactivity", "home");
                intent.putExtra("mOTName", mOTName);
                intent.putExtra("mOTValue", mOTValue);
                // disableAddress is sent as the int 1; the home path is the only one here that
                // sends it.
                intent.putExtra("disableAddress",1);
                startActivity(intent);
            }
        });

        facility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constant.homeAddress = "0";
                Constant.facilityHomeAddress = "1";
                // The facility path forwards none of the mOT extras, only the source marker
                // "FACILITY".
                Intent intent = new Intent(ctx, FacilityAddress.class);
                intent.putExtra("fromsource","FACILITY");
                startActivity(intent);
            }
        });

        cancel_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the stored valid address and appointment date before going home means a
                // later request starts without them.
                AppPreferences.INSTANCE.setValidAddress("");
                AppPreferences.INSTANCE.setMAppointmentDate("");
                Intent intent = new Intent(ctx, HomeScreen.class);
                startActivity(intent);
            }
        });
    }

    private void requestRideAlert(){
        // The dialog is created against ctx, and the cast to Activity below relies on ctx being
        // this activity, as set in init.
        dialog = new Dialog(ctx, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.select_triptype);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Integer arithmetic, so a 1080-pixel-wide screen gives 1080 * 3 / 4 = 810 pixels; the
        // height then wraps its content.
        int width = (displaymetrics.widthPixels * 3) / 4;  // dialog width as a percentage of the screen
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // Copying the window's current attributes first keeps its other layout settings, so only
        // width and height change.
        params.copyFrom(window.getAttributes());
        params.width = width;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        final TextView select_trip  = (TextView)dialog.findViewById(R.id.selectTripTextView);
        final Button tripOkButton   = (Button) dialog.findViewById(R.id.tripOkButton);
        LinearLayout mainLayout     = (LinearLayout)dialog.findViewById(R.id.mainLayout);

        final ListView listview      = (ListView) dialog.findViewById(R.id.listView);

        select_trip.setFocusable(true);
        dialog.show();
        select_trip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds a fresh adapter over list and reveals the list view; picking an
                // item hides it again.
                if (list != null){
                    listview.setVisibility(View.VISIBLE);
                    final StableArrayAdapter adapter = new StableArrayAdapter(ctx, android.R.layout.simple_list_item_1, list);
                    listview.setAdapter(adapter);
                }
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                final String item = (String) parent.getItemAtPosition(position);
                select_trip.setText(item);
                // Picking the literal entry "Select" clears tripType, and any other entry is
                // stored as the trip type.
                if (select_trip.getText().equals("Select"))
                {
                    Constant.tripType = "";
                }else {
                    Constant.tripType = item;
                }
                listview.setVisibility(View.GONE);
            }

        });
        tripOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK only dismisses once a real type is stored; if the label reads "Select", a
                // toast is shown and tripType is cleared, and if tripType is null or empty for any
                // other reason the tap does nothing.
                if (select_trip.getText().equals("Select"))
                {
                    Constant.tripType = "";
                    ToastUtils.showToastWithMessage(ctx,"Uh oh! You need to select a trip type first",R.color.light_gray);
                }
                else if (Constant.tripType != null && !Constant.tripType.equals(""))
                {
                    dialog.dismiss();
                }

            }
        });

        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the dialog's main layout finishes the whole activity, not just the
                // dialog.
                finish();
            }
        });
    }

    /**
     * Gives each string a stable id equal to its position in the list the adapter was built with.
     */
    private class StableArrayAdapter extends ArrayAdapter<String> {

        HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();

        public StableArrayAdapter(Context context, int textViewResourceId,
                                  List<String> objects) {
            super(context, textViewResourceId, objects);
            // For duplicate strings, the later index overwrites the earlier one, so every copy
            // reports the id of the last occurrence.
            for (int i = 0; i < objects.size(); ++i) {
                mIdMap.put(objects.get(i), i);
            }
        }

        @Override
        public long getItemId(int position) {
            String item = getItem(position);
            // The Integer from the map is unboxed to long; the lookup goes by the item's text, not
            // by position.
            return mIdMap.get(item);
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

    }

}
