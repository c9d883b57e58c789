/*
 * A Robolectric test of the ETA screen that fakes a GPS fix with the location shadow, books a ride
 * for today and has the server dispatch a driver at a set position. It opens the ETA screen from
 * the ride's details and checks the minutes shown and how they count down. The screen is built
 * with an ActivityController from the intent the details screen started, so the test drives its
 * lifecycle by hand, including a leave and return and a destroy.
 */
package com.cylevel.francesmember.rides;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.cylevel.francesmember.AppRunner;
import com.cylevel.francesmember.R;
import com.cylevel.francesmember.Screens;
import com.cylevel.francesmember.screen.EstimateTimeArrival;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class EstimateTimeArrivalTest {
    @Before
    public void host() throws Exception {
        Screens.androidHost();
    }

    /**
     * The driver's time to the device's position (not the pickup's) counts down by the minute, also
     * after the member leaves the screen and comes back; a screen closed before its first tick stops.
     */
    @Test
    public void countsDownDriverTimeToTheDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission, location services and GPS provider are all enabled, and a fix is posted
        // before sign-in.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setLocationEnabled(true);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.70);
        here.setLongitude(-89.65);
        // The fix is stamped with the current time.
        here.setTime(System.currentTimeMillis());
        locations.simulateLocation(here);

        Activity home = Screens.signIn("mary.jones@example.com", "Passw0rd!");
        String[] ride = Rides.book(0, "10:00:00", false);
        // About 8 miles from the device, 1.2 from the pickup.
        Rides.dispatch(ride[1], "Status=3&DriverName=Tom%20Reed&DriverLatitude=39.8150&DriverLongitude=-89.6530");
        home.findViewById(R.id.scheduledRidesTextView).performClick();
        Activity details = Rides.details(Rides.next(), ride[1]);
        details.findViewById(R.id.estimateTimeTextView).performClick();
        Intent started = Rides.started();
        assertEquals(EstimateTimeArrival.class.getName(), started.getComponent().getClassName());
        // setup runs create, start and resume on the started intent, and the controller is kept so
        // the lifecycle can be stepped later.
        ActivityController<EstimateTimeArrival> screen = Robolectric.buildActivity(EstimateTimeArrival.class, started).setup();
        Activity eta = screen.get();
        TextView minutes = eta.findViewById(R.id.minutesTextView);
        assertTrue(Screens.runUntil(() -> "20".equals(minutes.getText().toString()), 30000));
        assertEquals("Your ride is scheduled to \n arrive in 20 Minutes",
                ((TextView) eta.findViewById(R.id.arriveTimingTextView)).getText().toString());

        // 2 s pass, then the screen leaves and comes back, then 59 s pass: 61 s in all, so one
        // minute tick turns 20 into 19. A countdown restarted on resume would have had only 59 s
        // and would still show 20.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("19", minutes.getText().toString());

        details.findViewById(R.id.estimateTimeTextView).performClick();
        // A second ETA screen from a fresh tap on the same details.
        ActivityController<EstimateTimeArrival> closed = Robolectric.buildActivity(EstimateTimeArrival.class, Rides.started()).setup();
        TextView left = closed.get().findViewById(R.id.minutesTextView);
        assertTrue(Screens.runUntil(() -> "20".equals(left.getText().toString()), 30000));
        // Destroyed 5 s after showing 20, well before a minute tick is due.
        closed.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The circular progress bar must still be at 0 after the destroy.
        assertEquals(0f, ((CircularProgressBar) closed.get().findViewById(R.id.circularProgressbar)).getProgress(), 0f);
    }
}
