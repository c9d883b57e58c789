/*
 * Books a ride for today, opens its details from the scheduled rides list and schedules an
 * additional ride home at a time picked on the return-time screen, then checks the time the server
 * recorded. The test starts the picker itself from the intent the additional ride screen asked for
 * and hands its result back by hand, so both screens stay under the test's control. A second
 * member is then refused on the same screen before any ride request is sent.
 */
package com.cylevel.francesmember.rides;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cylevel.francesmember.AppRunner;
import com.cylevel.francesmember.R;
import com.cylevel.francesmember.Screens;
import com.cylevel.francesmember.ServerProcess;
import com.cylevel.francesmember.comman.Constant;
import com.cylevel.francesmember.screen.AdditionalRideActivity;
import com.cylevel.francesmember.screen.HomeScreen;
import com.cylevel.francesmember.screen.RequestReturnActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class AdditionalRideTest {
    @Before
    public void host() throws Exception {
        Screens.androidHost();
    }

    /**
     * Now plus 15 minutes (15 * 60000 = 900000 ms), in the pattern the picker displays, using US
     * month and day names.
     */
    private static String in15Minutes() {
        return new SimpleDateFormat("EEEE, MMM dd, yyyy, hh:mm a", Locale.US).format(System.currentTimeMillis() + 15 * 60000);
    }

    /**
     * From today's ride: an additional ride home at a picked time, no earlier than now + 15 minutes;
     * a member whose enrollment ended is refused before anything is sent.
     */
    @Test
    public void additionalRideHomeAtPickedTime() throws Exception {
        Activity home = Screens.signIn("mary.jones@example.com", "Passw0rd!");
        String[] ride = Rides.book(0, "00:00:00", false);
        home.findViewById(R.id.scheduledRidesTextView).performClick();
        // ride[1] is the value Rides.details uses to find the ride's row on the scheduled rides
        // screen.
        Activity details = Rides.details(Rides.next(), ride[1]);
        details.findViewById(R.id.scheduleAdditionalTextView).performClick();
        // The dialog's txt_no leads on to the additional ride screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_no).performClick();
        Activity additional = Rides.next();
        assertEquals(AdditionalRideActivity.class, additional.getClass());

        additional.findViewById(R.id.appointmentLocationLayout).performClick();
        // Computed just before the picker starts and again after it shows its time, because the
        // minute can change in between; the shown time must equal one of the two.
        String earliest = in15Minutes();
        Intent pick = Rides.started();
        Activity picker = Screens.start(pick);
        assertEquals(RequestReturnActivity.class, picker.getClass());
        String shown = ((TextView) picker.findViewById(R.id.dateTextView)).getText().toString();
        assertTrue(shown, Arrays.asList(earliest, in15Minutes()).contains(shown));
        picker.findViewById(R.id.setPickupTimeTextView).performClick();
        // If setting the time did not finish the picker, a confirmation dialog is up, and its yes
        // is tapped so the picker can return its result.
        if (!picker.isFinishing()) {
            ShadowDialog.getLatestDialog().findViewById(R.id.yesTextView).performClick(); // before 6 AM
        }
        // Delivers the picker's result to the additional ride screen under the intent that started
        // it, as would happen on return.
        shadowOf(additional).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The additional ride screen shows exactly the text the picker displayed.
        assertEquals(shown, ((TextView) additional.findViewById(R.id.chooseTimeTextView)).getText().toString());

        additional.findViewById(R.id.scheduleRideTextView).performClick();
        assertEquals(HomeScreen.class, Rides.next().getClass());
        // The new ride's TripId comes from the last successful ReturnRide request in the server
        // log.
        String added = Rides.field(ServerProcess.lastLine("POST /MemberApp-V1.7/api/Appointment/ReturnRide -> 200"), "TripId");
        // Reparses the shown text into the server's 24-hour form, so 09:45 PM becomes 21:45:00.
        String time = new SimpleDateFormat("HH:mm:00", Locale.US).format(
                new SimpleDateFormat("EEEE, MMM dd, yyyy, hh:mm a", Locale.US).parse(shown));
        assertTrue(Rides.dispatch(added, "").contains("\"AppAppointmentTime\":\"" + time + "\""));

        Screens.signIn("james.wilson@example.com", "Passw0rd!");
        // Started directly with the ride details held in Constant.mRidesListObj and the picked
        // time, skipping the rides list.
        Activity refused = Screens.start(new Intent(RuntimeEnvironment.getApplication(), AdditionalRideActivity.class)
                .putExtra("RideDetails", Constant.mRidesListObj).putExtra("mAppointmentTime", shown));
        refused.findViewById(R.id.scheduleRideTextView).performClick();
        assertEquals(refused.getString(R.string.disendrollment), ShadowToast.getTextOfLatestToast());
        // The log still holds only the first member's ReturnRide request, so the refusal sent
        // nothing.
        assertEquals(1, ServerProcess.log().split("Appointment/ReturnRide").length - 1);
    }
}
