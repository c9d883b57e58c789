/*
 * Shows the details of one scheduled ride and the actions a member can take on it. onCreate binds
 * views, then init reads the ride from the intent extras and preferences and starts the details
 * request, then process lays out the screen for the list tab held in Constant.filter and installs
 * the click and rating listeners. The details request finishes later on the main thread and fills
 * addresses, times, leg limits and the day strings the ETA action checks, so listeners that read
 * those fields act differently before and after it. Ratings go to a second service call, and push
 * data from a local broadcast or the launch extras opens dialogs that lead to calling, messaging,
 * rating or cancelling.
 */
package com.cylevel.francesmember.screen;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.cylevel.francesmember.R;
import com.cylevel.francesmember.application.MemberApplication;
import com.cylevel.francesmember.comman.AppPreferences;
import com.cylevel.francesmember.comman.Constant;
import com.cylevel.francesmember.comman.DateTimeUtils;
import com.cylevel.francesmember.comman.FrancesDialog;
import com.cylevel.francesmember.comman.GPSTracker;
import com.cylevel.francesmember.comman.RideType;
import com.cylevel.francesmember.comman.StatusCodes;
import com.cylevel.francesmember.comman.ToastUtils;
import com.cylevel.francesmember.comman.Utility;
import com.cylevel.francesmember.comman.ViewUtils;
import com.cylevel.francesmember.model.requestParam.CurrentRideParam;
import com.cylevel.francesmember.model.requestParam.RatingServiceParam;
import com.cylevel.francesmember.model.responseParam.RatingServiceResponse;
import com.cylevel.francesmember.model.responseParam.RideModel;
import com.cylevel.francesmember.model.responseParam.ScheduleRideDetailsResponse;
import com.cylevel.francesmember.serviceAPI.ServiceAPIClass;
import com.cylevel.francesmember.ui.trackride.TrackRideActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Fields are state shared across steps: init fills them from extras and preferences, the details
 * response overwrites several (legCd, appointmentTime, pickupTime, the addresses), and click
 * listeners read whatever values are current when tapped.
 */
public class ScheduleRideDetails extends AppCompatActivity {
    /**
     * Extra keys for the ride model and its RideType; the ride key is reused when forwarding the
     * ride to AdditionalRideActivity.
     */
    public static final String RIDE_DETAILS_EXTRA_KEY = "RideDetails";
    public static final String RIDE_TYPE_EXTRA_KEY = "RideType";
    /**
     * Request code given to the location-settings resolution; onActivityResult does not compare
     * it.
     */
    public static final int REQUEST_LOCATION = 998;
    private static final String TAG = "ScheduleRideDetails";
    /**
     * backFun holds the "push" extra, cancelData the comma-separated cancellation payload that
     * cancelAlert splits, and returnRideTime the pickup text built in the details response.
     */
    String backFun, cancelData, isReturn, tripType, returnRideTime, mDoTelephone;
    String listposition, ratingStatus;
    ImageView schedule_back, img_bottom_divider;
    Context ctx;
    TextView schedule_title, schedule_time, appointment_time, pickup, home, home_address, txtDroplocation, drop_choose_location, getConformation;
    TextView txtTransport, txtTransePort, txtRating, txtCancelRide, txtEstimateTime, txtscheduleAdditional, txtCustomMessage;
    String providerId, tripStatus;
    String authToken, puState, mTripId, memberPhoneNumber, homeAddress;
    /**
     * mDate and mTime come from the ride model and feed Utility.minusOneHour; today_date and
     * given_date are day strings written by the details response.
     */
    String today_date, given_date, doZip, mTime, mDate, tripDate;
    /**
     * Network availability sampled once in init; the Past rating listener still reads this value
     * later, so a connection change after start is not seen.
     */
    boolean status;
    String mRatingValue, mRating, mRideId, mLyftId, mIsLyftProvider, mParentTripGroupId;
    String rating, latitudeValue, longitudeValue, appointmentId;
    /**
     * The address fields without a suffix hold the server text, and the ones ending in 1 carry an
     * appended phone number when one exists.
     */
    String pickupTime, originAddress1, destinationAddress1, appointmentDate, appointmentTime, destinationAddress, originAddress;
    String maxLegCd, legCd, puTelePhone, puFacilityName, puZip, isLastRecord, totalLeg;
    /**
     * Holds the construction time until parseAppointmentDate merges the list ride's date and time
     * into it.
     */
    Date fullDateTime = new Date();
    Bundle bundle;
    RatingBar scheduleRating;
    RelativeLayout rlTransport, rattingLayout, rating_rl;
    Dialog dialog;
    String puStreet, mPuTelephone, messageBody, tripstatus;
    GPSTracker gps;
    /**
     * Position from the "listposition" extra; Bundle.getInt yields 0 when the key is missing, so
     * listposition then reads "0", while a value of 8 blocks further added rides.
     */
    int listPositionAsInt;
    /**
     * Result code a child screen returns with a chosen provider; compared in onActivityResult.
     */
    int SETPROVIDER = 999;
    /**
     * Ride passed in the extras; init reads it as soon as extras exist, so a launch with extras
     * must include it.
     */
    private RideModel rideDetail;
    /**
     * Bound by ButterKnife.bind in onCreate, which runs before init hides it for past rides.
     */
    @BindView(R.id.trackRideTextView)
    View trackRideView;
    String messagenew;
    /**
     * Stays FUTURE unless the RideType extra is present; PAST hides tracking and makes
     * checkRattingAllowed return true.
     */
    private RideType rideType = RideType.FUTURE;
    Date appointmentDay = null;
    String memberId;
    String regClientUserId;
    String messageID;
    String pushmesssageid;
    String message;
    String pushMessage;
    /**
     * 12-hour pickup text from get12HrsFormat, set in the details response; the value "11:59 PM"
     * stops adding a ride from the Today tab.
     */
    String timeValidation;

