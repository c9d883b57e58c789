/*
 * Books rides through the test server, opens TrackRideActivity on them and checks what the page
 * shows while the test changes the ride through /control/dispatch and moves a TestScheduler that
 * stands in for every computation scheduler. book must run first, because it stores tripId, which
 * track, dispatch and the page all read. dispatch changes the server's ride and then moves the
 * clock one polling period. shows and runUntil checks then keep firing due tasks and re-reading
 * the views until the expected state appears or 10 s pass. The scheduler handler is installed
 * before sign-in and reset after every test.
 */
package com.cylevel.francesmember.tracking;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.cylevel.francesmember.AppRunner;
import com.cylevel.francesmember.R;
import com.cylevel.francesmember.Screens;
import com.cylevel.francesmember.ServerProcess;
import com.cylevel.francesmember.comman.AppPreferences;
import com.cylevel.francesmember.comman.KoinJavaUtils;
import com.cylevel.francesmember.screen.CancelRideActivity;
import com.cylevel.francesmember.screen.HomeScreen;
import com.cylevel.francesmember.screen.ScheduleRideList;
import com.cylevel.francesmember.ui.trackride.TrackRideActivity;
import com.cylevel.francesmember.ui.trackride.TrackRideViewModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live tracking of a booked ride while a test plays the transport office through /control/dispatch. */
@RunWith(AppRunner.class)
public class TrackRideTest {
    /** The tracking page polls every 30 s; this clock lets a test move to the next poll at once. */
    private final TestScheduler clock = new TestScheduler();
    /**
     * Set by book; read by track and dispatch, so it is meaningless before a ride is booked.
     */
    private String tripId;
    /**
     * The screen after sign-in; it starts tracking, and its shadow records the home screen started
     * alongside.
     */
    private Activity home;

    @Before
    public void host() throws Exception {
        Screens.androidHost();
        // Every request for a computation scheduler gets this same clock, so one advance moves all
        // of the page's timers together.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        home = Screens.signIn("mary.jones@example.com", "Passw0rd!");
    }

    @After
    public void clockBack() {
        RxJavaPlugins.reset();
    }

    /** Books a ride for mary at the given time with the provider, as the booking screen sends it. */
    private void book(LocalDateTime when, String providerId) throws Exception {
        // In these tests provider 101 shows "Capital City Medical Transport", and 473 shows the
        // looking-for-a-driver progress and then a provider web page.
        JSONObject ride = new JSONObject()
                .put("AuthToken", AppPreferences.INSTANCE.getAuthToken())
                .put("RegClientUserId", AppPreferences.INSTANCE.getRegClientUserId())
                .put("AppointmentDate", when.toLocalDate().toString())
                .put("AppointmentTime", when.format(DateTimeFormatter.ofPattern("HH:mm:ss")))
                .put("ProviderId", providerId)
                .put("PuStreet", "100 S Main St").put("PuCity", "Springfield").put("PuState", "IL").put("PuZip", "62701")
                .put("OriginLatitude", "39.799").put("OriginLongitude", "-89.644")
                .put("DoStreet", "1310 N Walnut St").put("DoCity", "Springfield").put("DoState", "IL").put("DoZip", "62702")
                .put("DestLatitude", "39.815").put("DestLongitude", "-89.653");
        // Only the TripId of the server's reply is kept; the tracking page loads everything else
        // itself.
        tripId = new JSONObject(ServerProcess.call("/MemberApp-V1.7/api/Appointment/RequestRide", ride.toString()))
                .getString("TripId");
    }

    /** Opens the ride's tracking the way booking, a return ride and "pick me up now" do. */
    private Activity track() throws Exception {
        // With true, a home screen start is recorded as well; rotationKeepsTheRide passes false
        // and so finds only the tracking intent.
        TrackRideActivity.startTrackRideActivity(home, tripId, true);
        // Robolectric hands started activities back last first: tracking, then the home screen under it.
        Activity tracking = Screens.next(5000);
        assertEquals(TrackRideActivity.class, tracking.getClass());
        assertEquals(HomeScreen.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        return tracking;
    }

    private boolean shows(Activity a, int id, String text) throws Exception {
        // triggerActions runs tasks already due without moving the clock, so each check lets
        // pending poll results reach the views.
        return Screens.runUntil(() -> {
            clock.triggerActions();
            return text.contentEquals(((TextView) a.findViewById(id)).getText());
        }, 10000);
    }

    /** Whether the page offers to call the driver, once the track data's rule has been applied. */
    private boolean contactShown(Activity a) throws Exception {
        // The page fragment lives in R.id.container, and its ViewModel is taken from that
        // fragment's store, so it is the instance the page observes.
        Fragment page = ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.container);
        LiveData<Boolean> rule = KoinJavaUtils.getViewModel(page, TrackRideViewModel.class).getDriverContactsAvailable();
        // A null value means the rule has not been computed yet; waiting for a value keeps the
        // visibility check from reading the layout's default.
        assertTrue(Screens.runUntil(() -> rule.getValue() != null, 10000));
        return a.findViewById(R.id.callTheDriverButton).getVisibility() == View.VISIBLE;
    }

