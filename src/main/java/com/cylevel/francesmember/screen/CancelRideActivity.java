/*
 * Confirms and sends a member's ride cancellation, then returns to the home screen. onCreate reads
 * the appointment and ride identifiers from the launching intent, init loads the session values
 * from AppPreferences, and process wires the three text views. Tapping cancel either calls
 * cancelRideService at once or first shows a confirmation dialog from cancelRideAlert, whose
 * choice sets isCancelFutureTrips before the request. A successful cancel of an on-demand ride
 * chains into webLyftCancellService, which reuses the same fields and the message saved from the
 * first response. While resumed, the screen also shows local push broadcasts in an alert.
 */
package com.cylevel.francesmember.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cylevel.francesmember.R;
import com.cylevel.francesmember.application.MemberApplication;
import com.cylevel.francesmember.comman.AppPreferences;
import com.cylevel.francesmember.comman.Constant;
import com.cylevel.francesmember.comman.StatusCodes;
import com.cylevel.francesmember.comman.ToastUtils;
import com.cylevel.francesmember.comman.Utility;
import com.cylevel.francesmember.model.requestParam.CancelRideParam;
import com.cylevel.francesmember.model.responseParam.CancelRideResponse;
import com.cylevel.francesmember.serviceAPI.ServiceAPIClass;

