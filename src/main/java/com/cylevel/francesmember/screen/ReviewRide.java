/*
 * Shows the trip a member has built up, lets them change the appointment time, pickup, drop-off
 * and provider through child screens, and then submits the ride request. init loads the trip
 * fields from AppPreferences, the launching intent and the shared Constant values, and sets the
 * first labels. process then wires the click handlers and chooses how the pickup and drop-off rows
 * are labelled. Child screens report back through onActivityResult, which refreshes those same
 * fields, so init must run before process. Submitting goes from the schedule button to the
 * return-ride dialog to scheduleRide, whose success clears the stored appointment and opens the
 * success screen.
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
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylevel.francesmember.R;
import com.cylevel.francesmember.application.MemberApplication;
import com.cylevel.francesmember.comman.AppPreferences;
import com.cylevel.francesmember.comman.Constant;
import com.cylevel.francesmember.comman.DateUtils;
import com.cylevel.francesmember.comman.StatusCodes;
import com.cylevel.francesmember.comman.ToastUtils;
import com.cylevel.francesmember.comman.Utility;
import com.cylevel.francesmember.model.requestParam.RequestRideParam;
import com.cylevel.francesmember.model.responseParam.RequestRideResponse;
import com.cylevel.francesmember.serviceAPI.ServiceAPIClass;

import java.text.ParseException;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The String fields below are what scheduleRide sends. They start from AppPreferences in init and
 * are replaced in onActivityResult, so a request carries whatever was last picked when the dialog
 * button is pressed.
 */
public class ReviewRide extends AppCompatActivity {

