/*
 * Confirmation screen shown after a ride request, offering onward routes. `onCreate` reads the
 * "fromAdditional" flag, then `init()` binds the views, chooses between the view-ride and
 * return-ride options, and blanks the shared trip selections in `Constant`. After that,
 * `process()` attaches click handlers that open the home screen, the scheduled or return ride
 * lists, or the ride details, and set or clear `Constant.backSuccessScreen` on the way. While the
 * screen is in the foreground, a local broadcast receiver shows each incoming message as a dialog.
 * `notificationAlert` builds a status-specific prompt, and its "Dropped Off" choice leads on to
 * `ratingAlert`.
 */
package com.cylevel.francesmember.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylevel.francesmember.R;
import com.cylevel.francesmember.comman.Constant;
import com.cylevel.francesmember.comman.FrancesDialog;
import com.cylevel.francesmember.comman.Utility;
import com.cylevel.francesmember.model.responseParam.RideModel;

public class ReviewRideSuccessActivity extends AppCompatActivity {
    private final static String TAG = "ReviewRideSuccessAct";
    Context ctx;
    boolean isFromReturnType = false;
    LinearLayout layScheduleRide, layReturnRide,layViewRide;
    TextView txtBacktoMain;
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is read before `init()` because `init()` uses it to pick which option layout is
        // visible; if the extra is absent, the flag stays false.
        if (getIntent().hasExtra("fromAdditional"))
            isFromReturnType = getIntent().getExtras().getBoolean("fromAdditional");
        setContentView(R.layout.activity_review_ride_success);
        // `init()` must run before `process()`, since `process()` attaches listeners to the views
        // that `init()` looks up.
        init();
        process();
    }

@Override
protected void onPause() {
    super.onPause();
    // Paired with the registration in `onResume`, so broadcast messages are only shown while this
    // screen is in the foreground.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
}

    @Override
    protected void onResume() {
        super.onResume();
        // Only local broadcasts whose action is "custom-event-name" reach `mMessageReceiver`.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("custom-event-name"));
        Log.d(TAG, "Subscribed on Broadcast events");
     }

    //broad cast receiver
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
       try {
            // If the sender put no "messageBody" extra, `message` is null and is passed on
            // unchanged.
            String message = intent.getStringExtra("messageBody");

            Log.d(TAG, "Got broadcast message: " + message);

            Utility.showNotificationDialog(ReviewRideSuccessActivity.this, message);
        } catch (Exception e) {
            Log.d(TAG, "Exp" + e);
            e.printStackTrace();
           }
        }
    };


    private void init() {
        ctx = this;
        layScheduleRide = (LinearLayout) findViewById(R.id.scheduleRideLayout);
        layReturnRide = (LinearLayout) findViewById(R.id.returnRideLayout);
        txtBacktoMain = (TextView) findViewById(R.id.backToMainTextView);
        layViewRide = (LinearLayout) findViewById(R.id.viewRideLayout);


        // Coming from the additional flow, the view-ride option replaces the return-ride option;
        // otherwise the layout's own visibility settings stand.
        if (isFromReturnType) {
            layViewRide.setVisibility(View.VISIBLE);
            layReturnRide.setVisibility(View.GONE);
        }

        // Resets the shared trip type and reason selections to empty strings, so the choices made
        // for this booking are not left in the static fields.
        Constant.tripTypeID = "";
        Constant.tripType = "";
        Constant.medicalID = "";
        Constant.medicalReason = "";
        Constant.nonMedicalID = "";
        Constant.nonMedicalReason = "";
    }

    private void process() {
        txtBacktoMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen finishes before HomeScreen starts. `FLAG_ACTIVITY_CLEAR_TOP` brings
                // an existing HomeScreen forward and removes the activities above it in the task.
                finish();
                Intent i = new Intent(ctx, HomeScreen.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                // Clears the marker that the list buttons set to "success".
                Constant.backSuccessScreen = "";

            }
        });

        layScheduleRide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the navigation as coming from this success screen before the list opens;
                // the Back to Main handler resets it to empty.
                Constant.backSuccessScreen = "success";
                Intent intent = new Intent(ctx, ScheduleRideList.class);
                startActivity(intent);
            }
        });

        layReturnRide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Constant.backSuccessScreen = "success";
                Intent intent = new Intent(ctx, RequestReturnList.class);
                startActivity(intent);

            }
        });

        layViewRide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ride shown comes from the shared `Constant.mRidesListObj`, not from this
                // activity's intent, and is passed under the "RideDetails" extra with "push" set
                // to "0".
                RideModel mRideModel = Constant.mRidesListObj;
                Intent intent;
                intent = new Intent(ctx, ScheduleRideDetails.class);
                // `SINGLE_TOP` with `CLEAR_TOP` reuses a ScheduleRideDetails instance already in
                // the task and drops the activities above it, instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("RideDetails", mRideModel);
                intent.putExtra("push", "0");
                startActivity(intent);

            }
        });

    }


    /**
     * Status "5" gives a picked-up choice, "6" a dropped-off choice, and any other value a single
     * OK button. `status` must be non-null because `equals` is called on it. Only "Dropped Off"
     * does more than dismiss: it opens the rating prompt.
     */
    public void notificationAlert(Context ctx, final String message, final String status) {
        FrancesDialog.Builder builder = new FrancesDialog.Builder(ctx);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(message);
        if (status.equals("5")) {
            builder.setPositiveButton("Not Picked Up", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("Picked Up", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else if (status.equals("6")) {
            builder.setPositiveButton("Not Dropped Off", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("Dropped Off", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ratingAlert(ctx);
                }
            });
        } else {
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();

                }
            });
        }
        FrancesDialog alert = builder.build();
        alert.show();
    }

    /**
     * `ctx` must be an Activity, because it is cast to reach the window manager. The dialog is
     * kept in the `dialog` field so the OK listener can dismiss it.
     */
    private void ratingAlert(final Context ctx) {
        dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_notification);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The dialog takes three quarters of the screen width; for example, 1080 px becomes 1080 *
        // 3 / 4 = 810 px, multiplying before the integer division.
        int width = displaymetrics.widthPixels * 3 / 4;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // The dialog's current attributes are copied first, so only the width and height change.
        lp.copyFrom(window.getAttributes());
        lp.width = width;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        TextView head = (TextView) dialog.findViewById(R.id.txt_header);
        TextView text = (TextView) dialog.findViewById(R.id.txt_content);
        TextView cancel = (TextView) dialog.findViewById(R.id.txt_no);
        TextView ok = (TextView) dialog.findViewById(R.id.txt_yes);

        head.setText(R.string.app_name);
        text.setText("Would you like to rate your trip?");
        ok.setText("OK");
        // This prompt is used as a single-button message: the cancel view is hidden, and OK only
        // dismisses.
        cancel.setVisibility(View.GONE);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


}
