/*
 * Exercises ReviewRide, PickupLocation and FacilityAddress with the helpers the ScheduleRide tests
 * use: chooseTime and unassigned from BookRideTest, Rows.answer for results, and the server's
 * future-rides list to confirm a booking. FacilityAddress is filled by typeAddress and finishes
 * after its add request succeeds; with the validate call failing it shows opps_eror and stays
 * open, so tests wait for isFinishing before handing its result back. ReviewRide reads the static
 * Constant address flags, so each ReviewRide test sets them before starting it.
 */
package com.cylevel.francesmember.booking;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cylevel.francesmember.AppRunner;
import com.cylevel.francesmember.R;
import com.cylevel.francesmember.Screens;
import com.cylevel.francesmember.ServerProcess;
import com.cylevel.francesmember.application.MemberApplication;
import com.cylevel.francesmember.comman.AppPreferences;
import com.cylevel.francesmember.comman.Constant;
import com.cylevel.francesmember.screen.FacilityAddress;
import com.cylevel.francesmember.screen.PickupLocation;
import com.cylevel.francesmember.screen.ProviderListActivity;
import com.cylevel.francesmember.screen.ReviewRide;
import com.cylevel.francesmember.screen.ReviewRideSuccessActivity;
import com.cylevel.francesmember.screen.ScheduleRide;
import com.cylevel.francesmember.ui.trackride.TrackRideActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ReviewRide, PickupLocation and FacilityAddress, started as their callers would start them. */
@RunWith(AppRunner.class)
public class OlderScreensTest {
    /**
     * Robolectric application context, used for intents and string lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Signs in before every test, so the stored user id and auth token are set for the later ride
     * queries.
     */
    @Before
    public void host() throws Exception {
        Screens.androidHost();
        Screens.signIn("mary.jones@example.com", "Passw0rd!");
    }

    /**
     * Casts any view to TextView; EditText and AutoCompleteTextView fields qualify.
     */
    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Fills FacilityAddress by hand and adds it: the server validates the address. */
    private static void typeAddress(Activity facility, String street, String city, String zip) throws Exception {
        ((EditText) facility.findViewById(R.id.addressLine1TextView)).setText(street);
        ((EditText) facility.findViewById(R.id.cityEditText)).setText(city);
        ((EditText) facility.findViewById(R.id.stateEditText)).setText("IL");
        ((EditText) facility.findViewById(R.id.zipcodeEditText)).setText(zip);
        ((EditText) facility.findViewById(R.id.phoneEditText)).setText("(217) 555-0110");
        // State and phone are fixed; the add tap sends the address to the server, so callers wait
        // for the result instead of checking at once.
        facility.findViewById(R.id.addButton).performClick();
    }