    /**
     * Order matters: bind before init, because init hides trackRideView; init before process,
     * because process reads legCd, listposition, mRatingValue and isLastRecord set there. The
     * details request started in init answers only after process has run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_ride_details);
        ButterKnife.bind(this);
        init();
        process();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregister since the activity is not visible

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Register to receive "custom-event-name" broadcasts
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("custom-event-name"));
    }

    private void init() {
        ctx = ScheduleRideDetails.this;
        img_bottom_divider = (ImageView) findViewById(R.id.bottomDividerImageView);
        schedule_back = (ImageView) findViewById(R.id.backView);
        schedule_title = (TextView) findViewById(R.id.headerTextView);
        schedule_time = (TextView) findViewById(R.id.scheduleTimeTextView);
        appointment_time = (TextView) findViewById(R.id.appointmentTimeTextView);
        pickup = (TextView) findViewById(R.id.pickupTextView);
        home = (TextView) findViewById(R.id.homeTextView);
        home_address = (TextView) findViewById(R.id.homeAddressTextView);
        txtDroplocation = (TextView) findViewById(R.id.dropLocationTextView);
        drop_choose_location = (TextView) findViewById(R.id.chooseDropLocationTextView);
        txtRating = (TextView) findViewById(R.id.ratingTextView);
        txtTransePort = (TextView) findViewById(R.id.transProviderTextView);
        txtTransport = (TextView) findViewById(R.id.transportTextView);
        txtscheduleAdditional = (TextView) findViewById(R.id.scheduleAdditionalTextView);
        txtEstimateTime = (TextView) findViewById(R.id.estimateTimeTextView);
        getConformation = (TextView) findViewById(R.id.getConfirmationTextView);
        txtCustomMessage = (TextView) findViewById(R.id.customMessageTextView);
        txtCancelRide = (TextView) findViewById(R.id.cancelRideTextView);
        rattingLayout = (RelativeLayout) findViewById(R.id.ratingLayout);
        // Both fields look up the same id, so rattingLayout and rating_rl are one view.
        rating_rl = (RelativeLayout) findViewById(R.id.ratingLayout);
        scheduleRating = (RatingBar) findViewById(R.id.scheduleRatingBar);
        rlTransport = (RelativeLayout) findViewById(R.id.transportLayout);

        try {
            // check if the location permission is granted
            if (!checkLocationPermission() == true) {
                // Request code 1 is matched in onRequestPermissionsResult; until the grant arrives
                // gps stays null.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);

            } else {
                gps = new GPSTracker(ScheduleRideDetails.this);
            }
            // Session values from preferences; the token and ids go into every service call, and
            // getNeedAssistance supplies the number the dial actions use.
            regClientUserId = AppPreferences.INSTANCE.getRegClientUserId();
            memberId = AppPreferences.INSTANCE.getMemberId();
            authToken = AppPreferences.INSTANCE.getAuthToken();
            memberPhoneNumber = AppPreferences.INSTANCE.getNeedAssistance();
            homeAddress = AppPreferences.INSTANCE.getHomeAddress();

            // Defaults used when no extras arrive; the ride model overwrites legCd below.
            legCd = "1";
            tripType = Constant.tripType;
            isReturn = Constant.returnRide;
            rating = "0";
            puTelePhone = "9999";
            puFacilityName = "";
            status = MemberApplication.isNetworkAvailable(ctx);
            bundle = getIntent().getExtras();
            // Without extras rideDetail, mTripId and the other ride values stay null, and the
            // details request below is still sent with a null trip id.
            if (bundle != null) {
                backFun = bundle.getString("push");
                cancelData = bundle.getString("cancelData");
                messagenew = bundle.getString("messageBody");
                pushmesssageid = bundle.getString("pushmesssageid");
                tripstatus = bundle.getString("tripstatus");
                tripDate = bundle.getString("tripDate");
                rideDetail = (RideModel) bundle.getSerializable(RIDE_DETAILS_EXTRA_KEY);

                if (bundle.containsKey(RIDE_TYPE_EXTRA_KEY)) {
                    // The cast needs the extra to be a RideType; any other serializable type
                    // throws and is caught below.
                    rideType = (RideType) bundle.getSerializable(RIDE_TYPE_EXTRA_KEY);
                }
                mTripId = rideDetail.getTripId();
                mParentTripGroupId = rideDetail.getParentTripGroupId();
                appointmentId = rideDetail.getAppointmentId();
                mRatingValue = rideDetail.getRating();
                mIsLyftProvider = rideDetail.isLyftProvider();
                mRideId = rideDetail.getRideId();
                mLyftId = rideDetail.getLyftId();
                mDate = rideDetail.getAppointmentDate();
                mTime = rideDetail.getAppAppointmentTime();
                puZip = rideDetail.getPuZip();
                puState = rideDetail.getPuState();
                doZip = rideDetail.getDoZip();
                puStreet = rideDetail.getPuStreet();
                messageID = rideDetail.getMessageID();
                legCd = rideDetail.getLegCd();
                isLastRecord = rideDetail.isLastRecord();
                // tripstatus from the extras is replaced here by the ride's own status, so the
                // status-"4" check in the details response uses the ride's value.
                tripstatus = rideDetail.getTripStatus();
                mPuTelephone = rideDetail.getPuTelephone();
                mDoTelephone = rideDetail.getDoTelephone();
                messageBody = rideDetail.getMessage();
                ratingStatus = rideDetail.getRatingStatus();
                tripStatus = rideDetail.getTripStatus();

                // Kept twice: as text for the "8" comparisons and as an int forwarded to the
                // confirmation and cancel screens.
                listposition = bundle.getInt("listposition") + "";
                listPositionAsInt = bundle.getInt("listposition");

            }
            if (status == true) {
                // The shared progress dialog shown here is dismissed by either callback of
                // scheduleRideDetails.
                MemberApplication.showProgressDialog(ctx);
                scheduleRideDetails(mTripId, regClientUserId, authToken, memberId);
            } else {
                ToastUtils.showToastWithMessage(ctx, this.getString(R.string.internet_check), R.color.error);
            }
            // When Constant.notificationClicked is true for these statuses the return ends init
            // early, so the rating, add-ride and tracking setup below does not run; otherwise the
            // pickup or drop-off question is shown first.
            if (tripStatus != null && (tripStatus.equals("5") || tripStatus.equals("6"))) {
                if (Constant.notificationClicked == true) {
                    return;
                }
                notificationStatus(ctx, messageBody, tripStatus, pushmesssageid);

            }
            if (ratingStatus != null && ratingStatus.equals("true") || tripDate != null && tripDate.equals("6")) {
                rattingLayout.setVisibility(View.VISIBLE);
                scheduleRating.setEnabled(true);
            }
            if (tripStatus != null && tripStatus.equals("6")) {
                rattingLayout.setVisibility(View.VISIBLE);
                scheduleRating.setEnabled(true);
            }
            if (mRatingValue != null && !mRatingValue.isEmpty()) {
                // A non-numeric rating throws NumberFormatException, which the catch below logs,
                // skipping the remaining setup.
                scheduleRating.setRating((Float.parseFloat(mRatingValue)));
            }
            // Only a last-record value of "1" shows the add-ride action; null, empty or other
            // values hide it.
            if (isLastRecord != null && !isLastRecord.isEmpty() && isLastRecord.equals("1")) {
                txtscheduleAdditional.setVisibility(View.VISIBLE);
            } else {
                txtscheduleAdditional.setVisibility(View.GONE);
            }
            // Past rides cannot be tracked, so the track action is removed from the layout.
            if (rideType == RideType.PAST) trackRideView.setVisibility(View.GONE);

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Only one permission is requested with code 1, so the first result decides; an empty result
     * array from a cancelled request leaves gps null.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    gps = new GPSTracker(ScheduleRideDetails.this);
                }

            }
        }
    }

    /**
     * Either fine or coarse permission counts, so with only coarse granted init builds the tracker
     * without asking for fine.
     */
    public boolean checkLocationPermission() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Lays out the screen for Constant.filter: "Past", "Today" and "Future" each get their own
     * visibility and rating setup, and any other value keeps the layout defaults for those views.
     * Click listeners are then set for the actions. Both Past and Today branches dereference
     * Constant.mRidesListObj, so it must be set before this screen opens.
     */
    private void process() {
        // Runs first so fullDateTime, appointmentTime and appointmentId reflect the list ride
        // before the listeners below read them.
        parseAppointmentDate();
        // maxLegCd is still null here because only the details response sets it, so only legCd and
        // listposition decide; the response repeats the test with maxLegCd. Alpha 0 hides the
        // button while it keeps its space and still takes clicks.
        if ((legCd != null && legCd.equals("16")) || (maxLegCd != null && maxLegCd.equals("16"))
                || (listposition != null && listposition.equals("8"))) {
            txtscheduleAdditional.setAlpha(0);
        } else {
            txtscheduleAdditional.setAlpha(1);
        }

        // Rating is offered when the list ride's status is "8" or "54", or this ride's status is
        // "6".
        if (Constant.filter.equals("Past")) {
            if ((Constant.mRidesListObj.getTripStatus() != null && (Constant.mRidesListObj.getTripStatus().equals("8")
                    || Constant.mRidesListObj.getTripStatus().equals("54"))) || (tripStatus != null && tripStatus.equals("6"))) {
                rating_rl.setVisibility(View.VISIBLE);
            } else {
                rating_rl.setVisibility(View.GONE);
            }
            if ((mRatingValue != null && !mRatingValue.isEmpty())) {
                scheduleRating.setRating((Float.parseFloat(mRatingValue)));
            }
            // Submits only when the list ride's status is "8" or "54". The star value is rounded
            // and sent as text, so 2.5 becomes "3" and 2.4 becomes "2". A stored rating other than
            // "0" blocks resubmission and resets the bar to the stored value.
            scheduleRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    if (Constant.mRidesListObj.getTripStatus() != null && (Constant.mRidesListObj.getTripStatus().equals("8") || Constant.mRidesListObj.getTripStatus().equals("54"))) {
                        int ratingInt = (int) Math.round(rating);
                        mRating = String.valueOf(ratingInt);
                        if (!TextUtils.isEmpty(mRatingValue) && !mRatingValue.equals("0")) {
                            scheduleRating.setEnabled(true);
                            scheduleRating.setIsIndicator(false);
                            ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.rating_completed), R.color.info);
                            scheduleRating.setRating((Float.parseFloat(mRatingValue)));
                        } else if (status == true) {
                            MemberApplication.showProgressDialog(ctx);
                            // pickupTime here is the value from the details response, null until
                            // it arrives.
                            ratingService(authToken, pickupTime, regClientUserId, mRating, appointmentId, memberId);
                        }
                    }
                }
            });

            if (isLastRecord != null && !isLastRecord.isEmpty() && isLastRecord.equals("1")) {
                txtscheduleAdditional.setVisibility(View.VISIBLE);
            } else {
                txtscheduleAdditional.setVisibility(View.GONE);
            }
            if ((legCd != null && legCd.equals("16")) || (maxLegCd != null && maxLegCd.equals("16"))
                    || (listposition != null && listposition.equals("8"))) {
                txtscheduleAdditional.setVisibility(View.VISIBLE);
                txtscheduleAdditional.setAlpha(Float.valueOf("0.4"));

            }

            // The Past tab ends with add-ride, ETA and confirmation removed and cancel plus
            // divider INVISIBLE, which keeps their space in the layout.
            txtscheduleAdditional.setVisibility(View.GONE);
            txtEstimateTime.setVisibility(View.GONE);
            getConformation.setVisibility(View.GONE);
            txtCancelRide.setVisibility(View.INVISIBLE);
            img_bottom_divider.setVisibility(View.INVISIBLE);

        } else if (Constant.filter.equals("Today")) {
            if ((Constant.mRidesListObj.getTripStatus() != null && (Constant.mRidesListObj.getTripStatus().equals("8")
                    || Constant.mRidesListObj.getTripStatus().equals("54"))) || (tripStatus != null && tripStatus.equals("6"))) {
                rating_rl.setVisibility(View.VISIBLE);
            } else {
                rating_rl.setVisibility(View.GONE);
            }
            if (tripStatus != null && tripStatus.equals("6")) {
                rattingLayout.setVisibility(View.VISIBLE);
                scheduleRating.setEnabled(true);
            }
            if ((mRatingValue != null && !mRatingValue.isEmpty())) {
                scheduleRating.setRating((Float.parseFloat(mRatingValue)));
            }
            if (isLastRecord != null && !isLastRecord.isEmpty() && isLastRecord.equals("1")) {
                txtscheduleAdditional.setVisibility(View.VISIBLE);
            } else {
                txtscheduleAdditional.setVisibility(View.GONE);
            }
            if ((legCd != null && legCd.equals("16")) || (maxLegCd != null && maxLegCd.equals("16"))
                    || (listposition != null && listposition.equals("8"))) {
                txtscheduleAdditional.setVisibility(View.VISIBLE);
                txtscheduleAdditional.setAlpha(Float.valueOf("0.4"));

            }
            // This listener reads pickupTime and appointmentId from the list ride on every change,
            // overwriting the fields later forwarded by the cancel and confirmation actions.
            scheduleRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    int ratingInt = (int) Math.round(rating);
                    mRating = String.valueOf(ratingInt);
                    pickupTime = Constant.mRidesListObj.getAppAppointmentTime();
                    appointmentId = Constant.mRidesListObj.getAppointmentId();

                    // No stored rating counts as 0, and a decimal such as "4.0" is rounded. The
                    // Past branch compares the text with "0" instead.
                    int number = TextUtils.isEmpty(mRatingValue) ? 0 : Math.round(Float.parseFloat(mRatingValue));
                    if (number == 0) {
                        MemberApplication.showProgressDialog(ctx);
                        ratingService(authToken, pickupTime, regClientUserId, mRating, appointmentId, memberId);
                    } else {
                        ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.rating_completed), R.color.info);
                        scheduleRating.setRating((Float.parseFloat(mRatingValue)));
                    }
                }
            });
            // setOnRatingBarChangeListener keeps one listener, so when the flag is false this
            // listener takes the place of the one above. A successful rating response sets the
            // flag true.
            if (Constant.isAlreaadyRating == false) {

                scheduleRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        int ratingInt = (int) Math.round(rating);
                        mRating = String.valueOf(ratingInt);
                        pickupTime = Constant.mRidesListObj.getAppAppointmentTime();
                        appointmentId = Constant.mRidesListObj.getAppointmentId();

                        int number = TextUtils.isEmpty(mRatingValue) ? 0 : Math.round(Float.parseFloat(mRatingValue));
                        if (number == 0) {
                            MemberApplication.showProgressDialog(ctx);
                            ratingService(authToken, pickupTime, regClientUserId, mRating, appointmentId, memberId);
                        } else {
                            ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.rating_completed), R.color.info);
                            scheduleRating.setRating((Float.parseFloat(mRatingValue)));
                        }
                    }
                });
            }
            // Today shows ETA, confirmation and messaging; the cancel action keeps its layout
            // state.
            txtEstimateTime.setVisibility(View.VISIBLE);
            getConformation.setVisibility(View.VISIBLE);
            txtCustomMessage.setVisibility(View.VISIBLE);

        } else if (Constant.filter.equals("Future")) {
            if (isLastRecord != null && !isLastRecord.isEmpty() && isLastRecord.equals("1")) {
                txtscheduleAdditional.setVisibility(View.VISIBLE);
            } else {
                txtscheduleAdditional.setVisibility(View.GONE);
            }
            if ((legCd != null && legCd.equals("16")) || (maxLegCd != null && maxLegCd.equals("16"))
                    || (listposition != null && listposition.equals("8"))) {
                txtscheduleAdditional.setVisibility(View.VISIBLE);
                txtscheduleAdditional.setAlpha(Float.valueOf("0.4"));

            }
            rating_rl.setVisibility(View.GONE);
            txtEstimateTime.setVisibility(View.GONE);
            getConformation.setVisibility(View.VISIBLE);
            txtCustomMessage.setVisibility(View.VISIBLE);

        }

        // Back finishes this screen and opens ScheduleRideList.
        schedule_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (backFun != null && backFun.equals("1")) {
                    finish();
                    Intent intent = new Intent(ctx, ScheduleRideList.class);
                    startActivity(intent);
                } else {
                    finish();
                    Intent intent = new Intent(ctx, ScheduleRideList.class);
                    startActivity(intent);
                }
            }
        });

        // The leg-limit check comes first, with the same three conditions used for the faded look;
        // only when it passes does the tab decide: Today asks whether to pick a time now unless
        // the pickup is 11:59 PM, Future opens the add-ride screen without a time, and Past or any
        // other tab shows an error.
        txtscheduleAdditional.setOnClickListener(view -> {
            if ((legCd != null && legCd.equals("16")) || (maxLegCd != null && maxLegCd.equals("16"))
                    || (listposition != null && listposition.equals("8"))) {
                ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.trip_limit_reached), R.color.error);
            } else {
                txtscheduleAdditional.setAlpha(1);
                switch (Constant.filter) {
                    case "Today":
                        // timeValidation is null until the details response, so before then the
                        // Today path goes straight to the dialog. The match also needs the device
                        // locale to write the AM/PM marker as "PM".
                        if (timeValidation != null && timeValidation.equals("11:59 PM")) {
                            ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.triptime_over), R.color.error);
                        } else {
                            showConfirmRequestRideTimeDialog();
                        }
                        break;

                    case "Future":
                        navigateToRequestReturn(false);
                        break;

                    default:
                        ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.triptime_pass), R.color.error);
                }
            }
        });

        // Location is optional: without a fix the settings prompt is started and the flow
        // continues with null or earlier coordinates. A null gps, before permission is granted,
        // throws inside the try and is only logged.
        txtEstimateTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (gps.canGetLocation()) {
                        double latitude = gps.getLatitude();
                        double longitude = gps.getLongitude();
                        latitudeValue = String.valueOf(latitude);
                        longitudeValue = String.valueOf(longitude);
                    } else {
                        displayLocationSettingsRequest(ctx);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                // today_date and given_date are set only by a successful details response, as
                // "yyyyMMdd" strings. The ETA screen therefore opens only for rides dated today in
                // the device time zone, and not before that response.
                if (Constant.filter.equals("Today") || Constant.filter.equals("Future")) {
                    if (today_date == null || !today_date.equals(given_date)) {
                        ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.etaMessage), R.color.info);
                    } else {
                        // Status "58" on the ride extra shows the missed-pickup dialog in place of
                        // the ETA screen.
                        if ("58".equals(rideDetail.getTripStatus())) {
                            showTimePassAlert();
                        } else {
                            Intent intent = new Intent(ctx, EstimateTimeArrival.class);
                            intent.putExtra("mParentTripGroupId", mParentTripGroupId);
                            intent.putExtra("mIsLyftProvider", mIsLyftProvider);
                            intent.putExtra("mRideId", mRideId);
                            intent.putExtra("mLyftId", mLyftId);
                            intent.putExtra("appointmentDate", appointmentDate);
                            intent.putExtra("appointmentId", appointmentId);
                            intent.putExtra("latitudeValue", latitudeValue);
                            intent.putExtra("longitudeValue", longitudeValue);
                            startActivity(intent);
                        }
                    }
                } else {
                    ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.eta_pendingtrip_error_message), R.color.error);
                }
            }
        });

        // Status "58" takes priority over confirmation too. The plain addresses and the versions
        // with appended phone numbers are both forwarded; all are null until the details response
        // arrives.
        getConformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Constant.filter.equals("Today") || Constant.filter.equals("Future")) {
                    if ("58".equals(rideDetail.getTripStatus())) {
                        showTimePassAlert();
                    } else {
                        Intent intent = new Intent(ctx, GetConfirmationActivity.class);
                        intent.putExtra("appointmentDate", appointmentDate);
                        intent.putExtra("appointmentId", appointmentId);
                        intent.putExtra("pickup", pickupTime);
                        intent.putExtra("toaddress", destinationAddress);
                        intent.putExtra("toaddresswithphone", destinationAddress1);
                        intent.putExtra("fromaddress", originAddress);
                        intent.putExtra("fromaddresswithphone", originAddress1);
                        intent.putExtra("mRideId", mRideId);
                        intent.putExtra("mLyftId", mLyftId);
                        intent.putExtra("listPositionAsInt", String.valueOf(listPositionAsInt));
                        startActivity(intent);
                    }
                } else {
                    ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.pending_trip_error_message), R.color.error);

                }
            }
        });
        // Only the three known tabs open messaging; any other filter value ignores the tap.
        txtCustomMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Constant.filter.equals("Today") || Constant.filter.equals("Future") || Constant.filter.equals("Past")) {
                    Intent intent = new Intent(ctx, SendMessageActivity.class);
                    intent.putExtra("mTripId", mTripId);
                    intent.putExtra("MessageID", messageID);
                    intent.putExtra("fromridedetail", true);
                    startActivity(intent);
                }
            }
        });

        // Blocks cancellation for statuses "8", "54", "58" and "53". tripStatus is the field,
        // which mMessageReceiver replaces with each push's status.
        txtCancelRide.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                long currentDateTime = cal.getTime().getTime();
                long cancelTime = fullDateTime.getTime();
                if ("8".equals(tripStatus) || "54".equals(tripStatus)
                        || "58".equals(tripStatus) || "53".equals(tripStatus)) {
                    ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.cancel_tripstatus_message), R.color.error);
                } else {
                    Intent intent = new Intent(ctx, CancelRideActivity.class);
                    intent.putExtra("appointmentId", appointmentId);
                    intent.putExtra("mappointmentTime", pickupTime);
                    intent.putExtra("appointmentDate", appointmentDate);
                    intent.putExtra("mRideId", mRideId);
                    intent.putExtra("mLyftId", mLyftId);
                    intent.putExtra("listPositionAsInt", String.valueOf(listPositionAsInt));
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Yes forwards the current device time as the requested pickup time; No opens the same screen
     * without one.
     */
    private void showConfirmRequestRideTimeDialog() {
        new FrancesDialog.Builder(this)
                .setTitle(null)
                .setMessage(getString(R.string.would_you_like_to_select_the_pick_up_time_now))
                .setNegativeButton(getString(R.string.no), (dialogInterface, i) -> {
                    navigateToRequestReturn(false);
                    dialogInterface.dismiss();
                })
                .setPositiveButton(getString(R.string.yes), (dialogInterface, i) -> {
                    navigateToRequestReturn(true);
                    dialogInterface.dismiss();
                })
                .build().show();

    }

    /**
     * Forwards the ride and the address texts currently on screen, which keep their layout values
     * until the details response fills them. The time, when added, is written in US English as
     * weekday, abbreviated month, day, year and 12-hour time with an AM/PM marker.
     */
    private void navigateToRequestReturn(boolean isTime) {
        Intent intent = new Intent(ctx, AdditionalRideActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        intent.putExtra(ScheduleRideDetails.RIDE_DETAILS_EXTRA_KEY, rideDetail);
        intent.putExtra("mHomeAddress", home_address.getText().toString());
        intent.putExtra("mDropAddress", drop_choose_location.getText().toString());
        if (isTime)
            intent.putExtra("mAppointmentTime", DateTimeUtils.format(new Date(),
                    "EEEE, MMM dd, yyyy, hh:mm a",
                    Locale.US
            ));
        startActivity(intent);
    }

    /**
     * Asks whether the driver arrived after the pickup time; the not-picked-up answer opens
     * showContactAlert and the other only closes. The dialog is sized to three quarters of the
     * screen width, for example 810 px on a 1080 px screen, and stored in the shared dialog field,
     * replacing any earlier one.
     */
    private void showTimePassAlert() {
        dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_addmember);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = (displaymetrics.widthPixels * 3 / 4);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = width;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        TextView questionText = (TextView) dialog.findViewById(R.id.headerTextView);
        TextView answerText = (TextView) dialog.findViewById(R.id.contentTextView);
        TextView no_button = (TextView) dialog.findViewById(R.id.noTextView);
        TextView yes_button = (TextView) dialog.findViewById(R.id.yesTextView);
        yes_button.setTextSize(12);
        no_button.setTextSize(12);
        yes_button.setText(R.string.pickup);
        no_button.setText(R.string.not_pickup);
        answerText.setText(R.string.driver_not_pickup);
        questionText.setText(R.string.app_name);
        answerText.setText(R.string.driver_not_pickup);

        no_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                showContactAlert();
            }
        });

        yes_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reuses the same dialog layout with other texts. Message opens SendMessageActivity with a
     * prefilled complaint text; Call opens the dialer through ACTION_DIAL with the assistance
     * number after "tel:+1-", which shows the number without placing the call. With no number
     * stored, Call only closes the dialog.
     */
    private void showContactAlert() {


        dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_addmember);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = (displaymetrics.widthPixels * 3 / 4);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = width;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        TextView questionText = (TextView) dialog.findViewById(R.id.headerTextView);
        TextView answerText = (TextView) dialog.findViewById(R.id.contentTextView);
        TextView no_button = (TextView) dialog.findViewById(R.id.noTextView);
        TextView yes_button = (TextView) dialog.findViewById(R.id.yesTextView);
        no_button.setBackground(getResources().getDrawable(R.drawable.rectangle_green_box));

        questionText.setText(R.string.review_ride);
        answerText.setText(R.string.pickup_time_pass);
        no_button.setText(R.string.message);
        yes_button.setText(R.string.call);

        no_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(ctx, SendMessageActivity.class);
                intent.putExtra("mTripId", mTripId);
                intent.putExtra("driverNotPickup", "The pick up time has passed and the \ndriver has not picked me up");
                intent.putExtra("MessageID", messageID);
                intent.putExtra("fromridedetail", true);
                startActivity(intent);
            }
        });

        yes_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();

                if (memberPhoneNumber != null && !memberPhoneNumber.isEmpty()) {
                    Uri number = Uri.parse("tel:+1-" + memberPhoneNumber);
                    Intent dial = new Intent(Intent.ACTION_DIAL, number);
                    ctx.startActivity(dial);
                }

            }
        });
        dialog.show();

    }

    /**
     * Reads the list ride from Constant.mRidesListObj rather than rideDetail. The date is parsed
     * with pattern yyyy-MM-dd'T'HH:mm:ss and the time with HH:mm:ss, both in the device time zone;
     * a failed parse passes null for that part to Utility.mergeDates. With an empty or null date,
     * fullDateTime keeps its earlier value.
     */
    public void parseAppointmentDate() {
        try {
            Date date = null, time = null;
            RideModel rideModel = Constant.mRidesListObj;
            if (rideModel != null) {
                String appointmentDate = rideModel.getAppointmentDate();
                // appointmentTime holds the raw list time here and is replaced by a formatted date
                // in the details response.
                appointmentTime = rideModel.getAppAppointmentTime();
                appointmentId = rideModel.getAppointmentId();
                SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                SimpleDateFormat timeParser = new SimpleDateFormat("HH:mm:ss");
                if (appointmentDate != null && !appointmentDate.equals("")) {
                    try {
                        date = dateParser.parse(appointmentDate);
                    } catch (ParseException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                    try {
                        time = timeParser.parse(appointmentTime);
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                    // gather full date
                    fullDateTime = Utility.mergeDates(date, time);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Turns 24-hour text with seconds into 12-hour text, for example "14:05:00" becomes "02:05
     * PM". Input without seconds such as "14:05", or null, fails to parse and yields an empty
     * string.
     */
    public String get12HrsFormat(String time) {
        String formatted = "";
        try {
            SimpleDateFormat parser = new SimpleDateFormat("HH:mm:ss");
            Date timeParsed = parser.parse(time);
            SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a");
            formatted = formatter.format(timeParsed);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return formatted;
    }

    /**
     * PAST rides return true. FUTURE rides are checked only on the appointment's own day: the part
     * of the list date before "T" must equal today's yyyy-MM-dd, then that day plus the list
     * pickup time is compared with now through isPastTime. Other days, other ride types and parse
     * failures return false.
     */
    public boolean checkRattingAllowed() {
        boolean rattingallowed = false;

        if (rideType == RideType.PAST) {
            return true;
        } else if (rideType == RideType.FUTURE) {
            String date = Constant.mRidesListObj.getAppointmentDate();
            String[] dateInArray = date.split("T");

            Date currentTime = new Date();
            SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd");
            String currentDATE = isoFormat.format(currentTime);

            if (dateInArray[0].equals(currentDATE)) {
                String pickUpTime = Constant.mRidesListObj.getAppAppointmentTime();
                try {
                    // Parse time into stringInput
                    SimpleDateFormat isoDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String stringInput = dateInArray[0] + " " + pickUpTime;
                    // Parse stringInput into Date
                    Date parsedDate = isoDateTimeFormat.parse(stringInput);
                    return isPastTime(currentTime, parsedDate);
                } catch (ParseException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
        return rattingallowed;
    }


    /**
     * Splits the signed gap from startDate to endDate into days, hours and minutes, and the
     * remainder operator keeps the sign. A gap of minus 90 minutes gives hours -1 and minutes -30,
     * so true; minus 30 minutes gives hours 0, so false; exactly minus 60 minutes gives minutes 0,
     * so false.
     */
    public boolean isPastTime(Date startDate, Date endDate) {
        //milliseconds
        long different = endDate.getTime() - startDate.getTime();

        System.out.println("startDate : " + startDate);
        System.out.println("endDate : " + endDate);
        System.out.println("different : " + different);

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;

        return elapsedHours < 0 && elapsedMinutes < 0;
    }

    /**
     * providerName and data are used without null checks, so a SETPROVIDER result must carry the
     * extras. A RESULT_CANCELED result, including a declined location-settings prompt started with
     * REQUEST_LOCATION, finishes this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The child screen must return SETPROVIDER as its result code; no request code is checked. The
        // "Unassigned NY" name is shown as the unassigned label and stored as provider id "0".
        if (resultCode == SETPROVIDER) {
            String providerName = data.getStringExtra("providerName");
            String returnedProviderId = data.getStringExtra("providerId");
            if (providerName.equalsIgnoreCase("Unassigned NY")) {
                txtTransport.setText(R.string.unassigned);
                providerId = "0";

            } else {
                txtTransport.setText(providerName);
                providerId = returnedProviderId;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            finish();
        }
    }

    /**
     * Builds a new Retrofit client for each submission and sends the token, pickup time, user id,
     * rounded rating, appointment id and member id. Success sets Constant.isAlreaadyRating, opens
     * the list and locks the bar as an indicator; an unauthorized token clears preferences and
     * returns to login; other codes show the server message.
     */
    private void ratingService(String authToken, String pickupTime, String regClientUserId, String mRating, String appointmentId, String memberId) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.rides.example/api/")
                .client(Utility.getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ServiceAPIClass service = retrofit.create(ServiceAPIClass.class);
        Call<RatingServiceResponse> call = service.getRatingServiceResponseCall(
                new RatingServiceParam(
                        authToken,
                        pickupTime,
                        regClientUserId,
                        mRating,
                        appointmentId,
                        memberId
                )
        );
        call.enqueue(new retrofit2.Callback<RatingServiceResponse>() {
            @Override
            public void onResponse(Call<RatingServiceResponse> call, retrofit2.Response<RatingServiceResponse> response) {
                // Dismissed only while showing, since the shared dialog may already be closed.
                if (MemberApplication.progressDialog.isShowing()) {
                    MemberApplication.progressDialog.dismiss();
                }
                if (response.body() == null) {
                    // An HTTP error status has no body: the rating was not saved.
                    ToastUtils.showToastWithMessage(ctx, ScheduleRideDetails.this.getString(R.string.opps_eror), R.color.error);
                    return;
                }
                System.out.println("" + response.body().getMessage());
                message = response.body().getMessage();
                if (response.body().getStatusCode() == StatusCodes.Success) {
                    // Global flag that outlives this screen; once true, later Today screens skip
                    // setting the second rating listener.
                    Constant.isAlreaadyRating = true;

                    Intent intent = new Intent(ctx, ScheduleRideList.class);
                    startActivity(intent);
                    ToastUtils.showToastWithMessage(ctx, message, R.color.success);
                    scheduleRating.setIsIndicator(true);

                } else if (response.body().getStatusCode() == StatusCodes.UnauthorizedUserToken) {
                    ToastUtils.showToastWithMessage(ctx, message, R.color.error);
                    Utility.clearPreferenceAndGoToLogin(ScheduleRideDetails.this, AppPreferences.INSTANCE.isRemember());
                } else {
                    ToastUtils.showToastWithMessage(ctx, message, R.color.error);
                }
            }

            @Override
            public void onFailure(Call<RatingServiceResponse> call, Throwable t) {
                MemberApplication.progressDialog.dismiss();
                ToastUtils.showToastWithMessage(ctx, ScheduleRideDetails.this.getString(R.string.opps_eror), R.color.error);
            }
        });
    }


    /**
     * Fetches the ride's details and fills the screen: addresses with and without phones, leg
     * counters, the formatted appointment date, today_date and given_date, the place labels, the
     * provider text and the pickup time, then may offer cancellation for a status "4" push. All of
     * it runs in one try, so a failure stops the later steps and is only logged. An unauthorized
     * token clears preferences and goes to login; other codes toast the server message.
     */
    private void scheduleRideDetails(final String tripId, final String regClientUserId,
                                     final String authToken, final String memberId) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.rides.example/api/")
                .client(Utility.getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ServiceAPIClass service = retrofit.create(ServiceAPIClass.class);
        Call<ScheduleRideDetailsResponse> call = service.ScheduleRideDetailsResponse(tripId, regClientUserId, authToken, memberId);
        call.enqueue(new retrofit2.Callback<ScheduleRideDetailsResponse>() {
            @Override
            public void onResponse(Call<ScheduleRideDetailsResponse> call, retrofit2.Response<ScheduleRideDetailsResponse> response) {
                try {
                    if (MemberApplication.progressDialog.isShowing()) {
                        MemberApplication.progressDialog.dismiss();
                    }
                    // A missing body throws here and is caught below, so an HTTP error status
                    // shows no message.
                    if (response.body().getStatusCode() == StatusCodes.Success) {
                        message = response.body().getMessage();
                        appointmentDate = response.body().getAppointmentDate();

                        pickupTime = response.body().getPickupTime();
                        originAddress = response.body().getOriginAddress();
                        originAddress1 = response.body().getOriginAddress();

                        // The variants ending in 1 add the phone after a comma and a space when
                        // one is given; the plain ones stay bare for the screens they are
                        // forwarded to.
                        String puTelephone = response.body().getPuTelephone();
                        if (!TextUtils.isEmpty(puTelephone)) {
                            originAddress1 = originAddress1 + ", " + puTelephone;
                        }

                        destinationAddress = response.body().getDestinationAddress();
                        destinationAddress1 = response.body().getDestinationAddress();
                        String doTelephone = response.body().getDoTelephone();
                        if (!TextUtils.isEmpty(doTelephone)) {
                            destinationAddress1 = destinationAddress1 + ", " + doTelephone;
                        }
                        // A null leg code throws on trim, skipping the rest of the fill.
                        legCd = response.body().getLegCD().trim();
                        maxLegCd = response.body().getMaxLegCd();
                        totalLeg = response.body().getTotalLeg();
                        // At the leg limit the add-ride action stays visible but faded to 0.4, and
                        // a tap shows the limit toast; a total of "16" legs hides it.
                        if ((legCd != null && legCd.equals("16")) || (maxLegCd != null && maxLegCd.equals("16"))
                                || (listposition != null && listposition.equals("8"))) {
                            txtscheduleAdditional.setVisibility(View.VISIBLE);
                            txtscheduleAdditional.setAlpha(Float.valueOf("0.4"));

                        }
                        if ((totalLeg != null && totalLeg.equals("16"))) {
                            txtscheduleAdditional.setVisibility(View.GONE);
                        }
                        // appointmentTime becomes the weekday, month, day and year text used in
                        // the schedule line. If the date fails to parse, formatting null throws
                        // and the outer catch ends the fill.
                        if (appointmentDate != null) {
                            Date date = null;
                            SimpleDateFormat dateParser1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                            try {
                                date = dateParser1.parse(appointmentDate);
                            } catch (ParseException e) {
                                Log.e(TAG, e.getMessage(), e);
                            }
                            SimpleDateFormat df = new SimpleDateFormat("EEEE, MMM dd yyyy");
                            appointmentTime = df.format(date);
                            Date systemDate = new Date();

                            try {
                                SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
                                // Both days use yyyyMMdd in the device time zone, so the ETA check
                                // compares calendar days, not times.
                                today_date = dayFormat.format(systemDate);
                                appointmentDay = dateParser.parse(appointmentDate);
                                given_date = dayFormat.format(appointmentDay);

                            } catch (ParseException e) {
                                Log.e(TAG, e.getMessage(), e);
                            }
                        }
                        // Labels depend on where the stored home address appears: as origin, the
                        // pickup label reads "Home" and the drop label shows the drop-off
                        // facility, hidden when empty; as destination, the reverse; otherwise both
                        // facility names, but only when the drop-off facility name is non-null.
                        // Matching ignores case but needs otherwise identical text.
                        try {
                            String pickupFacility = Constant.mRidesListObj.getPuFacilityName();
                            String dropOffFacility = Constant.mRidesListObj.getDoFacilityName();
                            if (homeAddress.equalsIgnoreCase(originAddress)) {
                                home.setText("Home");
                                ViewUtils.makeVisibleOrGone(txtDroplocation, !TextUtils.isEmpty(dropOffFacility));
                                txtDroplocation.setText(Constant.mRidesListObj.getDoFacilityName());
                            } else if (homeAddress.equalsIgnoreCase(destinationAddress)) {
                                txtDroplocation.setText("Home");
                                ViewUtils.makeVisibleOrGone(home, !TextUtils.isEmpty(pickupFacility));
                                home.setText(Constant.mRidesListObj.getPuFacilityName());
                            } else {
                                if (Constant.mRidesListObj != null && Constant.mRidesListObj.getDoFacilityName() != null) {

                                    ViewUtils.makeVisibleOrGone(home, !TextUtils.isEmpty(pickupFacility));
                                    ViewUtils.makeVisibleOrGone(txtDroplocation, !TextUtils.isEmpty(dropOffFacility));
                                    txtDroplocation.setText(Constant.mRidesListObj.getDoFacilityName());
                                    home.setText(Constant.mRidesListObj.getPuFacilityName());
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage(), e);
                        }

                        // The "Unassigned NY" provider name is shown as the unassigned string, as
                        // in onActivityResult.
                        if (Constant.mRidesListObj != null && Constant.mRidesListObj.getProviderName() != null) {
                            String providerName = Constant.mRidesListObj.getProviderName();
                            if (providerName.equalsIgnoreCase("Unassigned NY")) {
                                txtTransport.setText(R.string.unassigned);
                            } else {
                                txtTransport.setText(providerName);
                            }
                        }
                        // HH:mm parsing ignores trailing text, so "14:05:00" still parses. If the
                        // pickup time or the result of Utility.minusOneHour fails to parse, the
                        // schedule line and both address views stay unset. returnRideTime uses
                        // h:mm a without a leading zero, while the schedule line uses the hh:mm a
                        // of get12HrsFormat.
                        if (pickupTime != null) {
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                                SimpleDateFormat sdfs = new SimpleDateFormat("h:mm a");
                                Date dt = sdf.parse(pickupTime);
                                String apptime = Utility.minusOneHour(mDate, mTime);
                                Date dt1 = sdf.parse(apptime);
                                System.out.println(sdfs.format(dt));
                                System.out.println(sdfs.format(dt1));
                                returnRideTime = appointmentTime + " at " + sdfs.format(dt);
                                schedule_time.setText(appointmentTime + " at " +
                                        get12HrsFormat(Constant.mRidesListObj.getAppAppointmentTime()));

                                timeValidation = get12HrsFormat(Constant.mRidesListObj.getAppAppointmentTime());
                                home_address.setText(originAddress1);
                                drop_choose_location.setText(destinationAddress1);

                            } catch (Exception e) {
                                Log.e(TAG, e.getMessage(), e);
                            }
                        }

                        // cancelData is passed as the comma-separated list that notificationAlert
                        // splits, so on this path both cancel dialogs read the same string.
                        if (tripstatus != null && tripstatus.equals("4") && cancelData != null) {

                            notificationAlert(ctx, messagenew, tripstatus, cancelData);
                        }

                    } else if (response.body().getStatusCode() == StatusCodes.UnauthorizedUserToken) {
                        message = response.body().getMessage();
                        ToastUtils.showToastWithMessage(ctx, message, R.color.error);
                        Utility.clearPreferenceAndGoToLogin(ScheduleRideDetails.this, AppPreferences.INSTANCE.isRemember());
                    } else {
                        ToastUtils.showToastWithMessage(ctx, response.body().getMessage(), R.color.error);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }

            // A network failure only toasts, leaving the screen at its layout defaults.
            @Override
            public void onFailure(Call<ScheduleRideDetailsResponse> call, Throwable t) {
                MemberApplication.progressDialog.dismiss();
                ToastUtils.showToastWithMessage(ctx, ScheduleRideDetails.this.getString(R.string.opps_eror), R.color.error);
            }
        });
    }

    /**
     * Method to display the location settings request
     */
    private void displayLocationSettingsRequest(Context context) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(
                context).addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                .checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        try {
                            status.startResolutionForResult(ScheduleRideDetails.this, REQUEST_LOCATION);
                        } catch (IntentSender.SendIntentException e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                        Log.i("TAG", "All location settings are satisfied.");
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Log.i("TAG", "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");

                        try {
                            status.startResolutionForResult(ScheduleRideDetails.this, REQUEST_LOCATION);
                        } catch (IntentSender.SendIntentException e) {
                            Log.i("TAG", "PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.i("TAG", "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
            }
        });
    }

    /**
     * Shows a push message with answer buttons chosen by status: "5" uses the picked-up pair, "6"
     * the dropped-off pair, and other statuses keep the layout's button visibility with an OK
     * label. tripStatus must be non-null; init calls this only for "5" or "6".
     */
    private void notificationStatus(Context ctx, String messageBody, String tripStatus, String pushmesssageid) {
        dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_notification);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = (displaymetrics.widthPixels * 3 / 4);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = width;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        TextView questionText = (TextView) dialog.findViewById(R.id.txt_header);
        TextView answerText = (TextView) dialog.findViewById(R.id.txt_content);
        TextView no_button = (TextView) dialog.findViewById(R.id.txt_no);
        TextView yes_button = (TextView) dialog.findViewById(R.id.txt_yes);
        questionText.setText(R.string.app_name);
        answerText.setText(messageBody);
        no_button.setTextSize(10);
        yes_button.setTextSize(10);
        yes_button.setText(R.string.valid_ok);
        if (tripStatus.equals("5")) {
            no_button.setVisibility(View.VISIBLE);
            yes_button.setVisibility(View.VISIBLE);
            no_button.setText(getResources().getString(R.string.not_picked_up));
            yes_button.setText(getResources().getString(R.string.picked_up));
        } else if (tripStatus.equals("6")) {
            no_button.setVisibility(View.VISIBLE);
            yes_button.setVisibility(View.VISIBLE);
            no_button.setText(getResources().getString(R.string.not_dropped_off));
            yes_button.setText(getResources().getString(R.string.dropped_off));
        }


        // The negative answer dials the assistance number when one is stored; otherwise it just
        // closes the dialog.
        no_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (tripStatus.equals("5") || tripStatus.equals("6")) {
                    if (memberPhoneNumber != null && !memberPhoneNumber.isEmpty()) {
                        Uri number = Uri.parse("tel:+1-" + memberPhoneNumber);
                        Intent dial = new Intent(Intent.ACTION_DIAL, number);
                        startActivity(dial);
                    } else {
                        dialog.dismiss();
                    }
                }
            }
        });

        yes_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dropped-off answer is recognised by its label text and leads to the rating
                // prompt.
                if (yes_button.getText().equals(getResources().getString(R.string.dropped_off))) {
                    dialog.dismiss();
                    ratingAlert(ctx, messageBody, tripStatus, pushmesssageid);
                } else {
                    dialog.dismiss();
                }


            }
        });
        dialog.show();

    }

    /**
     * Builds the push dialog from the status: "5" and "6" offer the same answers as
     * notificationStatus, "4" offers cancelling or keeping the trip, and any other status only OK.
     * A null status throws; when called from mMessageReceiver its try catches that.
     */
    public void notificationAlert(Context ctx, String message, final String tripStatus, final String pushmesssageid) {
        FrancesDialog.Builder builder = new FrancesDialog.Builder(ctx);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(message);

        if (tripStatus.equals("5")) {
            builder.setPositiveButton(getResources().getString(R.string.picked_up), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
            builder.setNegativeButton(getResources().getString(R.string.not_picked_up), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (memberPhoneNumber != null && !memberPhoneNumber.isEmpty()) {
                        Uri number = Uri.parse("tel:+1-" + memberPhoneNumber);
                        Intent dial = new Intent(Intent.ACTION_DIAL, number);
                        ctx.startActivity(dial);
                    }
                }
            });
        } else if (tripStatus.equals("6")) {
            builder.setPositiveButton(getResources().getString(R.string.dropped_off), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (tripStatus.equals("6")) {
                        dialog.dismiss();
                        ratingAlert(ctx, message, tripStatus, pushmesssageid);
                    }
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.not_dropped_off), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (memberPhoneNumber != null && !memberPhoneNumber.isEmpty()) {
                        Uri number = Uri.parse("tel:+1-" + memberPhoneNumber);
                        Intent dial = new Intent(Intent.ACTION_DIAL, number);
                        ctx.startActivity(dial);
                    }
                }
            });
        } else if (tripStatus.equals("4")) {
            // These button labels are literal English rather than string resources.
            builder.setPositiveButton("Cancel Trip", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (pushmesssageid != null) {
                        // pushmesssageid is comma separated and needs at least 12 fields; field 11
                        // prefixes the cancel prompt text. With fewer fields or a null string the
                        // dialog closes with nothing further.
                        String[] cancelParsedData = pushmesssageid.split(",");
                        dialog.dismiss();
                        if (cancelParsedData.length >= 12) {
                            String messageFacDestination = (cancelParsedData[11] + getResources().getString(R.string.cancel_alert_messsage));

                            // The same blocked statuses as the cancel button, but read from
                            // rideDetail rather than the tripStatus field.
                            if ("8".equals(rideDetail.getTripStatus()) || "54".equals(rideDetail.getTripStatus()) || "58".equals(rideDetail.getTripStatus())
                                    || "53".equals(rideDetail.getTripStatus())) {
                                ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.cancel_tripstatus_message), R.color.error);
                            } else {
                                // cancelAlert splits cancelData rather than this string, so from a
                                // broadcast it uses the launch extras' payload.
                                cancelAlert(ctx, messageFacDestination, pushmesssageid);
                            }
                        }
                    }

                }
            });
            builder.setNegativeButton("Keep Trip", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        } else {
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        builder.build().show();
    }

    /**
     * Prompts the member to rate the trip; both buttons only close it, and the rating itself is
     * entered on the screen's bar.
     */
    private void ratingAlert(Context ctx, String messageBody, final String tripStatus, final String pushmesssageid) {
        dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_notification);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = (displaymetrics.widthPixels * 3 / 4);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = width;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        TextView questionText = (TextView) dialog.findViewById(R.id.txt_header);
        TextView answerText = (TextView) dialog.findViewById(R.id.txt_content);
        TextView no_button = (TextView) dialog.findViewById(R.id.txt_no);
        TextView yes_button = (TextView) dialog.findViewById(R.id.txt_yes);
        questionText.setText(R.string.app_name);
        answerText.setText(R.string.rate_the_trip);
        yes_button.setText(R.string.valid_ok);
        no_button.setText(R.string.cancel);
        no_button.setVisibility(View.VISIBLE);

        no_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        yes_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Confirms cancellation: Yes splits cancelData, needing at least 11 fields, and passes field 6
     * as the date, 5 as the appointment id, 7 as the time and 9 and 10 as the two ride ids to
     * CancelRideActivity. Null or shorter data closes the dialog without opening anything.
     */
    private void cancelAlert(final Context ctx, final String message, final String pushmesssageid) {
        dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_notification);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = (displaymetrics.widthPixels * 3 / 4);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = width;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        TextView questionText = (TextView) dialog.findViewById(R.id.txt_header);
        TextView answerText = (TextView) dialog.findViewById(R.id.txt_content);
        TextView no_button = (TextView) dialog.findViewById(R.id.txt_no);
        TextView yes_button = (TextView) dialog.findViewById(R.id.txt_yes);

        no_button.setVisibility(View.VISIBLE);

        no_button.setText("Not Now");
        yes_button.setText("  Yes  ");
        questionText.setText(R.string.app_name);

        answerText.setText(message);
        yes_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                if (cancelData != null) {
                    String[] cancelParsedData = cancelData.split(",");
                    if (cancelParsedData.length >= 11) {
                        String tripDate = cancelParsedData[6];
                        String appointmentId = cancelParsedData[5];
                        String appointmentTime = cancelParsedData[7];
                        String mRideId = cancelParsedData[9];
                        String mLyftId = cancelParsedData[10];
                        Intent intent = new Intent(ctx, CancelRideActivity.class);
                        intent.putExtra("appointmentDate", tripDate);
                        intent.putExtra("appointmentId", appointmentId);
                        intent.putExtra("mappointmentTime", appointmentTime);
                        intent.putExtra("mRideId", mRideId);
                        intent.putExtra("mLyftId", mLyftId);
                        // Here the position is an int under "listposition", whereas the cancel
                        // button sends a String under "listPositionAsInt".
                        intent.putExtra("listposition", 0);
                        startActivity(intent);
                    }
                }
            }
        });

        no_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * ButterKnife wires this to the track view; the trip id comes from rideDetail and the token
     * and user id are read fresh from preferences rather than from the fields set in init.
     */
    @OnClick(R.id.trackRideTextView)
    public void onTrackRideViewClicked() {
        CurrentRideParam param = new CurrentRideParam();
        param.setAuthtoken(AppPreferences.INSTANCE.getAuthToken());
        param.setRegClientUserId(AppPreferences.INSTANCE.getRegClientUserId());
        param.setTripId(rideDetail.getTripId());
        Intent intent = new Intent(this, TrackRideActivity.class);
        intent.putExtra("CURRENT_RIDE_PARAMS", param);
        startActivity(intent);
    }

    /**
     * Receives push data while the screen is resumed, replaces pushmesssageid and tripStatus with
     * the push's values, and shows notificationAlert; any exception, such as one from a missing
     * status, is caught and logged inside onReceive.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            try {
                pushMessage = intent.getStringExtra("messageBody");
                pushmesssageid = intent.getStringExtra("pushmesssageid");
                tripStatus = intent.getStringExtra("tripstatus");
                Log.d("receiver", "Got message: " + message);
                Log.d("okhttp", "okhttp: " + message);
                notificationAlert(ctx, pushMessage, tripStatus, pushmesssageid);
            } catch (Exception e) {
                Log.d("Exception e", "Exp" + e);
                e.printStackTrace();
            }

        }

    };
}
