/*
 * Shows a member's upcoming rides grouped by appointment day in an expandable list, and reacts to
 * trip push messages while the screen is in front. onCreate runs init, which reads session values
 * from AppPreferences and, when the network is up, shows the shared progress dialog and starts an
 * asynchronous Retrofit request. The request's callback groups the returned rides into a map keyed
 * by day and hands it to setAdapter. A local broadcast receiver, registered only between onResume
 * and onPause, passes each message to notificationAlert, which chooses its buttons from the trip
 * status text and may go on to ratingAlert or cancelAlert. Those two share the dialog field, and
 * the cancel path splits the push message id on commas to fill the extras for CancelRideActivity.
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
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylevel.francesmember.R;
import com.cylevel.francesmember.adapter.RequestReturnAdapter;
import com.cylevel.francesmember.application.MemberApplication;
import com.cylevel.francesmember.comman.AppPreferences;
import com.cylevel.francesmember.comman.Constant;
import com.cylevel.francesmember.comman.FrancesDialog;
import com.cylevel.francesmember.comman.StatusCodes;
import com.cylevel.francesmember.comman.ToastUtils;
import com.cylevel.francesmember.comman.Utility;
import com.cylevel.francesmember.model.responseParam.RequestReturnResponse;
import com.cylevel.francesmember.model.responseParam.RideModel;
import com.cylevel.francesmember.serviceAPI.ServiceAPIClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RequestReturnList extends AppCompatActivity {

    /**
     * Set only when a Success response has at least one ride, so it stays null until then.
     */
    ArrayList<RideModel> mRidesLists;
    /**
     * Group keys (day parts of appointment dates) in the order they first appeared in the server
     * list; the adapter reads the same list and setAdapter expands one group per entry.
     */
    List<String> expandableListTitle;

    /**
     * Holds whichever dialog ratingAlert or cancelAlert built most recently; their button
     * listeners dismiss through this field, so building a new one changes what those listeners
     * close.
     */
    Dialog dialog;
    private static final String TAG = "RequestReturnList";
    Context ctx;
    TextView txtNolist, txtRequestReturn, cancel_request;
    /**
     * Read once in init; memberPhoneNumber comes from getNeedAssistance and is the number offered
     * in the dialer from trip alerts.
     */
    String authToken, clientID, regClientUserId, phoneNo, memberId, email,memberPhoneNumber;
    /**
     * Last server message, shown in the toast when the token is rejected.
     */
    String message;
    ExpandableListView expandableListView;
    RequestReturnAdapter expandableListAdapter;
    String filterBy;
    /**
     * Network availability as checked once in init; it is not rechecked later.
     */
    boolean status = false;
    /**
     * Hidden together with the list when the server answers RecordNotFound.
     */
    ImageView imageView2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_return_list);
        // init also starts the request, but the Retrofit callback is delivered on the main thread
        // after onCreate returns, so process has already attached the cancel listener by then.
        init();
        process();

    }

    private void init() {
        ctx = this;
        imageView2 = (ImageView) findViewById(R.id.imageView);
        txtRequestReturn = (TextView) findViewById(R.id.requestReturnTextView);
        cancel_request = (TextView) findViewById(R.id.cancelRequestTextView);
        txtNolist = (TextView) findViewById(R.id.noListTextView);
        // ************** Getting Expandable List View *******************
        expandableListView = (ExpandableListView) findViewById(R.id.scheduleRideExpListView);

        try {

            authToken = AppPreferences.INSTANCE.getAuthToken();
            clientID = AppPreferences.INSTANCE.getClientId();
            regClientUserId = AppPreferences.INSTANCE.getRegClientUserId();
            memberId = AppPreferences.INSTANCE.getMemberId();
            email = AppPreferences.INSTANCE.getLoginEmail();
            phoneNo = AppPreferences.INSTANCE.getPhone();
            memberPhoneNumber = AppPreferences.INSTANCE.getNeedAssistance();

            status = MemberApplication.isNetworkAvailable(ctx);
            // Without a network no request is made and no progress dialog is shown, so the list
            // stays empty apart from the toast.
            if (status) {
                filterBy = "Future";
                // Shown before the request is queued; both onResponse and onFailure dismiss it.
                MemberApplication.showProgressDialog(ctx);
                requestReturnRide(clientID, regClientUserId, authToken, email, phoneNo, memberId, filterBy);
            } else {
                ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.internet_check), R.color.error);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Pairing registration with onResume and unregistration with onPause means broadcasts with
        // this action reach the screen only while it is in front; ones sent while it is paused are
        // not delivered here.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("custom-event-name"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

    }

    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // All three values are optional extras; a missing tripstatus makes
                // notificationAlert throw on equals, which is caught below and logged.
                String message = intent.getStringExtra("messageBody");
                String pushmesssageid = intent.getStringExtra("pushmesssageid");
                String tripstatus =intent.getStringExtra("tripstatus");


                Log.d(TAG, "BroadcastMessage: " + message);
                notificationAlert(RequestReturnList.this, message,tripstatus,pushmesssageid);

            } catch (Exception e) {
                Log.d("Exception e", "Exp" + e);
                e.printStackTrace();
            }
        }
    };

    private void process() {

        cancel_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Constant.backSuccessScreen is static state shared with other screens and must be
                // non-null here, since equals is called on it.
                if (Constant.backSuccessScreen.equals("success")) {
                    Intent n = new Intent(ctx, ReviewRideSuccessActivity.class);
                    startActivity(n);
                } else {
                    Intent n = new Intent(ctx, HomeScreen.class);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing HomeScreen instance and removes
                    // the activities above it, this one included, instead of stacking a new home
                    // screen.
                    n.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(n);
                }

            }
        });
    }

    private void requestReturnRide(String clientId, String regclientUserId, String token, String memberEmail, String memberPhone, String memberId, final String filterBy) {

        // A new Retrofit instance is built on every call, using the OkHttp client from Utility and
        // Gson to turn the JSON body into a RequestReturnResponse.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://portal.example/MemberApp-V1.7/api/")
                .client(Utility.getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ServiceAPIClass service = retrofit.create(ServiceAPIClass.class);

        Call<RequestReturnResponse> initialResponse = service.getRequestReturnResponse(clientId, regclientUserId, token,
                memberEmail, memberPhone, memberId);

        initialResponse.enqueue(new Callback<RequestReturnResponse>() {

            @Override
            public void onResponse(Call<RequestReturnResponse> call, Response<RequestReturnResponse> response) {

                try {
                    // Dismissed first, so the spinner goes away whichever status branch follows,
                    // or if one of them throws.
                    if (MemberApplication.progressDialog.isShowing()) {
                        MemberApplication.progressDialog.dismiss();
                    }


                    // A null body throws here; the exception is caught by the outer catch and only
                    // logged.
                    message = response.body().getMessage();
                    System.out.println("message" + message);

                    if (response.body().getStatusCode() == StatusCodes.Success) {

                        // Success with an empty list only shows the no-list text and leaves the
                        // list and image visible, unlike RecordNotFound.
                        if (response.body().getRidesList().size() > 0) {
                            mRidesLists = response.body().getRidesList();


                            HashMap<String, List<RideModel>> expandableListDetail = new HashMap<String, List<RideModel>>();
                            ArrayList<String> dateList = new ArrayList<>();

                            for (int i = 0; i < mRidesLists.size(); i++) {

                                String mAppointmentDate = mRidesLists.get(i).getAppointmentDate();
                                String mAppAppointmentTime = mRidesLists.get(i).getAppAppointmentTime();

                                // The group key is the text before the first "T"; two rides whose
                                // dates share that prefix but differ in time after the "T" land in
                                // the same group.
                                String[] separatedDate = mAppointmentDate.split("T");
                                String fullDate = separatedDate[0] + "T" + mAppAppointmentTime;

                                // Only a new key is appended to dateList, so groups keep the order
                                // of their first appearance in the response even though the
                                // HashMap itself keeps no order.
                                if (expandableListDetail.containsKey(separatedDate[0])) {
                                    List<RideModel> rides = expandableListDetail.get(separatedDate[0]);
                                    rides.add(mRidesLists.get(i));
                                    expandableListDetail.put(separatedDate[0], rides);
                                } else {
                                    List<RideModel> rides = new ArrayList<>();
                                    rides.add(mRidesLists.get(i));
                                    expandableListDetail.put(separatedDate[0], rides);
                                    dateList.add(separatedDate[0]);
                                }

                            }

                            setAdapter(expandableListDetail, dateList);
                            System.out.println("");

                        } else {

                            txtNolist.setVisibility(View.VISIBLE);

                        }

                    } else if (response.body().getStatusCode() == StatusCodes.UnauthorizedUserToken) {

                        ToastUtils.showToastWithMessage(ctx, message, R.color.error);
                        // Clears the stored session and goes to login, passing the remember flag
                        // so that choice can be kept.
                        Utility.clearPreferenceAndGoToLogin(ctx, AppPreferences.INSTANCE.isRemember());

                    } else if (response.body().getStatusCode() == StatusCodes.RecordNotFound) {

                        // Hides the list and image so only the no-list text remains.
                        try {
                            message = response.body().getMessage();
                            txtNolist.setVisibility(View.VISIBLE);
                            imageView2.setVisibility(View.GONE);
                            expandableListView.setVisibility(View.GONE);
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }

                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }

            }

            @Override
            public void onFailure(Call<RequestReturnResponse> call, Throwable t) {
                // Runs on network errors or when the body can't be converted; the list is left
                // untouched.
                MemberApplication.progressDialog.dismiss();
                ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);
            }
        });
    }

    /**
     * Builds the adapter from the day keys and the per-day ride lists, attaches it, and expands
     * every group.
     */
    private void setAdapter(final HashMap<String, List<RideModel>> expandableListDetails, ArrayList expandableListTitle) {
        this.expandableListTitle = expandableListTitle;
        expandableListAdapter = new RequestReturnAdapter(RequestReturnList.this, this.expandableListTitle, expandableListDetails);
        expandableListView.setAdapter(expandableListAdapter);
        // This event fires when any group is expanded
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {


            }
        });


        // This event fires when any group is clicked (not expanded) and returns
        // true if the click has been consumed and false if not
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            // Returning true consumes the header tap, so a group can't be collapsed by tapping it;
            // together with the expand loop at the end, every day stays open.
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                return true;
            }
        });

        // This event fires when any group is collapsed
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {


            }
        });

        // This event fires when any child element is clicked
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                // Returning false leaves child clicks to default handling, so any row action lives
                // in the adapter's views.
                return false;
            }
        });

        // One expandGroup per title; the title list and the adapter's group list are the same
        // object, so the indices match.
        for (int i = 0; i < this.expandableListTitle.size(); i++) {
            expandableListView.expandGroup(i);
        }

    }

    /**
     * Builds a FrancesDialog whose buttons depend on tripStatus: "5" and "6" offer a not-done
     * button that opens the dialer and a done button; "4" offers cancel or keep; any other value
     * gets a single OK. tripStatus must be non-null.
     */
    public void notificationAlert(Context ctx, String tripMessage, final String tripStatus, final String pushmesssageid) {
        FrancesDialog.Builder alert = new FrancesDialog.Builder(ctx);
        alert.setTitle(getString(R.string.app_name));
        alert.setMessage(tripMessage);

        if (tripStatus.equals("5")) {

            alert.setPositiveButton(getResources().getString(R.string.not_picked_up),
                    new android.content.DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();

                            // The dialer opens only when a support number is stored; otherwise the
                            // button just closes the alert.
                            if (memberPhoneNumber != null && !memberPhoneNumber.isEmpty()) {
                                // ACTION_DIAL fills in "+1-" plus the stored number in the dialer
                                // without placing the call.
                                Uri number = Uri.parse("tel:+1-" + memberPhoneNumber);
                                Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                                ctx.startActivity(callIntent);
                            }

                        }
                    });
            alert.setNegativeButton(getResources().getString(R.string.picked_up), new android.content.DialogInterface.OnClickListener() {
                /**
                 * {@inheritDoc}
                 */
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });

        } else if (tripStatus.equals("6")) {
            alert.setPositiveButton(getResources().getString(R.string.not_dropped_off),
                    new android.content.DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();

                            if (memberPhoneNumber != null && !memberPhoneNumber.isEmpty()) {
                                Uri number = Uri.parse("tel:+1-" + memberPhoneNumber);
                                Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                                ctx.startActivity(callIntent);
                            }

                        }
                    });
            alert.setNegativeButton(getResources().getString(R.string.dropped_off), new android.content.DialogInterface.OnClickListener() {
                /**
                 * {@inheritDoc}
                 */
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (tripStatus.equals("6")) {
                        dialog.dismiss();
                        // ratingAlert casts this context to Activity to read the display size, so
                        // it must be an Activity, as RequestReturnList.this is.
                        ratingAlert(ctx);
                    }

                    dialog.dismiss();
                }
            });


        } else if (tripStatus.equals("4")) {
            alert.setPositiveButton(getResources().getString(R.string.cancel_trip),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, final int id) {
                            dialog.dismiss();

                            // Two or more comma-separated fields are enough to show cancelAlert,
                            // but cancelAlert needs eleven before its Yes button opens
                            // CancelRideActivity. With two to ten fields, the user sees the cancel
                            // prompt and Yes only closes it.
                            if (pushmesssageid != null) {
                                String[] separatedpush = pushmesssageid.split(",");
                                dialog.dismiss();
                                if (separatedpush.length >= 2) {

                                    // Appends the cancel_alert_messsage string to the push text to
                                    // form the prompt.
                                    final String msg = tripMessage + getResources().getString(R.string.cancel_alert_messsage);
                                    cancelAlert(ctx, msg, pushmesssageid);

                                }
                            }


                        }
                    });
            alert.setNegativeButton(
                    getResources().getString(R.string.keep_trip),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, final int id) {
                            dialog.dismiss();
                        }
                    });
        } else {

            // Statuses other than "4", "5" and "6" get a single OK button that only dismisses.
            alert.setPositiveButton(
                    getResources().getString(R.string.valid_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
        }
        alert.build().show();
    }

    /**
     * rating alert
     */
    private void ratingAlert(Context ctx) {


        // Assigns the shared dialog field so the Yes listener below dismisses this dialog.
        dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_notification);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The dialog is three quarters of the screen width; for example, 1080 pixels gives 1080 *
        // 3 / 4 = 810 pixels, and the height wraps the content.
        int width = (displaymetrics.widthPixels * 3 / 4);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // Copying the window's current attributes first keeps its other settings, so only width
        // and height change.
        lp.copyFrom(window.getAttributes());
        lp.width = width;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;


        window.setAttributes(lp);
        TextView txtheader = (TextView) dialog.findViewById(R.id.txt_header);
        TextView txtcontent = (TextView) dialog.findViewById(R.id.txt_content);
        TextView txtno = (TextView) dialog.findViewById(R.id.txt_no);
        TextView txtyes = (TextView) dialog.findViewById(R.id.txt_yes);
        txtheader.setText(R.string.app_name);
        txtcontent.setText(R.string.rate_the_trip);
        // The rating prompt has only the Yes button, which just closes it.
        txtno.setVisibility(View.GONE);

        txtyes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });

        dialog.show();

    }

    private void cancelAlert(Context ctx, final String tripMessage, final String pushmesssageid) {


        // Replaces the shared dialog field; the Yes and No listeners below dismiss whatever the
        // field holds when they are tapped.
        dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_notification);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = (displaymetrics.widthPixels * 3 / 4);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = width;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;


        window.setAttributes(lp);
        TextView txtheader = (TextView) dialog.findViewById(R.id.txt_header);
        TextView txtcontent = (TextView) dialog.findViewById(R.id.txt_content);
        TextView txtno = (TextView) dialog.findViewById(R.id.txt_no);
        TextView txtyes = (TextView) dialog.findViewById(R.id.txt_yes);
        // The layout is shared with ratingAlert, so both buttons are given their text and
        // visibility explicitly here.
        txtno.setVisibility(View.VISIBLE);
        txtno.setText(R.string.not_now);
        txtyes.setText(R.string.rate_yes);
        txtheader.setText(R.string.app_name);
        txtcontent.setText(tripMessage);


        txtyes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (pushmesssageid != null) {
                    String[] separatedpush = pushmesssageid.split(",");
                    // indices up to 10 are read below
                    if (separatedpush.length >= 11) {
                        String appointmentdate = separatedpush[6];
                        String appointmentid = separatedpush[5];
                        String pickUpTime = separatedpush[7];
                        String mRideId = separatedpush[9];
                        String mlyftId = separatedpush[10];

                        Intent n = new Intent(ctx, CancelRideActivity.class);
                        n.putExtra("appointmentDate", appointmentdate);
                        n.putExtra("appointmentId", appointmentid);
                        n.putExtra("mappointmentTime", pickUpTime);
                        n.putExtra("mRideId", mRideId);
                        n.putExtra("mLyftId", mlyftId);
                        // The list position passed is always 0, whichever ride the push referred
                        // to.
                        n.putExtra("listposition", 0);
                        startActivity(n);
                    }
                }

            }
        });
        // Not now only closes the dialog and leaves the trip as it is.
        txtno.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }


}