    @Test
        public void reviewRideChoosesAndSchedules() throws Exception {
        // Set before ReviewRide starts; with these values its review views must be visible.
        Constant.homeAddress = "1";
        Constant.facilityHomeAddress = "0";
        ReviewRide review = Screens.start(new Intent(app, ReviewRide.class));
        assertEquals(View.VISIBLE, review.findViewById(R.id.reviewRideViews).getVisibility());
        // Three days ahead at hour 21.
        Rows.answer(review, BookRideTest.chooseTime(review, R.id.appointmentLocationLayout, 3, 21));

        // Pickup: typed by hand and validated.
        review.findViewById(R.id.pickupLocationLayout).performClick();
        Activity pickup = Screens.next(5000);
        typeAddress(pickup, "905 W Jefferson St", "Springfield", "62702");
        assertTrue(Screens.runUntil(pickup::isFinishing, 10000));
        Rows.answer(review, pickup);
        // The pickup is joined as street, city, state and zip, with two spaces before the zip.
        assertEquals("905 W Jefferson St, Springfield, IL  62702", text(review.findViewById(R.id.homeAddressTextView)));

        // Drop-off: a facility found by name, its details filled in, then validated.
        review.findViewById(R.id.dropoffLocationLayout).performClick();
        Activity drop = Screens.next(5000);
        assertEquals(FacilityAddress.class, drop.getClass());
        AutoCompleteTextView facilityName = drop.findViewById(R.id.facilityLayout);
        facilityName.requestFocus();
        facilityName.setText("Prairie Family");
        assertTrue(Screens.runUntil(() -> facilityName.getAdapter() != null, 10000));
        // A throwaway ListView holding the field's adapter gives the listener a parent, instead of
        // the null parent pickSuggestion passes; position 0 is the first suggestion.
        ListView suggestions = new ListView(drop);
        suggestions.setAdapter(facilityName.getAdapter());
        facilityName.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        // The picked facility's details fill the form; the zip is polled, then the county field
        // with id countryEditText checked.
        assertTrue(Screens.runUntil(() -> text(drop.findViewById(R.id.zipcodeEditText)).equals("62704"), 10000));
        assertEquals("Sangamon", text(drop.findViewById(R.id.countryEditText)));
        drop.findViewById(R.id.addButton).performClick();
        assertTrue(Screens.runUntil(drop::isFinishing, 10000));
        Rows.answer(review, drop);
        assertEquals("Prairie Family Clinic", text(review.findViewById(R.id.dropLocationTextView)));

        review.findViewById(R.id.providerListLayout).performClick();
        Activity providers = Screens.next(5000);
        assertEquals(ProviderListActivity.class, providers.getClass());
        assertTrue(Screens.runUntil(() -> ((ListView) providers.findViewById(R.id.standerProviderListView)).getAdapter() != null, 10000));
        // No row is tapped: the default entry of the list at standerProviderListView is confirmed
        // and must be the provider asserted below.
        providers.findViewById(R.id.selectedProviderTextView).performClick();
        Rows.answer(review, providers);
        assertEquals("LyftNY", text(review.findViewById(R.id.selectProviderTextView)));

        review.findViewById(R.id.scheduleRideTextView).performClick();
        // The confirm is answered with no, and the flow must still reach
        // ReviewRideSuccessActivity.
        Rows.inDialog(R.id.noTextView).performClick();
        assertEquals(ReviewRideSuccessActivity.class, Screens.next(10000).getClass());
        String rides = ServerProcess.call("/MemberApp-V1.7/api/Appointment/ScheduledRides?FilterBy=Future&RegClientUserId="
                + AppPreferences.INSTANCE.getRegClientUserId() + "&AuthToken=" + AppPreferences.INSTANCE.getAuthToken(), null);
        // Substring checks on raw JSON, with the rides text as the failure message; the drop-off
        // street is the facility's street from the server, and 21:00:00 is the 24-hour form of
        // hour 21.
        assertTrue(rides, rides.contains("\"PuStreet\":\"905 W Jefferson St\"") && rides.contains("\"DoStreet\":\"3000 Montvale Drive\"")
                && rides.contains("\"AppAppointmentTime\":\"21:00:00\"") && rides.contains("LyftNY"));
    }

