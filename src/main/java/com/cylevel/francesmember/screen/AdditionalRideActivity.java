/*
 * Lets a member request an additional return ride for an existing ride and send it to the server.
 * onCreate runs init, which reads the ride and display strings from the launching intent, fills
 * the views and works out whether enrollment still allows booking; it then runs process, which
 * wires the buttons and builds the home drop-off holder. Clicking schedule checks network,
 * enrollment and time, then posts the request with Retrofit and routes the reply. onActivityResult
 * updates mAppointmentTime, the provider text and mOTName/mOTValue, and
 * serviceAdditionalReturnRide reads those fields when it builds the request.
 */
package com.cylevel.francesmember.screen;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylevel.francesmember.R;
import com.cylevel.francesmember.application.MemberApplication;
import com.cylevel.francesmember.comman.AppPreferences;
import com.cylevel.francesmember.comman.Constant;
import com.cylevel.francesmember.comman.DateTimeUtils;
import com.cylevel.francesmember.comman.DateUtils;
import com.cylevel.francesmember.comman.StatusCodes;
import com.cylevel.francesmember.comman.ToastUtils;
import com.cylevel.francesmember.comman.Utility;
import com.cylevel.francesmember.model.requestParam.AdditionalReturnRideParam;
import com.cylevel.francesmember.model.responseParam.AdditionalReturnRideResponse;
import com.cylevel.francesmember.model.responseParam.RideModel;
import com.cylevel.francesmember.serviceAPI.ServiceAPIClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AdditionalRideActivity extends AppCompatActivity {

    private static final String TAG = "AdditionalRideActivity";
    /**
     * Set to this activity in init and used for toasts, intents and the shared progress dialog,
     * including inside the Retrofit callbacks.
     */
    Context ctx;
    /**
     * Network availability is sampled once in init; the schedule button checks this stored value,
     * so it is not refreshed if connectivity changes while the screen is open.
     */
    boolean status;
    TextView drop_location;
    TextView txtDroplocation;
    TextView home;
    RelativeLayout rlProviderList;
    TextView txtTransePort;
    TextView txtProviderID;
    ImageView mot_reselect_img;
    TextView everything_correct;
    TextView choose_time;
    RelativeLayout appointment_date;
    TextView home_address;
    String mappointmentId;
    RelativeLayout dropoff_location;
    TextView drop_choose_location;
    RelativeLayout pickup_location;
    TextView schedule_ride;
    TextView cancel_request;
    TextView reselected_mot_txt;
    RelativeLayout select_mot_rl;
    /**
     * These are the extra keys read from the launching intent; the value under
     * RIDE_DETAILS_EXTRA_KEY must be a serialized RideModel, because init uses it with no
     * fallback.
     */
    public static final String RIDE_DETAILS_EXTRA_KEY = "RideDetails";
    public static final String APPOINTMENT_TIME_EXTRA_KEY = "mAppointmentTime";
    public static final String HOME_ADDRESS_EXTRA_KEY = "mHomeAddress";
    public static final String DROP_ADDRESS_EXTRA_KEY = "mDropAddress";
    public static final String APPOINTMENT_ID_EXTRA_KEY = "appointmentId";
    /**
     * Never started; it only serves as a key-value holder for the drop-off fields, filled in
     * process and read in serviceAdditionalReturnRide.
     */
    Intent dropintent;
    /**
     * Null means no return time has been picked; canRequestReturn and the pending flag in the
     * request both branch on this.
     */
    String mAppointmentTime;
    String mDropAddress;
    String mHomeAddress;
    public Dialog dialog;
    String authToken;
    String clientID;
    String memberId;
    String regClientUserId;
    String disEnrollDate;
    String tripType;
    String isReturn;
    String puTelePhone;
    String puFacilityName;
    String rating;
    String motMode;
    String ambulenceType;
    String providerId;
    String legCd;
    Bundle bundle;
    private RideModel rideDetail;
    String message;
    /**
     * Name and value of the mode of transport picked on the MOT screen; while empty, the request
     * falls back to the ride's own mot and trip type.
     */
    String mOTName = "";
    String mOTValue = "";
    /**
     * Stays false unless init shows the disenroll date is after today, so a missing or unparsable
     * date blocks scheduling.
     */
    boolean registerAllow = false;
    /**
     * SETPROVIDER is matched against the result code and MOT against the request code in
     * onActivityResult.
     */
    int SETPROVIDER = 999;
    /**
     * This is the request code expected from the mode-of-transport screen.
     */
    int MOT = 99;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_additional_ride);
        // init must run before process so the views exist when the listeners are attached.
        init();
        process();

    }

    private void init() {
        ctx = this;
        everything_correct = (TextView) findViewById(R.id.everythingCorrectTextView);
        choose_time = (TextView) findViewById(R.id.chooseTimeTextView);
        home_address = (TextView) findViewById(R.id.homeAddressTextView);
        drop_choose_location = (TextView) findViewById(R.id.chooseDropLocationTextView);
        schedule_ride = (TextView) findViewById(R.id.scheduleRideTextView);
        cancel_request = (TextView) findViewById(R.id.cancelRequestTextView);
        drop_location = (TextView) findViewById(R.id.dropLocationTitleTextView);
        txtDroplocation = (TextView) findViewById(R.id.dropLocationTextView);
        home = (TextView) findViewById(R.id.homeTextView);
        txtTransePort = (TextView) findViewById(R.id.transProviderTextView);
        txtProviderID = (TextView) findViewById(R.id.selectProviderTextView);
        reselected_mot_txt=(TextView)findViewById(R.id.reselectedMotTextView);
        mot_reselect_img=(ImageView)findViewById(R.id.motReleaseImageView);
        appointment_date = (RelativeLayout) findViewById(R.id.appointmentLocationLayout);
        pickup_location = (RelativeLayout) findViewById(R.id.pickupLocationLayout);
        dropoff_location = (RelativeLayout) findViewById(R.id.dropoffLocationLayout);
        rlProviderList = (RelativeLayout) findViewById(R.id.providerListLayout);
        select_mot_rl=(RelativeLayout)findViewById(R.id.selectMotLayout);
        try {
            disEnrollDate=AppPreferences.INSTANCE.getDisenrollDate();
            legCd="1";
            tripType=Constant.tripType;
            isReturn=Constant.returnRide;
            rating="0";
            puTelePhone="9999";
            puFacilityName="";
            status = MemberApplication.isNetworkAvailable(ctx);
            bundle = getIntent().getExtras();
            // Without extras, the four strings and rideDetail stay null; the first rideDetail call
            // below then throws, and the outer catch logs it and skips the rest of init, including
            // the disenroll check.
            if (bundle != null) {
                mAppointmentTime = getIntent().getStringExtra(APPOINTMENT_TIME_EXTRA_KEY);
                mappointmentId = getIntent().getStringExtra(APPOINTMENT_ID_EXTRA_KEY);
                mHomeAddress = getIntent().getStringExtra(HOME_ADDRESS_EXTRA_KEY);
                mDropAddress = getIntent().getStringExtra(DROP_ADDRESS_EXTRA_KEY);
                rideDetail = (RideModel)bundle.getSerializable(RIDE_DETAILS_EXTRA_KEY);
            }
            choose_time.setText(mAppointmentTime != null ? mAppointmentTime : "");
            drop_choose_location.setText(mHomeAddress != null ? mHomeAddress : "");
            home_address.setText(mDropAddress != null ? mDropAddress : "");
            // The pickup facility name goes in the drop-location text; when it is absent the home
            // label is set instead, and a drop-off facility name further down replaces that label.
            if (rideDetail.getPuFacilityName() != null) {
                txtDroplocation.setText(rideDetail.getPuFacilityName());
            } else {
                home.setText(R.string.home);
            }
            if (rideDetail.getMot() != null) {
                reselected_mot_txt.setText(rideDetail.getMot());
            }
            if (rideDetail.getMot() != null) {
                // The icon is picked by exact, case-sensitive match on the localized livery
                // string, the wheelchair text, ALS or BLS, and ALS and BLS share one ambulance
                // icon; any other value leaves the layout's default image.
                if (rideDetail.getMot().equals(getString(R.string.livery))) {
                    mot_reselect_img.setImageDrawable(getResources().getDrawable(R.drawable.car_icon));
                } else if (rideDetail.getMot().equals("Wheelchair/Ambulette")) {
                    mot_reselect_img.setImageDrawable(getResources().getDrawable(R.drawable.ambulance_wheel));
                } else if (rideDetail.getMot().equals("ALS")) {
                    mot_reselect_img.setImageDrawable(getResources().getDrawable(R.drawable.ambulance_icon));
                } else if (rideDetail.getMot().equals("BLS")) {
                    mot_reselect_img.setImageDrawable(getResources().getDrawable(R.drawable.ambulance_icon));

                }
            }
            if (rideDetail.getDoFacilityName() != null) {
                home.setText(rideDetail.getDoFacilityName());
            }
            if (rideDetail.getProviderName() != null) {
                String providerName = rideDetail.getProviderName();
                // The provider name Unassigned NY, in any letter case, is shown as the localized
                // unassigned text.
                if (providerName.equalsIgnoreCase("Unassigned NY")) {
                    txtProviderID.setText(R.string.unassigned);
                } else {
                    txtProviderID.setText(providerName);
                }
            }
            if (disEnrollDate != null) {

                // Only the part before T is parsed, so a timestamp reduces to its yyyy-MM-dd date;
                // a value without T is parsed whole.
                String[] disEnrollParts = disEnrollDate.split("T");
                Date disEnrollDay = null;
                try {
                    // If parsing fails, disEnrollDay stays null and the after call below throws;
                    // the catch logs it and registerAllow stays false.
                    disEnrollDay = DateUtils.parseStringDate(disEnrollParts[0], "yyyy-MM-dd");
                } catch (ParseException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                try {
                    // Today is rebuilt from its date part alone, giving midnight local time, so
                    // the time of day does not move the after comparison.
                    String dateTime = DateUtils.getToday("yyyy-MM-dd HH:mm:ss");
                    String[] dateArray = dateTime.split(" ");
                    SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    String inputString2 = dateArray[0];
                    Date today = myFormat.parse(inputString2);
                    registerAllow = disEnrollDay.after(today);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }

            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private void process() {

        schedule_ride.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order network, enrollment, time; the first failing one shows
                // its toast and the request is not sent.
                if (!status) {
                    ToastUtils.showToastWithMessage(ctx, getString(R.string.internet_check), R.color.error);
                    return;
                }
                if(!registerAllow){
                    ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.disendrollment),R.color.error);
                    return;
                }
                if (!canRequestReturn()) {
                    ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.select_triptime), R.color.error);
                    return;
                }
                // The progress dialog is shown before the call and dismissed in both callbacks.
                MemberApplication.showProgressDialog(ctx);
                serviceAdditionalReturnRide();
            }
        });

        cancel_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        appointment_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The time picker gets the current time text under two keys plus both address
                // texts and is started with request code 20; its reply is used only if it comes
                // back with result code 20.
                Intent dateintent = new Intent(ctx, RequestReturnActivity.class);
                dateintent.putExtra("mreturnRideTime", choose_time.getText().toString());
                dateintent.putExtra("mappointmentTime", choose_time.getText().toString());
                dateintent.putExtra("isEditMode", true);
                dateintent.putExtra("mHomeAddress", home_address.getText().toString());
                dateintent.putExtra("mDropAddress", drop_choose_location.getText().toString());
                startActivityForResult(dateintent, 20);
            }
        });

        // The return ride is always dropped off at the member's home address
        dropintent = new Intent();
        dropintent.putExtra("facilityaddress", "Home");
        // Home values are read from preferences once, when process runs, so later changes to them
        // are not picked up on this screen.
        dropintent.putExtra("address1", AppPreferences.INSTANCE.getHomeAddress());
        dropintent.putExtra("address2", "");
        dropintent.putExtra("mcity", AppPreferences.INSTANCE.getCity());
        dropintent.putExtra("mstate", AppPreferences.INSTANCE.getState());
        dropintent.putExtra("mcountry", AppPreferences.INSTANCE.getCountry());
        dropintent.putExtra("mzipcode", AppPreferences.INSTANCE.getZip());
        dropintent.putExtra("mphone", AppPreferences.INSTANCE.getPhone());
    }

    private boolean canRequestReturn(){
        // A Lyft ride can be requested without a chosen time; it is then sent as pending at the
        // current moment.
        if(mAppointmentTime!=null || isLyftProvider()){
            return true;
        }
        return false;
    }

    private boolean isLyftProvider(){
        // Only the exact string 1 counts as Lyft; null or any other value gives false.
        String lyftFlag = rideDetail.isLyftProvider();
        if(lyftFlag!=null && lyftFlag.equals("1"))
            return true;
        else
            return false;
    }

    private void serviceAdditionalReturnRide() {

        // A new Retrofit client is built on every request, and Gson converts the param into the
        // body and the reply into AdditionalReturnRideResponse.
        ServiceAPIClass service = new Retrofit.Builder()
                .baseUrl("https://portal.transit-service.example/MemberApp-V1.7/api/")
                .client(Utility.getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(ServiceAPIClass.class);
        AdditionalReturnRideParam param = new AdditionalReturnRideParam();

        // The chosen text must match the long day-name format in the US locale; with no choice,
        // the current moment is used.
        final Date date = mAppointmentTime != null ? DateTimeUtils.parse(mAppointmentTime,"EEEE, MMM dd, yyyy, hh:mm a", Locale.US) : new Date();

        // The moment is split into a date part and a 24-hour time part; for example, a chosen
        // 02:30 PM is sent as 14:30:00.
        final String appointmentDate = DateTimeUtils.format(date, "yyyy-MM-dd", Locale.US);
        final String appointmentTime = DateTimeUtils.format(date,"HH:mm:ss", Locale.US);

        param.setAppointmentId(rideDetail.getAppointmentId());
        param.setAppointmentDate(appointmentDate);
        param.setAppointmentTime(appointmentTime);
        param.setAuthToken(AppPreferences.INSTANCE.getAuthToken());
        param.setClientId(AppPreferences.INSTANCE.getClientId());
        param.setDoCity(dropintent.getStringExtra("mcity"));
        param.setDoCounty(dropintent.getStringExtra("mcountry"));
        param.setDoFacilityName(dropintent.getStringExtra("facilityaddress"));
        param.setDoState(dropintent.getStringExtra("mstate"));
        // The two street parts are joined with no separator; address2 is always empty here, so the
        // street is just the home address.
        param.setDoStreet(dropintent.getStringExtra("address1") +dropintent.getStringExtra("address2"));
        param.setDoTelephone(dropintent.getStringExtra("mphone"));
        param.setDoZip(dropintent.getStringExtra("mzipcode"));
// Pickup Address
        param.setPuCity("");
        param.setPuCounty("");
        param.setPuFacilityName("");
        param.setPuState("");
        param.setPuStreet("");
        param.setPuTelephone("");
        param.setPuZip("");

        // Leg code and provider id come from the original ride.
        param.setLegCd(rideDetail.getLegCd());
        param.setReturn(isReturn);
        param.setTripType("Medical Trip");
        param.setRegClientUserId(AppPreferences.INSTANCE.getRegClientUserId());
        param.setMemberId(AppPreferences.INSTANCE.getMemberId());
        param.setProviderId(rideDetail.getProviderId());

        // A null time only gets past canRequestReturn on the Lyft path, and it marks the request
        // as pending.
        if(mAppointmentTime==null){
            param.setPending(1);
        }

        // Provider ids 0 and 312 stand for an unassigned provider
        int numericProviderId = Integer.parseInt(rideDetail.getProviderId());
        if (numericProviderId == 0 || numericProviderId == 312) {
            param.setUnassigned("true");
            param.setProviderId("0");
        }
        else {
            param.setUnassigned("false");

        }

        // A mode picked on the MOT screen wins; otherwise the ride's mot and trip type are used
        // and stored back in the fields, so later requests reuse them. For example, Ambulance with
        // type ALS sends ALS and 8.
        if (mOTName != null && !mOTName.isEmpty())
            param.setMotName(mOTName);
        else {
            mOTName = rideDetail.getMot();
            param.setMotName(mOTName);
        }
        if (mOTValue != null && !mOTValue.isEmpty())
            param.setMotValue(mOTValue);
        else {
            mOTValue = rideDetail.getTripType();
            param.setMotValue(mOTValue);
        }

        Call<AdditionalReturnRideResponse> authentication;
        authentication = service.getAdditionalReturnRide(param);
        authentication.enqueue(new Callback<AdditionalReturnRideResponse>() {
            @Override
            public void onResponse(Call<AdditionalReturnRideResponse> call, Response<AdditionalReturnRideResponse> response) {
                try {
                    // The dialog is dismissed first, so an exception further down does not leave
                    // it on screen.
                    if (MemberApplication.progressDialog.isShowing())
                        MemberApplication.progressDialog.dismiss();
                    System.out.println("" + response.message());
                    // A null body makes this line throw; the outer catch only logs, so no toast
                    // appears in that case.
                    String message = response.body().getMessage();
                    if (response.body().getStatusCode() == StatusCodes.Success) {
                        // The returned id must parse to 1 or more to count as booked; an
                        // unparsable id leaves 0, which shows the message but keeps this screen
                        // open.
                        int requestId = 0;
                        try {
                            requestId = Integer.parseInt(response.body().getId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (requestId < 1) {
                            ToastUtils.showToastWithMessage(ctx, message, R.color.success);
                        } else {
                            AppPreferences.INSTANCE.setMAppointmentDate(""); // reset the date and time
                            AppPreferences.INSTANCE.setMTime("");
                            AppPreferences.INSTANCE.setMDate("");
                            ToastUtils.showToastWithMessage(ctx, message, R.color.success);
                            Intent i;
                            // The next screen depends on isReturn, taken from Constant.returnRide
                            // in init; both screens get the fromAdditional flag.
                            if(isReturn.equals("1")){
                                i = new Intent(ctx, ReviewRideSuccessActivity.class);
                            }
                            else {
                                i = new Intent(ctx, HomeScreen.class);
                            }
                            i.putExtra("fromAdditional",true);
                            startActivity(i);
                        }

                    }
                    else if (response.body().getStatusCode() == StatusCodes.UnauthorizedUserToken) {

                        ToastUtils.showToastWithMessage(ctx, message, R.color.error);
                        // With remember-me on, only the user id is reset to 0 and the other saved
                        // values survive; otherwise all preferences are cleared. Either way Login
                        // opens with CLEAR_TOP.
                        if (AppPreferences.INSTANCE.isRemember()) {
                            AppPreferences.INSTANCE.setRegClientUserId("0");

                            Intent i = new Intent(ctx, Login.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        } else {
                            AppPreferences.INSTANCE.clearAllPreferences();
                            Intent i = new Intent(ctx, Login.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }
                    } else {
                        ToastUtils.showToastWithMessage(ctx, message, R.color.error);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }

            @Override
            public void onFailure(Call<AdditionalReturnRideResponse> call, Throwable t) {
                // On a transport failure a generic error is shown, and the dialog is dismissed
                // without the isShowing check used in onResponse.
                MemberApplication.progressDialog.dismiss();
                ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or empty result carries no data, so nothing changes.
        if (data == null) {
            return;
        }

        // Result codes 20 and SETPROVIDER must stay distinct from any other screen's result code,
        // because the MOT branch below is reached only when neither matches.
        if (resultCode == 20) {  // return date and time selected
            if (data.hasExtra("mAppointmentTime")) {
                mAppointmentTime = data.getStringExtra("mAppointmentTime");
                choose_time.setText(mAppointmentTime);
                // Once a time is chosen, the drop-off row is restored to full opacity.
                dropoff_location.setAlpha(1);
            }
        }
        else if (resultCode == SETPROVIDER) {
            String providerName = data.getStringExtra("providerName");
            // The returned id is stored in providerId and the returned name is shown.
            providerId = data.getStringExtra("providerId");
            txtProviderID.setText(providerName);
            System.out.println("");
        }
        else if (requestCode==MOT && data!=null){
            motMode = data.getStringExtra("motMode");
            ambulenceType =data.getStringExtra("ambulenceType");
            System.out.println("motMode "+motMode+"ambulenceType "+ambulenceType);
            if(motMode!=null){
                // The label text comes from Constant.motMode and Constant.ambulenceType, while the
                // icon and the mOTName and mOTValue sent with the request come from the returned
                // extras.
                if (Constant.motMode.equals("Ambulance")){
                    reselected_mot_txt.setText(Constant.ambulenceType);
                }
                else {
                    reselected_mot_txt.setText(Constant.motMode);
                }
                // Maps the returned mode to the name and value the request sends: Livery gives 2,
                // Ambulance gives ALS 8 or BLS 9, Wheelchair gives Ambulette 1; any other mode
                // keeps the previous values.
                switch (motMode) {
                    case "Livery":
                        mot_reselect_img.setImageDrawable(getResources().getDrawable(R.drawable.car_icon));
                        mOTName = "Livery";
                        mOTValue = "2";
                        break;
                    case "Ambulance":
                        mot_reselect_img.setImageDrawable(getResources().getDrawable(R.drawable.ambulance_icon));
                    {
                        // Any type other than exactly ALS, including empty, is treated as BLS.
                        if (ambulenceType.isEmpty() || !ambulenceType.equals("ALS")) {
                            mOTName = "BLS";
                            mOTValue = "9";
                        } else {
                            mOTName = "ALS";
                            mOTValue = "8";
                        }
                        break;
                    }
                    case "Wheelchair":
                        mOTName = "Ambulette";
                        mOTValue = "1";
                        mot_reselect_img.setImageDrawable(getResources().getDrawable(R.drawable.ambulance_wheel));
                        break;
                };


            }
        }
    }
}
