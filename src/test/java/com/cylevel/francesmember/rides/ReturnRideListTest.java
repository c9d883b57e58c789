package com.cylevel.francesmember.rides;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.cylevel.francesmember.AppRunner;
import com.cylevel.francesmember.R;
import com.cylevel.francesmember.Screens;
import com.cylevel.francesmember.adapter.RequestReturnAdapter;
import com.cylevel.francesmember.model.requestParam.CurrentRideParam;
import com.cylevel.francesmember.model.responseParam.RideModel;
import com.cylevel.francesmember.screen.RequestReturnList;
import com.cylevel.francesmember.ui.trackride.TrackRideActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppRunner.class)
public class ReturnRideListTest {
    @Before
    public void host() throws Exception {
        Screens.androidHost();
    }

    /**
     * Two of today's bookings in one day's group: "I'm ready" on the second one's due outbound leg
     * sends its own return leg's driver, and tracks that leg.
     */
    @Test
    public void readyForReturnSendsThatRidesReturnLeg() throws Exception {
        Activity home = Screens.signIn("mary.jones@example.com", "Passw0rd!");
        // Both bookings are today at 00:00 and 00:01, so they share one day's group and their
        // outbound legs are already due.
        Rides.book(0, "00:00:00", true);
        String[] second = Rides.book(0, "00:01:00", true);
        // The second booking's return leg is taken as its trip id plus one.
        String secondReturn = String.valueOf(Integer.parseInt(second[1]) + 1);
        home.findViewById(R.id.returnRidesTextView).performClick();
        Activity list = Rides.next();
        assertEquals(RequestReturnList.class, list.getClass());

        // The button is looked up in the second booking's outbound row, not the first's.
        View ready = Rides.row(list, second[1]).findViewById(R.id.activateReturnTextView);
        assertEquals(View.VISIBLE, ready.getVisibility());
        ready.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yesTextView).performClick();
        Intent track = Rides.started();
        assertEquals(TrackRideActivity.class.getName(), track.getComponent().getClassName());
        // The TrackRideActivity intent must carry the second booking's return leg, not the first
        // booking's.
        assertEquals(secondReturn, ((CurrentRideParam) track.getSerializableExtra(TrackRideActivity.CURRENT_RIDE_PARAMS_KEY)).getTripId());
        // The trailing comma makes the match exact, so a status such as 18 would not pass as 1.
        assertTrue(Rides.dispatch(secondReturn, "").contains("\"TripStatus\":1,"));
    }

    /** An outbound leg of today whose time is missing still gets its row, with the "I'm ready" button. */
    @Test
    public void todaysRideWithoutTimeIsListed() {
        // A bare activity only hosts the adapter's views; nothing is signed in.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String day = LocalDate.now().toString();
        RideModel ride = new RideModel();
        // Today's date at midnight, with no appointment time set on the ride.
        ride.setAppointmentDate(day + "T00:00:00");
        ride.setPatientReady("0");
        HashMap<String, List<RideModel>> byDay = new HashMap<>();
        // The second, empty ride fills the group, but only child 0 is rendered.
        byDay.put(day, Arrays.asList(ride, new RideModel()));
        RequestReturnAdapter adapter = new RequestReturnAdapter(host, Collections.singletonList(day), byDay);
        // A null convertView makes the adapter build a fresh row.
        View row = adapter.getChildView(0, 0, false, null, new FrameLayout(host));
        assertEquals(View.VISIBLE, row.findViewById(R.id.activateReturnTextView).getVisibility());
    }
}
