/*
 * Shows live tracking for one trip by placing a TrackRideFragment, built from the CurrentRideParam
 * passed in the intent, into the container. While the activity is resumed, a local broadcast
 * receiver turns incoming trip messages into alert dialogs whose buttons depend on the trip status
 * string. Those dialogs can open the phone dialer with the assistance number, chain into a rating
 * prompt that opens ScheduleRideList, or chain into a cancel prompt that opens CancelRideActivity
 * with fields split from the comma-separated push id. The static starter first clears the task
 * down to HomeScreen and then opens this activity above it.
 */
package com.cylevel.francesmember.ui.trackride;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cylevel.francesmember.R;
import com.cylevel.francesmember.comman.AppPreferences;
import com.cylevel.francesmember.comman.Constant;
import com.cylevel.francesmember.comman.FrancesDialog;
import com.cylevel.francesmember.comman.ToastUtils;
import com.cylevel.francesmember.model.requestParam.CurrentRideParam;
import com.cylevel.francesmember.screen.CancelRideActivity;
import com.cylevel.francesmember.screen.HomeScreen;
import com.cylevel.francesmember.screen.ScheduleRideList;

public class TrackRideActivity extends AppCompatActivity {

    /**
     * Intent extra keys read in onCreate and written by startTrackRideActivity.
     */
    public static final String CURRENT_RIDE_PARAMS_KEY = "CURRENT_RIDE_PARAMS",
            IS_FROM_SCHEDULE_RIDE_PAGE_KEY = "FROM_SCHEDULE_RIDE_PAGE_KEY";
    private CurrentRideParam currentRideParam;
    private static final String TAG = "TrackRideActivity";

    /**
     * Holds whichever custom dialog (rating or cancel) was built last; its click listeners dismiss
     * through this field.
     */
    Dialog dialog;
    /**
     * Assistance number read from preferences in onCreate and dialled from the negative buttons of
     * the alerts.
     */
    String memberPhoneNumber;

    String tripDate;

