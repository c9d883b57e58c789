/*
 * Drives ride booking end to end under Robolectric against the server process: sign-in, pickup and
 * drop-off chosen from server-fed suggestions, a time set on ChooseAppointmentTime, a provider
 * picked on ProviderListActivity, and the confirm on ScheduleRide. The static helpers
 * pickSuggestion, unassigned and chooseTime each make one screen hop and are reused by the other
 * booking tests; each returned child activity is handed with its caller to Rows.answer. The
 * location tests pair locationOn, which grants permission, enables GPS and queues one geocoder
 * address, with a simulated fix from atMainStreet. A booking is checked by reading the server's
 * list of future rides.
 */
package com.cylevel.francesmember.booking;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cylevel.francesmember.AppRunner;
import com.cylevel.francesmember.R;
import com.cylevel.francesmember.Screens;
import com.cylevel.francesmember.ServerProcess;
import com.cylevel.francesmember.adapter.ProviderListAdapter;
import com.cylevel.francesmember.adapter.ProviderLyftAdapter;
import com.cylevel.francesmember.comman.AppPreferences;
import com.cylevel.francesmember.comman.Constant;
import com.cylevel.francesmember.model.responseParam.GooglePlacesAutocompleteResponse.Prediction;
import com.cylevel.francesmember.model.responseParam.LyftProviderList;
import com.cylevel.francesmember.model.responseParam.ProviderList;
import com.cylevel.francesmember.screen.ChooseAppointmentTime;
import com.cylevel.francesmember.screen.ProviderListActivity;
import com.cylevel.francesmember.screen.ScheduleRide;
import com.cylevel.francesmember.ui.trackride.TrackRideActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class BookRideTest {
    /**
     * Robolectric application context, used for intents, string lookups and the permission and
     * location shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, ahead of any sign-in or screen start.
     */
    @Before
    public void host() throws Exception {
        Screens.androidHost();
    }

    /**
     * Reads a view's text as a String; the cast needs the id to name a TextView or a subclass,
     * such as the AutoCompleteTextView address fields.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Types into an address field and picks the first suggestion the server sends. */
    static void pickSuggestion(AutoCompleteTextView field, String typed) throws Exception {
        // The wait accepts only a first row whose description begins with the typed text, so rows
        // left from an earlier query in the same field are not taken; it fails the test after
        // 10000 ms.
        field.setText(typed);
        assertTrue(Screens.runUntil(() -> field.getAdapter().getCount() > 0
                && ((Prediction) field.getAdapter().getItem(0)).getDescription().startsWith(typed), 10000));
        // Invokes the item-click listener directly for position 0, passing null for the parent and
        // row views rather than opening a dropdown.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    /** Provider: "find one for me" on the provider list (unassigned). */
    static void unassigned(Activity schedule) throws Exception {
        // Opens the provider list from the given schedule screen, confirms the default entry and
        // hands both activities to Rows.answer.
        schedule.findViewById(R.id.rlProviderList).performClick();
        Activity providers = Screens.next(5000);
        providers.findViewById(R.id.defaultProviderTextView).performClick();
        Rows.answer(schedule, providers);
    }

    /** ChooseAppointmentTime, from the caller's tap: date days ahead, time hour:00, confirmed. */
    static Activity chooseTime(Activity caller, int tapId, int days, int hour) throws Exception {
        // tapId is the caller's view that opens ChooseAppointmentTime; days counts ahead from
        // today and hour is 0 to 23 with minute and second fixed at 0.
        caller.findViewById(tapId).performClick();
        ChooseAppointmentTime time = (ChooseAppointmentTime) Screens.next(5000);
        time.findViewById(R.id.currentTimeTextView).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate day = LocalDate.now().plusDays(days);
        // DatePickerDialog months run 0 to 11 while LocalDate's run 1 to 12, hence the minus one;
        // a day in March gives month 2.
        date.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time picker is a fragment looked up by tag after the date is confirmed; this wait's
        // result is not asserted, so a missing picker shows up as a null on the next line.
        Screens.runUntil(() -> time.getFragmentManager().findFragmentByTag("Timepickerdialog") != null, 2000);
        TimePickerDialog picker = (TimePickerDialog) time.getFragmentManager().findFragmentByTag("Timepickerdialog");
        // Calls onTimeSet directly, so hour 14 becomes 14:00:00, which ScheduleRide shows as 02:00
        // PM.
        time.onTimeSet(picker, hour, 0, 0);
        // For an hour before 6 this tap opens an early-morning confirm instead of finishing, as
        // BookingChecksTest shows.
        time.findViewById(R.id.setAsAppointmantTimeTextView).performClick();
        return time;
    }

    /** Location allowed and on, and the geocoder's address for the fix that atMainStreet gives. */
    private LocationManager locationOn() {
        // Location permission and a GPS provider are enabled before ScheduleRide starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Address here = new Address(Locale.US);
        here.setAddressLine(0, "100 S Main St, Springfield, IL 62701, USA");
        // Appends to the static list that GeocoderBackend returns for any position; the shadow
        // applies only in tests that name GeocoderBackend in @Config.
        GeocoderBackend.addresses.add(here);
        return locations;
    }

    /**
     * A GPS fix at fixed coordinates; the geocoder shadow ignores the position, so only the
     * arrival of a fix matters.
     */
    private static Location atMainStreet() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.799);
        fix.setLongitude(-89.644);
        return fix;
    }

    /** Current location as pickup, a hospital as drop-off, a time, a standard provider: booked and tracked. */
    @Test
    @Config(shadows = GeocoderBackend.class)
    public void bookFromCurrentLocation() throws Exception {
        Screens.signIn("mary.jones@example.com", "Passw0rd!");
        LocationManager locations = locationOn();
        // As ChooseTripType and ChooseMOTActivity leave them.
        Constant.tripTypeID = "10";
        Constant.tripType = "Medical Trip";
        Constant.medicalID = "2";
        Constant.medicalReason = "Dialysis";
        Constant.motMode = "Livery";
        // Started directly with the mode-of-transport extras, the same keys ChooseMOTActivity
        // passes in ChooseTripAndModeTest.
        ScheduleRide schedule = Screens.start(new Intent(app, ScheduleRide.class)
                .putExtra("mOTName", "Livery").putExtra("mOTValue", "2"));
        // The fix arrives after the screen is up; the pickup field is then polled for up to 10000
        // ms for the formatted address.
        shadowOf(locations).simulateLocation(atMainStreet());
        assertTrue(Screens.runUntil(() -> text(schedule, R.id.pickup_address_autocompletetextview)
                .equals("100 South Main Street, Springfield, IL 62701"), 10000));
        assertEquals(app.getString(R.string.current_location), text(schedule, R.id.pickup_address_sublabel));

        // The drop-off sublabel is polled rather than read once, for up to 10000 ms.
        pickSuggestion(schedule.findViewById(R.id.drop_off_address_autocompletextview), "Springfield General");
        assertTrue(Screens.runUntil(() -> text(schedule, R.id.dropoff_address_sublabel)
                .equals("Springfield General Hospital"), 10000));

        // Two days ahead at hour 14; the pickup time label must end in 02:00 PM, the 12-hour form
        // of 14:00.
        Rows.answer(schedule, chooseTime(schedule, R.id.appointment_location, 2, 14));
        assertTrue(text(schedule, R.id.pickup_time_text_view).endsWith("02:00 PM"));

        schedule.findViewById(R.id.rlProviderList).performClick();
        Activity providers = Screens.next(5000);
        assertEquals(ProviderListActivity.class, providers.getClass());
        // In this test the standard providers are in the list with this id; row 1, the second row,
        // must be the provider asserted below.
        ListView standard = providers.findViewById(R.id.lyftProviderListView);
        assertTrue(Screens.runUntil(() -> standard.getAdapter() != null, 10000));
        Rows.tap(standard, 1, R.id.providerDetailLayout);
        // Confirms the tapped row as the pick returned to ScheduleRide.
        providers.findViewById(R.id.selectedProviderTextView).performClick();
        Rows.answer(schedule, providers);
        assertEquals("Prairie Wheelchair Van Service", text(schedule, R.id.txtProviderID));

        schedule.findViewById(R.id.schedule_ride).performClick();
        // The confirm text must hold the provider and time; the double space before 02:00 is part
        // of the expected text.
        assertTrue(((TextView) Rows.inDialog(R.id.contentTextView)).getText().toString()
                .contains("with Prairie Wheelchair Van Service at  02:00 PM"));
        Rows.inDialog(R.id.yesTextView).performClick();
        assertEquals(TrackRideActivity.class, Screens.next(10000).getClass());
        // Keeps the digits between "TripId":" and the next quote in the last logged RequestRide
        // line; if the line has no such field, replaceAll returns it unchanged and no listed ride
        // matches.
        String tripId = ServerProcess.lastLine("POST /MemberApp-V1.7/api/Appointment/RequestRide")
                .replaceAll(".*\"TripId\":\"(\\d+)\".*", "$1");
        // Asks for future rides as the signed-in member, using the user id and auth token stored
        // at sign-in.
        String rides = ServerProcess.call("/MemberApp-V1.7/api/Appointment/ScheduledRides?FilterBy=Future&RegClientUserId="
                + AppPreferences.INSTANCE.getRegClientUserId() + "&AuthToken=" + AppPreferences.INSTANCE.getAuthToken(), null);
        JsonObject ride = null;
        // Scans RidesList for the booked trip; if several entries share the id, the last one wins.
        for (JsonElement e : JsonParser.parseString(rides).getAsJsonObject().getAsJsonArray("RidesList")) {
            if (e.getAsJsonObject().get("TripId").getAsString().equals(tripId)) ride = e.getAsJsonObject();
        }
        assertEquals("Prairie Wheelchair Van Service", ride.get("ProviderName").getAsString());
        assertEquals("800 East Carpenter Street", ride.get("DoStreet").getAsString());
        assertEquals("100 South Main Street", ride.get("PuStreet").getAsString());
        assertEquals("Medical Trip", ride.get("TripType").getAsString());
        assertEquals("Livery", ride.get("MOT").getAsString());
        // The server keeps the 24-hour form, so the 2 PM pick reads back as 14:00:00.
        assertEquals("14:00:00", ride.get("AppAppointmentTime").getAsString());
        assertEquals("(217) 555-0101", ride.get("PuTelephone").getAsString());
    }

    /** A current-location place found while the member is in the pickup field leaves the drop-off empty. */
    @Test
    @Config(shadows = GeocoderBackend.class)
    public void pickupFoundWhileFocusedLeavesDropOff() throws Exception {
        Screens.signIn("mary.jones@example.com", "Passw0rd!");
        LocationManager locations = locationOn();
        ScheduleRide schedule = Screens.start(new Intent(app, ScheduleRide.class));
        AutoCompleteTextView pickup = schedule.findViewById(R.id.pickup_address_autocompletetextview);
        pickup.requestFocus();
        shadowOf(schedule).setCurrentFocus(pickup);
        // Counts place/details requests already logged: split with limit -1 keeps trailing empty
        // parts, so a log with two requests gives 3 parts even if it ends with the marker.
        int details = ServerProcess.log().split("place/details", -1).length;
        shadowOf(locations).simulateLocation(atMainStreet());
        // Waits for a new details request after the fix; the checked exception from log() is
        // rethrown unchecked so it can leave the lambda.
        assertTrue(Screens.runUntil(() -> {
            try {
                return ServerProcess.log().split("place/details", -1).length > details;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, 10000));
        // A condition that is never true makes runUntil wait the full 1000 ms, leaving time for
        // any late write to the drop-off field before it is checked empty.
        Screens.runUntil(() -> false, 1000);
        assertEquals("", text(schedule, R.id.drop_off_address_autocompletextview));
    }

    /** A caregiver books from the member's home, as stored at sign-in. */
    @Test
    public void caregiverPickupIsMemberHome() throws Exception {
        // This account's sign-in returns null instead of a home screen; its OK dialog is dismissed
        // and the next screen awaited before scheduling.
        assertEquals(null, Screens.signIn("carol.davis@example.com", "Passw0rd!"));
        Rows.inDialog(R.id.okTextView).performClick();
        Screens.next(5000);
        ScheduleRide schedule = Screens.start(new Intent(app, ScheduleRide.class));
        // The wait is not asserted; the exact-text check after it fails if the home address never
        // arrives.
        Screens.runUntil(() -> text(schedule, R.id.pickup_address_autocompletetextview).length() > 0, 5000);
        assertEquals("250 Oak Ave, Springfield, IL, USA", text(schedule, R.id.pickup_address_autocompletetextview));
        assertEquals(app.getString(R.string.home), text(schedule, R.id.pickup_address_sublabel));
    }

    /** A provider without a rating, in a row that showed a rated one, shows its own name and no stars. */
    @Test
    public void unratedProviderRowShowsItsName() {
        ProviderList rated = new ProviderList();
        rated.setProviderName("Capital City Medical Transport");
        rated.setProviderRating("4");
        ProviderList unrated = new ProviderList();
        unrated.setProviderName("Prairie Wheelchair Van Service");
        ProviderListAdapter standard = new ProviderListAdapter(app, true, new ArrayList<>(Arrays.asList(rated, unrated)), null);
        // Row 0 is rendered first and its view passed back as convertView, so row 1 reuses a view
        // that showed the rated provider; the asserts prove both name and rating are overwritten,
        // rating falling to 0.
        View row = standard.getView(1, standard.getView(0, null, null), null);
        assertEquals("Prairie Wheelchair Van Service", ((TextView) row.findViewById(R.id.providerNameTextView)).getText().toString());
        assertEquals(0f, ((RatingBar) row.findViewById(R.id.scheduleRatingBar)).getRating(), 0f);

        // Same check for the on-demand adapter, whose second item gets null where the first gets
        // "4".
        ProviderLyftAdapter lyft = new ProviderLyftAdapter(app, new ArrayList<>(Arrays.asList(
                new LyftProviderList("LyftNY", "473", "4", true), new LyftProviderList("Lyft Shared", "474", null, false))), null);
        row = lyft.getView(1, lyft.getView(0, null, null), null);
        assertEquals("Lyft Shared", ((TextView) row.findViewById(R.id.providerNameTextView)).getText().toString());
        assertEquals(0f, ((RatingBar) row.findViewById(R.id.scheduleRatingBar)).getRating(), 0f);
    }
}
