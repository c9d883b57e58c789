/*
 * Checks that ScheduleRide, ChooseAppointmentTime and ProviderListActivity refuse bad or missing
 * input and that a refused booking sends nothing to the server. Each refusal is read as the latest
 * toast, and bookings are counted in the server log before and after. scheduleRide grants
 * location, sets touch mode and waits for the screen's click listeners; pickPickup forces focus on
 * the pickup field before using BookRideTest's suggestion helper. Tests call the server's /control
 * paths before opening a screen to get the error or one-list answers they expect.
 */
package com.cylevel.francesmember.booking;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cylevel.francesmember.AppRunner;
import com.cylevel.francesmember.R;
import com.cylevel.francesmember.Screens;
import com.cylevel.francesmember.ServerProcess;
import com.cylevel.francesmember.screen.ChooseAppointmentTime;
import com.cylevel.francesmember.screen.ProviderListActivity;
import com.cylevel.francesmember.screen.ScheduleRide;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The booking screens' own checks: each refuses its bad input once; the enrollment end date holds. */
@RunWith(AppRunner.class)
public class BookingChecksTest {
    /**
     * Robolectric application context, used for intents, permissions, string lookups and the
     * connectivity shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, ahead of sign-in.
     */
    @Before
    public void host() throws Exception {
        Screens.androidHost();
    }

    /** Bookings the server has answered so far. */
    private static int bookings() throws Exception {
        // Counts Appointment/RequestRide in the server log: split with limit -1 keeps trailing
        // empty parts, so a log with 3 requests gives 4 parts and the count 3; tests compare
        // before and after, never an absolute number.
        return ServerProcess.log().split("Appointment/RequestRide", -1).length - 1;
    }

    /**
     * Taps schedule ride and expects the given string as the latest toast;
     * scheduleRideRefusesBadInput's consecutive checks use different messages, so each match is a
     * new toast.
     */
    private void refused(Activity schedule, int message) {
        schedule.findViewById(R.id.schedule_ride).performClick();
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads a view's text; the id must name a TextView or subclass.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Fits only typed text whose first suggestion sets the pickup sublabel to the place name
     * checked below.
     */
    private static void pickPickup(Activity schedule, String typed) throws Exception {
        AutoCompleteTextView pickup = schedule.findViewById(R.id.pickup_address_autocompletetextview);
        // Robolectric's activity reports as focused only the view a test names.
        pickup.requestFocus();
        shadowOf(schedule).setCurrentFocus(pickup);
        BookRideTest.pickSuggestion(pickup, typed);
        assertTrue(Screens.runUntil(() -> text(schedule, R.id.pickup_address_sublabel).equals("Prairie Family Clinic"), 10000));
    }

    private ScheduleRide scheduleRide() throws Exception {
        // Location permission is granted before the screen starts.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // The member taps: the screen's window is in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        ScheduleRide schedule = Screens.start(new Intent(app, ScheduleRide.class)
                .putExtra("mOTName", "Livery").putExtra("mOTValue", "2"));
        // The screen attaches its listeners 200 ms after it is created.
        Screens.runUntil(() -> schedule.findViewById(R.id.schedule_ride).hasOnClickListeners(), 2000);
        // Returned only once the schedule button has a listener, or after 2000 ms.
        return schedule;
    }