    /**
     * Runs only between onResume and onPause, so alerts appear only while this screen is in front;
     * any exception from reading the extras or building the dialog is caught and logged.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String messageBody = intent.getStringExtra("messageBody");
                String pushmesssageid = intent.getStringExtra("pushmesssageid");
                String tripStatus = intent.getStringExtra("tripstatus");
                tripDate = intent.getStringExtra("tripDate");
                Log.d(TAG, "BroadcastMessage: " + messageBody);
                notificationAlert(TrackRideActivity.this, messageBody, tripStatus, pushmesssageid);
            } catch (Exception e) {
                Log.d("Exception e", "Exp" + e);
                e.printStackTrace();
            }

        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_track_ride);

        // Without extras the activity finishes; otherwise the ride params are read, and a toast is
        // shown when the caller came from the schedule page.
        if (null != getIntent().getExtras()) {
            currentRideParam = (CurrentRideParam) getIntent().getSerializableExtra(CURRENT_RIDE_PARAMS_KEY);
            if (getIntent().getBooleanExtra(IS_FROM_SCHEDULE_RIDE_PAGE_KEY, false))
                ToastUtils.showTripScheduledToast(this);
        } else finish();

        memberPhoneNumber = AppPreferences.INSTANCE.getNeedAssistance();
        addContent();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Listens on the local action "custom-event-name"; registering here and unregistering in
        // onPause keeps the two calls paired.
        LocalBroadcastManager.getInstance(this).registerReceiver((mMessageReceiver), new IntentFilter("custom-event-name"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    public void addContent() {
        // Uses commitAllowingStateLoss, so the transaction is not rejected if state has already
        // been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, TrackRideFragment.newInstance(currentRideParam)).commitAllowingStateLoss();
    }

    /**
     * The dialog's buttons depend only on tripStatus: "5" and "6" each get a positive and a
     * negative button, "4" gets cancel-trip and keep-trip, and any other value gets a single OK. A
     * null tripStatus throws on the first comparison and is caught by the receiver.
     */
    public void notificationAlert(final Context ctx, final String message, final String tripStatus, final String pushmesssageid) {

        FrancesDialog.Builder builder = new FrancesDialog.Builder(ctx);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(message);

        if (tripStatus.equals("5")) {
            builder.setPositiveButton((getResources().getString(R.string.picked_up)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton((getResources().getString(R.string.not_picked_up)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    // ACTION_DIAL only fills in the dialer with "tel:+1-" plus the stored number;
                    // nothing is dialled when the number is null or empty.
                    if (memberPhoneNumber != null) {
                        if (!memberPhoneNumber.isEmpty()) {
                            Uri number = Uri.parse("tel:+1-" + memberPhoneNumber);
                            Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                            ctx.startActivity(callIntent);
                        }
                    }
                }
            });


        } else if (tripStatus.equals("6")) {
            builder.setPositiveButton((getResources().getString(R.string.dropped_off)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // This branch is reached only with tripStatus "6", so the rating prompt always
                    // follows the dismiss.
                    if (tripStatus.equals("6")) {
                        //show the trip rating prompt.
                        dialog.dismiss();
                        ratingAlert(ctx, message, tripStatus, pushmesssageid);
                    }

                    dialog.dismiss();
                }
            });
            builder.setNegativeButton((getResources().getString(R.string.not_dropped_off)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    if (memberPhoneNumber != null) {
                        if (!memberPhoneNumber.isEmpty()) {
                            Uri number = Uri.parse("tel:+1-" + memberPhoneNumber);
                            Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                            ctx.startActivity(callIntent);
                        }
                    }
                }
            });
        } else if (tripStatus.equals("4")) {
            builder.setPositiveButton((getResources().getString(R.string.cancel_trip)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (null != pushmesssageid) {
                        // At least two comma-separated fields are needed to show the cancel
                        // prompt; the prompt's Yes button then needs at least 11, so with 2 to 10
                        // fields the prompt appears but starts nothing.
                        String[] messageArr = pushmesssageid.split(",");
                        dialog.dismiss();

                        if (messageArr.length >= 2) {

                            String cancelmessage = message + getResources().getString(R.string.cancel_alert_messsage);
                            cancelAlert(ctx, cancelmessage, pushmesssageid);

                        }
                    }
                }
            });
            builder.setNegativeButton((getResources().getString(R.string.keep_trip)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            builder.setPositiveButton((getResources().getString(R.string.valid_ok)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        builder.build().show();

    }

    /**
     * Builds a borderless, title-less dialog from alert_notification asking the user to rate the
     * trip; Cancel only dismisses it.
     */
    private void ratingAlert(final Context ctx, final String message, final String tripStatus, final String pushmesssageid) {

        dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_notification);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Set up the window layout
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        // Three quarters of the screen width in pixels, using integer math: a 1080-pixel screen
        // gives 1080 * 3 / 4 = 810.
        int dialogWidth = width * 3 / 4;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = dialogWidth;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        TextView mHeaderText = dialog.findViewById(R.id.txt_header);
        TextView mContentText = dialog.findViewById(R.id.txt_content);
        TextView mCancel = dialog.findViewById(R.id.txt_no);
        TextView mYesText = dialog.findViewById(R.id.txt_yes);

        mHeaderText.setText(R.string.app_name);
        mContentText.setText(R.string.rate_the_trip);
        mYesText.setText(R.string.valid_ok);
        mCancel.setText(R.string.cancel);

        mCancel.setVisibility(View.VISIBLE);

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        mYesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // The static flag is set before ScheduleRideList starts, so it is in place when
                // that screen reads it.
                Constant.notificationClicked = true;
                Intent intent = new Intent(ctx, ScheduleRideList.class);
                // String concatenation turns a null id into the text "null", so this extra is
                // never null.
                intent.putExtra("pushmesssageid", "" + pushmesssageid);
                intent.putExtra("tripstatus", tripStatus + "");
                intent.putExtra("messageBody", message);


                startActivity(intent);


            }
        });
        dialog.show();
    }

    /**
     * Same window setup as ratingAlert, but the content is the given message, and Yes opens
     * CancelRideActivity when the push id carries enough fields.
     */
    private void cancelAlert(final Context ctx, final String message, final String pushmesssageid) {
        //custom alert dialogue.
        dialog = new Dialog(ctx);
        //1. request the window feature
        //2. set the content view with layout
        //3. create a window variable and sign the window background as transPARENT
        //4. Display metrics
        //5. create window and set the height and width

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_notification);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Set up the window layout
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        // For example, a 720-pixel width gives 720 * 3 / 4 = 540.
        int dialogWidth = width * 3 / 4;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        // width of the dialog
        layoutParams.width = dialogWidth;
        // height of the dialog
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);


        //6 . inflating the data into dialog views.

        TextView mHeaderText = dialog.findViewById(R.id.txt_header);
        TextView mContentText = dialog.findViewById(R.id.txt_content);

        TextView mCancel = dialog.findViewById(R.id.txt_no);
        TextView mYesText = dialog.findViewById(R.id.txt_yes);

        mCancel.setVisibility(View.VISIBLE);
        mCancel.setText(R.string.not_now);
        mYesText.setText(R.string.yes);
        mHeaderText.setText(R.string.app_name);
        mContentText.setText(message);


        //7 . implement the yestext and canceltext
        mYesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (pushmesssageid != null) {
                    String[] pushNotificationSplit = pushmesssageid.split(",");
                    // fields up to index 10 are read below
                    if (pushNotificationSplit.length >= 11) {

                        // Fields 5, 6, 7, 9 and 10 are taken as appointment id, date, time, ride
                        // id and the id sent as "mLyftId"; for a push id such as
                        // "a,b,c,d,e,f,g,h,i,j,k", index 6 is "g" and index 10 is "k".
                        String mdate = pushNotificationSplit[6];
                        String mAppoinmid = pushNotificationSplit[5];
                        String mappointmentTime = pushNotificationSplit[7];
                        String mRideId = pushNotificationSplit[9];
                        String mLyftId = pushNotificationSplit[10];

                        // call the cancel ride activity
                        Intent intent = new Intent(ctx, CancelRideActivity.class);
                        intent.putExtra("appointmentDate", mdate);
                        intent.putExtra("appointmentId", mAppoinmid);
                        intent.putExtra("mappointmentTime", mappointmentTime);
                        intent.putExtra("mRideId", mRideId);
                        intent.putExtra("mLyftId", mLyftId);
                        // The list position is always 0 here.
                        intent.putExtra("listposition", 0);
                        startActivity(intent);
                    }
                }
            }
        });

        // 8 . implement the cancel text
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Builds the ride params from the stored auth token and user id plus the trip id. HomeScreen
     * is started with NEW_TASK and CLEAR_TASK, which empties the task, and this activity is then
     * started above it, so going back leads to HomeScreen.
     */
    public static void startTrackRideActivity(Context context, String tripId, boolean isFromScheduleTripPage) {
        CurrentRideParam model = new CurrentRideParam();
        model.setAuthtoken(AppPreferences.INSTANCE.getAuthToken());
        model.setRegClientUserId(AppPreferences.INSTANCE.getRegClientUserId());
        model.setTripId(tripId);

        Intent homeIntent = new Intent(context, HomeScreen.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Intent intent = new Intent(context, TrackRideActivity.class);
        intent.putExtra(CURRENT_RIDE_PARAMS_KEY, model);
        intent.putExtra(IS_FROM_SCHEDULE_RIDE_PAGE_KEY, isFromScheduleTripPage);
        context.startActivity(homeIntent);
        context.startActivity(intent);
    }
}
