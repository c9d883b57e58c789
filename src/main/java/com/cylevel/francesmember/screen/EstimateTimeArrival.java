/*
 * Shows a countdown to a ride's arrival. On create it reads trip and appointment identifiers from
 * the launching intent and credentials from AppPreferences, takes the current GPS position, and,
 * if GPS is on and the network is up, posts them to the driver-location service. The response's
 * status code picks the outcome: for status 40 a space-separated duration string fills the hour
 * and minute labels and starts a one-second Handler tick that counts them down and fills the
 * circular progress bar; the other handled codes show a message and then close the screen or go to
 * login. The fields hour, min, tickCount, incrementValue and totalprogress are shared between the
 * response callback and the tick, and onPause, onResume and onDestroy stop or restart the pending
 * tick.
 */
package com.cylevel.francesmember.screen;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.cylevel.francesmember.R;
import com.cylevel.francesmember.application.MemberApplication;
import com.cylevel.francesmember.comman.AppPreferences;
import com.cylevel.francesmember.comman.GPSTracker;
import com.cylevel.francesmember.comman.StatusCodes;
import com.cylevel.francesmember.comman.ToastUtils;
import com.cylevel.francesmember.comman.Utility;
import com.cylevel.francesmember.model.requestParam.DriverLocationParam;
import com.cylevel.francesmember.model.responseParam.DriverLocationResponse;
import com.cylevel.francesmember.serviceAPI.ServiceAPIClass;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class EstimateTimeArrival extends AppCompatActivity {
    Context ctx;
    private static final String TAG = "EstimateTimeArrival";
    TextView tv_hh, tv_min, tv_time;
    TextView tv_arrive_timing;
    TextView btnCancelRide;
    TextView btn_back_ride;
    String message;

    /**
     * Minutes left in the countdown. The status-40 response sets it, and getTick lowers it once
     * every 60 ticks, borrowing from hour when it reaches zero.
     */
    int min = 0;
    int duration;
    String pickupTime;
    String timeStr;
    /**
     * Milliseconds between ticks after the first. Together with tickCount's limit of 60, this
     * makes one displayed minute last 60 seconds.
     */
    int delay = 1000;
    int hour;
    /**
     * Total countdown length in seconds, (hour * 60 + min) * 60. It is used only to derive
     * totalprogress.
     */
    int noSeconds;
    /**
     * Ticks since the last minute decrement. It runs from 0 to 59 and is reset when it reaches 60.
     */
    int tickCount = 0;
    /**
     * Number of ticks so far. updateProgress multiplies it by totalprogress to get the bar's
     * percentage.
     */
    int incrementValue = 0;
    float totalprogress = 0;
    CircularProgressBar circularProgressBar;
    String mParentTripGroupId;
    String mIsLyftProvider;
    String mRideId;
    String mLyftId;
    String mTripId = "";
    String regClientID, regClientUserId, memberId, authToken, longitudeValue, latitudeValue;
    double latitude, longitude;
    String appointmentId, appointmentDate;
    GPSTracker gps;
    boolean status;
    CountDownTimer countDownTimer;
    /**
     * tickHandler is created in init. runnable stays null until a countdown starts, which is why
     * onResume checks it before reposting.
     */
    Handler tickHandler;
    Runnable runnable;
    Timer myTimer = new Timer();

    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estimate_time_arrival);
        init();
        process();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        onstophandler();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (tickHandler != null) {
            tickHandler.removeCallbacks(runnable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the tick that onPause removed, once a countdown has started.
        if (runnable != null) {
            // Removing before posting keeps at most one pending copy of the tick, so repeated
            // resumes cannot make the countdown run at double speed.
            tickHandler.removeCallbacks(runnable);
            tickHandler.postDelayed(runnable, delay);
        }
    }

    /**
     * Cancels myTimer and drops any pending tick. It is called from onDestroy.
     */
    public void onstophandler() {
        if (myTimer != null) {
            myTimer.cancel();
        }
        if (tickHandler != null) {
            tickHandler.removeCallbacks(runnable);
        }
    }

    /**
     * Looks up the views, reads the intent extras and preferences, takes a GPS fix, and fires the
     * request. The request itself runs only when the GPS provider is enabled and the network check
     * passes.
     */
    private void init() {
        ctx = EstimateTimeArrival.this;
        tickHandler = new Handler();
        tv_hh = (TextView) findViewById(R.id.hoursTextView);
        tv_min = (TextView) findViewById(R.id.minutesTextView);
        tv_arrive_timing = (TextView) findViewById(R.id.arriveTimingTextView);
        btn_back_ride = (TextView) findViewById(R.id.backRideButton);
        btnCancelRide = (TextView) findViewById(R.id.cancelRideTextView);
        circularProgressBar = (CircularProgressBar) findViewById(R.id.circularProgressbar);

        try {
            mParentTripGroupId = getIntent().getStringExtra("mParentTripGroupId");
            mIsLyftProvider = getIntent().getStringExtra("mIsLyftProvider");
            mRideId = getIntent().getStringExtra("mRideId");
            mLyftId = getIntent().getStringExtra("mLyftId");

            appointmentDate = getIntent().getStringExtra("appointmentDate");
            appointmentId = getIntent().getStringExtra("appointmentId");
            longitudeValue = getIntent().getStringExtra("longitudeValue");
            latitudeValue = getIntent().getStringExtra("latitudeValue");

            memberId = AppPreferences.INSTANCE.getMemberId();
            regClientID = AppPreferences.INSTANCE.getRegClientUserId();
            authToken = AppPreferences.INSTANCE.getAuthToken();
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            gps = new GPSTracker(EstimateTimeArrival.this);
            status = MemberApplication.isNetworkAvailable(ctx);
            // getLocation overwrites latitudeValue and longitudeValue with the GPS reading, so the
            // request below sends the device position rather than the intent extras, unless the
            // first geocoder lookup throws.
            getLocation();
            // With GPS off, only the settings alert is shown. No request is made, no countdown
            // starts, and the labels keep their layout values.
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Utility.showSettingsAlert(this);
            } else {
                if (status) {
                    // This dialog is dismissed by both onResponse and onFailure of the request.
                    MemberApplication.showProgressDialog(ctx);
                    getDrivingDistanceInMiles(appointmentId, authToken, regClientID, mLyftId, memberId, latitudeValue, longitudeValue, mParentTripGroupId, mRideId);

                } else {
                    ToastUtils.showToastWithMessage(ctx, getString(R.string.internet_check), R.color.error);
                }
            }
            regClientID = AppPreferences.INSTANCE.getRegClientUserId();
            authToken = AppPreferences.INSTANCE.getAuthToken();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        circularProgressBar.setColor(ContextCompat.getColor(this, R.color.textColorGreen));
        circularProgressBar.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_background));
        circularProgressBar.setProgressBarWidth(getResources().getDimension(R.dimen._7sdp));
        circularProgressBar.setBackgroundProgressBarWidth(getResources().getDimension(R.dimen._7sdp));
    }

    /**
     * Builds a Retrofit client and enqueues the driver-location request asynchronously. Retrofit
     * on Android delivers the callbacks on the main thread, so they can touch views directly. The
     * latitude and longitude parameters are the string values and shadow the double fields of the
     * same names.
     */
    private void getDrivingDistanceInMiles(String appointmentId, String authToken, String regClientID, String mLyftId, String memberId,
                                           String latitude, String longitude,String mParentTripGroupId,String mRideId) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://portal.ridecare.example/NMMemberApp-V1.7/api/")
                .client(Utility.getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ServiceAPIClass myApiClass = retrofit.create(ServiceAPIClass.class);
        Call<DriverLocationResponse> call = myApiClass.getDriverLocationResponseCall(new DriverLocationParam(
                appointmentId, authToken, regClientID,mLyftId,memberId
                ,latitude,longitude,mParentTripGroupId,mRideId));
        call.enqueue(new Callback<DriverLocationResponse>() {
            @Override
            public void onResponse(Call<DriverLocationResponse> call, Response<DriverLocationResponse> response) {
                // The dialog is dismissed before the body is inspected, so it closes even when the
                // body is null or parsing throws.
                if (MemberApplication.progressDialog.isShowing()) {
                    MemberApplication.progressDialog.dismiss();
                }
                try {
                    // A null body, as Retrofit returns for an unsuccessful HTTP response, shows
                    // nothing and leaves the screen open.
                    if (response.body() != null) {
                        // On Success, the duration is read as "hours:minutes" and converted to
                        // total minutes; for example, "1:20" gives 60 + 20 = 80.
                        if (response.body().getStatusCode() == StatusCodes.Success) {
                            message = response.body().getMessage();
                            finish();
                            ToastUtils.showToastWithMessage(ctx, message, R.color.success);
                            String duration = response.body().getDuration();
                            if (duration != null) {
                                String[] durationParts = duration.split(":");
                                int hrs = Integer.parseInt(durationParts[0]);
                                int min = Integer.parseInt(durationParts[1]);
                                EstimateTimeArrival.this.duration = (hrs * 60) + (min);
                                tv_arrive_timing.setText("Your ride is scheduled to \n arrive in " + duration + " Minutes");
                            }
                        } else if (response.body().getStatusCode() == 40) {
                            message = response.body().getMessage();
                            String duration = response.body().getDuration();
                            if (duration != null) {
                                // Two parts: minutes and unit; four parts: hours, unit, minutes, unit
                                String[] durationParts = duration.split(" ");
                                String a = "";
                                String b = "";
                                String c = "";
                                String d = "";
                                // a and c both start as the first token, and b and d as the
                                // second. A third or fourth token replaces c or d. So for "25
                                // mins" c is "25", and for "1 hour 5 mins" a is "1" and c is "5".
                                if (durationParts.length > 0) {
                                    a = durationParts[0];
                                    c = durationParts[0];
                                }
                                if (durationParts.length > 1) {
                                    b = durationParts[1];
                                    d = durationParts[1];
                                }
                                if (durationParts.length > 2) {
                                    c = durationParts[2];
                                    // A non-numeric third token makes parseInt throw, and the
                                    // outer catch then skips the rest of this branch.
                                    int mins = Integer.parseInt(c);

                                }
                                if (durationParts.length > 3) {
                                    d = durationParts[3];
                                }

                                // Only two-part and four-part strings update the labels. Any other
                                // token count leaves them, and hour and min, unchanged.
                                if (durationParts.length == 2) {
                                    tv_hh.setText("00");
                                    // Single-digit minutes are zero-padded so the label always
                                    // shows two digits.
                                    if (c.length() == 1) {
                                        tv_min.setText("0" + c);
                                    } else {
                                        tv_min.setText("" + c);
                                    }
                                    tv_arrive_timing.setText("Your ride is scheduled to \n arrive in " + c + " Minutes");
                                }
                                if (durationParts.length == 4) {
                                    tv_hh.setText(a);
                                    if (c.length() == 1) {
                                        tv_min.setText("0" + c);
                                    } else {
                                        tv_min.setText("" + c);
                                    }
                                    tv_arrive_timing.setText("Your ride is scheduled to \n arrive in " + a + " Hour " + c + " Minutes");
                                }

                                if(durationParts.length == 2) {
                                     hour = Integer.parseInt("0");
                                     min = Integer.parseInt(c);
                                    timeStr = c + ":00";
                                     noSeconds = (hour * 60) + min;
                                    noSeconds = noSeconds * 60;
                                    System.out.println("hour" + hour);
                                    System.out.println("min" + min);
                                    System.out.println("noSeconds" + noSeconds);

                                    totalprogress = 100.0F / noSeconds;
                                    System.out.println("totalprogress" + totalprogress);
                                } else {
                                    if(durationParts.length == 4) {
                                         hour = Integer.parseInt(a);
                                         min = Integer.parseInt(c);
                                        timeStr = a + ":" + c + ":00";
                                         noSeconds = (hour * 60) + min;
                                        noSeconds = noSeconds * 60;
                                        System.out.println("hour" + hour);
                                        System.out.println("min" + min);
                                        System.out.println("noSeconds" + noSeconds);

                                        totalprogress = 100.0F / noSeconds;
                                        System.out.println("totalprogress" + totalprogress);
                                    }
                                }

                                // A zero duration such as "0 mins" starts no countdown, so the
                                // tick never uses the infinite totalprogress that 100.0F / 0
                                // produces.
                                if (hour != 0 || min != 0) {
                                    // The first tick comes after one second, and then every delay
                                    // ms. The Runnable is stored in runnable before it is posted,
                                    // so that onPause and onstophandler can remove the pending post.
                                    tickHandler.postDelayed(runnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            runnable = this;
                                            getTick();
                                            tickHandler.postDelayed(runnable, delay);
                                        }
                                    }, 1000);
                                }
                            }

                        } else if (response.body().getStatusCode() == StatusCodes.DriverNotAssigned) {
                            message = response.body().getMessage();
                            ToastUtils.showToastWithMessage(ctx, message, R.color.info);
                            tv_arrive_timing.setText("Your ride is scheduled to \n arrive in 0 Minutes");

                            finish();
                        } else if (response.body().getStatusCode() == StatusCodes.LyftNotAccepted) {
                            message = response.body().getMessage();
                            ToastUtils.showToastWithMessage(ctx, message, R.color.info);
                            tv_arrive_timing.setText("Your ride is scheduled to \n arrive in 0 Minutes");

                            finish();
                        } else if (response.body().getStatusCode() == StatusCodes.UnauthorizedUserToken) {
                            message = response.body().getMessage();
                            ToastUtils.showToastWithMessage(ctx, message, R.color.error);
                            Utility.clearPreferenceAndGoToLogin(ctx, AppPreferences.INSTANCE.isRemember());
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<DriverLocationResponse> call, Throwable t) {
                // A network or conversion failure shows a generic error and leaves the screen open
                // with no countdown.
                MemberApplication.progressDialog.dismiss();
                ToastUtils.showToastWithMessage(ctx, getString(R.string.opps_eror), R.color.error);
            }
        });
    }

    private void updateProgress() {
        incrementValue++;
        System.out.println("incrementValue" + incrementValue);
        System.out.println("totalprogress" + totalprogress);
        float progress = totalprogress * incrementValue;
        circularProgressBar.setProgress(progress);
    }

    /**
     * One call per second. The counter tickCount turns 60 ticks into one displayed minute.
     */
    private void getTick() {
        updateProgress();
        tickCount++;
        System.out.println("print i" + incrementValue);

        // This check runs before the minute decrement below. After the last minute reaches zero,
        // the next tick, one second later, closes the screen and stops the handler.
        if (min == 0 && hour == 0) {
            finish();
            tickHandler.removeCallbacks(runnable);
        }
        if (tickCount == 60) {
            tickCount = 0;

            // When the minutes run out with hours still left, one hour is borrowed as 60 minutes,
            // so the decrement below shows 59. For example, hour 1 and min 0 become hour 0 and min
            // 59, with labels "00" and "59".
            if (min == 0 && hour > 0) {
                min = 60;
                if (hour != 0) {
                    hour--;
                    // Hours are zero-padded in both the hour label and the sentence.
                    if (hour >= 0 && hour <= 9) {
                        tv_hh.setText("0" + hour);
                        tv_arrive_timing.setText("Your ride is scheduled to \n arrive in 0" + hour + " Hour " + min + " Minutes");
                    } else {
                        tv_hh.setText("" + hour);
                        tv_arrive_timing.setText("Your ride is scheduled to \n arrive in " + hour + " Hour " + min + " Minutes");
                    }
                }
            }
            if (hour >= 0) {
                if (min > 0) {
                    min--;
                    // Minutes below ten get a leading zero in both the label and the sentence.
                    if (min >= 0 && min <= 9) {
                        tv_min.setText("0" + min);
                        tv_arrive_timing.setText("Your ride is scheduled to \n arrive in " + hour + " Hour 0" + min + " Minutes");
                    } else {
                        tv_min.setText("" + min);
                        tv_arrive_timing.setText("Your ride is scheduled to \n arrive in " + hour + " Hour " + min + " Minutes");
                    }

                } else {
                    finish();
                    tickHandler.removeCallbacks(runnable);
                }

            }
        }

    }

    private void process() {
        // Both buttons only close this screen; no request is sent from here.
        btn_back_ride.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnCancelRide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void startTimer(int noOfMinutes) {
        long duration = noOfMinutes * 60 * 1000;
        new CountDownTimer(duration, 1000) {
            public void onTick(long millisUntilFinished) {
                float leftSeconds = millisUntilFinished / 1000;
                float totalSeconds = duration / 1000;

                long minutes = millisUntilFinished / 1000 % 3600 / 60;
                long hours = minutes / 60;

                float percentage = (totalSeconds - leftSeconds) / totalSeconds * 100;
                circularProgressBar.setProgress(percentage);
                tv_arrive_timing.setText(String.format("%02d : %02d", hours, minutes));
                tv_arrive_timing.setText("Your ride is scheduled to \n arrive in " + hours + " Hour " + minutes + " Minutes");


                circularProgressBar.setProgress(leftSeconds);

            }

            public void onFinish() {
                tv_arrive_timing.setText("done!");
            }

        }.start();

    }

    /**
     * Replaces the GPSTracker made in init and reads its latitude and longitude into the double
     * fields. It then reverse-geocodes the position; the resulting address is only printed.
     */
    private void getLocation() {
        gps = new GPSTracker(EstimateTimeArrival.this);
        Geocoder geocoder = new Geocoder(EstimateTimeArrival.this, Locale.getDefault());
        if (gps != null) {
            latitude = gps.getLatitude();
            longitude = gps.getLongitude();
            try {
                // Geocoder.getFromLocation throws IOException when the lookup fails. The catch
                // below then skips the assignments to longitudeValue and latitudeValue, so they
                // keep their intent-extra values.
                List<Address> addresses = geocoder.getFromLocation(
                        gps.getLatitude(),
                        gps.getLongitude(), 1);
                System.out.println("addresses" + addresses);
                longitudeValue = String.valueOf(gps.getLongitude());
                latitudeValue = String.valueOf(gps.getLatitude());
                try {
                    List<Address> addressList = geocoder.getFromLocation(
                            latitude, longitude, 4);
                    // Joins whichever of the address line, locality, admin area and country are
                    // non-null, with ", " between them, from the first of up to four results.
                    if (addressList != null && addressList.size() > 0) {
                        String locality = addressList.get(0).getLocality();
                        String sublocality = addressList.get(0).getAdminArea();
                        String country = addressList.get(0).getCountryName();
                        String address = addressList.get(0).getAddressLine(0);
                        String full_address = "";
                        if (address != null) {
                            full_address = full_address + address+", ";
                        }
                        if (locality != null) {
                            full_address =  full_address +locality +", ";
                        }
                        if (sublocality != null) {
                            full_address =  full_address +sublocality+", ";
                        }
                        if (country != null) {
                            full_address = full_address +  country ;
                        }
                        System.out.println("full_address" + full_address);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        } else if (gps != null) {
            latitude = gps.getLatitude();
            longitude = gps.getLongitude();
            System.out.println("latitude " + latitude + "longitude " + longitude);
            longitudeValue = String.valueOf(gps.getLongitude());
            latitudeValue = String.valueOf(gps.getLatitude());
            try {
                List<Address> addresses = geocoder.getFromLocation(
                        gps.getLatitude(),
                        gps.getLongitude(), 1);
                System.out.println("addresses" + addresses);

                try {
                    List<Address> addressList = geocoder.getFromLocation(
                            latitude, longitude, 4);
                    if (addressList != null && addressList.size() > 0) {
                        String locality = addressList.get(0).getLocality();
                        String sublocality = addressList.get(0).getAdminArea();
                        String country = addressList.get(0).getCountryName();
                        String address = addressList.get(0).getAddressLine(0);

                        String full_address = "";
                        if (address != null) {
                            full_address = full_address + address+", ";
                        }
                        if (locality != null) {
                            full_address =  full_address +locality +", ";
                        }
                        if (sublocality != null) {
                            full_address =  full_address +sublocality+", ";
                        }
                        if (country != null) {
                            full_address = full_address +  country ;
                        }
                        System.out.println("full_address" + full_address);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }
}