    @Test
    public void scheduleRideRefusesBadInput() throws Exception {
        Screens.signIn("mary.jones@example.com", "Passw0rd!");
        int booked = bookings();
        ScheduleRide schedule = scheduleRide();
        EditText phone = schedule.findViewById(R.id.phone_number_autocompletetextview);
        // A partial number is refused with the length message; a full one is then set so the later
        // checks reach their own rules.
        phone.setText("(217) 555");
        refused(schedule, R.string.length_phonenumber);
        phone.setText("(217) 555-0101");

        // Opens the time screen but feeds ScheduleRide a hand-made result whose time extra is not
        // a date, so the trip-time message follows; the real pick on the next line replaces it.
        schedule.findViewById(R.id.appointment_location).performClick();
        Activity time = Screens.next(5000);
        shadowOf(schedule).receiveResult(time.getIntent(), 9, new Intent().putExtra("mAppointmentTime", "soon"));
        refused(schedule, R.string.select_triptime);
        // One day ahead at 9:00.
        Rows.answer(schedule, BookRideTest.chooseTime(schedule, R.id.appointment_location, 1, 9));

        pickPickup(schedule, "Prairie Family");
        // With a pickup and no drop-off, the drop-off message comes next.
        refused(schedule, R.string.select_dropoff_location);
        AutoCompleteTextView drop = schedule.findViewById(R.id.drop_off_address_autocompletextview);
        // Drop-off set to the same place as pickup: the missing provider is reported first, and
        // the same-address refusal appears only once a provider is chosen.
        BookRideTest.pickSuggestion(drop, "Prairie Family");
        assertTrue(Screens.runUntil(() -> text(schedule, R.id.dropoff_address_sublabel).equals("Prairie Family Clinic"), 10000));
        refused(schedule, R.string.choose_provider);
        BookRideTest.unassigned(schedule);
        refused(schedule, R.string.same_address);

        BookRideTest.pickSuggestion(drop, "Capital Dialysis");
        assertTrue(Screens.runUntil(() -> text(schedule, R.id.dropoff_address_sublabel).equals("Capital Dialysis Center"), 10000));
        // The provider is chosen again after the drop-off changes.
        BookRideTest.unassigned(schedule);
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the confirm dialog still opens; only its yes tap is refused, and
        // the unchanged count shows no RequestRide reached the server.
        shadowOf(network).setActiveNetworkInfo(null);
        schedule.findViewById(R.id.schedule_ride).performClick();
        Rows.inDialog(R.id.yesTextView).performClick();
        assertEquals(app.getString(R.string.internet_check), ShadowToast.getTextOfLatestToast());
        assertEquals(booked, bookings());
    }

    /** James's enrollment ended: the time screen and the booking confirm both refuse. */
    @Test
    public void disenrolledMemberIsRefused() throws Exception {
        Screens.signIn("james.wilson@example.com", "Passw0rd!");
        int booked = bookings();
        ScheduleRide schedule = scheduleRide();
        schedule.findViewById(R.id.appointment_location).performClick();
        ChooseAppointmentTime time = (ChooseAppointmentTime) Screens.next(5000);
        // Tapping set with no date or time picked is refused for this account, and the time screen
        // stays open.
        time.findViewById(R.id.setAsAppointmantTimeTextView).performClick();
        assertEquals(app.getString(R.string.disendrollment), ShadowToast.getTextOfLatestToast());
        assertFalse(time.isFinishing());

        pickPickup(schedule, "Prairie Family");
        BookRideTest.pickSuggestion(schedule.findViewById(R.id.drop_off_address_autocompletextview), "Capital Dialysis");
        assertTrue(Screens.runUntil(() -> text(schedule, R.id.dropoff_address_sublabel).equals("Capital Dialysis Center"), 10000));
        BookRideTest.unassigned(schedule);
        // Without an answer from the time screen the booking still reaches the confirm, whose yes
        // is refused with the same message and no request sent.
        schedule.findViewById(R.id.schedule_ride).performClick();
        Rows.inDialog(R.id.yesTextView).performClick();
        assertEquals(app.getString(R.string.disendrollment), ShadowToast.getTextOfLatestToast());
        assertEquals(booked, bookings());
    }

    /** A time before 6 AM needs the early-morning confirm: "no" stays, "yes" returns the time. */
    @Test
    public void earlyMorningTimeIsConfirmed() throws Exception {
        Screens.signIn("mary.jones@example.com", "Passw0rd!");
        ScheduleRide schedule = scheduleRide();
        // Hour 5 is before 6 AM, so chooseTime's final tap opens the time_alert dialog instead of
        // finishing.
        Activity time = BookRideTest.chooseTime(schedule, R.id.appointment_location, 1, 5);
        assertEquals(app.getString(R.string.time_alert), ((TextView) Rows.inDialog(R.id.contentTextView)).getText().toString());
        Rows.inDialog(R.id.noTextView).performClick();
        // No keeps the time screen open; the set tap must then ask again before yes finishes it.
        assertFalse(time.isFinishing());
        time.findViewById(R.id.setAsAppointmantTimeTextView).performClick();
        Rows.inDialog(R.id.yesTextView).performClick();
        assertTrue(time.isFinishing());
        Rows.answer(schedule, time);
        // 05:00 AM is the 12-hour form of hour 5.
        assertTrue(text(schedule, R.id.pickup_time_text_view).endsWith("05:00 AM"));
    }

