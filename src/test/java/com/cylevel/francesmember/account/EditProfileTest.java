/*
 * Drives EditProfileActivity, opened from the settings screen, against the replacement server. One
 * test edits the phone, home address and assistive devices, saves them, and reads the stored
 * profile straight from the server. It then clears the cached values and reopens the screen to see
 * them come back. The other tests build the screen with their own ActivityController so they can
 * recreate it: an unsaved phone edit and the open devices dialog must survive, a save the server
 * fails must be reported, and the screen must stand being left right after typing.
 */
package com.cylevel.francesmember.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.cylevel.francesmember.AppRunner;
import com.cylevel.francesmember.R;
import com.cylevel.francesmember.Screens;
import com.cylevel.francesmember.ServerProcess;
import com.cylevel.francesmember.comman.AppPreferences;
import com.cylevel.francesmember.ui.editprofile.EditProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.cylevel.francesmember.account.Accounts.text;
import static com.cylevel.francesmember.account.Accounts.toast;
import static com.cylevel.francesmember.account.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class EditProfileTest {
    @Before
    public void host() throws Exception {
        Screens.androidHost();
    }

    /**
     * Waits for None, the value the caregiver accounts made here show; the second test's account
     * shows E-mail, so it does its own wait.
     */
    private static EditProfileActivity open(Activity settings) throws Exception {
        settings.findViewById(R.id.phone_number_ll).performClick();
        EditProfileActivity profile = (EditProfileActivity) Screens.next(5000);
        // Loaded from the server: the notification types come only from there.
        assertTrue(Screens.runUntil(() -> profile.findViewById(R.id.text_view_notification_preference) != null
                && text(profile, R.id.text_view_notification_preference).equals("None"), 10000));
        return profile;
    }

    @Test
    public void phoneAddressAndDevicesAreSavedAndComeBackOnTheNextLoad() throws Exception {
        // Each test registers its own address because the server process, and with it every
        // account, lasts for the whole JVM.
        Accounts.caregiver("cg.profile@example.com", "SC1005", "1955-11-20");
        Activity home = Accounts.signInCaregiver("cg.profile@example.com");
        home.findViewById(R.id.settingsTextView).performClick();
        Activity settings = Screens.next(5000);
        EditProfileActivity profile = open(settings);
        assertEquals("(217) 555-0105", text(profile, R.id.text_view_phone_number));
        assertEquals("77 Lake Shore Dr, Springfield, IL 62712", text(profile, R.id.text_view_home_address));

        // The pencil opens the phone editor, and the read-only text follows what is typed; the
        // wait checks this before moving on.
        profile.findViewById(R.id.image_view_edit_phone_number).performClick();
        type(profile, R.id.edit_text_phone_number, "(217) 555-0777");
        assertTrue(Screens.runUntil(() -> text(profile, R.id.text_view_phone_number).equals("(217) 555-0777"), 5000));

        profile.findViewById(R.id.image_view_edit_home_address).performClick();
        AutoCompleteTextView address = profile.findViewById(R.id.edit_text_home_address);
        address.setText("42 Elm");
        // Waiting for exactly one row makes position 0 unambiguous; unlike EditAddressTest, the
        // listener here is called with a null parent and view.
        assertTrue(Screens.runUntil(() -> address.getAdapter().getCount() == 1, 10000));
        address.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertTrue(Screens.runUntil(() -> address.getText().toString().equals("42 Elm Street, Chatham, IL 62629"), 10000));

        profile.findViewById(R.id.image_view_edit_assistive_device).performClick();
        // The devices dialog is a DialogFragment added under the tag AssistiveDevices; the wait
        // lets the fragment transaction run before the lookup.
        Screens.runUntil(() -> ((FragmentActivity) profile).getSupportFragmentManager().findFragmentByTag("AssistiveDevices") != null, 5000);
        AlertDialog devices = (AlertDialog) ((DialogFragment) ((FragmentActivity) profile).getSupportFragmentManager()
                .findFragmentByTag("AssistiveDevices")).getDialog();
        ListView list = devices.getListView();
        // getView builds the row view that performItemClick needs; row 1, shown as Walker, is
        // stored as device id 2 below.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        devices.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.runUntil(() -> text(profile, R.id.text_view_assistive_device).equals("Walker"), 5000));

        profile.findViewById(R.id.button_update).performClick();
        assertTrue(toast("Your profile has been updated."));
        // The profile is read from the server directly, with the auth token the app saved, so the
        // check does not pass through the app's cached values.
        String saved = ServerProcess.call("/MemberApp-V1.7/api/Member/GetProfile?regClientUserId=5005&authToken="
                + AppPreferences.INSTANCE.getAuthToken() + "&clientId=12", null);
        // The raw JSON must hold the new phone, the street alone rather than the joined line, and
        // device id 2; the whole answer becomes the failure message.
        assertTrue(saved, saved.contains("\"Phone\":\"(217) 555-0777\"") && saved.contains("\"Address\":\"42 Elm Street\"")
                && saved.contains("\"SelectedAssistiveDevices\":[2]"));

        // The next load, with the cached copy dropped, shows the server's values.
        profile.finish();
        AppPreferences.INSTANCE.setHomePhoneNumber("");
        AppPreferences.INSTANCE.setAddress("");
        AppPreferences.INSTANCE.setMSelectedAssistiveDevicesIds(new int[0]);
        EditProfileActivity again = open(settings);
        // The phone is awaited because it arrives with the load; the address and device come in
        // the same answer, so they are read straight after.
        assertTrue(Screens.runUntil(() -> text(again, R.id.text_view_phone_number).equals("(217) 555-0777"), 5000));
        assertEquals("42 Elm Street, Chatham, IL 62629", text(again, R.id.text_view_home_address));
        assertEquals("Walker", text(again, R.id.text_view_assistive_device));
    }

    /** An edit not yet saved outlives a rotation, a save that the server fails is reported, and leaving while typing holds. */
    @Test
    public void editsOutliveRotationFailedSaveIsReportedAndLeavingWhileTypingHolds() throws Exception {
        // This account is not registered here, so it must already exist on the server; its
        // preference reads E-mail, hence the test's own wait instead of open().
        Activity home = Screens.signIn("mary.jones@example.com", "Passw0rd!");
        home.findViewById(R.id.settingsTextView).performClick();
        Activity settings = Screens.next(5000);
        settings.findViewById(R.id.phone_number_ll).performClick();
        // The started intent is built with a controller of its own, not through Screens.next, so
        // the test can later recreate, pause, stop and destroy this same screen.
        Intent[] started = new Intent[1];
        assertTrue(Screens.runUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000));
        ActivityController<EditProfileActivity> screen = Robolectric.buildActivity(EditProfileActivity.class, started[0]).setup();
        assertTrue(Screens.runUntil(() -> screen.get().findViewById(R.id.text_view_notification_preference) != null
                && text(screen.get(), R.id.text_view_notification_preference).contains("E-mail"), 10000));
        screen.get().findViewById(R.id.image_view_edit_phone_number).performClick();
        type(screen.get(), R.id.edit_text_phone_number, "(217) 555-0777");
        assertTrue(Screens.runUntil(() -> text(screen.get(), R.id.text_view_phone_number).equals("(217) 555-0777"), 5000));

        // recreate gives a new activity instance, as a rotation does; it must still show the typed
        // number, which was never saved.
        screen.recreate();
        EditProfileActivity rotated = screen.get();
        assertTrue(Screens.runUntil(() -> text(rotated, R.id.text_view_phone_number).equals("(217) 555-0777"), 5000));

        // The next updateprofile call answers 500; this screen reports it with the internet_check
        // message, not the generic error the address screen uses.
        ServerProcess.call("/control/fail?api=member/updateprofile&code=500", null);
        rotated.findViewById(R.id.button_update).performClick();
        assertTrue(toast(rotated.getString(R.string.internet_check)));

        // Leaving at once after typing: the typed number comes back after the views are gone.
        type(rotated, R.id.edit_text_phone_number, "(217) 555-0888");
        // Back finishes the screen at once; the controller then runs the rest of the lifecycle, so
        // the views are gone while work may still be pending.
        rotated.findViewById(R.id.image_view_back_button).performClick();
        assertTrue(rotated.isFinishing());
        screen.pause().stop().destroy();
        // The sleep lets network answers arrive after the screen is destroyed, and idling the main
        // looper runs whatever they posted; the test passes if none of it throws.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turned while the devices dialog is open: it comes back with the same devices and checks. */
    @Test
    public void devicesDialogComesBackAfterRotation() throws Exception {
        Accounts.caregiver("cg.turn@example.com", "SC1005", "1955-11-20");
        Accounts.signInCaregiver("cg.turn@example.com").findViewById(R.id.settingsTextView).performClick();
        Screens.next(5000).findViewById(R.id.phone_number_ll).performClick();
        // The intent is read without a wait, so the click must have started the activity by the
        // time it returns.
        ActivityController<EditProfileActivity> profile = Robolectric.buildActivity(EditProfileActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // Waiting for None means the server's profile has loaded before the dialog opens.
        assertTrue(Screens.runUntil(() -> text(profile.get(), R.id.text_view_notification_preference).equals("None"), 10000));
        profile.get().findViewById(R.id.image_view_edit_assistive_device).performClick();
        ListView list = devices(profile.get()).getListView();
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        // After recreate the fragment manager brings the dialog fragment back under the same tag;
        // its new list must have as many rows and keep row 1 checked.
        profile.recreate();
        ListView again = devices(profile.get()).getListView();
        assertEquals(list.getCount(), again.getCount());
        assertTrue(again.isItemChecked(1));
    }

    /**
     * Waits up to five seconds for the AssistiveDevices fragment and returns the dialog it shows.
     */
    private static AlertDialog devices(Activity profile) throws Exception {
        Screens.runUntil(() -> ((FragmentActivity) profile).getSupportFragmentManager().findFragmentByTag("AssistiveDevices") != null, 5000);
        return (AlertDialog) ((DialogFragment) ((FragmentActivity) profile).getSupportFragmentManager()
                .findFragmentByTag("AssistiveDevices")).getDialog();
    }
}
