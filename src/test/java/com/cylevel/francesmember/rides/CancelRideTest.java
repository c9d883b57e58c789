package com.cylevel.francesmember.rides;

import android.app.Activity;

import com.cylevel.francesmember.AppRunner;
import com.cylevel.francesmember.R;
import com.cylevel.francesmember.Screens;
import com.cylevel.francesmember.ServerProcess;
import com.cylevel.francesmember.screen.CancelRideActivity;
import com.cylevel.francesmember.screen.HomeScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppRunner.class)
public class CancelRideTest {
    @Before
    public void host() throws Exception {
        Screens.androidHost();
    }

    /** Opens the trip's details from the Future tab, then the cancel screen, and confirms with the dialog's button. */
    private static Activity cancel(Activity list, String tripId, int button) throws Exception {
        list.findViewById(R.id.futureTabTextView).performClick();
        Rides.details(list, tripId).findViewById(R.id.cancelRideTextView).performClick();
        Activity cancel = Rides.next();
        assertEquals(CancelRideActivity.class, cancel.getClass());
        cancel.findViewById(R.id.cancelRideTextView).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return Rides.next();
    }

    /**
     * "Not all trips of the day" cancels only this trip, which then shows as cancelled and can no longer be
     * cancelled; an on-demand ride, alone on its day, is cancelled with its provider too.
     */
    @Test
    public void cancelsThisTripThenAnOnDemandRide() throws Exception {
        Activity home = Screens.signIn("mary.jones@example.com", "Passw0rd!");
        String[] ride = Rides.book(1, "09:00:00", true);
        String returnTrip = String.valueOf(Integer.parseInt(ride[1]) + 1);
        String[] onDemand = Rides.book(9, "11:00:00", false, "473");
        home.findViewById(R.id.scheduledRidesTextView).performClick();
        Activity list = Rides.next();

        assertEquals(HomeScreen.class, cancel(list, ride[1], R.id.noTextView).getClass());
        assertEquals("Your trip has been cancelled.", ShadowToast.getTextOfLatestToast());
        list.findViewById(R.id.futureTabTextView).performClick();
        assertTrue(Screens.runUntil(() -> "Cancelled".equals(text(list, ride[1])) && "Pending".equals(text(list, returnTrip)), 30000));
        Rides.details(list, ride[1]).findViewById(R.id.cancelRideTextView).performClick();
        assertEquals(list.getString(R.string.cancel_tripstatus_message), ShadowToast.getTextOfLatestToast());

        assertEquals(HomeScreen.class, cancel(list, onDemand[1], R.id.yesTextView).getClass());
        assertTrue(Screens.runUntil(() -> "Your trip has been cancelled.".equals(ShadowToast.getTextOfLatestToast()), 30000));
        assertTrue(ServerProcess.log().contains("Appointment/CancelLyftRide -> 200 {\"StatusCode\":3"));
        assertTrue(Rides.dispatch(onDemand[1], "").contains("\"TripStatus\":53"));
    }

    private static String text(Activity list, String tripId) {
        try {
            return Rides.text(Rides.row(list, tripId), R.id.statusTextView);
        } catch (Exception e) {
            return null;
        }
    }
}
