package com.cylevel.francesmember.rides;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cylevel.francesmember.AppRunner;
import com.cylevel.francesmember.R;
import com.cylevel.francesmember.Screens;
import com.cylevel.francesmember.screen.GetConfirmationActivity;
import com.cylevel.francesmember.screen.ScheduleRideDetails;
import com.cylevel.francesmember.screen.ScheduleRideList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppRunner.class)
public class ScheduleRideDetailsTest {
    @Before
    public void host() throws Exception {
        Screens.androidHost();
    }

    /**
     * A completed return leg of today: its details (from the clinic to home), no cancel, the
     * confirmation, and a rating the next list shows.
     */
    @Test
    public void completedRideIsRated() throws Exception {
        Activity home = Screens.signIn("mary.jones@example.com", "Passw0rd!");
        String[] ride = Rides.book(0, "08:15:00", true);
        String back = String.valueOf(Integer.parseInt(ride[1]) + 1);
        Rides.dispatch(back, "Status=8");
        home.findViewById(R.id.scheduledRidesTextView).performClick();
        Activity details = Rides.details(Rides.next(), back);
        assertEquals(ScheduleRideDetails.class, details.getClass());
        assertEquals("1310 N Walnut St, Springfield, IL 62702", text(details, R.id.homeAddressTextView));
        assertEquals("Walnut Clinic", text(details, R.id.homeTextView));
        assertEquals("Home", text(details, R.id.dropLocationTextView));
        assertEquals(View.VISIBLE, details.findViewById(R.id.ratingLayout).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.estimateTimeTextView).getVisibility());

        details.findViewById(R.id.cancelRideTextView).performClick();
        assertEquals(details.getString(R.string.cancel_tripstatus_message), ShadowToast.getTextOfLatestToast());
        details.findViewById(R.id.getConfirmationTextView).performClick();
        Intent confirmation = Rides.started();
        assertEquals(GetConfirmationActivity.class.getName(), confirmation.getComponent().getClassName());
        assertEquals("100 S Main St, Springfield, IL 62701", confirmation.getStringExtra("toaddress"));

        ((RatingBar) details.findViewById(R.id.scheduleRatingBar)).setRating(4f);
        Activity rated = Rides.next();
        assertEquals(ScheduleRideList.class, rated.getClass());
        assertEquals("Thank you for rating your ride.", ShadowToast.getTextOfLatestToast());
        assertEquals(4f, ((RatingBar) Rides.row(rated, back).findViewById(R.id.tripRatingBar)).getRating(), 0f);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
