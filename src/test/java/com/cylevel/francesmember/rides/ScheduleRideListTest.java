/*
 * Robolectric tests of the scheduled-ride list. The first signs in, books a ride with a return leg
 * for today, and walks the Past, Future and Today tabs. It opens a row's details, picks up the
 * pending return leg, and opens the list from a push. It also checks the static Constant fields
 * that the list sets on the way. The second drives ScheduleRideAdapter directly, passing one row
 * view back through getChildView for four rides, to check that each ride resets the visibilities
 * the last one set.
 */
package com.cylevel.francesmember.rides;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cylevel.francesmember.AppRunner;
import com.cylevel.francesmember.R;
import com.cylevel.francesmember.Screens;
import com.cylevel.francesmember.adapter.ScheduleRideAdapter;
import com.cylevel.francesmember.comman.Constant;
import com.cylevel.francesmember.comman.RideType;
import com.cylevel.francesmember.model.responseParam.RideModel;
import com.cylevel.francesmember.screen.ScheduleRideDetails;
import com.cylevel.francesmember.screen.ScheduleRideList;
import com.cylevel.francesmember.ui.trackride.TrackRideActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppRunner.class)
public class ScheduleRideListTest {
    @Before
    public void host() throws Exception {
        Screens.androidHost();
    }

    /**
     * Today's rides by day, no past rides, a row opens its details, a pending ride is picked up now and
     * tracked; a push opens the pushed ride.
     */
    @Test
    public void todayTabOpensDetailsAndPicksUpPendingRide() throws Exception {
        Activity home = Screens.signIn("mary.jones@example.com", "Passw0rd!");
        String[] ride = Rides.book(0, "09:00:00", true);
        String returnTrip = String.valueOf(Integer.parseInt(ride[1]) + 1);
        home.findViewById(R.id.scheduledRidesTextView).performClick();
        Activity list = Rides.next();

        // Nothing has been booked in the past, so the Past tab must show the empty-list message.
        list.findViewById(R.id.pastTabTextView).performClick();
        assertTrue(Screens.runUntil(() -> list.findViewById(R.id.noListTextView).getVisibility() == View.VISIBLE, 30000));
        // The tab choice is kept in the static Constant.filter.
        assertEquals("Past", Constant.filter);
        // Two tabs tapped before either answers: once both have, no loading dialog stays.
        list.findViewById(R.id.futureTabTextView).performClick();
        list.findViewById(R.id.pastTabTextView).performClick();
        // Checks every dialog shown so far, not only the latest, so a loading dialog left by
        // either tab fails the test.
        assertTrue(Screens.runUntil(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()), 10000));

        list.findViewById(R.id.todayTabTextView).performClick();
        View outbound = Rides.row(list, ride[1]);
        assertEquals("Today", Constant.filter);
        assertEquals("Scheduled", Rides.text(outbound, R.id.statusTextView));
        // A scheduled outbound leg shows no pick-me-up button.
        assertEquals(View.GONE, outbound.findViewById(R.id.pick_me_up_button).getVisibility());
        outbound.performClick();
        Intent details = Rides.started();
        assertEquals(ScheduleRideDetails.class.getName(), details.getComponent().getClassName());
        // The tap starts ScheduleRideDetails with the TODAY ride type and also stores the tapped
        // ride in the static Constant.mRidesListObj.
        assertEquals(RideType.TODAY, details.getSerializableExtra("RideType"));
        assertEquals(ride[1], Constant.mRidesListObj.getTripId());

        View back = Rides.row(list, returnTrip);
        // The return leg stays Pending until the member asks to be picked up.
        assertEquals("Pending", Rides.text(back, R.id.statusTextView));
        back.findViewById(R.id.pick_me_up_button).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.yesTextView).performClick();
        Activity track = Rides.next();
        assertEquals(TrackRideActivity.class, track.getClass());
        // After yes, the tracking screen opens and the server record for the return leg carries
        // TripStatus 1.
        assertTrue(Rides.dispatch(returnTrip, "").contains("\"TripStatus\":1"));

        // Opened from a push naming the trip, the list opens that ride's details with the push extras and closes.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), ScheduleRideList.class)
                .putExtra("pushmesssageid", ride[1]).putExtra("messageBody", "Your driver is on the way")
                .putExtra("tripstatus", "3").putExtra("tripDate", "");
        // The push extras name the outbound trip.
        Activity pushed = Screens.start(push);
        Intent opened = Rides.started();
        assertEquals(ScheduleRideDetails.class.getName(), opened.getComponent().getClassName());
        // The details are started with "push" set to "1" and with the pushed ride, and the list
        // finishes itself.
        assertEquals("1", opened.getStringExtra("push"));
        assertEquals(ride[1], ((RideModel) opened.getSerializableExtra("RideDetails")).getTripId());
        assertTrue(pushed.isFinishing());
    }

    /**
     * One row reused down a day's list: a pending ride (pick-me-up button, no pickup time), a ride
     * without a date, a scheduled ride, and a dated ride without a status.
     */
    @Test
    public void reusedRowShowsItsOwnRide() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A fixed day, so nothing depends on today's date.
        String day = "2026-12-17";
        // Rows in order: status "18" dated, "18" undated, "1" dated, and no status but dated; the
        // helper gives every ride the time 09:00:00.
        List<RideModel> rides = Arrays.asList(ride("18", day + "T00:00:00"), ride("18", ""),
                ride("1", day + "T00:00:00"), ride(null, day + "T00:00:00"));
        HashMap<String, List<RideModel>> byDay = new HashMap<>();
        byDay.put(day, rides);
        ScheduleRideAdapter adapter = new ScheduleRideAdapter(host, Collections.singletonList(day), byDay);
        // The adapter renders rows for the Today tab.
        adapter.currentSelectedTab = ScheduleRideAdapter.TAB_TODAY;
        ViewGroup parent = new FrameLayout(host);

        // Only this call inflates a row; each later call gets the same row back, so every check
        // shows whether a view was reset.
        View row = adapter.getChildView(0, 0, false, null, parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.pick_me_up_button).getVisibility());
        // The pending ride shows the button and hides its pickup time.
        assertEquals(View.GONE, row.findViewById(R.id.pickupTimeTextView).getVisibility());
        adapter.getChildView(0, 1, false, row, parent);
        // An undated ride hides the button that the pending ride made visible.
        assertEquals(View.GONE, row.findViewById(R.id.pick_me_up_button).getVisibility());
        adapter.getChildView(0, 2, false, row, parent);
        // The scheduled ride shows the pickup label and time again after the pending ride hid
        // them.
        assertEquals(View.VISIBLE, row.findViewById(R.id.pickupTextView).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.pickupTimeTextView).getVisibility());
        adapter.getChildView(0, 3, false, row, parent);
        // Even with no status, the 09:00:00 time is shown as "09:00 AM".
        assertEquals("09:00 AM", Rides.text(row, R.id.pickupTimeTextView));
    }

    /**
     * Sets only the status, date and time fields.
     */
    private static RideModel ride(String status, String date) {
        RideModel ride = new RideModel();
        ride.setTripStatus(status);
        ride.setAppointmentDate(date);
        ride.setAppAppointmentTime("09:00:00");
        return ride;
    }
}
