/*
 * Drives EditAddressActivity for a caregiver account made on the replacement server. It checks the
 * prefilled address and phone, then the city, ZIP and phone checks on save, then picking address
 * suggestions, then two server calls failing, and last a save that lands in AppPreferences. The
 * steps run in order on one screen, so each step starts from the field values the one before it
 * left.
 */
package com.cylevel.francesmember.account;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.cylevel.francesmember.AppRunner;
import com.cylevel.francesmember.R;
import com.cylevel.francesmember.Screens;
import com.cylevel.francesmember.ServerProcess;
import com.cylevel.francesmember.application.MemberApplication;
import com.cylevel.francesmember.comman.AppPreferences;
import com.cylevel.francesmember.screen.EditAddressActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.cylevel.francesmember.account.Accounts.text;
import static com.cylevel.francesmember.account.Accounts.toast;
import static com.cylevel.francesmember.account.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppRunner.class)
public class EditAddressTest {
    @Before
    public void host() throws Exception {
        // Routes Retrofit's callbacks to the main looper, signs the package and starts the server
        // unless this JVM already did.
        Screens.androidHost();
    }

    @Test
    public void suggestionsValidationAndSave() throws Exception {
        // Signing in before the screen opens gives it a member to load, and that member's data is
        // what the two asserts below expect.
        Accounts.caregiver("cg.address@example.com", "LB1003", "1938-01-15");
        Accounts.signInCaregiver("cg.address@example.com");
        // Nothing in the app starts this screen: it is started directly.
        EditAddressActivity edit = Screens.start(new Intent(RuntimeEnvironment.getApplication(), EditAddressActivity.class));
        assertEquals("42 Elm St", text(edit, R.id.editAddress));
        assertEquals("(217) 555-0103", text(edit, R.id.memberPhoneNumber));

        type(edit, R.id.editCity, "");
        edit.findViewById(R.id.editaddress_save).performClick();
        EditText city = edit.findViewById(R.id.editCity);
        // An empty city is not reported by a toast: the field's hint turns red.
        assertEquals(edit.getResources().getColor(R.color.red), city.getCurrentHintTextColor());
        type(edit, R.id.editCity, "Chatham");
        // Once the city is filled, the save gets as far as the ZIP, and 99999 is refused with a
        // toast that names the state.
        type(edit, R.id.editZipcode, "99999");
        edit.findViewById(R.id.editaddress_save).performClick();
        assertTrue(toast("Origin address: The ZIP code 99999 is not in Illinois."));
        // With only six digits, the phone is refused with the length message.
        type(edit, R.id.memberPhoneNumber, "(217) 555");
        edit.findViewById(R.id.editaddress_save).performClick();
        assertTrue(toast(edit.getString(R.string.length_phonenumber)));

        AutoCompleteTextView address = edit.findViewById(R.id.editAddress);
        pickFirst(edit, address, "905 Jefferson", "Jefferson", "62702");
        assertEquals("905 West Jefferson Street", text(edit, R.id.editAddress));
        assertEquals("Springfield", text(edit, R.id.editCity));
        assertEquals("IL", text(edit, R.id.editState));

        // A suggestion without a house number takes its route alone.
        pickFirst(edit, address, "Old Rochester", "Rochester", "62563");
        assertEquals("Old Rochester Road", text(edit, R.id.editAddress));
        // The first suggestion is picked again, so the save below sends a full street address and
        // not the route-only one.
        pickFirst(edit, address, "905 Jefferson", "Jefferson", "62702");

        type(edit, R.id.memberPhoneNumber, "(217) 555-0888");
        String oops = edit.getString(R.string.opps_eror);
        // Each of the two calls behind a save is made to answer 500 in turn. The progress dialog
        // must close and the generic error toast must show. The toast is reset first, so a toast
        // with the same text from the previous round cannot satisfy the wait.
        for (String api : new String[]{"appointment/validateaddress", "member/updatememberaddress"}) {
            ShadowToast.reset();
            ServerProcess.call("/control/fail?api=" + api + "&code=500", null);
            edit.findViewById(R.id.editaddress_save).performClick();
            assertTrue(api, Screens.runUntil(() -> !MemberApplication.progressDialog.isShowing(), 10000));
            assertTrue(api, toast(oops));
        }
        // This time the save succeeds: the screen shows a toast, finishes, and stores the values.
        edit.findViewById(R.id.editaddress_save).performClick();
        assertTrue(toast("Your address has been updated."));
        assertTrue(edit.isFinishing());
        // The stored home address is the street, city, state and ZIP joined on one line.
        assertEquals("905 West Jefferson Street, Springfield, IL 62702", AppPreferences.INSTANCE.getHomeAddress());
        assertEquals("(217) 555-0888", AppPreferences.INSTANCE.getHomePhoneNumber());
    }

    /** Types into the address box, taps the first suggestion once it names the word, and waits for its zip. */
    private static void pickFirst(Activity edit, AutoCompleteTextView address, String typed, String word, String zip) throws Exception {
        address.setText(typed);
        // Suggestions arrive through the looper and the network, so the wait needs row 0 to
        // contain the word, not merely some rows; otherwise the rows left from the previous query
        // could be picked.
        assertTrue(Screens.runUntil(() -> address.getAdapter() != null && address.getAdapter().getCount() > 0
                && String.valueOf(address.getAdapter().getItem(0)).contains(word), 10000));
        // The listener gets a ListView over the same adapter as its parent, so the parent it
        // receives holds the suggestion at row 0.
        ListView rows = new ListView(edit);
        rows.setAdapter(address.getAdapter());
        address.getOnItemClickListener().onItemClick(rows, null, 0, 0);
        // The ZIP is filled last after a pick, so waiting for it means the city and state are in
        // place for the caller's asserts.
        assertTrue(Screens.runUntil(() -> text(edit, R.id.editZipcode).equals(zip), 10000));
    }
}
