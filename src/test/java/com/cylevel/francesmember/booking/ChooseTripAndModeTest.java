/*
 * Walks the steps before ScheduleRide: ChooseTripType with its reason dialog, then
 * ChooseMOTActivity with its trip-type and ambulance-level dialogs. Lists come from the server, so
 * each test waits for an adapter before tapping, and rows are chosen by position. Picks are
 * checked through the static Constant fields, the extras ScheduleRide starts with, or the result
 * the chooser returns when opened with the chooseMOT extra. Failures and missing keys are set up
 * through /control calls before a screen opens.
 */
package com.cylevel.francesmember.booking;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.cylevel.francesmember.AppRunner;
import com.cylevel.francesmember.R;
import com.cylevel.francesmember.Screens;
import com.cylevel.francesmember.ServerProcess;
import com.cylevel.francesmember.application.MemberApplication;
import com.cylevel.francesmember.comman.Constant;
import com.cylevel.francesmember.screen.ChooseMOTActivity;
import com.cylevel.francesmember.screen.ChooseTripType;
import com.cylevel.francesmember.screen.ScheduleRide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class ChooseTripAndModeTest {
    /**
     * Runs before each test, ahead of sign-in.
     */
    @Before
    public void host() throws Exception {
        Screens.androidHost();
    }

    /** Home → trip type (the second one) → its reason (the second one) → mode of transport. */
    @Test
    public void tripTypeAndReasonLeadToModeOfTransport() throws Exception {
        // The returned home screen's book-ride view opens ChooseTripType.
        Activity home = Screens.signIn("mary.jones@example.com", "Passw0rd!");
        home.findViewById(R.id.bookRideTextView).performClick();
        Activity tripType = Screens.next(5000);
        assertEquals(ChooseTripType.class, tripType.getClass());
        ListView types = tripType.findViewById(R.id.tripTypeListView);
        // Exactly two trip types must load; row 1, the second, is the one whose id and name the
        // asserts expect.
        assertTrue(Screens.runUntil(() -> types.getAdapter() != null && types.getAdapter().getCount() == 2, 10000));
        Rows.tap(types, 1, R.id.tripTyprLayout);
        tripType.findViewById(R.id.tripTypeOkTextView).performClick();
        // OK opens the reasons dialog; its row 1 must be the reason asserted below.
        ListView reasons = Rows.inDialog(R.id.tripListView);
        Rows.tap(reasons, 1, R.id.tripLayout);
        Rows.inDialog(R.id.okTextView).performClick();
        assertEquals(ChooseMOTActivity.class, Screens.next(5000).getClass());
        // The pick lives in static Constant fields after the screens move on; BookRideTest sets
        // the same fields directly instead of running this flow.
        assertEquals("12", Constant.tripTypeID);
        assertEquals("Non-medical Trip", Constant.tripType);
        assertEquals("Grocery store", Constant.nonMedicalReason);
    }

    /** Without trip types (the call failed) or without the reasons lists, OK asks for a pick. */
    @Test
    public void okWithoutListsAsksForPick() throws Exception {
        Screens.signIn("mary.jones@example.com", "Passw0rd!");
        Application app = RuntimeEnvironment.getApplication();
        ServerProcess.call("/control/fail?api=appointment/triptypelist&code=500", null);
        Activity failed = Screens.start(new Intent(app, ChooseTripType.class));
        // Waits for the failed load to end before tapping, so with no types loaded OK asks for a
        // medical pick.
        assertTrue(Screens.runUntil(() -> !MemberApplication.progressDialog.isShowing(), 10000));
        failed.findViewById(R.id.tripTypeOkTextView).performClick();
        assertEquals(app.getString(R.string.choose_medical), ShadowToast.getTextOfLatestToast());

        // Only the medical reasons key is dropped, so the trip types still load.
        ServerProcess.call("/control/omit?api=appointment/triptypelist&key=ObjLstMedicalReasons", null);
        Activity tripType = Screens.start(new Intent(app, ChooseTripType.class));
        ListView types = tripType.findViewById(R.id.tripTypeListView);
        assertTrue(Screens.runUntil(() -> types.getAdapter() != null, 10000));
        tripType.findViewById(R.id.tripTypeOkTextView).performClick();
        // OK in the reasons dialog with no reason picked is refused, and the message follows the
        // trip type: medical by default, non-medical after row 1 is tapped.
        Rows.inDialog(R.id.okTextView).performClick();
        assertEquals(app.getString(R.string.choose_medical), ShadowToast.getTextOfLatestToast());
        Rows.tap(types, 1, R.id.tripTyprLayout);
        tripType.findViewById(R.id.tripTypeOkTextView).performClick();
        Rows.inDialog(R.id.okTextView).performClick();
        assertEquals(app.getString(R.string.choose_non_medical), ShadowToast.getTextOfLatestToast());
    }

    /** Modes come from the server; the ambulance asks ALS or BLS, and the pick reaches ScheduleRide. */
    @Test
    public void ambulanceBlsReachesScheduleRide() throws Exception {
        Screens.signIn("mary.jones@example.com", "Passw0rd!");
        Activity mot = Screens.start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ChooseMOTActivity.class));
        ListView modes = mot.findViewById(R.id.transportModeListView);
        // Three modes must load before the dialogs are used.
        assertTrue(Screens.runUntil(() -> modes.getAdapter() != null && modes.getAdapter().getCount() == 3, 10000));
        // The trip-type picker opens over the list.
        Rows.inDialog(R.id.selectTripTextView).performClick();
        // Row 0 of the picker is the medical trip type.
        Rows.tap(Rows.inDialog(R.id.listView), 0, R.id.tripTyprLayout);
        Rows.inDialog(R.id.tripOkButton).performClick();
        assertEquals("Medical Trip", Constant.tripType);
        // populateItems lays out the rows so performItemClick can reach position 2, the third
        // mode, which opens the ambulance-level dialog.
        shadowOf(modes).populateItems();
        shadowOf(modes).performItemClick(2);
        // BLS is picked, then OK starts ScheduleRide with Ambulance and BLS as extras and as the
        // shown mode.
        Rows.inDialog(R.id.blsLayout).performClick();
        Rows.inDialog(R.id.okTextView).performClick();
        Activity schedule = Screens.next(5000);
        assertEquals(ScheduleRide.class, schedule.getClass());
        assertEquals("Ambulance", schedule.getIntent().getStringExtra("mOTName"));
        assertEquals("BLS", schedule.getIntent().getStringExtra("mOTValue"));
        assertEquals("BLS", ((android.widget.TextView) schedule.findViewById(R.id.selected_mot_txt)).getText().toString());
    }

    /** Opened for a result, the mode chooser hands the ambulance pick back (code 99). */
    @Test
    public void chooserOpenedForResultReturnsPick() throws Exception {
        Screens.signIn("mary.jones@example.com", "Passw0rd!");
        Activity mot = Screens.start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ChooseMOTActivity.class)
                .putExtra("chooseMOT", "chooseMOT"));
        ListView modes = mot.findViewById(R.id.transportModeListView);
        assertTrue(Screens.runUntil(() -> modes.getAdapter() != null, 10000));
        shadowOf(modes).populateItems();
        // With the chooseMOT extra the chooser finishes with a result instead of starting
        // ScheduleRide.
        shadowOf(modes).performItemClick(2);
        // OK is tapped without touching the level, so ALS is what the dialog returns by default.
        Rows.inDialog(R.id.okTextView).performClick();
        assertEquals(99, shadowOf(mot).getResultCode());
        assertEquals("Ambulance", shadowOf(mot).getResultIntent().getStringExtra("motMode"));
        assertEquals("ALS", shadowOf(mot).getResultIntent().getStringExtra("ambulenceType"));
        assertTrue(mot.isFinishing());
    }
}
