/*
 * Runs a tabbed ride list. onCreate binds views and reads stored credentials, wires the tab and
 * back taps, reads any push, then calls selectTab, which records the tab in Constant.filter,
 * blanks the list and starts the ScheduledRides request. Each reply is checked against
 * Constant.filter, grouped by day into the expandable list, and then searched once for the ride a
 * pending push names; a match opens that ride's details and closes this screen, and a miss shows
 * the push text instead. A row's pick-me-up action comes back through the adapter listener to a
 * confirmation dialog and then to activateRide, which starts tracking on success.
 */
package com.cylevel.francesmember.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cylevel.francesmember.R;
import com.cylevel.francesmember.adapter.ScheduleRideAdapter;
import com.cylevel.francesmember.application.MemberApplication;
import com.cylevel.francesmember.comman.AppPreferences;
import com.cylevel.francesmember.comman.Constant;
import com.cylevel.francesmember.comman.DateTimeUtils;
import com.cylevel.francesmember.comman.RideType;
import com.cylevel.francesmember.comman.StatusCodes;
import com.cylevel.francesmember.comman.ToastUtils;
import com.cylevel.francesmember.comman.Utility;
import com.cylevel.francesmember.model.requestParam.ActivateRideParam;
import com.cylevel.francesmember.model.responseParam.ActivateRideResponse;
import com.cylevel.francesmember.model.responseParam.RideModel;
import com.cylevel.francesmember.model.responseParam.ScheduleRideResponse;
import com.cylevel.francesmember.serviceAPI.ServiceAPIClass;
import com.cylevel.francesmember.ui.trackride.TrackRideActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The member's rides in three tabs, Past, Today and Future, each fetched from
 * Appointment/ScheduledRides with that FilterBy and grouped by day through ScheduleRideAdapter.
 * The tab is kept in Constant.filter, which ScheduleRideDetails and RequestReturnActivity read;
 * a list started without extras (as ScheduleRideDetails' back does) reopens on that tab.
 * Opened from a push (extras pushmesssageid, messageBody, tripstatus, tripDate) it loads Today and
 * opens the pushed ride's details, forwarding those extras with push "1".
 */
public class ScheduleRideList extends AppCompatActivity {
    private static final String TAG = "ScheduleRideList";
    /**
     * Sent verbatim as the FilterBy argument and stored in Constant.filter; tabOf and rideTypeOf
     * map any string other than Past or Future to the Today case.
     */
    private static final String FILTER_PAST = "Past";
    private static final String FILTER_TODAY = "Today";
    private static final String FILTER_FUTURE = "Future";

    Context ctx;
    TextView back_txt, past_tab, today_tab, future_tab, txtNolist;
    ExpandableListView expandableListView;
    ScheduleRideAdapter expandableListAdapter;
    /**
     * Holds the current pick-me-up prompt so its button listeners can dismiss it; each prompt
     * replaces it.
     */
    Dialog dialog;
    /**
     * message keeps the latest server reply text, which the error and success toasts show.
     */
    String authToken, clientID, regClientUserId, phoneNo, memberId, email, message;
    /**
     * The push this screen was opened for; cleared once the first list after it has been searched.
     */
    String pushmesssageid, messageBody, tripstatus, tripDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_ride_list);
        // init must run first: process and selectTab use the views and credentials it sets, and
        // readPush must come before the tab choice so that a push forces Today.
        init();
        process();
        readPush(getIntent());
        // A push always loads Today, whatever tab was last used, and openPushedRide then searches
        // only the list that comes back.
        if (pushmesssageid != null) {
            selectTab(FILTER_TODAY);
        } else {
            // Only TrackRideActivity's push path relies on this flag (it makes ScheduleRideDetails
            // skip the pickup/drop-off prompt already answered); an ordinary visit resets it.
            Constant.notificationClicked = false;
            openLastTab();
        }
    }

    /**
     * Any stored value other than Past or Future falls back to Today.
     */
    private void openLastTab() {
        if (Constant.filter.equals(FILTER_PAST) || Constant.filter.equals(FILTER_FUTURE)) {
            selectTab(Constant.filter);
        } else {
            selectTab(FILTER_TODAY);
        }
    }

    /**
     * A push tapped while this list is in the task arrives here (SINGLE_TOP|CLEAR_TOP).
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Without a push the list stays on its current tab and is not fetched again; setIntent
        // keeps getIntent pointing at the newest intent.
        readPush(intent);
        if (pushmesssageid != null) {
            selectTab(FILTER_TODAY);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while in the foreground, paired with the unregister in onPause, so
        // broadcasts sent while the list is paused are not received.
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
                String message = intent.getStringExtra("messageBody");
                Log.d(TAG, "BroadcastMessage: " + message);
                Utility.showNotificationDialog(ScheduleRideList.this, message);
                // A ride push changes a ride's status, so the shown tab is fetched again.
                selectTab(Constant.filter);
            } catch (Exception e) {
                // A failure in the dialog or the refetch is only logged, so a broadcast cannot
                // crash the screen.
                Log.e(TAG, "Exp" + e, e);
            }
        }
    };

    private void init() {
        ctx = this;
        back_txt = (TextView) findViewById(R.id.scheduleRideBackTextView);
        past_tab = (TextView) findViewById(R.id.pastTabTextView);
        today_tab = (TextView) findViewById(R.id.todayTabTextView);
        future_tab = (TextView) findViewById(R.id.futureTabTextView);
        txtNolist = (TextView) findViewById(R.id.noListTextView);
        expandableListView = (ExpandableListView) findViewById(R.id.scheduleRideExpListView);

        // The credentials are read once per creation, so every later request from this instance
        // uses the values stored at that point.
        authToken = AppPreferences.INSTANCE.getAuthToken();
        clientID = AppPreferences.INSTANCE.getClientId();
        regClientUserId = AppPreferences.INSTANCE.getRegClientUserId();
        memberId = AppPreferences.INSTANCE.getMemberId();
        email = AppPreferences.INSTANCE.getLoginEmail();
        phoneNo = AppPreferences.INSTANCE.getPhone();
    }

    private void process() {
        past_tab.setOnClickListener(v -> selectTab(FILTER_PAST));
        today_tab.setOnClickListener(v -> selectTab(FILTER_TODAY));
        future_tab.setOnClickListener(v -> selectTab(FILTER_FUTURE));

        // Same exit as RequestReturnList: back to the booking success screen when it opened this
        // list, otherwise to the HomeScreen already in the task.
        back_txt.setOnClickListener(v -> {
            if (Constant.backSuccessScreen.equals("success")) {
                Intent n = new Intent(ctx, ReviewRideSuccessActivity.class);
                startActivity(n);
            } else {
                Intent n = new Intent(ctx, HomeScreen.class);
                // CLEAR_TOP with SINGLE_TOP removes everything above the existing HomeScreen and
                // hands this intent to its onNewIntent instead of creating a second home.
                n.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(n);
            }
        });
    }

    private void readPush(Intent intent) {
        // Only an intent that carries pushmesssageid overwrites the push fields; any other intent
        // leaves an earlier push that has not been cleared in place.
        if (intent.hasExtra("pushmesssageid")) {
            pushmesssageid = intent.getStringExtra("pushmesssageid");
            messageBody = intent.getStringExtra("messageBody");
            tripstatus = intent.getStringExtra("tripstatus");
            tripDate = intent.getStringExtra("tripDate");
        }
    }

    /**
     * Marks the tab, stores its filter for the screens opened from the list, and fetches its rides.
     */
    private void selectTab(String filterBy) {
        // Stored before the request goes out, so scheduledRides can drop replies for a tab the
        // user has since left.
        Constant.filter = filterBy;
        // Given one of the three filters, exactly one tab ends up selected and bold.
        markTab(past_tab, filterBy.equals(FILTER_PAST));
        markTab(today_tab, filterBy.equals(FILTER_TODAY));
        markTab(future_tab, filterBy.equals(FILTER_FUTURE));

        txtNolist.setVisibility(View.GONE);
        expandableListView.setVisibility(View.VISIBLE);
        // Removing the adapter empties the list at once, so the previous tab's rides are not shown
        // under the new tab while it loads.
        expandableListView.setAdapter((ScheduleRideAdapter) null);

        if (MemberApplication.isNetworkAvailable(ctx)) {
            MemberApplication.showProgressDialog(ctx);
            scheduledRides(clientID, regClientUserId, authToken, email, phoneNo, memberId, filterBy);
        } else {
            // Offline, only a toast appears; the list stays blank while Constant.filter already
            // names the new tab.
            ToastUtils.showToastWithMessage(ctx, getString(R.string.internet_check), R.color.error);
        }
    }

    private void markTab(TextView tab, boolean selected) {
        tab.setSelected(selected);
        tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
    }

    private void scheduledRides(String clientId, String regclientUserId, String token, String memberEmail, String memberPhone, String memberId, final String filterBy) {
        // A client is built for each request with the shared OkHttp client and Gson; Retrofit on
        // Android runs these callbacks on the main thread, so they can update views directly.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://portal.example/MemberApp-V1.7/api/")
                .client(Utility.getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ServiceAPIClass service = retrofit.create(ServiceAPIClass.class);
        service.ScheduleRideResponse(clientId, regclientUserId, token, memberEmail, memberPhone, memberId, filterBy).enqueue(new Callback<ScheduleRideResponse>() {
            @Override
            public void onResponse(Call<ScheduleRideResponse> call, Response<ScheduleRideResponse> response) {
                // The dialog is dismissed before the stale-reply check, so it closes even when the
                // reply is dropped.
                if (MemberApplication.progressDialog.isShowing()) {
                    MemberApplication.progressDialog.dismiss();
                }
                // An answer for a tab left meanwhile is dropped.
                if (!filterBy.equals(Constant.filter)) {
                    // Example: tapping Past and then Future before Past answers leaves
                    // Constant.filter at Future, so the Past reply ends here unused.
                    return;
                }
                try {
                    // A reply with no parsed body, such as an HTTP error, gets only the generic
                    // error toast.
                    if (response.body() == null) {
                        ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);
                        return;
                    }
                    message = response.body().getMessage();
                    if (response.body().getStatusCode() == StatusCodes.Success) {
                        ArrayList<RideModel> mRidesLists = response.body().getRidesList();
                        if (mRidesLists != null && mRidesLists.size() > 0) {
                            // Groups keyed by the date part of AppointmentDate, in the order the
                            // dates first appear, as RequestReturnList does.
                            HashMap<String, List<RideModel>> expandableListDetail = new HashMap<>();
                            ArrayList<String> dateList = new ArrayList<>();
                            for (RideModel ride : mRidesLists) {
                                // Keeps the text before the first T, so rides on the same day
                                // share a group whatever their times; a value without T is used
                                // whole, and a null date throws into the catch below, leaving the
                                // list empty.
                                String date = ride.getAppointmentDate().split("T")[0];
                                if (!expandableListDetail.containsKey(date)) {
                                    expandableListDetail.put(date, new ArrayList<RideModel>());
                                    dateList.add(date);
                                }
                                expandableListDetail.get(date).add(ride);
                            }
                            setAdapter(expandableListDetail, dateList, filterBy);
                            // Either outcome clears the push fields, so a later refetch of this
                            // tab does not open the ride again.
                            openPushedRide(expandableListDetail, dateList, filterBy);
                        } else {
                            // A successful but empty list keeps the list view visible, shows the
                            // no-list text over it, and turns any pending push into a plain
                            // message.
                            txtNolist.setVisibility(View.VISIBLE);
                            showUnmatchedPush();
                        }
                    } else if (response.body().getStatusCode() == StatusCodes.UnauthorizedUserToken) {
                        ToastUtils.showToastWithMessage(ctx, message, R.color.error);
                        Utility.clearPreferenceAndGoToLogin(ctx, AppPreferences.INSTANCE.isRemember());
                    } else if (response.body().getStatusCode() == StatusCodes.RecordNotFound) {
                        // Not-found hides the list view as well, unlike the empty-success case
                        // above.
                        txtNolist.setVisibility(View.VISIBLE);
                        expandableListView.setVisibility(View.GONE);
                        showUnmatchedPush();
                    } else {
                        // Any other status shows the server's message and leaves the list blank;
                        // the push stays pending.
                        ToastUtils.showToastWithMessage(ctx, message, R.color.error);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }

            @Override
            public void onFailure(Call<ScheduleRideResponse> call, Throwable t) {
                // Network or parse failure: the push is kept and the list stays blank.
                MemberApplication.progressDialog.dismiss();
                ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);
            }
        });
    }

    private void setAdapter(HashMap<String, List<RideModel>> expandableListDetail, final List<String> expandableListTitle, String filterBy) {
        expandableListAdapter = new ScheduleRideAdapter(ScheduleRideList.this, expandableListTitle, expandableListDetail);
        // Tells the adapter which tab its rows belong to; the pick-me-up listener routes a row's
        // request back to this screen's prompt.
        expandableListAdapter.currentSelectedTab = tabOf(filterBy);
        expandableListAdapter.setOnPickMeUpNowListener(ride -> pickMeUpAlert(ride));
        expandableListView.setAdapter(expandableListAdapter);
        // Group taps are consumed, so every day stays expanded; the adapter's rows open the
        // details themselves.
        expandableListView.setOnGroupClickListener((parent, v, groupPosition, id) -> true);
        // Group indexes follow dateList order, which is also the title order the adapter receives,
        // so every day is expanded.
        for (int i = 0; i < expandableListTitle.size(); i++) {
            expandableListView.expandGroup(i);
        }
    }

    /**
     * Any filter other than Past or Future maps to the Today tab.
     */
    private int tabOf(String filterBy) {
        if (filterBy.equals(FILTER_PAST)) {
            return ScheduleRideAdapter.TAB_PAST;
        } else if (filterBy.equals(FILTER_FUTURE)) {
            return ScheduleRideAdapter.TAB_FUTURE;
        }
        return ScheduleRideAdapter.TAB_TODAY;
    }

    /**
     * Same fallback as tabOf; the result tells ScheduleRideDetails which kind of ride it shows.
     */
    private RideType rideTypeOf(String filterBy) {
        if (filterBy.equals(FILTER_PAST)) {
            return RideType.PAST;
        } else if (filterBy.equals(FILTER_FUTURE)) {
            return RideType.FUTURE;
        }
        return RideType.TODAY;
    }

    /**
     * Opens the details of the ride a push names, the way the adapter's row tap does, plus the
     * push extras ScheduleRideDetails reads. A payload of 11 or more fields (a cancel push, sent
     * whole as pushmesssageid) names the appointment in field 5, as its cancel prompts read it;
     * a shorter one carries the trip id as pushmesssageid.
     */
    private void openPushedRide(HashMap<String, List<RideModel>> expandableListDetail, List<String> dateList, String filterBy) {
        // With no pending push the freshly shown list is left as it is.
        if (pushmesssageid == null) {
            return;
        }
        String[] pushFields = pushmesssageid.split(",");
        // Example: a payload with 11 comma-separated fields is cancel data and its sixth field
        // (index 5) is compared with appointment ids; a one-field payload, or even a ten-field
        // one, is compared whole with trip ids.
        boolean isCancelData = pushFields.length >= 11;
        // The search goes day by day and then row by row and stops at the first match, so a push
        // that matches several legs opens the earliest listed one.
        for (String date : dateList) {
            List<RideModel> group = expandableListDetail.get(date);
            for (int i = 0; i < group.size(); i++) {
                RideModel ride = group.get(i);
                boolean matches = isCancelData ? pushFields[5].equals(ride.getAppointmentId()) : pushmesssageid.equals(ride.getTripId());
                if (matches) {
                    // The flags the adapter sets on a ride while showing its row.
                    ride.setLastRecord(i == group.size() - 1 ? "1" : "0");
                    // Any other status, including null, gives "false"; calling equals on the
                    // constant keeps a null status from throwing.
                    ride.setRatingStatus("8".equals(ride.getTripStatus()) || "54".equals(ride.getTripStatus()) ? "true" : "false");
                    ride.setTotalLegCount(group.size());
                    // The matched ride is also published through Constant.mRidesListObj alongside
                    // the extra.
                    Constant.mRidesListObj = ride;

                    Intent intent = new Intent(ctx, ScheduleRideDetails.class);
                    intent.putExtra(ScheduleRideDetails.RIDE_DETAILS_EXTRA_KEY, ride);
                    intent.putExtra(ScheduleRideDetails.RIDE_TYPE_EXTRA_KEY, rideTypeOf(filterBy));
                    intent.putExtra("push", "1");
                    intent.putExtra("pushmesssageid", pushmesssageid);
                    intent.putExtra("messageBody", messageBody);
                    intent.putExtra("tripstatus", tripstatus);
                    intent.putExtra("tripDate", tripDate);
                    if (isCancelData) {
                        intent.putExtra("cancelData", pushmesssageid);
                    }
                    // listposition carries the day group's size, that is, the number of rides that
                    // day, not the ride's index.
                    intent.putExtra("listposition", group.size());
                    // Cleared before leaving, so nothing handles this push a second time.
                    clearPush();
                    startActivity(intent);
                    // ScheduleRideDetails' back starts a new list, so this one closes, as
                    // ChatActivity does for a pushed conversation.
                    finish();
                    return;
                }
            }
        }
        // No ride matched: the push text is shown in a dialog and the push is dropped.
        showUnmatchedPush();
    }

    /**
     * A push whose ride is not in the list is shown as a message.
     */
    private void showUnmatchedPush() {
        if (pushmesssageid != null) {
            // The body is copied first because clearPush nulls the field the dialog needs.
            String pushMessage = messageBody;
            clearPush();
            Utility.showNotificationDialog(ScheduleRideList.this, pushMessage);
        }
    }

    private void clearPush() {
        pushmesssageid = null;
        messageBody = null;
        tripstatus = null;
        tripDate = null;
    }

    /**
     * Asks before sending the driver, with RequestReturnAdapter's confirmation.
     */
    private void pickMeUpAlert(final RideModel ride) {
        dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.alert_addmember);
        // Color 0 is fully transparent, which removes the dialog window's default background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Three quarters of the screen width; for example, a 1080 px wide display gives an 810 px
        // dialog.
        int width = displaymetrics.widthPixels * 3 / 4;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // copyFrom keeps the window's other attributes, so only width and height change.
        lp.copyFrom(window.getAttributes());
        lp.width = width;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        TextView headerTextView = (TextView) dialog.findViewById(R.id.headerTextView);
        TextView contentTextView = (TextView) dialog.findViewById(R.id.contentTextView);
        TextView noTextView = (TextView) dialog.findViewById(R.id.noTextView);
        TextView yesTextView = (TextView) dialog.findViewById(R.id.yesTextView);

        headerTextView.setText(R.string.pickup_me);
        yesTextView.setText(R.string.yes);
        contentTextView.setText(R.string.sure_pickup);

        noTextView.setOnClickListener(v -> dialog.dismiss());
        yesTextView.setOnClickListener(v -> {
            dialog.dismiss();
            // Connectivity is checked when Yes is tapped, not when the prompt opens.
            if (MemberApplication.isNetworkAvailable(ctx)) {
                MemberApplication.showProgressDialog(ctx);
                activateRide(ride);
            } else {
                ToastUtils.showToastWithMessage(ctx, getString(R.string.internet_check), R.color.error);
            }
        });
        dialog.show();
    }

    /**
     * Asks for the pending ride to be picked up now (AppointmentDetailId = its trip id, date and
     * time = now) and, once accepted, tracks it.
     */
    private void activateRide(RideModel ride) {
        // One Date feeds both strings, so the date and the time always describe the same instant,
        // even around midnight.
        Date now = new Date();
        // Locale.US keeps the formatted digits in ASCII whatever the device language.
        ActivateRideParam param = new ActivateRideParam(authToken, regClientUserId, ride.getTripId(),
                DateTimeUtils.format(now, "yyyy-MM-dd", Locale.US), DateTimeUtils.format(now, "HH:mm:ss", Locale.US));

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://portal.example/MemberApp-V1.7/api/")
                .client(Utility.getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ServiceAPIClass service = retrofit.create(ServiceAPIClass.class);
        service.activateRide(param).enqueue(new Callback<ActivateRideResponse>() {
            @Override
            public void onResponse(Call<ActivateRideResponse> call, Response<ActivateRideResponse> response) {
                // Dismissed before the body is read, so the dialog closes on every response.
                if (MemberApplication.progressDialog.isShowing()) {
                    MemberApplication.progressDialog.dismiss();
                }
                try {
                    if (response.body() == null) {
                        ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);
                        return;
                    }
                    message = response.body().getMessage();
                    if (response.body().getStatusCode() == StatusCodes.Success) {
                        ToastUtils.showToastWithMessage(ctx, message, R.color.success);
                        // Tracking uses the trip id from the reply, not the ride's own; this list
                        // is not finished and stays below the tracking screen.
                        TrackRideActivity.startTrackRideActivity(ctx, response.body().getTripId(), false);
                    } else if (response.body().getStatusCode() == StatusCodes.UnauthorizedUserToken) {
                        ToastUtils.showToastWithMessage(ctx, message, R.color.error);
                        Utility.clearPreferenceAndGoToLogin(ctx, AppPreferences.INSTANCE.isRemember());
                    } else {
                        // Any other status only shows the server's message; the ride list is not
                        // refreshed.
                        ToastUtils.showToastWithMessage(ctx, message, R.color.error);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }

            @Override
            public void onFailure(Call<ActivateRideResponse> call, Throwable t) {
                // On failure the ride stays pending and the user can ask again from its row.
                MemberApplication.progressDialog.dismiss();
                ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);
            }
        });
    }
}