    private static final String TAG = "ReviewRide";
    TextView everything_correct, choose_time, home_address, drop_choose_location, schedule_ride, cancel_request, home;
    RelativeLayout appointment_location, pickup_location, dropoff_location, rlProviderList;
    Context ctx;
    /**
     * pickupAddress starts as "" and dropoffAddress as null. The checks at the end of
     * onActivityResult rewrite the row text only after a pickup or drop-off result has filled
     * them.
     */
    String mAppintmentDate, dropoffAddress, pickupAddress = "", mTime, mDate;
    ImageView drop;
    /**
     * Request codes for the screens launched from here. onActivityResult matches SETPROVIDER and
     * SETTIME against the result code and the other two against the request code, so all four
     * values must stay distinct.
     */
    int SETPROVIDER = 999, SETDROPOFF = 99, SETPICKUP = 9999, SETTIME = 9;
    public Dialog dialog;
    Bundle bundle;
    /**
     * providerId stays null until the provider list returns a result, and it is sent to the server
     * as it stands.
     */
    String mAppointmentTime, mHomeAddress, mDropAddress, authToken, memberId, clientID, puStreet, puCity, puState, puCountry, puZip, puTelePhone, puFacilityName, doStreet, address2, doCity, doState, doCountry, doZip, doFacilityName, doTelePhone, isReturn, tripType, regClientUserId, legCd, rating, message, providerId, homeAddress;
    TextView drop_location, txtDroplocation, txtProviderID;
    boolean status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_ride);

        init();
        process();
    }

    private void init() {


        ctx = this;
        everything_correct = findViewById(R.id.everythingCorrectTextView);
        choose_time = findViewById(R.id.chooseTimeTextView);
        home_address = findViewById(R.id.homeAddressTextView);
        drop_choose_location = findViewById(R.id.chooseDropLocationTextView);
        schedule_ride = findViewById(R.id.scheduleRideTextView);
        cancel_request = findViewById(R.id.cancelRequestTextView);
        drop_location = findViewById(R.id.dropLocationTitleTextView);
        txtDroplocation = findViewById(R.id.dropLocationTextView);
        home = findViewById(R.id.homeTextView);
        txtProviderID = findViewById(R.id.selectProviderTextView);
        drop = findViewById(R.id.dropImageView);
        appointment_location = findViewById(R.id.appointmentLocationLayout);
        pickup_location = findViewById(R.id.pickupLocationLayout);
        dropoff_location = findViewById(R.id.dropoffLocationLayout);
        rlProviderList = findViewById(R.id.providerListLayout);
        // The layout is shared with ScheduleRide, whose views show by default.
        findViewById(R.id.reviewRideViews).setVisibility(View.VISIBLE);
        findViewById(R.id.scheduleRideViews).setVisibility(View.GONE);
        try {

            // The pu* fields default to the member's stored profile address. The do* fields come
            // from the stored appointment values, which the drop-off result reloads later.
            homeAddress = AppPreferences.INSTANCE.getHomeAddress();
            authToken = AppPreferences.INSTANCE.getAuthToken();
            clientID = AppPreferences.INSTANCE.getClientId();
            puStreet = AppPreferences.INSTANCE.getAddress();
            puCity = AppPreferences.INSTANCE.getCity();
            puState = AppPreferences.INSTANCE.getState();
            puCountry = AppPreferences.INSTANCE.getCountry();
            puZip = AppPreferences.INSTANCE.getZip();
            regClientUserId = AppPreferences.INSTANCE.getRegClientUserId();
            memberId = AppPreferences.INSTANCE.getMemberId();
            // If either stored value is null, trim throws and the catch at the end of init skips
            // every step after it.
            mTime = AppPreferences.INSTANCE.getMTime().trim();
            mDate = AppPreferences.INSTANCE.getMDate().trim();
            mAppintmentDate = AppPreferences.INSTANCE.getMAppointmentDate();
            doStreet = AppPreferences.INSTANCE.getMAddress1();
            address2 = AppPreferences.INSTANCE.getMAddress2();
            doCity = AppPreferences.INSTANCE.getMCity();
            doState = AppPreferences.INSTANCE.getMState();
            doCountry = AppPreferences.INSTANCE.getMCountry();
            doZip = AppPreferences.INSTANCE.getMZipCode();
            doFacilityName = AppPreferences.INSTANCE.getMFacility();
            doTelePhone = AppPreferences.INSTANCE.getMPhone();
            // legCd and rating are fixed. isReturn starts from Constant but is overwritten by the
            // answer in the return-ride dialog just before sending.
            legCd = "1";
            tripType = Constant.tripType;
            isReturn = Constant.returnRide;
            rating = "0";

            // The pickup phone is a fixed value and the pickup facility name starts empty. A
            // pickup result replaces the facility name but never the phone.
            puTelePhone = "9999";
            puFacilityName = "";
            status = MemberApplication.isNetworkAvailable(ctx);

            bundle = getIntent().getExtras();

            // These extras are read only when the launching intent carried any extras at all.
            if (bundle != null) {
                mAppointmentTime = getIntent().getStringExtra("mAppointmentTime");
                mHomeAddress = getIntent().getStringExtra("mHomeAddress");
                mDropAddress = getIntent().getStringExtra("mDropAddress");

            }
            // Both checks read the layout's starting label, because the time from the extras is
            // applied only below. The second check runs last, so a "Choose Time" label leaves the
            // drop-off row dimmed.
            if (choose_time.length() > 0 || !choose_time.getText().toString().equals("Choose Time")) {
                dropoff_location.setAlpha(1.0f);
                dropoff_location.setClickable(true);
            }

            if (choose_time.getText().toString().equals("Choose Time")) {
                dropoff_location.setAlpha(0.4f);
                dropoff_location.setClickable(false);
            }

            if (mAppointmentTime != null) {
                choose_time.setText(mAppointmentTime);

            }
            if (mHomeAddress != null) {
                home_address.setText(mHomeAddress);
            }
            if (mDropAddress != null) {
                drop_choose_location.setText(mDropAddress);
            }

            // This runs after the mDropAddress extra is applied, so a non-empty
            // Constant.appointmnetAddress wins.
            if (Constant.appointmnetAddress != null && !Constant.appointmnetAddress.equals("")) {
                drop_choose_location.setText(Constant.appointmnetAddress);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

    }

    private void process() {

        // A stored appointment date replaces any time label that init set from the extras.
        if (mAppintmentDate != null && !mAppintmentDate.equals("")) {
            choose_time.setText(mAppintmentDate);
        }
        appointment_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current time is passed so the picker can preselect it. The answer comes back
                // through the result-code branch for SETTIME.
                Intent intent = new Intent(ctx, ChooseAppointmentTime.class);
                intent.putExtra("selectedtime", mAppointmentTime);
                startActivityForResult(intent, SETTIME);

            }
        });

        dropoff_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setOnClickListener makes the row clickable again after init disabled it. This
                // text check is therefore what keeps the drop-off screen closed until a time has
                // been chosen.
                if (choose_time.getText().toString().equals("Choose Time")) {
                    dropoff_location.setAlpha(0.4f);
                    dropoff_location.setClickable(false);
                } else {
                    dropoff_location.setAlpha(1.0f);
                    dropoff_location.setClickable(true);
                    Intent intent = new Intent(ctx, FacilityAddress.class);
                    // FacilityAddress answers by its "fromsource": DROP for a drop-off; the
                    // pickup row passes PICKUP.
                    intent.putExtra("fromsource", "DROP");
                    startActivityForResult(intent, SETDROPOFF);
                }
            }
        });
        schedule_ride.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order: trip date, pickup text, then drop-off text. Only the
                // first missing item is reported, and the dialog opens only when all three are
                // present.
                if (mDate.equals("")) {
                    ToastUtils.showToastWithMessage(ctx, getString(R.string.select_triptime), R.color.info);
                } else if (home_address.getText().toString().equals("")) {
                    ToastUtils.showToastWithMessage(ctx, getString(R.string.select_pick_location), R.color.info);
                } else if (drop_choose_location.getText().toString().equals("") || drop_choose_location.getText().toString().equals("Choose Location")) {
                    ToastUtils.showToastWithMessage(ctx, getString(R.string.select_dropoff_location), R.color.info);
                } else {
                    addReturnRideAlert();
                }

            }
        });

        cancel_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both location flags are reset before PickupLocation opens. This screen is not
                // finished, so it stays on the back stack.
                Constant.homeAddress = "";
                Constant.facilityHomeAddress = "0";
                Intent intent = new Intent(ctx, PickupLocation.class);
                startActivity(intent);
            }
        });

        // When the facility flag is "1", the rows are relabelled. The pickup row shows the
        // appointment address under the facility name, and the drop-off row shows the stored home
        // address under a green home label. Each branch clears the other flag, so only one layout
        // applies.
        if (Constant.facilityHomeAddress.equals("1")) {
            Constant.homeAddress = "0";
            txtDroplocation.setText(getResources().getString(R.string.home));
            txtDroplocation.setTextColor(getResources().getColor(R.color.textColorGreen));
            home.setText(doFacilityName);
            drop_choose_location.setText(homeAddress);
            home_address.setText(Constant.appointmnetAddress);

        } else if (Constant.homeAddress.equals("1")) {
            Constant.facilityHomeAddress = "0";
            txtDroplocation.setText(getResources().getString(R.string.drop_location));
            home.setText(getResources().getString(R.string.home));
            home_address.setText(homeAddress);
        }

        // The home label is shown only when a branch above, or the layout, gave it text.
        home.setVisibility(View.VISIBLE);

        if (home.getText().toString().length() == 0) {
            home.setVisibility(View.GONE);
        }

        // An empty drop-off title is hidden here; the drop-off result shows it again once a
        // facility name is known.
        if (drop_location.getText().toString().length() == 0) {
            drop_location.setVisibility(View.GONE);
        }

        pickup_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The answer is matched by its request code in the SETPICKUP branch, which reads
                // the picked address from the result extras.
                Intent intent = new Intent(ctx, FacilityAddress.class);
                intent.putExtra("fromsource", "PICKUP");
                startActivityForResult(intent, SETPICKUP);

            }
        });

        rlProviderList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The provider list needs a trip date and a drop-off zip. It is given the date,
                // the time shown, both zips and the pickup state.
                if (mDate == null || mDate.isEmpty()) {
                    ToastUtils.showToastWithMessage(ctx, getString(R.string.select_triptime), R.color.info);
                } else {
                    // doZip comes from the stored drop-off at start and is reloaded after each
                    // drop-off result, so picking a drop-off first enables this list.
                    if (doZip != null && !doZip.isEmpty()) {
                        Intent intent = new Intent(ctx, ProviderListActivity.class);
                        intent.putExtra("mDate", mDate);
                        intent.putExtra("dateWithTime", choose_time.getText().toString());
                        intent.putExtra("puZip", puZip);
                        intent.putExtra("puState", puState);
                        intent.putExtra("doZip", doZip);
                        // The chosen provider is matched on the result code, not the request code.
                        startActivityForResult(intent, SETPROVIDER);
                    } else {
                        ToastUtils.showToastWithMessage(ctx, getString(R.string.select_dropoff_location), R.color.info);
                    }
                }
            }
        });
    }


    /**
     * Builds a Retrofit client on every call, copies the arguments into a RequestRideParam and
     * sends it asynchronously. The caller shows the progress dialog first, and both callbacks
     * dismiss it. On Android, Retrofit runs these callbacks on the main thread, so they can update
     * the UI directly.
     */
    private void scheduleRide(String mDate, String mTime, String authToken, String clientId, String doStreet, String doCity, String doState, String doCountry, String doTelePhone, String doZip, String doFacilityName, String isReturn, String legCd, String puStreet, String puCity, String puState, String puCountry, String puTelePhone, String puZip, String rating, String puFacilityName, String regClientUserId, String tripType, String memberId, String providerId) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://portal.memberrides.example/api/")
                .client(Utility.getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ServiceAPIClass apiInterface = retrofit.create(ServiceAPIClass.class);

        // The request carries the trip as passed in.
        RequestRideParam model = new RequestRideParam();
        model.setAppointmentDate(mDate);
        model.setAppointmentTime(mTime);
        model.setAuthToken(authToken);
        model.setClientId(clientId);
        model.setDoStreet(doStreet);
        model.setDoCity(doCity);
        model.setDoState(doState);
        model.setDoCounty(doCountry);
        model.setDoTelephone(doTelePhone);
        model.setDoZip(doZip);
        model.setDoFacilityName(doFacilityName);
        model.setReturn(isReturn);
        model.setLegCd(legCd);
        model.setPuStreet(puStreet);
        model.setPuCity(puCity);
        model.setPuState(puState);
        model.setPuCounty(puCountry);
        model.setPuTelephone(puTelePhone);
        model.setPuZip(puZip);
        model.setRating(rating);
        model.setPuFacilityName(puFacilityName);
        model.setRegClientUserId(regClientUserId);
        model.setTripType(tripType);
        model.setMemberId(memberId);
        model.setProviderId(providerId);

        // The request is queued, so this method returns before the server answers. Everything
        // after the call happens in the callbacks.
        apiInterface.getRequestRide(model).enqueue(new Callback<RequestRideResponse>() {
            @Override
            public void onResponse(Call<RequestRideResponse> call, Response<RequestRideResponse> response) {
                // The progress dialog is dismissed only if it is still showing.
                if (MemberApplication.progressDialog.isShowing()) {
                    MemberApplication.progressDialog.dismiss();
                }

                System.out.println("" + response.message());

                // Retrofit gives a null body when the response could not be read as a
                // RequestRideResponse, for example on an HTTP error. A generic error is shown and
                // nothing else changes.
                if (response.body() == null) {
                    ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);
                    return;
                }

                message = response.body().getMessage();

                // A success status with one fixed message about the one-trip-per-day limit only
                // shows that message: the stored trip is kept and the screen stays. Any other
                // success clears the trip and moves on.
                if (response.body().getStatusCode() == StatusCodes.Success) {
                    if (message.equals("Here is the deal, we only let you schedule one round trip per day through the app.  Please cancel the existing one if you want to schedule another or cal th concierge desk for assistance.")) {
                        ToastUtils.showToastWithMessage(ctx, message, R.color.success);
                    } else {
                        // Clearing these stops a later review from reloading the time, date and
                        // drop-off of the trip just booked.
                        AppPreferences.INSTANCE.setMAppointmentDate("");
                        AppPreferences.INSTANCE.setMTime("");
                        AppPreferences.INSTANCE.setMDate("");
                        AppPreferences.INSTANCE.setValidAddress("");
                        AppPreferences.INSTANCE.clearAppointmentPreferences();
                        ToastUtils.showToastWithMessage(ctx, message, R.color.success);
                        Intent intent = new Intent(ctx, ReviewRideSuccessActivity.class);
                        startActivity(intent);
                    }
                } else if (response.body().getStatusCode() == StatusCodes.UnauthorizedUserToken) {
                    ToastUtils.showToastWithMessage(ctx, message, R.color.error);
                    Utility.clearPreferenceAndGoToLogin(ctx, AppPreferences.INSTANCE.isRemember());
                } else {
                    ToastUtils.showToastWithMessage(ctx, message, R.color.error);
                }

            }

            @Override
            public void onFailure(Call<RequestRideResponse> call, Throwable t) {
                // Network or conversion failures land here. The progress dialog is dismissed
                // without first checking whether it is showing.
                MemberApplication.progressDialog.dismiss();
                ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);
            }
        });
    }

    /**
     * Asks whether a return ride is wanted. Each answer stores "0" or "1" in Constant.returnRide,
     * copies it into isReturn and sends the request. It sends only when the network is up and the
     * pickup and drop-off texts differ.
     */
    private void addReturnRideAlert() {
        dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_addmember);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int device_width = metrics.widthPixels;
        // The dialog takes three quarters of the screen width, rounded down. For example, 1080 px
        // gives 810 px, and 1081 px gives 3243 / 4 = 810 px.
        int width = (3 * device_width) / 4;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // The window's current attributes are copied first, so only the width and height change.
        lp.copyFrom(window.getAttributes());
        lp.width = width;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        final TextView headerTextView = dialog.findViewById(R.id.headerTextView);
        final TextView contentTextView = dialog.findViewById(R.id.contentTextView);
        TextView noTextView = dialog.findViewById(R.id.noTextView);
        TextView yesTextView = dialog.findViewById(R.id.yesTextView);

        headerTextView.setText(R.string.review_ride);
        contentTextView.setText(R.string.review_ride_content);

        noTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constant.returnRide = "0";
                dialog.dismiss();
                if (MemberApplication.isNetworkAvailable(ctx)) {
                    if (home_address == null || drop_choose_location == null) {

                    } else if (!home_address.getText().toString().equals(drop_choose_location.getText().toString())) {
                        MemberApplication.showProgressDialog(ctx);
                        // isReturn is refreshed right before the call, so the request carries this
                        // answer and not the value read in init.
                        isReturn = Constant.returnRide;
                        scheduleRide(mDate, mTime, authToken, clientID, doStreet, doCity, doState, doCountry, doTelePhone, doZip, doFacilityName, isReturn, legCd, puStreet, puCity, puState, puCountry, puTelePhone, puZip, rating, puFacilityName, regClientUserId, tripType, memberId, providerId);
                    } else {
                        ToastUtils.showToastWithMessage(ctx, getString(R.string.same_address), R.color.error);
                    }
                } else {
                    ToastUtils.showToastWithMessage(ctx, getString(R.string.internet_check), R.color.error);
                }

            }
        });

        yesTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constant.returnRide = "1";
                dialog.dismiss();
                if (MemberApplication.isNetworkAvailable(ctx)) {
                    // This path matches the "no" path except that it sends "1" and skips the null
                    // checks on the two views.
                    if (!home_address.getText().toString().equals(drop_choose_location.getText().toString())) {
                        MemberApplication.showProgressDialog(ctx);
                        isReturn = Constant.returnRide;
                        scheduleRide(mDate, mTime, authToken, clientID, doStreet, doCity, doState, doCountry, doTelePhone, doZip, doFacilityName, isReturn, legCd, puStreet, puCity, puState, puCountry, puTelePhone, puZip, rating, puFacilityName, regClientUserId, tripType, memberId, providerId);
                    } else {
                        ToastUtils.showToastWithMessage(ctx, getString(R.string.same_address), R.color.error);
                    }
                } else {
                    ToastUtils.showToastWithMessage(ctx, getString(R.string.internet_check), R.color.error);
                }

            }
        });
        dialog.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Branches are tested in order, and only the first match runs. Provider and time results
        // are matched by result code, and drop-off and pickup results by request code.
        if (resultCode == SETPROVIDER) {
            String provider = data.getStringExtra("providerName");
            providerId = data.getStringExtra("providerId");
            txtProviderID.setText(provider);

        } else if (requestCode == SETDROPOFF) {

            // The drop-off branch reads nothing from data. Every value, including mDate and mTime,
            // is reloaded from AppPreferences.
            mTime = AppPreferences.INSTANCE.getMTime().trim();
            mDate = AppPreferences.INSTANCE.getMDate().trim();
            mAppintmentDate = AppPreferences.INSTANCE.getMAppointmentDate();
            doStreet = AppPreferences.INSTANCE.getMAddress1();
            address2 = AppPreferences.INSTANCE.getMAddress2();
            doCity = AppPreferences.INSTANCE.getMCity();
            doState = AppPreferences.INSTANCE.getMState();
            doCountry = AppPreferences.INSTANCE.getMCountry();
            doZip = AppPreferences.INSTANCE.getMZipCode();
            doFacilityName = AppPreferences.INSTANCE.getMFacility();
            doTelePhone = AppPreferences.INSTANCE.getMPhone();
            dropoffAddress = AppPreferences.INSTANCE.getValidAddress();

            // dropoffAddress is also what the check at the end of this method uses to rewrite the
            // drop-off row.
            if (dropoffAddress != null) {
                drop_choose_location.setText(dropoffAddress);
            }
            // A facility name reveals the drop-off title hidden in process and shows the name in
            // the drop-off row.
            if (doFacilityName != null) {
                drop_location.setVisibility(View.VISIBLE);
                txtDroplocation.setText(doFacilityName);
            }

            System.out.println("" + dropoffAddress);

        } else if (requestCode == SETPICKUP) {
            try {
                // The pu* fields are replaced only when a validAddress extra is present. Otherwise
                // the earlier pickup values are kept for the request.
                pickupAddress = data.getStringExtra("validAddress");
                if (data.hasExtra("facilityaddress")) {
                    if (data.getStringExtra("facilityaddress") != null) {
                        home.setText(data.getStringExtra("facilityaddress"));
                    }
                }
                if (pickupAddress != null) {
                    home_address.setText(pickupAddress);
                    // The request sends the picked place, not the stored home.
                    puStreet = data.getStringExtra("address1");
                    puCity = data.getStringExtra("mcity");
                    puState = data.getStringExtra("mstate");
                    puCountry = data.getStringExtra("mcountry");
                    puZip = data.getStringExtra("mzipcode");
                    puFacilityName = data.getStringExtra("facilityaddress");
                }
                System.out.println("pickupAddress" + pickupAddress);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (resultCode == SETTIME) {
            // The time result also brings the home and drop addresses. These decide whether the
            // checks at the end rewrite the rows.
            mAppointmentTime = data.getStringExtra("mAppointmentTime");
            mHomeAddress = data.getStringExtra("mHomeAddress");
            mDropAddress = data.getStringExtra("mDropAddress");

            // For example, a picked text ending in "02:30 PM" gives mTime "14:30:00", and its date
            // part is written as yyyy-MM-dd.
            if (mAppointmentTime != null && !mAppointmentTime.equals("")) {
                choose_time.setText(mAppointmentTime);
                try {
                    // The picked time, in ChooseAppointmentTime's pattern, is split into the date
                    // and the 24-hour time strings the request uses, and stored with the trip.
                    // If parsing fails, mDate and mTime keep their earlier values while the label
                    // shows the new text.
                    Date apptDate = DateUtils.parseStringDate(mAppointmentTime, "EEEE, MMM dd, yyyy, hh:mm a");
                    mDate = DateUtils.getFormattedDateString(apptDate, "yyyy-MM-dd").trim();
                    mTime = DateUtils.getFormattedDateString(apptDate, "HH:mm:ss").trim();
                    AppPreferences.INSTANCE.setMDate(mDate);
                    AppPreferences.INSTANCE.setMTime(mTime);
                } catch (ParseException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
            // The drop-off row is enabled after any time result, even one that carried no time.
            dropoff_location.setAlpha(1.0f);
            dropoff_location.setClickable(true);
        }
        // This runs after every result. Once mHomeAddress or mDropAddress has been set, the pickup
        // and drop-off text is rewritten from pickupAddress and dropoffAddress, once one was picked.
        if (mHomeAddress != null && pickupAddress != null && !pickupAddress.equals("")) {
            home_address.setText(pickupAddress);
        }
        if (mDropAddress != null && dropoffAddress != null && !dropoffAddress.equals("")) {
            drop_choose_location.setText(dropoffAddress);
        }


    }

}
