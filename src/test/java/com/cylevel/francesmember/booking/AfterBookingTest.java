/*
 * Checks the screens shown after a ride is booked. Setup signs in and books a ride two days ahead
 * at 14:00 straight through the RequestRide API, using the stored user id and token. Each test
 * then opens ReviewRideSuccessActivity or GetConfirmationActivity directly. State is shared
 * through Constant: backSuccessScreen records how the success screen was left, and mRidesListObj
 * holds the ride that the view-ride link opens.
 */
package com.cylevel.francesmember.booking;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cylevel.francesmember.AppRunner;
import com.cylevel.francesmember.R;
import com.cylevel.francesmember.Screens;
import com.cylevel.francesmember.ServerProcess;
import com.cylevel.francesmember.comman.AppPreferences;
import com.cylevel.francesmember.comman.Constant;
import com.cylevel.francesmember.model.responseParam.RideModel;
import com.cylevel.francesmember.screen.GetConfirmationActivity;
import com.cylevel.francesmember.screen.HomeScreen;
import com.cylevel.francesmember.screen.RequestReturnList;
import com.cylevel.francesmember.screen.ReviewRideSuccessActivity;
import com.cylevel.francesmember.screen.ScheduleRideDetails;
import com.cylevel.francesmember.screen.ScheduleRideList;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.LocalDate;

import static org.junit.Assert.assertEquals;

@RunWith(AppRunner.class)
public class AfterBookingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Two days from today keeps the ride in the future whenever the test runs. LocalDate's ISO
     * form is what both the API body and java.sql.Date.valueOf accept.
     */
    private final String day = LocalDate.now().plusDays(2).toString();

    @Before
    public void host() throws Exception {
        Screens.androidHost();
        Screens.signIn("mary.jones@example.com", "Passw0rd!");
        // Booking through the API keeps these tests to the screens after booking; the user id and
        // token come from the sign-in just above.
        ServerProcess.call("/MemberApp-V1.7/api/Appointment/RequestRide", "{\"RegClientUserId\":\""
                + AppPreferences.INSTANCE.getRegClientUserId() + "\",\"AuthToken\":\"" + AppPreferences.INSTANCE.getAuthToken()
                + "\",\"AppointmentDate\":\"" + day + "\",\"AppointmentTime\":\"14:00:00\",\"PuStreet\":\"100 S Main St\""
                + ",\"PuCity\":\"Springfield\",\"PuState\":\"IL\",\"PuZip\":\"62701\",\"DoStreet\":\"800 E Carpenter St\""
                + ",\"DoCity\":\"Springfield\",\"DoState\":\"IL\",\"DoZip\":\"62769\",\"MOT\":\"Livery\"}");
    }

    /** The success screen's links: scheduled rides, return rides, home; after a return ride, the ride itself. */
    @Test
    public void successScreenLinks() throws Exception {
        Activity success = Screens.start(new Intent(app, ReviewRideSuccessActivity.class));
        success.findViewById(R.id.scheduleRideLayout).performClick();
        assertEquals(ScheduleRideList.class, Screens.next(5000).getClass());
        // Leaving for the scheduled list sets backSuccessScreen to "success"; going back to main
        // clears it to "".
        assertEquals("success", Constant.backSuccessScreen);
        success.findViewById(R.id.returnRideLayout).performClick();
        assertEquals(RequestReturnList.class, Screens.next(5000).getClass());
        success.findViewById(R.id.backToMainTextView).performClick();
        assertEquals(HomeScreen.class, Screens.next(5000).getClass());
        assertEquals("", Constant.backSuccessScreen);

        String rides = ServerProcess.call("/MemberApp-V1.7/api/Appointment/ScheduledRides?FilterBy=Future&RegClientUserId="
                + AppPreferences.INSTANCE.getRegClientUserId() + "&AuthToken=" + AppPreferences.INSTANCE.getAuthToken(), null);
        // The first future ride from ScheduledRides, the one booked in setup, is put in
        // Constant.mRidesListObj. The details screen is later checked against its trip id.
        Constant.mRidesListObj = new Gson().fromJson(JsonParser.parseString(rides).getAsJsonObject()
                .getAsJsonArray("RidesList").get(0), RideModel.class);
        // With fromAdditional set, the return-ride link must be hidden and the view-ride link must
        // open the ride's details.
        Activity afterReturn = Screens.start(new Intent(app, ReviewRideSuccessActivity.class).putExtra("fromAdditional", true));
        assertEquals(View.GONE, afterReturn.findViewById(R.id.returnRideLayout).getVisibility());
        afterReturn.findViewById(R.id.viewRideLayout).performClick();
        Activity details = Screens.next(5000);
        assertEquals(ScheduleRideDetails.class, details.getClass());
        assertEquals(Constant.mRidesListObj.getTripId(),
                ((RideModel) details.getIntent().getSerializableExtra("RideDetails")).getTripId());
    }

    /** The confirmation screen, as the ride's details open it, tells the ride in one sentence. */
    @Test
    public void confirmationShowsTheRide() throws Exception {
        // The appointment date carries a midnight time part, and the pickup is a 24-hour time.
        Activity confirmation = Screens.start(new Intent(app, GetConfirmationActivity.class)
                .putExtra("appointmentDate", day + "T00:00:00").putExtra("pickup", "14:00:00")
                .putExtra("fromaddress", AppPreferences.INSTANCE.getHomeAddress())
                .putExtra("toaddress", "800 E Carpenter St, Springfield, IL 62769"));
        // Builds the expected date with a fixed pattern; pickup 14:00:00 is expected to read as
        // 2:00 PM, and the stored home address as "Home".
        String date = new SimpleDateFormat("EEEE, MMM dd yyyy").format(java.sql.Date.valueOf(day));
        assertEquals("The ride you scheduled from Home to 800 E Carpenter St, Springfield, IL 62769 has been confirmed"
                + " and will arrive on " + date + " at 2:00 PM.",
                ((TextView) confirmation.findViewById(R.id.addressTextView)).getText().toString());
    }
}