    /** PickupLocation: home leads to ScheduleRide; a facility goes through FacilityAddress to ScheduleRide, which books from it to home. */
    @Test
    public void pickupLocationHomeOrFacility() throws Exception {
        // A member without a stored disenrollment date: no limit.
        AppPreferences.INSTANCE.setDisenrollDate("");
        Activity pickup = Screens.start(new Intent(app, PickupLocation.class));
        // Home starts ScheduleRide with fromactivity set to home; the pickup screen stays, so its
        // facility layout is tapped next.
        pickup.findViewById(R.id.homeLayout).performClick();
        Activity home = Screens.next(5000);
        assertEquals(ScheduleRide.class, home.getClass());
        assertEquals("home", home.getIntent().getStringExtra("fromactivity"));
        pickup.findViewById(R.id.facilityLayout).performClick();
        Activity facility = Screens.next(5000);
        // The validated facility address starts ScheduleRide directly, with it as pickup.
        typeAddress(facility, "1525 W Wabash Ave", "Springfield", "62704");
        Activity schedule = Screens.next(10000);
        assertEquals(ScheduleRide.class, schedule.getClass());
        assertTrue(Screens.runUntil(() -> text(schedule.findViewById(R.id.pickup_address_autocompletetextview))
                .equals("1525 W Wabash Ave, Springfield, IL  62704"), 5000));

        Rows.answer(schedule, BookRideTest.chooseTime(schedule, R.id.appointment_location, 4, 10));
        BookRideTest.unassigned(schedule);
        // Clears Robolectric's queue of started activities, so only those started by the booking
        // below remain.
        shadowOf(app).clearNextStartedActivities();
        schedule.findViewById(R.id.schedule_ride).performClick();
        Rows.inDialog(R.id.yesTextView).performClick();
        assertEquals(TrackRideActivity.class, Screens.next(10000).getClass());
        String rides = ServerProcess.call("/MemberApp-V1.7/api/Appointment/ScheduledRides?FilterBy=Future&RegClientUserId="
                + AppPreferences.INSTANCE.getRegClientUserId() + "&AuthToken=" + AppPreferences.INSTANCE.getAuthToken(), null);
        // The drop-off is the member's home as the server stores it.
        assertTrue(rides, rides.contains("\"PuStreet\":\"1525 W Wabash Ave\"")
                && rides.contains("\"DoStreet\":\"100 S Main St\""));
    }

    /** FacilityAddress as opened with a place: the phone deletes back past its dash; an HTTP error clears the spinner; the county passed in comes back. */
    @Test
    public void facilityAddressKeepsWhatItIsGiven() throws Exception {
        // Opened for a drop-off with street, city, state, county and zip supplied as extras.
        Activity facility = Screens.start(new Intent(app, FacilityAddress.class).putExtra("fromsource", "DROP")
                .putExtra("address1", "905 W Jefferson St").putExtra("mcity", "Springfield").putExtra("mstate", "IL")
                .putExtra("mcountry", "Sangamon").putExtra("mzipcode", "62702"));
        EditText phone = facility.findViewById(R.id.phoneEditText);
        phone.setText("(217) 555-");
        // Deleting the dash at index 9 of the 10-character text must leave the first nine
        // characters, with no dash put back.
        phone.getText().delete(9, 10);
        assertEquals("(217) 555", text(phone));
        phone.setText("(217) 555-0110");

        ServerProcess.call("/control/fail?api=appointment/validateaddress&code=500", null);
        facility.findViewById(R.id.addButton).performClick();
        assertTrue(Screens.runUntil(() -> app.getString(R.string.opps_eror).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(!MemberApplication.progressDialog.isShowing());
        // The second tap succeeds, so the test relies on the failure applying to one request only.
        facility.findViewById(R.id.addButton).performClick();
        assertTrue(Screens.runUntil(facility::isFinishing, 10000));
        // The county extra passed in comes back unchanged in the result.
        assertEquals("Sangamon", shadowOf(facility).getResultIntent().getStringExtra("mcountry"));
    }

    /** ReviewRide opened with a pickup keeps it when the pickup screen is left without a pick. */
    @Test
    public void reviewRideKeepsPassedPickup() throws Exception {
        Constant.homeAddress = "0";
        Constant.facilityHomeAddress = "0";
        // With both flags at "0", the pickup passed as an extra is shown and must survive leaving
        // the pickup screen by its back image without a pick.
        ReviewRide review = Screens.start(new Intent(app, ReviewRide.class).putExtra("mHomeAddress", "100 S Main St, Springfield, IL 62701"));
        review.findViewById(R.id.pickupLocationLayout).performClick();
        Activity pickup = Screens.next(5000);
        pickup.findViewById(R.id.addressBackImageView).performClick();
        Rows.answer(review, pickup);
        assertEquals("100 S Main St, Springfield, IL 62701", text(review.findViewById(R.id.homeAddressTextView)));
    }
}