    private void dispatch(String query) throws Exception {
        ServerProcess.call("/control/dispatch?TripId=" + tripId + "&" + query, null);
        // Thirty seconds is one polling period, so the next poll becomes due and shows or runUntil
        // then fires it.
        clock.advanceTimeBy(30, TimeUnit.SECONDS);
    }

    private Intent clicked(Activity a, int id) {
        a.findViewById(id).performClick();
        // ButterKnife takes no other click until the main looper has run once more.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the click started nothing, which the refused-cancel test relies on.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void pollsTheRideUntilTheDriverComesAndCallsHim() throws Exception {
        // Thirty minutes ahead puts the ride inside the last hour, so the driver's contact is
        // offered once a driver is known.
        book(LocalDateTime.now().plusMinutes(30), "101");
        Activity tracking = track();
        assertEquals("Your trip has been scheduled.", ShadowToast.getTextOfLatestToast());
        assertTrue(shows(tracking, R.id.trip_provider_text_view, "Capital City Medical Transport"));
        assertTrue(Screens.runUntil(() -> tracking.findViewById(R.id.tripDetailsContainer).getVisibility() == View.VISIBLE, 10000));
        // Before any dispatch there is no driver, and the name field is empty rather than a
        // placeholder.
        assertEquals("", ((TextView) tracking.findViewById(R.id.trip_driver_name_text_view)).getText().toString());

        // Status 3 with driver details: the page formats the phone as "(217) 555-0150", the
        // vehicle as "2019, Camry", and the dial URI as "tel:+1-" followed by the formatted phone.
        dispatch("Status=3&DriverName=Sam%20Lee&DriverPhone=2175550150&VehicleModel=Camry&VehicleYear=2019");
        assertTrue(shows(tracking, R.id.trip_driver_name_text_view, "Sam Lee"));
        assertTrue(contactShown(tracking));
        assertEquals("(217) 555-0150", ((TextView) tracking.findViewById(R.id.trip_driver_phone_text_view)).getText().toString());
        assertEquals("2019, Camry", ((TextView) tracking.findViewById(R.id.trip_vehicle_text_view)).getText().toString());
        assertEquals("tel:+1-(217) 555-0150", clicked(tracking, R.id.callTheDriverButton).getData().toString());

        // Status 5 reaches the page only after the clock moves one more period.
        dispatch("Status=5");
        assertTrue(shows(tracking, R.id.trip_status_text_view, "Picked Up"));
    }