    /** Today's earliest time is now, also when the screen opens with an earlier time of today. */
    @Test
    public void todayStartsNow() throws Exception {
        // Today's midnight in the screen's extra format with the default locale, ending in 12:00
        // AM; java.sql.Date.valueOf turns the LocalDate into a Date at local midnight.
        String midnight = new SimpleDateFormat("EEEE, MMM dd, yyyy, hh:mm a").format(java.sql.Date.valueOf(LocalDate.now()));
        ChooseAppointmentTime time = Screens.start(new Intent(app, ChooseAppointmentTime.class).putExtra("selectedtime", midnight));
        time.findViewById(R.id.currentTimeTextView).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The date is confirmed unchanged, so the day is today and 00:00:00 must be out of range
        // even though the extra passed in is that midnight.
        assertTrue(Screens.runUntil(() -> time.getFragmentManager().findFragmentByTag("Timepickerdialog") != null, 2000));
        TimePickerDialog picker = (TimePickerDialog) time.getFragmentManager().findFragmentByTag("Timepickerdialog");
        assertTrue(picker.isOutOfRange(new Timepoint(0, 0, 0)));
    }

    /** The provider list: an HTTP error shows the error; an answer lacking one of its two lists shows the other. */
    @Test
    public void providerListWithOneListOrNone() throws Exception {
        Screens.signIn("mary.jones@example.com", "Passw0rd!");
        LocalDate day = LocalDate.now().plusDays(2);
        // Built as a caller would: the day two days ahead as ISO text and that day at 14:00 in the
        // long format, in US locale so day and month names are English.
        Intent intent = new Intent(app, ProviderListActivity.class).putExtra("mDate", day.toString())
                .putExtra("dateWithTime", new SimpleDateFormat("EEEE, MMM dd, yyyy, hh:mm a", Locale.US)
                        .format(java.sql.Timestamp.valueOf(day + " 14:00:00")))
                .putExtra("puZip", "62701").putExtra("puState", "IL").putExtra("doZip", "62769");
        // With the provider-list call failing, opening the list must show opps_eror within 10000
        // ms.
        ServerProcess.call("/control/fail?api=appointment/providerlist&code=500", null);
        Screens.start(intent);
        assertTrue(Screens.runUntil(() -> app.getString(R.string.opps_eror).equals(ShadowToast.getTextOfLatestToast()), 10000));

        // With the ProviderList key dropped, the list at standerProviderListView still gets an
        // adapter.
        ServerProcess.call("/control/omit?api=appointment/providerlist&key=ProviderList", null);
        Activity onDemandOnly = Screens.start(intent);
        assertTrue(Screens.runUntil(() -> ((ListView) onDemandOnly.findViewById(R.id.standerProviderListView)).getAdapter() != null, 10000));

        // Dropping the other key leaves only the list at lyftProviderListView; its second row is
        // selected and returned as the providerName extra.
        ServerProcess.call("/control/omit?api=appointment/providerlist&key=LyftProviderList", null);
        Activity standardOnly = Screens.start(intent);
        ListView standard = standardOnly.findViewById(R.id.lyftProviderListView);
        assertTrue(Screens.runUntil(() -> standard.getAdapter() != null, 10000));
        Rows.tap(standard, 1, R.id.providerDetailLayout);
        standardOnly.findViewById(R.id.selectedProviderTextView).performClick();
        assertEquals("Prairie Wheelchair Van Service", shadowOf(standardOnly).getResultIntent().getStringExtra("providerName"));
    }
}
