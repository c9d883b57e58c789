/*
 * Shows a live view of one ride by polling a backend through ServiceAPIClass and pushing the
 * results into LiveData fields that a screen observes. setRideParams must be called first: it
 * supplies the trip, user and token used by every request, starts a status poll and fetches ride
 * details once. When the status poll reports a driver, it fetches details again, starts a
 * track-data poll and stops itself. The track poll refreshes driver, vehicle, status and route
 * data and decides whether driver contacts are shown. The remaining public methods turn the stored
 * details and driver phone into navigation, cancel and dial intents.
 */
package com.cylevel.francesmember.ui.trackride;

import android.app.Activity;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.cylevel.francesmember.R;
import com.cylevel.francesmember.comman.AppPreferences;
import com.cylevel.francesmember.comman.ToastUtils;
import com.cylevel.francesmember.comman.Utility;
import com.cylevel.francesmember.model.requestParam.CurrentRideParam;
import com.cylevel.francesmember.model.responseParam.CurrentRideDetailsResponse;
import com.cylevel.francesmember.model.responseParam.CurrentRideStatusResponse;
import com.cylevel.francesmember.model.responseParam.CurrentRideTrackDataResponse;
import com.cylevel.francesmember.screen.CancelRideActivity;
import com.cylevel.francesmember.screen.HomeScreen;
import com.cylevel.francesmember.screen.ScheduleRideList;
import com.cylevel.francesmember.serviceAPI.ServiceAPIClass;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class TrackRideViewModel extends ViewModel {
    private static final String TAG = "TrackRideViewModel";

    /**
     * Both polls tick once straight away, then every 30 seconds.
     */
    private static final int UPDATE_STATUS_INTERVAL_SECONDS = 30; //seconds
    private static final int UPDATE_TRACK_DETAILS_INTERVAL_SECONDS = 30; //seconds

    // Milliseconds in one hour
    private static final long SHOW_DRIVER_CONTACT_INFO_TIME_MILISEC = 3600000;

    private ServiceAPIClass serviceApiClient;
    /**
     * Holds the trip id, user id and auth token read on every request, so it must be set before
     * any poll starts.
     */
    private CurrentRideParam rideParams;

    /**
     * The status poll disposes this itself once a driver is assigned; onPageClose disposes
     * whatever is still running.
     */
    private Disposable rideStatusSubscription;
    private Disposable rideTrackSubscription;

    /**
     * Set true when status polling starts and set false by the details or error paths described
     * below.
     */
    private MutableLiveData<Boolean> progressVisibility = new MutableLiveData<>();
    private MutableLiveData<Boolean> driverContactsAvailable = new MutableLiveData<>();
    private MutableLiveData<Boolean> isOnDemandProvider = new MutableLiveData<>();
    private MutableLiveData<String> status = new MutableLiveData<>();
    private MutableLiveData<String> provider = new MutableLiveData<>();
    private MutableLiveData<String> driverName = new MutableLiveData<>();
    private MutableLiveData<String> vehicle = new MutableLiveData<>();
    private MutableLiveData<String> driverPhone = new MutableLiveData<>();
    /**
     * Compared with each new route URL, so observers are only notified when the URL actually
     * changes.
     */
    private MutableLiveData<String> onDemandProviderMapUrl = new MutableLiveData<>();
    private MutableLiveData<PickupDropoffLocations> pickupDropoff = new MutableLiveData<>();

    private CurrentRideStatusResponse rideStatus = null;
    /**
     * Null until the first details response arrives; cancelTrip does nothing and driver contacts
     * stay hidden while it is null.
     */
    private CurrentRideDetailsResponse rideDetails = null;

    public TrackRideViewModel(ServiceAPIClass serviceApiClient) {
        super();
        this.serviceApiClient = serviceApiClient;
    }

    /**
     * Clearing the details first keeps cancelTrip and the contact check from using a previous
     * ride's data until the new response lands.
     */
    public void setRideParams(CurrentRideParam rideParams) {
        this.rideParams = rideParams;
        rideDetails = null;
        requestRideStatus();
        requestRideDetails(false);
    }

    public MutableLiveData<String> getStatus() {
        return status;
    }

    public MutableLiveData<Boolean> getProgressVisibility() {
        return progressVisibility;
    }

    public MutableLiveData<Boolean> getIsOnDemandProvider() {
        return isOnDemandProvider;
    }

    public MutableLiveData<String> getProvider() {
        return provider;
    }

    public MutableLiveData<String> getDriverName() {
        return driverName;
    }

    public MutableLiveData<String> getVehicle() {
        return vehicle;
    }

    public MutableLiveData<String> getDriverPhone() {
        return driverPhone;
    }

    public MutableLiveData<String> getOnDemandProviderMapUrl() {
        return onDemandProviderMapUrl;
    }

    public MutableLiveData<PickupDropoffLocations> getPickupDropoff() {
        return pickupDropoff;
    }

    public MutableLiveData<Boolean> getDriverContactsAvailable() {
        return driverContactsAvailable;
    }

    /**
     * For the four trip status codes listed, only an error toast is shown; otherwise the cancel
     * screen is opened with the appointment, ride and provider identifiers taken from the latest
     * details.
     */
    public void cancelTrip(Context context) {
        if (this.rideDetails != null) {
            if ((rideDetails.getTripStatus() == 58) || rideDetails.getTripStatus() == 53 || rideDetails.getTripStatus() == 54 || rideDetails.getTripStatus() == 8) {
                ToastUtils.showToastWithMessage(context, context.getString(R.string.cancel_tripstatus_message), R.color.error);
            } else {
                Intent intent = new Intent(context, CancelRideActivity.class);
                intent.putExtra("appointmentId", String.valueOf(rideDetails.getAppointmentId()));
                intent.putExtra("mappointmentTime", rideDetails.getAppAppointmentTime());
                intent.putExtra("appointmentDate", rideDetails.getAppAppointmentDate());
                intent.putExtra("mRideId", rideDetails.getRideId());
                intent.putExtra("mLyftId", rideDetails.getLyftId());
                intent.putExtra("isOnDemand", rideDetails.isOnDemandProvider());
                context.startActivity(intent);
            }
        }
    }

    /**
     * The assistance number comes from app preferences; nothing happens if it is empty.
     */
    public void callForAssistance(Activity activity) {
        makeCall(activity, AppPreferences.INSTANCE.getNeedAssistance());
    }

    /**
     * Starts HomeScreen as the root of a fresh task, clearing the old stack, then opens
     * ScheduleRideList above it so Back from the list lands on HomeScreen.
     */
    public void goToSchedulerRidesScreen(Activity activity) {
        if (activity != null) {
            Intent i = new Intent(activity, HomeScreen.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(i);

            Intent intent = new Intent(activity, ScheduleRideList.class);
            activity.startActivity(intent);
        }
    }

    public void goBack(Activity activity) {
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    public void callTheDriver(Activity activity) {
        // Uses the last phone posted by the track poll, so nothing happens before driver data has
        // arrived.
        makeCall(activity, driverPhone.getValue());
    }

    private void makeCall(Activity activity, String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber) && activity != null) {
            // A stored number such as 5551234567 becomes tel:+1-5551234567; ACTION_DIAL only opens
            // the dialer with the number filled in and places no call.
            Uri number = Uri.parse("tel:+1-" + phoneNumber);
            Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
            activity.startActivity(callIntent);
        }
    }

    private void requestRideStatus() {
        progressVisibility.postValue(true);

        // Each polling stream gets its own single-thread executor, so its requests run one after
        // another; it is shut down when the stream ends or is disposed.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Scheduler scheduler = Schedulers.from(executor);
        // Each tick calls the status endpoint; retry(3) resubscribes up to three more times, and
        // an error that still gets through ends the whole poll and hides the progress indicator.
        this.rideStatusSubscription = Observable
                .interval(0, UPDATE_STATUS_INTERVAL_SECONDS, TimeUnit.SECONDS)
                .flatMap(l -> serviceApiClient.getCurrentRideStatus(rideParams.getTripId(),
                        rideParams.getRegClientUserId(), rideParams.getAuthtoken())
                        .retry(3)
                        .subscribeOn(scheduler))
                .doFinally(executor::shutdown)
                .subscribe(rideStatus -> {
                    Utility.processResponseStatusErrors(rideStatus.getStatusCode(), rideStatus.getMessage());
                    this.rideStatus = rideStatus;
                    // Once a driver is assigned, details are reloaded with the flag set so the
                    // progress indicator is hidden, track polling begins, and no further status
                    // ticks are processed.
                    if (rideStatus.isDriverAssigned()) {
                        requestRideDetails(true);
                        requestRideTrackData();
                        rideStatusSubscription.dispose();
                    }
                }, e -> {
                    progressVisibility.postValue(false);
                    Log.e(TAG, "result: " + e.getMessage(), e);
                });
    }

    /**
     * The flag says whether this call came from the status poll after a driver was assigned,
     * rather than from setRideParams.
     */
    private void requestRideDetails(boolean callFromStatusRequest) {
        this.serviceApiClient.getCurrentRideDetails(rideParams.getTripId(),
                rideParams.getRegClientUserId(), rideParams.getAuthtoken())
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                    Utility.processResponseStatusErrors(result.getStatusCode(), result.getMessage());
                    updateRideDetails(result);
                    // On the first load of an on-demand ride the progress indicator stays visible,
                    // because it is cleared only once a driver is assigned or the request fails.
                    if (callFromStatusRequest || !result.isOnDemandProvider()) {
                        progressVisibility.postValue(false);
                    }
                }, e -> {
                    Log.e(TAG, "result: " + e.getMessage(), e);
                    progressVisibility.postValue(false);
                });
    }

    private void requestRideTrackData() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Scheduler scheduler = Schedulers.from(executor);

        // Same polling shape as the status stream, but it is not stopped by any response; only
        // onPageClose or an error that outlasts the retries ends it.
        this.rideTrackSubscription = Observable
                .interval(0, UPDATE_TRACK_DETAILS_INTERVAL_SECONDS, TimeUnit.SECONDS)
                .flatMap(l -> serviceApiClient.getCurrentRideTrackData(rideParams.getTripId(),
                        rideParams.getRegClientUserId(), rideParams.getAuthtoken())
                        .retry(3)
                        .subscribeOn(scheduler))
                .doFinally(executor::shutdown)
                .subscribe(this::updateRideTrackData,
                        e -> Log.e(TAG, "result: " + e.getMessage(), e));
    }

    private void updateRideDetails(CurrentRideDetailsResponse result) {
        this.rideDetails = result;
        // The numeric trip status is turned into display text by Utility.tripStatus; the track
        // poll later overwrites it with its own status.
        status.postValue(Utility.tripStatus(String.valueOf(result.getTripStatus())));
        provider.postValue(result.getProviderName());
        isOnDemandProvider.postValue(result.isOnDemandProvider());

        // Map markers are produced only for rides that are not on-demand; on-demand rides get a
        // route URL from track data instead.
        if (!result.isOnDemandProvider()) {
            LatLng pickupLatlng = getLatLngFromStrings(result.getPickupLatitude(), result.getPickupLongitude());
            LatLng dropoffLatlng = getLatLngFromStrings(result.getDropoffLatitude(), result.getDropoffLongitude());

            if (pickupLatlng != null && dropoffLatlng != null) {
                pickupDropoff.postValue(new PickupDropoffLocations(pickupLatlng, dropoffLatlng));
            } else {
                Log.d(TAG, "Pickup or dropoff coordinates are empty");
            }
        }
    }

    private void updateContactDriverVisibility(CurrentRideTrackDataResponse result) {
        String dateString = "";
        // Details may not have loaded yet; contacts then stay hidden until a later poll.
        if (rideDetails != null && rideDetails.getAppAppointmentDate() != null && rideDetails.getAppAppointmentTime() != null) {
            String date = rideDetails.getAppAppointmentDate();
            String time = rideDetails.getAppAppointmentTime();
            // The date part before the first space is joined with the time, so the result matches
            // the MM/dd/yyyy HH:mm:ss pattern below.
            dateString = date.substring(0, date.indexOf(" ")) + " " + time;
        }

        // Stays false when the string is empty or cannot be parsed, because the ParseException is
        // caught and logged.
        boolean appointmentIn1Hour = false;
        try {
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            Date appointmentDateTime = format.parse(dateString);
            // An appointment 45 minutes away gives 2,700,000 ms, which is below 3,600,000, so the
            // result is true; a past appointment gives a negative difference and is also true.
            appointmentIn1Hour = appointmentDateTime.getTime() - System.currentTimeMillis()
                    < SHOW_DRIVER_CONTACT_INFO_TIME_MILISEC;
        } catch (ParseException e) {
            Log.e(TAG, "Error: " + e.getMessage(), e);
        }

        // Contacts are shown only when track data reports an assigned driver and the appointment
        // is under an hour away, and this is re-evaluated on every track poll.
        if (result.isDriverAssigned() && appointmentIn1Hour) {
            driverContactsAvailable.postValue(true);
        } else {
            driverContactsAvailable.postValue(false);
        }
    }

    private void updateRideTrackData(CurrentRideTrackDataResponse result) {
        driverName.postValue(result.getDriverName());
        driverPhone.postValue(result.getDriverPhone());
        // Year and model are joined with a comma, so 2019 and "Sedan" become "2019, Sedan".
        vehicle.postValue(String.format("%s, %s", result.getVehicleYear(), result.getVehicleModel()));
        status.postValue(Utility.tripStatus(String.valueOf(result.getTripStatus())));

        if (result.isOnDemandProvider() && !TextUtils.isEmpty(result.getRouteUrl())
                && !result.getRouteUrl().equals(onDemandProviderMapUrl.getValue())) {
            onDemandProviderMapUrl.postValue(result.getRouteUrl());
        }

        updateContactDriverVisibility(result);
    }

    private LatLng getLatLngFromStrings(String lat, String lng) {
        // Returns null when either coordinate is empty, and the caller then skips posting markers.
        if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
            return null;
        }
        return new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        onPageClose();
    }

    /**
     * Safe to call more than once or before any poll has started, because it checks each
     * subscription for null first; disposing also triggers doFinally, which shuts down that poll's
     * executor.
     */
    public void onPageClose() {
        if (this.rideStatusSubscription != null) {
            this.rideStatusSubscription.dispose();
        }
        if (this.rideTrackSubscription != null) {
            this.rideTrackSubscription.dispose();
        }
    }
}