    @Test
    public void assistanceCancelAndRideListButtons() throws Exception {
        // Booked for 10:00 tomorrow, so the cancellation intent carries "10:00:00" as its time.
        book(LocalDateTime.now().plusDays(1).withHour(10).withMinute(0).withSecond(0), "101");
        Activity tracking = track();
        assertTrue(shows(tracking, R.id.trip_provider_text_view, "Capital City Medical Transport"));

        Intent dial = clicked(tracking, R.id.need_further_assistance_button);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+1-217-555-0199", dial.getData().toString());

        Intent cancel = clicked(tracking, R.id.cancel_button);
        assertEquals(CancelRideActivity.class.getName(), cancel.getComponent().getClassName());
        assertEquals("10:00:00", cancel.getStringExtra("mappointmentTime"));
        // Starting the intent checks that CancelRideActivity opens with the extras it is given.
        assertTrue(Screens.start(cancel) instanceof CancelRideActivity);

        // Opening the ride list also restarts home through home's context with NEW_TASK and
        // CLEAR_TASK.
        assertEquals(ScheduleRideList.class.getName(), clicked(tracking, R.id.scheduled_rides_button).getComponent().getClassName());
        Intent homeIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeScreen.class.getName(), homeIntent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, homeIntent.getFlags());
    }

    @Test
    public void onDemandRideShowsTheProvidersTrackingPage() throws Exception {
        // Provider 473 ten minutes ahead first shows the looking-for-a-driver progress instead of
        // driver details.
        book(LocalDateTime.now().plusMinutes(10), "473");
        Activity tracking = track();
        assertTrue(shows(tracking, R.id.progressText, tracking.getString(R.string.looking_for_a_driver)));
        assertEquals(View.VISIBLE, tracking.findViewById(R.id.progressLayout).getVisibility());

        dispatch("Status=3&DriverName=Ana%20Ruiz&DriverPhone=2175550160&VehicleModel=Prius&VehicleYear=2020"
                + "&RouteUrl=https://ride.lyft.example/track/77");
        assertTrue(shows(tracking, R.id.trip_driver_name_text_view, "Ana Ruiz"));
        assertTrue(contactShown(tracking));
        WebView web = tracking.findViewById(R.id.tripWebView);
        // Child 1 of the animator is the web view, which loads the RouteUrl sent with the driver.
        assertEquals(1, ((ViewAnimator) tracking.findViewById(R.id.mapViewAnimator)).getDisplayedChild());
        assertEquals("https://ride.lyft.example/track/77", shadowOf(web).getLastLoadedUrl());
        assertTrue(Screens.runUntil(() -> tracking.findViewById(R.id.tripDetailsContainer).getVisibility() == View.VISIBLE, 10000));
    }

    /** The driver's contact waits for the last hour before the ride; cancelling is refused once the status forbids it. */
    @Test
    public void contactHiddenBeforeTheHourAndCancelRefusedWhenDriverLate() throws Exception {
        book(LocalDateTime.now().plusDays(1).withHour(10).withMinute(0).withSecond(0), "101");
        // The status is set on the server before the page opens, so the first poll already sees
        // status 58 and the driver; the ride is still many hours away.
        dispatch("Status=58&DriverName=Sam%20Lee&DriverPhone=2175550150&VehicleModel=Camry&VehicleYear=2019");
        Activity tracking = track();
        assertTrue(shows(tracking, R.id.trip_driver_name_text_view, "Sam Lee"));
        assertTrue(shows(tracking, R.id.trip_provider_text_view, "Capital City Medical Transport"));
        assertFalse(contactShown(tracking));

        // Status 58 makes the cancel button start nothing and show a toast instead.
        assertNull(clicked(tracking, R.id.cancel_button));
        assertEquals(tracking.getString(R.string.cancel_tripstatus_message), ShadowToast.getTextOfLatestToast());
    }

    /** A rotation keeps the ride on the page, and the page's old views are no longer fed. */
    @Test
    public void rotationKeepsTheRide() throws Exception {
        book(LocalDateTime.now().plusDays(1).withHour(10).withMinute(0).withSecond(0), "101");
        // The recorded intent is rebuilt with an ActivityController, because recreate needs the
        // controller.
        TrackRideActivity.startTrackRideActivity(home, tripId, false);
        ActivityController<TrackRideActivity> screen = Robolectric.buildActivity(TrackRideActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        assertTrue(shows(screen.get(), R.id.trip_provider_text_view, "Capital City Medical Transport"));
        Fragment page = screen.get().getSupportFragmentManager().findFragmentById(R.id.container);
        TrackRideViewModel before = KoinJavaUtils.getViewModel(page, TrackRideViewModel.class);

        // recreate destroys and rebuilds the activity; the old ViewModel must lose its observers
        // while the new page still shows the ride.
        screen.recreate();
        assertTrue(shows(screen.get(), R.id.trip_provider_text_view, "Capital City Medical Transport"));
        assertFalse(before.getStatus().hasObservers());
    }

    /** Polling the driver goes on when the ride's details could not be loaded. */
    @Test
    public void trackingGoesOnWithoutTheRideDetails() throws Exception {
        book(LocalDateTime.now().plusDays(1).withHour(10).withMinute(0).withSecond(0), "101");
        dispatch("Status=3&DriverName=Sam%20Lee&DriverPhone=2175550150&VehicleModel=Camry&VehicleYear=2019");
        // The ride-details endpoint is set to answer 500 before the page opens; it is set again
        // below for the request made once the driver is known.
        ServerProcess.call("/control/fail?api=appointment/getcurrentridedetails&code=500", null);
        Activity tracking = track();
        // The first details failed; those asked for once the driver is known fail too.
        assertTrue(Screens.runUntil(() -> tracking.findViewById(R.id.tripDetailsContainer).getVisibility() == View.VISIBLE, 10000));
        ServerProcess.call("/control/fail?api=appointment/getcurrentridedetails&code=500", null);
        assertTrue(shows(tracking, R.id.trip_driver_name_text_view, "Sam Lee"));

        // Polling still picks up status changes after both detail loads failed.
        dispatch("Status=5");
        assertTrue(shows(tracking, R.id.trip_status_text_view, "Picked Up"));
    }
}
