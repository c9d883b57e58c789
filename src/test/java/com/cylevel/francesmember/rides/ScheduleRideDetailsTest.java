/*
 * Robolectric tests of the scheduled-ride details screen, against the server process. They cover a
 * completed return leg's addresses, the refused cancel, the confirmation, and a rating that first
 * fails and then succeeds. They also cover the ETA tap before the details have loaded, and the
 * cancel prompt raised by a trip-status push, which the helper push sends as the app's local
 * broadcast.
 */
package com.cylevel.francesmember.rides;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cylevel.francesmember.AppRunner;
import com.cylevel.francesmember.R;
import com.cylevel.francesmember.Screens;
import com.cylevel.francesmember.ServerProcess;
import com.cylevel.francesmember.application.MemberApplication;
import com.cylevel.francesmember.screen.GetConfirmationActivity;
import com.cylevel.francesmember.screen.ScheduleRideDetails;
import com.cylevel.francesmember.screen.ScheduleRideList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class ScheduleRideDetailsTest {
    @Before
    public void host() throws Exception {
        Screens.androidHost();
    }

    /**
     * A completed return leg of today: its details (from the clinic to home), no cancel, the
     * confirmation, and a rating the next list shows, once the server takes it.
     */
    @Test
    public void completedRideIsRated() throws Exception {
        Activity home = Screens.signIn("mary.jones@example.com", "Passw0rd!");
        String[] ride = Rides.book(0, "08:15:00", true);
        // The return leg is taken as the outbound trip id plus one; it gets Status=8 before the
        // list is opened.
        String back = String.valueOf(Integer.parseInt(ride[1]) + 1);
        Rides.dispatch(back, "Status=8");
        home.findViewById(R.id.scheduledRidesTextView).performClick();
        Activity details = Rides.details(Rides.next(), back);
        assertEquals(ScheduleRideDetails.class, details.getClass());
        // On a return leg the clinic's address is the pickup and "Home" is the drop-off.
        assertEquals("1310 N Walnut St, Springfield, IL 62702", text(details, R.id.homeAddressTextView));
        assertEquals("Walnut Clinic", text(details, R.id.homeTextView));
        assertEquals("Home", text(details, R.id.dropLocationTextView));
        assertEquals(View.VISIBLE, details.findViewById(R.id.ratingLayout).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.estimateTimeTextView).getVisibility());

        // Cancel is refused with a toast instead of opening the cancel screen.
        details.findViewById(R.id.cancelRideTextView).performClick();
        assertEquals(details.getString(R.string.cancel_tripstatus_message), ShadowToast.getTextOfLatestToast());
        details.findViewById(R.id.getConfirmationTextView).performClick();
        Intent confirmation = Rides.started();
        assertEquals(GetConfirmationActivity.class.getName(), confirmation.getComponent().getClassName());
        // The confirmation is handed the member's home address, which is the return leg's
        // destination.
        assertEquals("100 S Main St, Springfield, IL 62701", confirmation.getStringExtra("toaddress"));

        RatingBar stars = details.findViewById(R.id.scheduleRatingBar);
        // Only the first rating fails, with HTTP 500, and the test waits up to 10 s for the error
        // toast.
        ServerProcess.call("/control/fail?api=appointment/rating&code=500", null);
        stars.setRating(3f);
        assertTrue(Screens.runUntil(() -> details.getString(R.string.opps_eror).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The second rating succeeds and the app moves on to a new ScheduleRideList.
        stars.setRating(4f);
        Activity rated = Rides.next();
        assertEquals(ScheduleRideList.class, rated.getClass());
        assertEquals("Thank you for rating your ride.", ShadowToast.getTextOfLatestToast());
        // The new list's row for the return leg must show the 4 stars given.
        assertEquals(4f, ((RatingBar) Rides.row(rated, back).findViewById(R.id.tripRatingBar)).getRating(), 0f);
    }

    /** Before its details have loaded, the screen gives the ETA message instead of the ETA. */
    @Test
    public void etaWaitsForTheDetails() throws Exception {
        Activity home = Screens.signIn("mary.jones@example.com", "Passw0rd!");
        String[] ride = Rides.book(0, "07:45:00", false);
        // Failing the details call with HTTP 500 means the details never load.
        ServerProcess.call("/control/fail?api=appointment/ridedetails&code=500", null);
        home.findViewById(R.id.scheduledRidesTextView).performClick();
        Activity list = Rides.next();
        list.findViewById(R.id.todayTabTextView).performClick();
        Rides.row(list, ride[1]).performClick();
        Activity details = Rides.next();
        // Waits for the shared progress dialog to close, that is, for the failed load to finish.
        assertTrue(Screens.runUntil(() -> !MemberApplication.progressDialog.isShowing(), 10000));
        details.findViewById(R.id.estimateTimeTextView).performClick();
        assertEquals(details.getString(R.string.etaMessage), ShadowToast.getTextOfLatestToast());
    }

    /** A cancel push asks with the facility its twelfth field names; a push without it asks nothing more. */
    @Test
    public void cancelPushAsksWithItsFacility() throws Exception {
        Activity home = Screens.signIn("mary.jones@example.com", "Passw0rd!");
        String day = LocalDate.now().toString();
        String[] ride = Rides.book(0, "11:00:00", false);
        home.findViewById(R.id.scheduledRidesTextView).performClick();
        Activity list = Rides.next();
        list.findViewById(R.id.todayTabTextView).performClick();
        Activity details = Rides.details(list, ride[1]);
        // Eleven comma-separated fields, with the trip id third and the appointment id sixth;
        // appending ",Walnut Clinic" adds the twelfth.
        String fields = "5001,4," + ride[1] + ",0," + day + "," + ride[0] + "," + day + ",10:00:00,0,,0";

        // With eleven fields, tapping yes opens no further dialog, so the prompt is still the
        // latest.
        Dialog ask = push(details, fields);
        ask.findViewById(R.id.txt_yes).performClick();
        assertSame(ask, ShadowDialog.getLatestDialog());
        // With the twelfth field, yes opens a dialog whose text is the facility name followed by
        // cancel_alert_messsage.
        push(details, fields + ",Walnut Clinic").findViewById(R.id.txt_yes).performClick();
        assertEquals("Walnut Clinic" + details.getString(R.string.cancel_alert_messsage),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_content)).getText().toString());
    }

    /** The app's broadcast of a trip-status push, and the prompt it opens. */
    private static Dialog push(Activity screen, String fields) {
        // Sent as the local broadcast "custom-event-name" with the same extras a push carries, and
        // with the fields in "pushmesssageid".
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("custom-event-name")
                .putExtra("messageBody", "Do you still need this trip?").putExtra("pushmesssageid", fields).putExtra("tripstatus", "4"));
        // Running the main looper delivers the broadcast, so the prompt exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
