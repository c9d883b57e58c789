package com.cylevel.francesmember.rides;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.cylevel.francesmember.AppRunner;
import com.cylevel.francesmember.R;
import com.cylevel.francesmember.Screens;
import com.cylevel.francesmember.screen.EstimateTimeArrival;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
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

    /** The driver's time to the device's position (not the pickup's) counts down by the minute. */
    @Test
    public void countsDownDriverTimeToTheDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setLocationEnabled(true);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.70);
        here.setLongitude(-89.65);
        here.setTime(System.currentTimeMillis());
        locations.simulateLocation(here);

        Activity home = Screens.signIn("mary.jones@example.com", "Passw0rd!");
        String[] ride = Rides.book(0, "10:00:00", false);
        // About 8 miles from the device, 1.2 from the pickup.
        Rides.dispatch(ride[1], "Status=3&DriverName=Tom%20Reed&DriverLatitude=39.8150&DriverLongitude=-89.6530");
        home.findViewById(R.id.scheduledRidesTextView).performClick();
        Activity details = Rides.details(Rides.next(), ride[1]);
        details.findViewById(R.id.estimateTimeTextView).performClick();
        Activity eta = Rides.next();
        assertEquals(EstimateTimeArrival.class, eta.getClass());
        TextView minutes = eta.findViewById(R.id.minutesTextView);
        assertTrue(Screens.runUntil(() -> "20".equals(minutes.getText().toString()), 30000));
        assertEquals("Your ride is scheduled to \n arrive in 20 Minutes",
                ((TextView) eta.findViewById(R.id.arriveTimingTextView)).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("19", minutes.getText().toString());
    }
}