import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CancelRideActivity extends AppCompatActivity {
    Context ctx;

    TextView txtContinueRequest, txtCancelRide, txtCancelContent;

    /**
     * message is overwritten by each cancel response whose status this screen handles, and later
     * toasts read it from here rather than from their own response.
     */
    String message, appointmentDate = "";

    /**
     * isCancelFutureTrips is sent as "1" only when the member agrees to cancel every trip that
     * day; each other path resets it to "0" just before the request. deviceType is fixed to "2" in
     * init.
     */
    String authToken, rideId, memberId, regClientUserId, deviceID, deviceType, isCancelFutureTrips = "0", id = "", lyftId, listPositionAsInt, appointmentTime = "";

    boolean isOnDemand;
    private static final String TAG = "CancelRideActivity";
    public static final String KEY_APPOINTMENT_DATE = "appointmentDate";
    public static final String KEY_APPOINTMENT_ID = "appointmentId";
    public static final String KEY_APPOINTMENT_TIME = "mappointmentTime";
    public static final String KEY_LIST_POSITION_AS_INT = "listPositionAsInt";
    public static final String KEY_RIDE_ID = "mRideId";
    public static final String KEY_LYFT_ID = "mLyftId";
    public static final String KEY_IS_ON_DEMAND = "isOnDemand";
    public  Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_ride);
        // getStringExtra returns null for a missing key, so the fields initialised to "" become
        // null when their extra is absent.
        try {
            appointmentDate = getIntent().getStringExtra(KEY_APPOINTMENT_DATE);
            id = getIntent().getStringExtra(KEY_APPOINTMENT_ID);
            appointmentTime = getIntent().getStringExtra(KEY_APPOINTMENT_TIME);
            rideId = getIntent().getStringExtra(KEY_RIDE_ID);
            lyftId = getIntent().getStringExtra(KEY_LYFT_ID);
            listPositionAsInt = getIntent().getStringExtra(KEY_LIST_POSITION_AS_INT);
            // Without the extra, the ride counts as on demand whenever any lyft id was passed,
            // even an empty one or "0"; the success handler in cancelRideService filters those out
            // again.
            isOnDemand = getIntent().getBooleanExtra(KEY_IS_ON_DEMAND, lyftId != null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // init must run before process, because the listeners, the dialogs and the request all
        // read ctx and the preference values that init sets.
        init();
        process();
    }

    /**
     * Registered only between onResume and onPause, so broadcasts on this local action are shown
     * only while this screen is in front; ChatActivity listens on the same action. It reads ctx,
     * which init has set before onResume can run.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String message = intent.getStringExtra("messageBody");
                Log.d(TAG, "Got broadcast: " + message);
                notificationAlert(ctx, message);

            } catch (Exception e) {
                Log.d("Exception e", "Exp" + e);
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).
                unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("custom-event-name"));
    }

    private void init() {
        ctx = CancelRideActivity.this;
        txtContinueRequest = findViewById(R.id.continueRequestTextView);
        txtCancelRide = findViewById(R.id.cancelRideTextView);
        txtCancelContent = findViewById(R.id.cancelContentTextView);
        try {
            // If reading a preference throws, the error is logged and the fields not yet read stay
            // null, which is what the cancel request then carries.
            deviceType = "2";
            regClientUserId = AppPreferences.INSTANCE.getRegClientUserId();
            memberId = AppPreferences.INSTANCE.getMemberId();
            authToken = AppPreferences.INSTANCE.getAuthToken();
            deviceID = AppPreferences.INSTANCE.getRegId();

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Returns true when the dates are at least one whole day apart in either direction, because
     * long division truncates toward zero: 90,000,000 ms gives 1 and true, -90,000,000 gives -1
     * and true, 86,399,999 gives 0 and false. Both dates must be non-null.
     */
    public boolean isAbove24Hrs(Date startDate, Date endDate) {

        //milliseconds
        long different = endDate.getTime() - startDate.getTime();

        System.out.println("startDate : " + startDate);
        System.out.println("endDate : " + endDate);
        System.out.println("different : " + different);

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        return different / daysInMilli != 0;
    }

    private void process() {

        // The continue text and the content text both just close this screen without sending
        // anything.
        txtContinueRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CancelRideActivity.this.finish();
            }
        });

        txtCancelRide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Routing uses the leg code of the ride held in Constant.mRidesListObj and
                    // listPositionAsInt: leg "1" at position "1" asks with dialog 3, leg "1"
                    // elsewhere asks with dialog 1, another leg at position "1" asks with dialog
                    // 1, and another leg elsewhere cancels at once for this trip only. A null leg
                    // code matches neither branch, so the tap does nothing.
                    if (Constant.mRidesListObj.getLegCd() != null
                            && Constant.mRidesListObj.getLegCd().equals("1")) {
                        if (listPositionAsInt != null
                                && listPositionAsInt.equals("1")) {
                            cancelRideAlert(3, false);
                        } else {
                            cancelRideAlert(1, false);
                        }

                    } else {
                        if (Constant.mRidesListObj.getLegCd() != null
                                && !Constant.mRidesListObj.getLegCd().equals("1")) {
                            if (listPositionAsInt != null
                                    && listPositionAsInt.equals("1")) {
                                cancelRideAlert(1, false);
                            } else {
                                isCancelFutureTrips = "0";
                                MemberApplication.showProgressDialog(ctx);
                                cancelRideService();
                            }
                        }
                    }
                } catch (Exception e) {
                    // If reading the shared ride object throws, for example because it is null,
                    // the ride is cancelled straight away for this trip only.
                    e.printStackTrace();
                    isCancelFutureTrips = "0";
                    MemberApplication.showProgressDialog(ctx);
                    cancelRideService();
                }
            }
        });

        txtCancelContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CancelRideActivity.this.finish();
            }
        });
    }

    /**
     * Shows a confirmation dialog whose texts and button actions depend on type: 0 offers to call
     * for help, 1 asks whether to cancel every trip scheduled that day, 3 asks whether to cancel
     * this trip. Any other type keeps the layout's own texts, and both buttons then only dismiss.
     * The dialog is stored in the field so the listeners can dismiss it. isSecondDialog matters
     * only for type 3, where true opens the type 1 dialog instead of cancelling.
     */
    private void cancelRideAlert(final int type, boolean isSecondDialog) {
        dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_cancelride);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The dialog spans three quarters of the screen width, so 1080 px gives 810 px, and wraps
        // its content in height. The window's attributes are copied first, so only these two
        // values change.
        int width = displayMetrics.widthPixels * 3 / 4;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = width;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        TextView headerTextView = dialog.findViewById(R.id.headerTextView);
        TextView contentTextView = dialog.findViewById(R.id.contentTextView);
        TextView noTextView = dialog.findViewById(R.id.noTextView);
        TextView yesTextView = dialog.findViewById(R.id.yesTextView);

        if (type == 0) {
            yesTextView.setTextSize(12);
            noTextView.setTextSize(12);
        }

        switch (type) {
            case 0:
                headerTextView.setText(R.string.header_cancel_ride);
                contentTextView.setText(R.string.cancel_info);
                noTextView.setText(R.string.no_thanks);
                yesTextView.setText(R.string.call_now);
                break;
            case 1:
                headerTextView.setText(R.string.header_cancel_ride);
                contentTextView.setText(R.string.cancel_all_the_scheduled_trips_on_this_day);
                noTextView.setText(R.string.no);
                yesTextView.setText(R.string.yes);
                break;
            case 3:
                headerTextView.setText(R.string.header_cancel_ride);
                contentTextView.setText(R.string.cancel_the_scheduled_trip_on_this_day);
                noTextView.setText(R.string.no);
                yesTextView.setText(R.string.yes);
                break;
        }

        noTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Declining type 1 still cancels, but only this trip; declining type 0 or 3 just
                // closes the dialog.
                if (type == 1) {
                    isCancelFutureTrips = "0";
                    MemberApplication.showProgressDialog(ctx);
                    cancelRideService();
                }
            }
        });

        yesTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (type == 0) {
                    // Dials the assistance number from preferences with a "tel:+1-" prefix;
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call itself.
                    Uri number = Uri.parse("tel:+1-" + AppPreferences.INSTANCE.getNeedAssistance());
                    Intent intent = new Intent(Intent.ACTION_DIAL, number);
                    ctx.startActivity(intent);
                } else if (type == 1) {
                    // Accepting type 1 cancels every trip on that day by sending "1".
                    isCancelFutureTrips = "1";
                    MemberApplication.showProgressDialog(ctx);
                    cancelRideService();
                } else if (type == 3) {

                    if (isSecondDialog) {
                        cancelRideAlert(1, false);
                    } else {
                        isCancelFutureTrips = "0";
                        MemberApplication.showProgressDialog(ctx);
                        cancelRideService();
                    }

                }
            }
        });

        dialog.show();
    }

    private void cancelRideService() {

        // The request is built from the intent extras, the preference values and
        // isCancelFutureTrips, so callers set that flag and show the shared progress dialog first;
        // both callbacks below dismiss that dialog.
        CancelRideParam mCancelRideParam = new CancelRideParam(appointmentTime, appointmentDate, regClientUserId, isCancelFutureTrips, id, authToken, memberId, rideId, lyftId, deviceID, deviceType);
        // A new Retrofit instance is built for each request, using the client from
        // Utility.getOkHttpClient and Gson to parse the body into CancelRideResponse.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://portal.rides.example/MemberApp-V1.7/api/")
                .client(Utility.getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ServiceAPIClass mServiceAPIClass = retrofit.create(ServiceAPIClass.class);
        mServiceAPIClass.getCancelRideResponseCall(mCancelRideParam).enqueue(new Callback<CancelRideResponse>() {
            @Override
            public void onResponse(Call<CancelRideResponse> call, Response<CancelRideResponse> response) {
                try {

                    if (MemberApplication.progressDialog.isShowing()) {
                        MemberApplication.progressDialog.dismiss();
                    }
                    if (response.body() == null) {
                        // An HTTP error status has no body: the cancel did not go through.
                        ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);
                        return;
                    }
                    // Only the member-cancelled status counts as success. Any status other than
                    // this and the unauthorized one leaves the screen open with no message, its
                    // progress dialog already dismissed.
                    if (response.body().getStatusCode() == StatusCodes.TripCancelledbyMember) {
                        message = response.body().getMessage();
                        System.out.println("response  " + response.message());
                        // An on-demand ride with a ride id and a lyft id other than "0" needs the
                        // second cancel request. The message kept from this response is what that
                        // request's success toast shows. This screen, which holds that request's
                        // progress dialog, closes when the request answers.
                        if (isOnDemand && !TextUtils.isEmpty(rideId) && !TextUtils.isEmpty(lyftId) && !lyftId.equals("0")) {
                            Intent mIntent = new Intent(ctx, HomeScreen.class);
                            startActivity(mIntent);
                            MemberApplication.showProgressDialog(ctx);
                            webLyftCancellService();

                        } else {
                            finish();
                            ToastUtils.showToastWithMessage(ctx, message, R.color.success);
                            Intent mIntent = new Intent(ctx, HomeScreen.class);
                            startActivity(mIntent);
                        }
                    } else if (response.body().getStatusCode() == StatusCodes.UnauthorizedUserToken) {
                        message = response.body().getMessage();
                        ToastUtils.showToastWithMessage(ctx, message, R.color.error);
                        // An unauthorized token clears the stored session and opens login, passing
                        // on the remember-me choice read just before.
                        boolean rememberMe = AppPreferences.INSTANCE.isRemember();
                        Utility.clearPreferenceAndGoToLogin(ctx, rememberMe);
                    }
                } catch (Exception e) {
                    // An exception while handling the answer closes the screen without any
                    // message.
                    Log.e(TAG, e.getMessage(), e);
                    finish();

                }
            }

            @Override
            public void onFailure(Call<CancelRideResponse> call, Throwable t) {
                // A network failure leaves this screen open, with its buttons still active, after
                // the error toast.
                MemberApplication.progressDialog.dismiss();
                ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);
            }
        });
    }

    /**
     * Sends the same parameters to the lyft cancel endpoint. Status 3 and unmatched statuses both
     * show the stored message from the first response as a success. Status 8 logs out. A null body
     * only dismisses the progress dialog. Every answer, and a failure, closes this screen.
     */
    private void webLyftCancellService() {
        // Sends the same fields as the first request, including isCancelFutureTrips as it was
        // chosen before that request.
        CancelRideParam mlCancelRideParam = new CancelRideParam(appointmentTime, appointmentDate, regClientUserId, isCancelFutureTrips, id, authToken, memberId, rideId, lyftId, deviceID, deviceType);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://portal.rides.example/MemberApp-V1.7/api/")
                .client(Utility.getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ServiceAPIClass mServiceAPIClass = retrofit.create(ServiceAPIClass.class);
        mServiceAPIClass.getLYFTCancelResponseCall(mlCancelRideParam).enqueue(new Callback<CancelRideResponse>() {
            @Override
            public void onResponse(Call<CancelRideResponse> call, Response<CancelRideResponse> response) {
                try {
                    if (MemberApplication.progressDialog.isShowing())
                        MemberApplication.progressDialog.dismiss();

                    if (response.body() != null) {
                        if (response.body().getStatusCode() == StatusCodes.Success) {
                            ToastUtils.showToastWithMessage(ctx, message, R.color.success);
                            Intent mIntent = new Intent(ctx, HomeScreen.class);
                            startActivity(mIntent);

                        } else if (response.body().getStatusCode() == StatusCodes.UnauthorizedUserToken) {
                            // The unauthorized branch replaces the stored message with the
                            // server's reason before logging out.
                            message = response.body().getMessage();
                            ToastUtils.showToastWithMessage(ctx, message, R.color.error);
                            Utility.clearPreferenceAndGoToLogin(ctx, AppPreferences.INSTANCE.isRemember());
                        } else {
                            finish();
                            ToastUtils.showToastWithMessage(ctx, message, R.color.success);
                            Intent mIntent = new Intent(ctx, HomeScreen.class);
                            startActivity(mIntent);
                        }

                    }
                } catch (Exception e) {
                    // A thrown exception skips any toast; the finish below still runs.
                    if (MemberApplication.progressDialog.isShowing()) {
                        MemberApplication.progressDialog.dismiss();
                    }
                }
                finish();

            }

            @Override
            public void onFailure(Call<CancelRideResponse> call, Throwable t) {
                MemberApplication.progressDialog.dismiss();
                ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);
                finish();
            }

        });
    }

    /**
     * Shows the pushed text in a plain alert titled with the app name; OK has no action beyond the
     * dialog's own dismissal.
     */
    public void notificationAlert(Context context, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(R.string.app_name);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialogBuilder.show();

    }
}
