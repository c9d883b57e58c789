/*
 * Gathers one ride request and posts it to the server, then opens ride tracking. onCreate binds
 * views, init reads intent extras and the mode-of-transport constants and may start a
 * current-location lookup, and 200 ms later getvalue and process fill fields and attach listeners.
 * Typed addresses flow through onAddressChanged, requestAutocomplete and the dropdown. A picked
 * prediction or a located address ends in onPlaceDetailsResult, which sets pickupPlaceDetails or
 * dropOffPlaceDetails. The schedule button checks these, selectedDate, the phone and the provider,
 * shows a confirm dialog, and scheduleRide builds the request from the same fields.
 */
package com.cylevel.francesmember.screen;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.maps.GeoApiContext;
import com.google.maps.PendingResult;
import com.google.maps.PlaceDetailsRequest;
import com.google.maps.PlacesApi;
import com.google.maps.model.PlaceDetails;
import com.google.maps.model.PlacesSearchResponse;
import com.cylevel.francesmember.R;
import com.cylevel.francesmember.adapter.AddressAutocompleteAdapter;
import com.cylevel.francesmember.application.MemberApplication;
import com.cylevel.francesmember.comman.AppPreferences;
import com.cylevel.francesmember.comman.Constant;
import com.cylevel.francesmember.comman.DateTimeUtils;
import com.cylevel.francesmember.comman.KeyboardUtil;
import com.cylevel.francesmember.comman.KoinJavaUtils;
import com.cylevel.francesmember.comman.RxJavaExt;
import com.cylevel.francesmember.comman.SingleShotLocationProvider;
import com.cylevel.francesmember.comman.StatusCodes;
import com.cylevel.francesmember.comman.ToastUtils;
import com.cylevel.francesmember.comman.Utility;
import com.cylevel.francesmember.comman.ViewUtils;
import com.cylevel.francesmember.comman.rx.SchedulerProvider;
import com.cylevel.francesmember.controls.ClearableAutoCompleteTextView;
import com.cylevel.francesmember.controls.ThrottledTextWatcher;
import com.cylevel.francesmember.model.PlaceDetailsWrapper;
import com.cylevel.francesmember.model.requestParam.RequestRideParam;
import com.cylevel.francesmember.model.responseParam.GooglePlacesAutocompleteResponse;
import com.cylevel.francesmember.model.responseParam.RequestRideResponse;
import com.cylevel.francesmember.serviceAPI.GooglePlaceApi;
import com.cylevel.francesmember.serviceAPI.ServiceAPIClass;
import com.cylevel.francesmember.ui.trackride.TrackRideActivity;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.disposables.CompositeDisposable;

import kotlin.Unit;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The PermissionsDispatcher annotation processor generates ScheduleRidePermissionsDispatcher from
 * this class; init calls it for the location permission check and onRequestPermissionsResult
 * forwards the user's answer to it.
 */
@RuntimePermissions
public class ScheduleRide extends AppCompatActivity {

