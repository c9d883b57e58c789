/*
 * Robolectric tests that cancel booked trips through the app against the server process and check
 * the screens, toasts and server state each cancel leaves. Each test signs in, books rides with
 * Rides, and goes from the list to the trip's details and then to its cancel screen. The helper
 * open reaches that screen from the Future tab. The helper cancel answers the confirmation dialog
 * and then steps the main looper one task at a time until the app starts its next activity, so the
 * cancel screen is seen as the server's answer left it.
 */
package com.cylevel.francesmember.rides;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cylevel.francesmember.AppRunner;
import com.cylevel.francesmember.R;
import com.cylevel.francesmember.Screens;
import com.cylevel.francesmember.ServerProcess;
import com.cylevel.francesmember.application.MemberApplication;
import com.cylevel.francesmember.screen.CancelRideActivity;
import com.cylevel.francesmember.screen.HomeScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class CancelRideTest {
    @Before
    public void host() throws Exception {
        Screens.androidHost();
    }

    /** Opens the trip's details from the Future tab, then the cancel screen. */
    private static Activity open(Activity list, String tripId) throws Exception {
        // The trip is looked up under the Future tab. Rides.details waits up to 30 s for the row
        // and then for the details to load.
        list.findViewById(R.id.futureTabTextView).performClick();
        Rides.details(list, tripId).findViewById(R.id.cancelRideTextView).performClick();
        Activity cancel = Rides.next();
        // Fails at once if the tap opened some other screen, rather than later on a missing view.
        assertEquals(CancelRideActivity.class, cancel.getClass());
        return cancel;
    }

    /** Cancels the trip with the dialog's button; the screen does not close while its progress dialog shows. */
    private static Activity cancel(Activity list, String tripId, int button) throws Exception {
        Activity cancel = open(list, tripId);
        cancel.findViewById(R.id.cancelRideTextView).performClick();
        // The button id picks the answer: the first test passes noTextView to cancel only this
        // trip and yesTextView for the on-demand ride.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // Task by task, to see the screen as the cancel's answer leaves it (system screens passed over).
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // next starts null, so the loop body runs at least once before the first intent is
        // fetched.
        Intent next = null;
        for (long end = System.currentTimeMillis() + 30000; (next == null || next.getComponent() == null)
                && System.currentTimeMillis() < end; next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
            // When the looper is idle, a 10 ms sleep lets background work such as the server's
            // answer post its tasks. Otherwise exactly one task runs, so the loop stops right
            // after the task that starts the next activity.
            if (main.isIdle()) {
                Thread.sleep(10);
            } else {
                main.runOneTask();
            }
        }
        // Fails only if the screen is finishing while the shared progress dialog still shows.
        assertFalse(cancel.isFinishing() && MemberApplication.progressDialog.isShowing());
        // If 30 s passed with no started activity, next may be null or lack a component here.
        return Screens.start(next);
    }

    /**
     * "Not all trips of the day" cancels only this trip, which then shows as cancelled and can no longer be
     * cancelled; an on-demand ride, alone on its day, is cancelled with its provider too.
     */
    @Test
    public void cancelsThisTripThenAnOnDemandRide() throws Exception {
        Activity home = Screens.signIn("mary.jones@example.com", "Passw0rd!");
        // Books one day ahead with a return leg; ride[1] is the trip id.
        String[] ride = Rides.book(1, "09:00:00", true);
        // The return leg's trip id is taken as the outbound id plus one, so an outbound id "1041"
        // gives "1042".
        String returnTrip = String.valueOf(Integer.parseInt(ride[1]) + 1);
        // Nine days out with no return leg and provider "473", so this ride is alone on its day.
        String[] onDemand = Rides.book(9, "11:00:00", false, "473");
        home.findViewById(R.id.scheduledRidesTextView).performClick();
        Activity list = Rides.next();

        assertEquals(HomeScreen.class, cancel(list, ride[1], R.id.noTextView).getClass());
        assertEquals("Your trip has been cancelled.", ShadowToast.getTextOfLatestToast());
        list.findViewById(R.id.futureTabTextView).performClick();
        // Tapping Future again reloads the list. The poll needs the outbound leg to show Cancelled
        // and its return leg to stay Pending, which shows that only the one trip was cancelled.
        // text yields null while a row is missing, so the check is false instead of throwing.
        assertTrue(Screens.runUntil(() -> "Cancelled".equals(text(list, ride[1])) && "Pending".equals(text(list, returnTrip)), 30000));
        Rides.details(list, ride[1]).findViewById(R.id.cancelRideTextView).performClick();
        // A cancelled trip no longer opens the cancel screen; it only shows this toast.
        assertEquals(list.getString(R.string.cancel_tripstatus_message), ShadowToast.getTextOfLatestToast());

        assertEquals(HomeScreen.class, cancel(list, onDemand[1], R.id.yesTextView).getClass());
        assertTrue(Screens.runUntil(() -> "Your trip has been cancelled.".equals(ShadowToast.getTextOfLatestToast()), 30000));
        // The server log must record the provider-side cancel call answered with 200 and this
        // StatusCode.
        assertTrue(ServerProcess.log().contains("Appointment/CancelLyftRide -> 200 {\"StatusCode\":3"));
        // An empty query to dispatch returns the trip's server record, which must carry this
        // TripStatus.
        assertTrue(Rides.dispatch(onDemand[1], "").contains("\"TripStatus\":53"));
    }

    /** A cancel the server answers with an error keeps the screen open, with the error. */
    @Test
    public void failedCancelKeepsTheScreen() throws Exception {
        Activity home = Screens.signIn("mary.jones@example.com", "Passw0rd!");
        String[] ride = Rides.book(5, "09:30:00", false);
        home.findViewById(R.id.scheduledRidesTextView).performClick();
        Activity cancel = open(Rides.next(), ride[1]);
        // Makes the server answer the member cancel call with HTTP 500, and it is set only after
        // the cancel screen is open.
        ServerProcess.call("/control/fail?api=trip/membercanceltrip&code=500", null);
        cancel.findViewById(R.id.cancelRideTextView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yesTextView).performClick();
        assertTrue(Screens.runUntil(() -> cancel.getString(R.string.opps_eror).equals(ShadowToast.getTextOfLatestToast()), 30000));
        // After the error toast the cancel screen must still be open.
        assertFalse(cancel.isFinishing());
    }

    /**
     * Any failure, including Rides.row returning null after its 30 s, becomes null, so the polling
     * lambdas treat a missing row as "not yet".
     */
    private static String text(Activity list, String tripId) {
        try {
            return Rides.text(Rides.row(list, tripId), R.id.statusTextView);
        } catch (Exception e) {
            return null;
        }
    }
}