  Context ctx;
  TextView schedule_ride, cancel_request, pickup, drop_location, selected_mot_txt, txtTransePort, txtProviderID, appointment_time, pickUpTimeTextView;
  TextView choose_time, everything_correct, review_ride;
  TextView pickupAddressSublabel, dropoffAddressSublabel;
  Intent pickupintent, dropintent;
  RelativeLayout appointment_location, rl_pickup_location, dropoff_location, rlProviderList, select_mot_rl;
  ImageView drop, mot_selected_img, txtProviderBack;
  Bundle bundle;
  ServiceAPIClass mApiClient;
  public Dialog dialog;
  /**
   * appointmenttime holds the pickup time as text in the "EEEE, MMM dd, yyyy, hh:mm a" pattern;
   * addReturnRideAlert splits it on commas and needs at least four parts.
   */
  String homeaddress = "", address1, address2, mcity, mstate, mcountry, mzipcode, mphone, appointmenttime = "";
  @BindView(R.id.progress_pickup_address)
  ProgressBar mPickupAddressProgress;
  @BindView(R.id.pickup_address_autocompletetextview)
  ClearableAutoCompleteTextView mPickupAddressView;
  @BindView(R.id.drop_off_address_autocompletextview)
  ClearableAutoCompleteTextView mDropOffAddressView;
  @BindView(R.id.phone_number_autocompletetextview)
  EditText mPhoneNumberView;
  AddressAutocompleteAdapter mPickupAddressAdapter, mDropoffAddressAdapter;
  /**
   * providerID comes back from the provider list and is sent as the request's provider id;
   * originAddress and its coordinates are filled from the validAddress extras in getvalue.
   */
  String providerID = "", isReturn = "0", originAddress = "",originLatitude = "",originLongitude = "";
  String destLatitude="",destLongitude="";
  String providerName = "", mOTName = "", mOTValue = "";
  String disEnrollDate;
  /**
   * SETTIME and SETPROVIDER serve as request codes. onActivityResult compares them against
   * resultCode, so the screens started with them must finish with setResult using the same value
   * or their result is ignored.
   */
  int provider = 0, SETTIME = 9, SETPROVIDER = 999;
  /**
   * tripCreated starts true, so booking is allowed unless getvalue finds a disenrollment date of
   * today or earlier. isFromHome is set when the fromactivity extra is "home".
   */
  boolean isFromHome = false, tripCreated = true;
  String pickUpAddress, dropAddress;
  /**
   * selectedDate is the pickup time used by the request and the provider list; appointmentdateTime
   * holds the parsed disenrollment date, not the appointment.
   */
  Date selectedDate, appointmentdateTime = null;
  GeoApiContext geoApiContext;
  String message, homePhoneNumber;
  /**
   * Main-thread handler; the Places request callbacks arrive on other threads, so every view
   * change they cause is posted through it.
   */
  private Handler mHandler;
  /**
   * A null value means no resolved address for that leg. onAddressChanged clears it whenever the
   * field text differs from the stored address, and canRequestRide and canRequestProvidersList
   * refuse to go on while either is null.
   */
  private PlaceDetailsWrapper pickupPlaceDetails, dropOffPlaceDetails;
  GooglePlaceApi mGooglePlaceApi;
  /**
   * Holds the geocoding subscription from requestAddressForLocation; onDestroy clears it so no
   * result reaches a destroyed screen.
   */
  final CompositeDisposable mDisposables = new CompositeDisposable();
  boolean status;
  String mfacility;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_review_ride);
    ButterKnife.bind(this);
    // mApiClient posts the ride request and mGooglePlaceApi serves the autocomplete calls in
    // requestAutocomplete.
    mApiClient = KoinJavaUtils.get(ServiceAPIClass.class);
    mGooglePlaceApi = KoinJavaUtils.get(GooglePlaceApi.class);
    init();
    mHandler = new Handler(getMainLooper());
    // getvalue and process run 200 ms after onCreate on the main thread, in that order, since
    // process attaches the address watchers after getvalue has set the pickup text. Any exception
    // is printed and swallowed, which leaves the remaining listeners unattached.
    mHandler.postDelayed(() -> {
      try {
        getvalue();
        process();
        if (MemberApplication.progressDialog.isShowing()) MemberApplication.progressDialog.dismiss();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }, 200);
  }

  @Override
  protected void onPause() {
    super.onPause();
    try {
      // progressDialog is app-wide and static; a null dialog throws here and the exception is
      // caught.
      if (MemberApplication.progressDialog.isShowing()) MemberApplication.progressDialog.dismiss();
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  @Override
  protected void onDestroy() {
    // Disposes the pending geocoding work before the activity is torn down.
    mDisposables.clear();
    super.onDestroy();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // The generated dispatcher calls determineCurrentLocation once the location permission is
    // granted.
    ScheduleRidePermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    // A touch that starts outside the focused text field clears its focus and hides the keyboard;
    // the event is still dispatched, so tapping a button while the phone field is focused both
    // hides the keyboard and clicks the button.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      View v = getCurrentFocus();
      if (v instanceof EditText) {
        Rect outRect = new Rect();
        v.getGlobalVisibleRect(outRect);
        if (!outRect.contains((int) event.getX(), (int) event.getY())) {
          v.clearFocus();
          KeyboardUtil.hideSoftKeyboard(v);
        }
      }
    }
    return super.dispatchTouchEvent(event);
  }

  private void init() {
    ctx = this;
    review_ride = findViewById(R.id.review_ride);
    everything_correct = findViewById(R.id.everything_correct);
    choose_time = findViewById(R.id.choose_time);
    schedule_ride = findViewById(R.id.schedule_ride);
    cancel_request = findViewById(R.id.cancel_request);
    drop_location = findViewById(R.id.drop_location);
    pickupAddressSublabel = findViewById(R.id.pickup_address_sublabel);
    dropoffAddressSublabel = findViewById(R.id.dropoff_address_sublabel);
    txtProviderID = findViewById(R.id.txtProviderID);
    appointment_time = findViewById(R.id.appointment_time);
    pickup = findViewById(R.id.pickup);
    txtTransePort = findViewById(R.id.txtTransePort);
    selected_mot_txt = findViewById(R.id.selected_mot_txt);
    pickUpTimeTextView = findViewById(R.id.pickup_time_text_view);
    drop = findViewById(R.id.drop);
    mot_selected_img = findViewById(R.id.mot_selected_img);
    txtProviderBack = findViewById(R.id.txtProviderBack);
    appointment_location = findViewById(R.id.appointment_location);
    rl_pickup_location = findViewById(R.id.pickup_location);
    dropoff_location = findViewById(R.id.dropoff_location);
    rlProviderList = findViewById(R.id.rlProviderList);
    select_mot_rl = findViewById(R.id.select_mot_rl);
    // Extras that are absent leave the address strings null; a nonzero disableAddress makes
    // enableDropOffSection dim the dropoff section.
    bundle = getIntent().getExtras();
    boolean dropOffEnabled = true;
    if (bundle != null) {
      mOTName = bundle.getString("mOTName", "");
      mOTValue = bundle.getString("mOTValue", "");
      dropOffEnabled = bundle.getInt("disableAddress", 0) == 0;
      address1 = bundle.getString("address1");
      address2 = bundle.getString("address2");
      mcity = bundle.getString("mcity");
      mstate = bundle.getString("mstate");
      mcountry = bundle.getString("mcountry");
      mzipcode = bundle.getString("mzipcode");
      mphone = bundle.getString("mphone");
      mfacility = bundle.getString("facility");
      destLatitude=bundle.getString("latitude");
      destLongitude=bundle.getString("longitude");

    }
    enableDropOffSection(dropOffEnabled);
    // The transport mode picks the label and icon and overrides mOTName and mOTValue from the
    // extras. Example: "Ambulance" with ambulenceType "ALS" gives ALS and "8", any other ambulance
    // type gives BLS and "9", "Livery" gives "2", "Wheelchair" gives Ambulette and "1". Other
    // modes keep the extras' values, and "Wheelchair/Ambulette" only changes the icon.
    if (Constant.motMode != null) {
      if (Constant.motMode.equals("Ambulance")) {
        selected_mot_txt.setText(Constant.ambulenceType);
      } else {
        selected_mot_txt.setText(Constant.motMode);
      }

      if (Constant.motMode.equals("Wheelchair/Ambulette")) {
        mot_selected_img.setImageDrawable(getResources().getDrawable(R.drawable.ambulance_wheel));
      }

      if (Constant.motMode.equals("Livery")) {
        mot_selected_img.setImageDrawable(getResources().getDrawable(R.drawable.car_icon));
        mOTName = "Livery";
        mOTValue = "2";
      } else if (Constant.motMode.equals("Wheelchair")) {
        mOTName = "Ambulette";
        mOTValue = "1";
        mot_selected_img.setImageDrawable(getResources().getDrawable(R.drawable.ambulance_wheel));
      } else if (Constant.motMode.equals("Ambulance")) {
        mot_selected_img.setImageDrawable(getResources().getDrawable(R.drawable.ambulance_icon));
        if (Constant.ambulenceType.equals("ALS")) {
          mOTName = "ALS";
          mOTValue = "8";
        } else {
          mOTName = "BLS";
          mOTValue = "9";
        }
      }
    }
    // Sets selectedDate to the current moment, so a ride can be requested without opening the time
    // chooser.
    initPickUpTimeAsNow();
    initAddressesViews();
    // Built before the location lookup at the end of this method, which uses it through findPlace
    // and requestPlaceDetails.
    // The client refuses keys without Google's "AIza" prefix before sending, so the placeholder
    // carries it.
    geoApiContext = new GeoApiContext.Builder().apiKey("AIzaYOUR_GOOGLE_MAPS_API_KEY").build();
    // Caregivers get pickup from the stored home address with country "USA" and no location
    // lookup, and a facility passed as validAddress is the pickup (getvalue). Others go through the
    // location permission check, which calls determineCurrentLocation once granted.
    if (AppPreferences.INSTANCE.isCaregiver().equals("true")) {
      String address = AppPreferences.INSTANCE.getAddress();
      String city = AppPreferences.INSTANCE.getCity();
      String state = AppPreferences.INSTANCE.getState();
      String zipcode = AppPreferences.INSTANCE.getZip();
      pickupPlaceDetails = PlaceDetailsWrapper.Companion.fromAddress(address, city, state, zipcode, "USA");
      // The text lands 100 ms later through setPickupAddressAsHomeLocation.
      setPickupAddressAsHomeLocation(pickupPlaceDetails.getPlaceDetails().formattedAddress);
    } else if (TextUtils.isEmpty(getIntent().getStringExtra("validAddress"))) {
      ScheduleRidePermissionsDispatcher.determineCurrentLocationWithPermissionCheck(this);
    }
  }

  @NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION)
  void determineCurrentLocation() {
    // The spinner shown here must be hidden on every outcome. Nothing keeps the shared location
    // updates running in the foreground, so without their fix one is asked of the platform's
    // location service; none from it hides the spinner.
    onStartDeterminingCurrentLocationAddress();
    Location mLocation = MemberApplication.getCurrentLocation();
    if (mLocation != null) {
      requestAddressForLocation(mLocation, true);
    } else {
      // The provider takes a Kotlin function, so the lambda returns Unit.INSTANCE.
      SingleShotLocationProvider.INSTANCE.requestSingleUpdate(ctx, location -> {
        if (location != null) {
          requestAddressForLocation(location, true);
        } else {
          onStopDeterminingCurrentLocationAddress();
        }
        return Unit.INSTANCE;
      });
    }
  }

  private void onStartDeterminingCurrentLocationAddress() {
    // The progress bar and the "determining" hint stay until
    // onStopDeterminingCurrentLocationAddress restores the normal hint.
    ViewUtils.makeVisibleOrGone(mPickupAddressProgress, true);
    mPickupAddressView.setHint(R.string.pickup_address_determining_hit);
  }

  private void onStopDeterminingCurrentLocationAddress() {
    ViewUtils.makeVisibleOrGone(mPickupAddressProgress, false);
    mPickupAddressView.setHint(R.string.pickup_address_hint);
  }

  private void initAddressesViews() {
    mPickupAddressView.setClearButton(R.drawable.ic_clear);
    mDropOffAddressView.setClearButton(R.drawable.ic_clear);
  }

  private void getvalue() {
    // Whatever text is set here is replaced by setupPhoneNumberView, which process runs right
    // after getvalue.
    mPhoneNumberView.setClickable(true);
    homeaddress = AppPreferences.INSTANCE.getHomeAddress();
    homePhoneNumber = AppPreferences.INSTANCE.getPhone();
    if (homePhoneNumber != null) {
      mPhoneNumberView.setText(homeaddress);
    }
    disEnrollDate = AppPreferences.INSTANCE.getDisenrollDate();
    // tripCreated is set true when the part before "T" is strictly after today's midnight in the
    // default time zone, and false when it is today or earlier. A missing (empty) or unparsable
    // date sets no limit: the parse failure ends in the caught exception below and tripCreated
    // keeps its initial true. With tripCreated false, the confirm button shows the disenrollment
    // toast instead of booking.
    if (disEnrollDate != null) {
      final String[] splitDate = disEnrollDate.split("T");
      appointmentdateTime = null;
      try {
        appointmentdateTime = new SimpleDateFormat("yyyy-MM-dd").parse(splitDate[0]);
      } catch (ParseException e) {
        e.printStackTrace();
      }
      try {
        Calendar calendar = Calendar.getInstance();
        // Formatting now and parsing back only the date part yields today at midnight, so the
        // comparison below ignores the time of day.
        String[] splitCurrentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(calendar.getTime()).split(" ");
        Date today = new SimpleDateFormat("yyyy-MM-dd").parse(splitCurrentTime[0]);
        if (appointmentdateTime.after(today)) {
          tripCreated = true;
        } else {
          tripCreated = false;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // Pickup text defaults to the stored home address and is replaced when a validAddress extra is
    // present.
    pickUpAddress = homeaddress;

    // Opened from the home screen, the pickup extras are built from the stored home fields with
    // the label "Home".
    if (getIntent().hasExtra("fromactivity") && getIntent().getStringExtra("fromactivity").equals("home")) {
      isFromHome = true;

      pickupintent = new Intent();
      pickupintent.putExtra("facilityaddress", "Home");
      pickupintent.putExtra("address1", AppPreferences.INSTANCE.getAddress());
      pickupintent.putExtra("address2", "");
      pickupintent.putExtra("mcity", AppPreferences.INSTANCE.getCity());
      pickupintent.putExtra("mstate", AppPreferences.INSTANCE.getState());
      pickupintent.putExtra("mcountry", AppPreferences.INSTANCE.getCountry());
      pickupintent.putExtra("mzipcode", AppPreferences.INSTANCE.getZip());
      pickupintent.putExtra("mphone", AppPreferences.INSTANCE.getPhone());


    }

    // A non-empty validAddress extra makes that address the pickup, taken from the extras with its
    // facility label, and sets the dropoff to the stored home address, so the trip runs from that
    // place to home.
    if (getIntent().hasExtra("validAddress") && !getIntent().getStringExtra("validAddress").equals("")) {
      pickupintent = getIntent();

      if (pickupintent.getStringExtra("validAddress") != null) {
        pickUpAddress = pickupintent.getStringExtra("validAddress");
        originAddress =pickupintent.getStringExtra("validAddress");
        originLatitude =pickupintent.getStringExtra("latitude");
        originLongitude =pickupintent.getStringExtra("longitude");

      }
      pickupAddressSublabel.setText(pickupintent.getStringExtra("facilityaddress"));
      pickupPlaceDetails = PlaceDetailsWrapper.Companion.fromAddress(pickupintent.getStringExtra("address1"),
              pickupintent.getStringExtra("mcity"), pickupintent.getStringExtra("mstate"),
              pickupintent.getStringExtra("mzipcode"), pickupintent.getStringExtra("mcountry"));
      showPickupAddressSubLabel(true);
      mPickupAddressView.setText(pickUpAddress);

      dropintent = new Intent();
      dropintent.putExtra("facilityaddress", "Home");
      dropintent.putExtra("address1", AppPreferences.INSTANCE.getAddress());
      dropintent.putExtra("address2", "");
      dropintent.putExtra("mcity", AppPreferences.INSTANCE.getCity());
      dropintent.putExtra("mstate", AppPreferences.INSTANCE.getState());
      dropintent.putExtra("mcountry", AppPreferences.INSTANCE.getCountry());
      dropintent.putExtra("mzipcode", AppPreferences.INSTANCE.getZip());
      dropintent.putExtra("mphone", AppPreferences.INSTANCE.getPhone());
      if ((homePhoneNumber != null) && !homePhoneNumber.isEmpty()) {
        dropAddress = homeaddress;
      } else {
        dropAddress = homeaddress;
      }
      dropOffPlaceDetails = PlaceDetailsWrapper.Companion.fromAddress(AppPreferences.INSTANCE.getAddress(),
              AppPreferences.INSTANCE.getCity(), AppPreferences.INSTANCE.getState(),
              AppPreferences.INSTANCE.getZip(), AppPreferences.INSTANCE.getCountry());
      dropoffAddressSublabel.setText(dropintent.getStringExtra("facilityaddress"));
      dropoffAddressSublabel.setVisibility(View.VISIBLE);
      // The dropoff section is shown at full alpha unless the caller passed disableAddress.
      if (!getIntent().hasExtra("disableAddress")) {
        dropoff_location.setAlpha(1.0f);
      }
    }
  }

  /**
   * Attaches every listener of the screen; it runs once, from the delayed block in onCreate.
   */
  private void process() {
    // Formats the phone number as "(xxx) xxx-xxxx" while typing
    mPhoneNumberView.addTextChangedListener(new TextWatcher() {
      // keyDel set to 1 suppresses the automatic insertion of "(" ") " or "-" for the current
      // change; it is set by the delete key or when the length reaches 5 or 11.
      int keyDel;

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        mPhoneNumberView.setOnKeyListener(new View.OnKeyListener() {

          @Override
          public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
              keyDel = 1;
            }
            return false;
          }
        });
        // Worked trace: typing "123" reaches length 3 and becomes "(123) ", length 6; typing "456"
        // reaches length 9 and gets "-" appended; four more digits give "(123) 456-7890", the 14
        // characters canRequestRide requires. Each setText call fires this watcher again with the
        // new length, which matches neither 3 nor 9.
        String number = mPhoneNumberView.getText().toString();
        int phonelength = mPhoneNumberView.getText().length();
        if (phonelength == 5 || phonelength == 11) {
          keyDel = 1;
        }
        if (keyDel == 0) {
          if (phonelength == 3) {
            mPhoneNumberView.setText("(" + mPhoneNumberView.getText() + ") ");
            mPhoneNumberView.setSelection(mPhoneNumberView.getText().length());
          }
          if (phonelength == 9) {
            mPhoneNumberView.setText(mPhoneNumberView.getText() + "-");
            mPhoneNumberView.setSelection(mPhoneNumberView.getText().length());
          }
        } else if (phonelength != 5 && phonelength != 9) {
          // Any change whose length is not 5 or 9 clears the suppression, so the next separator is
          // inserted again.
          keyDel = 0;
        } else if (phonelength == 6 || phonelength == 11) {
          if (!" ".equals(number.substring(phonelength - 1, phonelength))) {
            mPhoneNumberView.setText(number.substring(0, phonelength - 1) + " " + number.substring(phonelength - 1, phonelength));
            mPhoneNumberView.setSelection(mPhoneNumberView.getText().length());
          }
        }
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });

    // Goes back to transport-mode selection by finishing this screen and starting
    // ChooseMOTActivity anew, and resets Constant.isHomeChange.
    txtProviderBack.setOnClickListener(v -> {
      finish();
      startActivity(new Intent(ctx, ChooseMOTActivity.class));
      Constant.isHomeChange = false;
    });

    if (selectedDate != null) {
      dropoff_location.setAlpha(1.0f);
    }

    // The chooser gets the current time text as "selectedtime"; its answer is handled in
    // onActivityResult through the SETTIME code.
    appointment_location.setOnClickListener(v -> startActivityForResult(new Intent(ctx, ChooseAppointmentTime.class).putExtra("selectedtime", appointmenttime), SETTIME));

    setupPhoneNumberView();
    setupPickupAddressView();
    setupDropoffAddressView();

    rlProviderList.setOnClickListener(v -> onProvidersListClicked());

    // When the screen was opened with a validAddress, cancel first swaps the legs (facility as
    // dropoff, home as pickup) in the intent fields and labels, then starts HomeScreen in every
    // case without finishing this activity.
    cancel_request.setOnClickListener(view -> {
      if (getIntent().hasExtra("validAddress") && !getIntent().getStringExtra("validAddress").equals("")) {
        dropintent = getIntent();
        dropoffAddressSublabel.setText(dropintent.getStringExtra("facilityaddress"));
        dropAddress = dropintent.getStringExtra("validAddress");
        dropoffAddressSublabel.setVisibility(View.VISIBLE);
        dropoff_location.setAlpha(1.0f);

        pickupintent = new Intent();
        pickupintent.putExtra("facilityaddress", "Home");
        pickupintent.putExtra("address1", AppPreferences.INSTANCE.getHomeAddress());
        pickupintent.putExtra("address2", "");
        pickupintent.putExtra("mcity", AppPreferences.INSTANCE.getCity());
        pickupintent.putExtra("mstate", AppPreferences.INSTANCE.getState());
        pickupintent.putExtra("mcountry", AppPreferences.INSTANCE.getCountry());
        pickupintent.putExtra("mzipcode", AppPreferences.INSTANCE.getZip());
        pickupintent.putExtra("mphone", AppPreferences.INSTANCE.getPhone());


        pickUpAddress = homeaddress;
        pickupAddressSublabel.setText(pickupintent.getStringExtra("facilityaddress"));
      }
      startActivity(new Intent(ctx, HomeScreen.class));
    });
    schedule_ride.setOnClickListener(v -> onScheduleRideClicked());
  }

  private void setupPhoneNumberView() {
    // Caregivers and members get different hints; the text is the stored phone number.
    boolean isCaregiver = AppPreferences.INSTANCE.isCaregiver().equals("true");
    mPhoneNumberView.setHint(getResources().getString(isCaregiver ? R.string.phone_caregiver : R.string.phone_member));
    mPhoneNumberView.setText(AppPreferences.INSTANCE.getPhone());
  }

  private void setupPickupAddressView() {
    // Picking a prediction fetches its details with isCurrent false, so the location spinner is
    // left alone. Focus is cleared because onPlaceDetailsResult skips a field that is still
    // focused.
    mPickupAddressView.setOnItemClickListener((parent, view, position, id) -> {
      String placeId = ((GooglePlacesAutocompleteResponse.Prediction) mPickupAddressAdapter.getItem(position)).getPlaceId();
      requestPlaceDetails(placeId, true, false);
      mPickupAddressView.clearFocus();
      mPickupAddressView.setSelection(0);
      KeyboardUtil.hideSoftKeyboard(getCurrentFocus());
    });
    mPickupAddressView.addTextChangedListener(new ThrottledTextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Completions and changes while the field lacks focus are ignored, so text set from code
        // (home address, place details) starts no autocomplete and does not clear
        // pickupPlaceDetails.
        if (mPickupAddressView.isPerformingCompletion() || getCurrentFocus() != mPickupAddressView) {
          return;
        }
        super.onTextChanged(s, start, before, count);
      }

      @Override
      public void onFinishTyping(CharSequence text) {
        onAddressChanged(text.toString(), true);
      }
    });
    mPickupAddressAdapter = new AddressAutocompleteAdapter();
    mPickupAddressView.setAdapter(mPickupAddressAdapter);
    // Passes focus changes on to the view's own handler; focusing the field during a location
    // lookup hides the spinner and restores the hint, while the lookup keeps running.
    mPickupAddressView.setOnFocusChangeListener((v, hasFocus) -> {
      mPickupAddressView.onFocusChange(v, hasFocus);
      if (hasFocus && mPickupAddressProgress.getVisibility() == View.VISIBLE) {
        onStopDeterminingCurrentLocationAddress();
      }
    });
  }

  private void setupDropoffAddressView() {
    mDropOffAddressView.setOnItemClickListener((parent, view, position, id) -> {
      String placeId = ((GooglePlacesAutocompleteResponse.Prediction) mDropoffAddressAdapter.getItem(position)).getPlaceId();
      requestPlaceDetails(placeId, false, false);
      mDropOffAddressView.clearFocus();
      mDropOffAddressView.setSelection(0);
      KeyboardUtil.hideSoftKeyboard(getCurrentFocus());
    });
    mDropOffAddressView.addTextChangedListener(new ThrottledTextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only completions are ignored here, so text set by onPlaceDetailsResult reaches
        // onAddressChanged, which returns early because the text equals the stored address.
        if (mDropOffAddressView.isPerformingCompletion()) {
          return;
        }
        super.onTextChanged(s, start, before, count);
      }

      @Override
      public void onFinishTyping(CharSequence text) {
        onAddressChanged(text.toString(), false);
      }
    });
    mDropoffAddressAdapter = new AddressAutocompleteAdapter();
    mDropOffAddressView.setAdapter(mDropoffAddressAdapter);
  }

  /**
   * Confirmation dialog sized to three quarters of the screen width (a 1080 px wide screen gives
   * 810 px). The trip text comes from appointmenttime: in the "EEEE, MMM dd, yyyy, hh:mm a"
   * pattern the fourth comma part is the time and the first three form the date; fewer parts throw
   * ArrayIndexOutOfBoundsException.
   */
  private void addReturnRideAlert() {
    dialog = new Dialog(ctx);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setCanceledOnTouchOutside(false);
    dialog.setContentView(R.layout.alert_addmember);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    DisplayMetrics metrics = new DisplayMetrics();
    ((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(metrics);
    int width = metrics.widthPixels * 3 / 4;
    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    Window window = dialog.getWindow();
    layoutParams.copyFrom(window.getAttributes());
    layoutParams.width = width;
    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    window.setAttributes(layoutParams);
    TextView headerTextView = dialog.findViewById(R.id.headerTextView);
    TextView contentTextView = dialog.findViewById(R.id.contentTextView);
    TextView noTextView = (TextView) dialog.findViewById(R.id.noTextView);
    TextView yesTextView = (TextView) dialog.findViewById(R.id.yesTextView);
    headerTextView.setText(R.string.schedule_ride);
    noTextView.setText(R.string.edit_trip);
    yesTextView.setText(R.string.confirm);
    String[] splitDate = appointmenttime.split(",");
    String mTime = splitDate[3];
    String date = splitDate[0] + "," + splitDate[1] + "," + splitDate[2] + ".";
    contentTextView.setText("Almost done!  Please confirm your trip with " + providerName + " at " + mTime + " on " + date);
    noTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.dismiss();
      }
    });
    // Confirm re-checks the network, compares the two field texts exactly, sends a one-way trip
    // (isReturn "0") and books only while tripCreated is true.
    yesTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.dismiss();
        if (MemberApplication.isNetworkAvailable(ctx)) {
          String pickupAdd = mPickupAddressView.getText().toString();
          String dropOffAddress = mDropOffAddressView.getText().toString();
          if (pickupAdd.equals(dropOffAddress)) {
            ToastUtils.showToastWithMessage(ctx, getString(R.string.same_address), R.color.error);
          } else {
            isReturn = "0";
            if (tripCreated) {
              MemberApplication.showProgressDialog(ctx);
              scheduleRide();
            } else {
              ToastUtils.showToastWithMessage(ctx, getString(R.string.disendrollment), R.color.error);
            }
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
    // A chooser closed without returning data changes nothing.
    if (data == null) {
      return;
    }
    try {
      // The choice of branch rests on resultCode, which the started screens must set to SETTIME or
      // SETPROVIDER.
      if (resultCode == SETTIME) {
        onDateTimeSet(data);
      } else if (resultCode == SETPROVIDER) {
        if (data.hasExtra("providerName")) {
          if (!data.getStringExtra("providerName").equalsIgnoreCase("Unassigned") && !data.getStringExtra("providerName").equalsIgnoreCase(" ")) {
            txtProviderID.setText(data.getStringExtra("providerName"));
          } else {
            providerName = data.getStringExtra("providerName");
            txtProviderID.setText(providerName);
          }
          // A non-numeric providerId makes parseInt throw; the catch below leaves provider at its
          // previous value while providerID and providerName already hold the new ones.
          providerID = data.getStringExtra("providerId");
          providerName = data.getStringExtra("providerName");
          provider = Integer.parseInt(providerID);
          // Ids 0 and 312 are both sent as unassigned by scheduleRide.
          if (provider == 0 || provider == 312) {
            txtProviderID.setText(providerName);
          } else {
            txtProviderID.setText(data.getStringExtra("providerName"));
          }
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds the request from selectedDate, both place details, the phone field and the provider and
   * mode fields; canRequestRide has checked that the place details exist, and any exception while
   * building dismisses the progress dialog. Date and time use Locale.US, so 2:05 PM is sent as
   * "14:05:00".
   */
  private void scheduleRide() {
    try {
      RequestRideParam param = new RequestRideParam();
      param.setAppointmentDate(DateTimeUtils.format(selectedDate, "yyyy-MM-dd", Locale.US));
      param.setAppointmentTime(DateTimeUtils.format(selectedDate, "HH:mm:ss", Locale.US));
      param.setAuthToken(AppPreferences.INSTANCE.getAuthToken());
      param.setClientId(AppPreferences.INSTANCE.getClientId());
      param.setDoCity(dropOffPlaceDetails.getCity());
      param.setDoCounty(dropOffPlaceDetails.getCountry());
      param.setDoFacilityName(dropOffPlaceDetails.getPlaceDetails().name);
      param.setDoState(dropOffPlaceDetails.getState());
      param.setDoStreet(dropOffPlaceDetails.getStreetAddress());
      param.setDoTelephone(dropOffPlaceDetails.getPlaceDetails().formattedPhoneNumber);
      param.setDoZip(dropOffPlaceDetails.getPostalCode());
      param.setDoPlaceType(dropOffPlaceDetails.getMedicalPlaceTypeOrDefault());
      param.setDestinationAddress(dropOffPlaceDetails.getPlaceDetails().formattedAddress);
      param.setProviderName(providerName);
      param.setDestLatitude("");
      param.setDestLongitude("");
      param.setOriginLatitude("");
      param.setOriginLongitude("");
      param.setOriginAddress(pickupPlaceDetails.getPlaceDetails().formattedAddress);
      param.setPuCity(pickupPlaceDetails.getCity());
      param.setPuCounty(pickupPlaceDetails.getCountry());
      param.setPuFacilityName(pickupPlaceDetails.getPlaceDetails().name);
      param.setPuState(pickupPlaceDetails.getState());
      param.setPuStreet(pickupPlaceDetails.getStreetAddress());
      // The pickup phone is the formatted field text such as "(123) 456-7890"; the dropoff phone
      // is taken from the place details.
      param.setPuTelephone(mPhoneNumberView.getText().toString());
      param.setPuZip(pickupPlaceDetails.getPostalCode());
      param.setPuPlaceType(pickupPlaceDetails.getMedicalPlaceTypeOrDefault());
      param.setLegCd("1");
      param.setReturn(isReturn);
      param.setRegClientUserId(AppPreferences.INSTANCE.getRegClientUserId());
      param.setMemberId(AppPreferences.INSTANCE.getMemberId());
      param.setProviderId(providerID);
      // Unassigned requests always carry provider id "0" regardless of the id the list returned.
      if (provider == 0 || provider == 312) {
        param.setUnassigned("true");
        param.setProviderId("0");
      } else {
        param.setUnassigned("false");
      }
      // Empty mode fields fall back to the trip values held in Constant.
      if (mOTName == null || mOTName.isEmpty()) {
        param.setMot(Constant.tripMOTName);
      } else {
        param.setMot(mOTName);
      }
      if (mOTValue == null || mOTValue.isEmpty()) {
        param.setMotValue(Constant.tripMOTValue);
      } else {
        param.setMotValue(mOTValue);
      }
      param.setTripType(Constant.tripType);
      // The trip type's id and the reason ChooseTripType asked for it (10 medical, 12 non-medical)
      // go with it.
      param.setTripTypeID(Constant.tripTypeID);
      if ("10".equals(Constant.tripTypeID)) {
        param.setMedicalTripType(Constant.medicalReason);
        param.setMedicalTypesID(Constant.medicalID);
      } else if ("12".equals(Constant.tripTypeID)) {
        param.setNonMedicalTripType(Constant.nonMedicalReason);
        param.setNonMedicalTypesID(Constant.nonMedicalID);
      }
      param.setMemberDefaultPhone(AppPreferences.INSTANCE.getCurrentMemberPhone());
      // Retrofit delivers these callbacks on the main thread on Android, so the UI work below runs
      // directly.
      mApiClient.getRequestRide(param).enqueue(new Callback<RequestRideResponse>() {
        @Override
        public void onResponse(Call<RequestRideResponse> call, Response<RequestRideResponse> response) {
          try {
            if (MemberApplication.progressDialog.isShowing()) MemberApplication.progressDialog.dismiss();
            System.out.println("" + response.message());
            // A null body throws here; the catch prints it and the user sees nothing more, since
            // the dialog is already dismissed.
            message = response.body().getMessage();
            if (response.body().getStatusCode() == StatusCodes.Success) {
              Constant.isHomeChange = false;
              // A missing or non-numeric id stays 0 and only the server message is shown. A
              // positive id clears the stored appointment values and opens tracking with the
              // response's trip id.
              int tripId = 0;
              try {
                tripId = Integer.parseInt(response.body().getId());
              } catch (Exception e) {
                e.printStackTrace();
              }
              if (tripId < 1) {
                ToastUtils.showToastWithMessage(ctx, message, R.color.success);
              } else {
                Constant.isHomeChange = false;
                AppPreferences.INSTANCE.setMAppointmentDate("");
                AppPreferences.INSTANCE.setMDate("");
                AppPreferences.INSTANCE.setMTime("");
                if (MemberApplication.progressDialog.isShowing()) MemberApplication.progressDialog.dismiss();
                TrackRideActivity.startTrackRideActivity(ctx, response.body().getTripId(), true);
              }
            } else if (response.body().getStatusCode() == StatusCodes.UnauthorizedUserToken) {
              ToastUtils.showToastWithMessage(ctx, message, R.color.error);
              // An expired token clears the stored session and returns to login, keeping the
              // remember-me choice.
              Utility.clearPreferenceAndGoToLogin(ctx, AppPreferences.INSTANCE.isRemember());
            } else {
              ToastUtils.showToastWithMessage(ctx, message, R.color.error);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }

        }

        @Override
        public void onFailure(Call<RequestRideResponse> call, Throwable t) {
          // Network or parsing failure: the progress dialog is dismissed and a generic error toast
          // is shown.
          MemberApplication.progressDialog.dismiss();
          ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);
        }
      });

    } catch (Exception e) {
      e.printStackTrace();
      if (MemberApplication.progressDialog.isShowing()) MemberApplication.progressDialog.dismiss();
    }


  }

  /**
   * The provider list needs the trip date and both zip codes plus the pickup state; its choice
   * comes back to onActivityResult through SETPROVIDER.
   */
  public void onProvidersListClicked() {
    if (canRequestProvidersList()) {
      String dateTime = DateTimeUtils.format(selectedDate, "yyyy-MM-dd", Locale.US);
      String dateWithTime = DateTimeUtils.format(selectedDate, "EEEE, MMM dd, yyyy, hh:mm a", Locale.US);
      String puZip = pickupPlaceDetails.getPostalCode();
      String puState = pickupPlaceDetails.getState();
      String doZip = dropOffPlaceDetails.getPostalCode();
      startActivityForResult(new Intent(ctx, ProviderListActivity.class)
              .putExtra("mDate", dateTime).putExtra("dateWithTime", dateWithTime)
              .putExtra("puZip", puZip).putExtra("puState", puState).putExtra("doZip", doZip), SETPROVIDER);
    }
  }

  /**
   * Checks run in order and the first missing item shows its toast, so the user fixes one thing at
   * a time.
   */
  private boolean canRequestProvidersList() {
    if (selectedDate == null) {
      ToastUtils.showToastWithMessage(ctx, getString(R.string.select_triptime_provider), R.color.info);
      return false;
    }
    if (pickupPlaceDetails == null) {
      ToastUtils.showToastWithMessage(ctx, getString(R.string.select_pick_location), R.color.info);
      return false;
    }
    if (dropOffPlaceDetails == null) {
      ToastUtils.showToastWithMessage(ctx, getString(R.string.select_dropoff_location), R.color.info);
      return false;
    }
    return true;
  }

  /**
   * Example: at 2:05 PM the label reads the pick_up_at string followed by "02:05 PM", and
   * appointmenttime gets the full weekday, date and time text.
   */
  public void initPickUpTimeAsNow() {
    showPickupTimeSubLabel(true);
    markPickUpTimeAsNow();
    enableDropOffSection(true);
    selectedDate = new Date();
    String time = DateTimeUtils.format(selectedDate, "hh:mm a", Locale.US);
    setPickUpTime(String.format("%s %s", getString(R.string.pick_up_at), time));
    appointmenttime = DateTimeUtils.format(selectedDate, "EEEE, MMM dd, yyyy, hh:mm a", Locale.US);
  }

  /**
   * The chosen time replaces appointmenttime and selectedDate in the same pattern, and the
   * provider label is reset, since the provider list depends on the date and a new date needs a
   * new choice.
   */
  public void onDateTimeSet(Intent data) {
    if (data.hasExtra("mAppointmentTime")) {
      showPickupTimeSubLabel(false);
      appointmenttime = data.getStringExtra("mAppointmentTime");
      selectedDate = DateTimeUtils.parse(appointmenttime, "EEEE, MMM dd, yyyy, hh:mm a", Locale.US);
      setPickUpTime(appointmenttime);
      enableDropOffSection(true);
      Constant.backDropOff = "";
      resetProviderIdLabel();
    }
  }

  public void onScheduleRideClicked() {
    if (!canRequestRide()) {
      return;
    }
    addReturnRideAlert();
  }

  /**
   * 14 is the length of a fully formatted number such as "(123) 456-7890". The provider label is
   * compared with "" and the literal "Select Provider", and the address check ignores case. Any
   * failure shows one toast and returns false.
   */
  public boolean canRequestRide() {
    String phoneNumber = AppPreferences.INSTANCE.getPhone();
    if (mPhoneNumberView.getText().length() < 14) {
      ToastUtils.showToastWithMessage(ctx, getString(R.string.length_phonenumber), R.color.info);
    } else if (selectedDate == null) {
      ToastUtils.showToastWithMessage(ctx, getString(R.string.select_triptime), R.color.info);
    } else if (pickupPlaceDetails == null) {
      ToastUtils.showToastWithMessage(ctx, getString(R.string.select_pick_location), R.color.info);
    } else if (dropOffPlaceDetails == null) {
      ToastUtils.showToastWithMessage(ctx, getString(R.string.select_dropoff_location), R.color.info);
    } else if (txtProviderID.getText().toString().equals("") || txtProviderID.getText().toString().equals("Select Provider")) {
      ToastUtils.showToastWithMessage(ctx, getString(R.string.choose_provider), R.color.info);
    } else if (pickupPlaceDetails.getPlaceDetails().formattedAddress.equalsIgnoreCase(dropOffPlaceDetails.getPlaceDetails().formattedAddress)) {
      ToastUtils.showToastWithMessage(ctx, getString(R.string.same_address), R.color.info);
    } else {
      return true;
    }
    return false;
  }

  public void markPickUpTimeAsNow() {
    choose_time.setText(R.string.now);
  }

  public void resetProviderIdLabel() {
    txtProviderID.setText(getString(R.string.select_provider));
  }

  public void showPickupTimeSubLabel(boolean visible) {
    ViewUtils.makeVisibleOrGone(choose_time, visible);
  }

  public void showPickupAddressSubLabel(boolean visible) {
    ViewUtils.makeVisibleOrGone(pickupAddressSublabel, visible);
  }

  public void showDropoffAddressSubLabel(boolean visible) {
    ViewUtils.makeVisibleOrGone(dropoffAddressSublabel, visible);
  }

  public void enableDropOffSection(boolean enabled) {
    // Full alpha for enabled and 0.4 otherwise.
    dropoff_location.setAlpha(enabled ? 1.0f : 0.4f);
    mDropOffAddressView.setEnabled(true);
  }

  public void setPickUpTime(String message) {
    // An empty message hides the time label and restores the choose_time prompt.
    if (!TextUtils.isEmpty(message)) {
      ViewUtils.makeVisibleOrGone(pickUpTimeTextView, true);
      pickUpTimeTextView.setText(message);
    } else {
      ViewUtils.makeVisibleOrGone(pickUpTimeTextView, false);
      choose_time.setText(R.string.choose_time);
    }
  }

  /**
   * The sublabel shows only for a non-empty address; the text is set 100 ms later on the view's
   * queue, with the cursor at the start so a long address shows its beginning.
   */
  public void setPickupAddressAsCurrentLocation(String address) {
    pickupAddressSublabel.setText(R.string.current_location);
    ViewUtils.makeVisibleOrGone(pickupAddressSublabel, !TextUtils.isEmpty(address));
    mPickupAddressView.postDelayed(() -> {
      mPickupAddressView.setText(address);
      mPickupAddressView.setSelection(0);
    }, 100);
  }

  public void setPickupAddressAsHomeLocation(String address) {
    pickupAddressSublabel.setText(R.string.home);
    ViewUtils.makeVisibleOrGone(pickupAddressSublabel, !TextUtils.isEmpty(address));
    mPickupAddressView.postDelayed(() -> {
      mPickupAddressView.setText(address);
      mPickupAddressView.setSelection(0);
    }, 100);

  }

  /**
   * Text equal to the stored formatted address returns early, which keeps a setText from
   * onPlaceDetailsResult from erasing what it just stored. Other text drops the stored place,
   * hides its sublabel and resets the provider choice; empty text sends no request.
   */
  public void onAddressChanged(String address, boolean isPickupAddress) {
    if (isPickupAddress) {
      if (pickupPlaceDetails != null && address.equals(pickupPlaceDetails.getFormattedAddress())) {
        return;
      }
      pickupPlaceDetails = null;
      showPickupAddressSubLabel(false);
    } else {
      if (dropOffPlaceDetails != null && address.equals(dropOffPlaceDetails.getFormattedAddress())) {
        return;
      }
      dropOffPlaceDetails = null;
      showDropoffAddressSubLabel(false);
    }
    resetProviderIdLabel();
    if (!TextUtils.isEmpty(address)) {
      requestAutocomplete(address, isPickupAddress);
    }
  }

  /**
   * Predictions are limited to the United States by the components option; failures are dropped
   * silently.
   */
  public void requestAutocomplete(String input, boolean isPickupAddress) {
    Map<String, String> options = new HashMap<String, String>();
    options.put("input", input);
    options.put("components", "country:us");
    options.put("key", "YOUR_GOOGLE_MAPS_API_KEY");
    mGooglePlaceApi.autocomplete(options).enqueue(new Callback<GooglePlacesAutocompleteResponse>() {
      @Override
      public void onResponse(Call<GooglePlacesAutocompleteResponse> call, Response<GooglePlacesAutocompleteResponse> response) {
        onAutocompleteResults(response.body(), isPickupAddress);
      }

      @Override
      public void onFailure(Call<GooglePlacesAutocompleteResponse> call, Throwable t) {
      }

    });
  }

  public void onAutocompleteResults(GooglePlacesAutocompleteResponse resp, boolean isPickupAddress) {
    // A null body or unsuccessful status leaves the current dropdown as it is; otherwise the
    // adapter's data is replaced and the dropdown is opened for the leg that asked.
    if (resp != null && resp.isSuccess()) {
      List<GooglePlacesAutocompleteResponse.Prediction> predictions = resp.getPredictions();
      if (isPickupAddress) {
        mPickupAddressAdapter.updateData(predictions);
        mPickupAddressAdapter.notifyDataSetChanged();
        mPickupAddressView.showDropDown();
      } else {
        mDropoffAddressAdapter.updateData(predictions);
        mDropoffAddressAdapter.notifyDataSetChanged();
        mDropOffAddressView.showDropDown();
      }
    }
  }

  /**
   * The geocoder call runs inside the Single; an IOException or an empty result list (get(0)
   * throws) goes to the error handler, which hides the spinner.
   */
  public void requestAddressForLocation(Location mLocation, boolean mResolveToPlaceId) {
    SchedulerProvider schedulerProvider = KoinJavaUtils.get(SchedulerProvider.class);
    Single<Address> single = Single.create((SingleEmitter<Address> emitter) -> {
      Geocoder geocoder = new Geocoder(ctx, Locale.US);
      List<Address> addresses = geocoder.getFromLocation(mLocation.getLatitude(), mLocation.getLongitude(), 1);
      emitter.onSuccess(addresses.get(0));
    });
    mDisposables.add(
            RxJavaExt.with(single, schedulerProvider)
                    .subscribe((a) -> {
                      // The first address line is the text query for findPlace.
                      String streetAddress = a.getAddressLine(0);
                      findPlace(streetAddress, mResolveToPlaceId);
                    }, (e) -> {
                      onStopDeterminingCurrentLocationAddress();
                      Log.e("ScheduleRide", e.toString());
                    })
    );
  }

  /**
   * Text search on the geocoded line; its first result's place id is fetched as the pickup, with
   * mResolveToPlaceId passed on as isCurrent so the spinner is stopped after the details arrive.
   */
  public void findPlace(String query, boolean mResolveToPlaceId) {
    PlacesApi.textSearchQuery(geoApiContext, query).setCallback(new PendingResult.Callback<PlacesSearchResponse>() {
      @Override
      public void onResult(PlacesSearchResponse result) {
        if (result.results != null && result.results.length > 0) {
          mHandler.post(() -> requestPlaceDetails(result.results[0].placeId, true, mResolveToPlaceId));
        } else {
          mHandler.post(() -> onStopDeterminingCurrentLocationAddress());
        }
      }

      @Override
      public void onFailure(Throwable e) {
        // On failure the spinner is hidden only when mResolveToPlaceId is set. The callback runs
        // off the main thread, so the view work is posted.
        if (mResolveToPlaceId) {
          mHandler.post(() -> onStopDeterminingCurrentLocationAddress());
        }
      }
    });
  }

  /**
   * isCurrent true means a location lookup owns the spinner, so both outcomes post its stop;
   * requests from a picked prediction leave it alone. Both callbacks run off the main thread.
   */
  public void requestPlaceDetails(final String placeId, final boolean isPickup, final boolean isCurrent) {
    PlaceDetailsRequest request = PlacesApi.placeDetails(geoApiContext, placeId);
    request.setCallback(new PendingResult.Callback<PlaceDetails>() {
      @Override
      public void onResult(PlaceDetails result) {
        mHandler.post(() -> onPlaceDetailsResult(result, isPickup, isCurrent));
        if (isCurrent) {
          mHandler.post(() -> onStopDeterminingCurrentLocationAddress());
        }
      }

      @Override
      public void onFailure(Throwable e) {
        if (isCurrent) {
          mHandler.post(() -> onStopDeterminingCurrentLocationAddress());
        }
      }
    });
  }

  /**
   * Places with no postal code are dropped, so the field keeps its text but the leg stays
   * unresolved. The place name is shown as facility only for medical place types, and a field that
   * has focus is skipped so the user's typing is not overwritten.
   */
  public void onPlaceDetailsResult(PlaceDetails placeDetails, boolean isPickup, boolean isCurrentAddress) {
    PlaceDetailsWrapper place = new PlaceDetailsWrapper(placeDetails);
    // zip is required for the provider list
    if (place.getPostalCode() == null) {
      return;
    }
    String facility = placeDetails.name;
    if (!place.isMedicalType()) {
      facility = "";
    }
    if (isPickup && !mPickupAddressView.isFocused()) {
      pickupPlaceDetails = place;
      mPickupAddressView.setText(place.getFormattedAddress());
      if (isCurrentAddress || !TextUtils.isEmpty(facility)) {
        showPickupAddressSubLabel(true);
        pickupAddressSublabel.setText(isCurrentAddress ? getString(R.string.current_location) : facility);
      }
    } else if (!isPickup && !mDropOffAddressView.isFocused()) {
      dropOffPlaceDetails = place;
      mDropOffAddressView.setText(place.getFormattedAddress());
      if (!TextUtils.isEmpty(facility)) {
        showDropoffAddressSubLabel(true);
        dropoffAddressSublabel.setText(facility);
      }
    }
  }

}
