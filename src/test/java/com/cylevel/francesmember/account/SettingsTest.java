/*
 * Exercises the settings screen of a signed-in user against the test server. It covers adding and
 * switching members, changing the password, logging out, and the messages shown when server calls
 * fail or refuse. Each test signs in first, mostly as a fresh caregiver made by
 * Accounts.caregiver, and opens SettingScreen through settings. Results are checked in
 * AppPreferences and through direct API posts to the server.
 */
package com.cylevel.francesmember.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.cylevel.francesmember.AppRunner;
import com.cylevel.francesmember.R;
import com.cylevel.francesmember.Screens;
import com.cylevel.francesmember.ServerProcess;
import com.cylevel.francesmember.comman.AppPreferences;
import com.cylevel.francesmember.screen.HomeScreen;
import com.cylevel.francesmember.screen.Login;
import com.cylevel.francesmember.screen.RegistrationSecond;
import com.cylevel.francesmember.screen.SettingScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.cylevel.francesmember.account.Accounts.dialogWith;
import static com.cylevel.francesmember.account.Accounts.post;
import static com.cylevel.francesmember.account.Accounts.text;
import static com.cylevel.francesmember.account.Accounts.toast;
import static com.cylevel.francesmember.account.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppRunner.class)
public class SettingsTest {
    @Before
    public void host() throws Exception {
        Screens.androidHost();
    }

    /**
     * Opens SettingScreen from the home screen's settings link and waits up to 5000 ms for it.
     */
    private static SettingScreen settings(Activity home) throws Exception {
        home.findViewById(R.id.settingsTextView).performClick();
        return (SettingScreen) Screens.next(5000);
    }

    @Test
    public void caregiverAddsAMemberAndSwitchesToIt() throws Exception {
        Accounts.caregiver("cg.switch@example.com", "RS1002", "1942-09-30");
        SettingScreen settings = settings(Accounts.signInCaregiver("cg.switch@example.com"));
        settings.findViewById(R.id.addNewMemberTextView).performClick();
        RegistrationSecond second = (RegistrationSecond) Screens.next(5000);
        type(second, R.id.memberIdEditText, "LB1003");
        type(second, R.id.dobDateEditText, "1938-01-15");
        second.findViewById(R.id.registerConfirmTextView).performClick();
        // Declining the dialog after a successful link returns to SettingScreen with the newMember
        // extra set to 1.
        dialogWith(R.id.noTextView).findViewById(R.id.noTextView).performClick();
        settings = (SettingScreen) Screens.next(5000);
        assertEquals(1, settings.getIntent().getIntExtra("newMember", 0));

        // The control endpoint approves the LB1003 link, so it can be picked in the switch list,
        // where a pending member is refused.
        ServerProcess.call("/control/approve?MemberId=LB1003&Caregiver=cg.switch@example.com", null);
        settings.findViewById(R.id.switchMemberTextView).performClick();
        Dialog chooser = dialogWith(R.id.memberListView);
        ListView list = chooser.findViewById(R.id.memberListView);
        // The two entries are the first linked member and LB1003. Position 1 picks the second,
        // which must become the active member with RegClientUserId 5003.
        assertEquals(2, list.getCount());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        chooser.findViewById(R.id.okTextView).performClick();
        Activity home = Screens.next(5000);
        assertEquals(HomeScreen.class, home.getClass());
        assertEquals("Linda Brown", home.getIntent().getStringExtra("memberName"));
        assertEquals("5003", AppPreferences.INSTANCE.getRegClientUserId());
    }

    @Test
    public void changePasswordChecksTheOldOneThenSignsOut() throws Exception {
        Accounts.caregiver("cg.password@example.com", "RS1002", "1942-09-30");
        SettingScreen settings = settings(Accounts.signInCaregiver("cg.password@example.com"));
        settings.findViewById(R.id.changePasswordLayout).performClick();
        // Tapping the change-password row expands the form.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.changePassword2Layout).getVisibility());
        // Rows are old, new and confirm passwords plus the resource name of the expected message.
        // They are submitted in turn on the same open form. The last row is valid, has no message
        // and leads to sign-out.
        String[][] cases = {
                {"Wrong#Pass1", "N3w#Passw0rd", "N3w#Passw0rd", "old_password_incorrect"},
                {"Passw0rd!", "N3w#Passw0rd", "Other#Pass1", "password_notmatch"},
                {"Passw0rd!", "Passw0rd!", "Passw0rd!", "choosing_oldpassword"},
                {"Passw0rd!", "N3w#Passw0rd", "N3w#Passw0rd", null},
        };
        for (String[] c : cases) {
            type(settings, R.id.oldPasswordEditText, c[0]);
            type(settings, R.id.newPasswordEditText, c[1]);
            type(settings, R.id.confirmPasswordEditText, c[2]);
            settings.findViewById(R.id.changePasswordSubmitTextView).performClick();
            if (c[3] != null) {
                assertTrue(c[3], toast(settings.getString(settings.getResources().getIdentifier(c[3], "string", settings.getPackageName()))));
            }
        }
        assertTrue(toast("Your password has been changed. Please sign in again."));
        assertEquals(Login.class, Screens.next(5000).getClass());
        // The new password and the old one now get different status codes from MemberLoginV17,
        // which shows the change reached the server and not only the app.
        assertEquals(3, post("MemberLoginV17", "{UserName:'cg.password@example.com',Password:'N3w#Passw0rd'}").get("StatusCode").getAsInt());
        assertEquals(42, post("MemberLoginV17", "{UserName:'cg.password@example.com',Password:'Passw0rd!'}").get("StatusCode").getAsInt());
    }

    @Test
    public void logoutClearsTheSessionAndKeepsRememberMe() throws Exception {
        // The true argument ticks remember me, which logout is expected to keep.
        Accounts.tapSignIn("mary.jones@example.com", "Passw0rd!", true);
        SettingScreen settings = settings(Screens.next(10000));
        // The token is saved before logout so the server can later be asked about it.
        String token = AppPreferences.INSTANCE.getAuthToken();

        settings.findViewById(R.id.logoutTextView).performClick();
        dialogWith(R.id.yesTextView).findViewById(R.id.yesTextView).performClick();
        Activity next = Screens.next(10000);
        assertEquals(Login.class, next.getClass());
        // After logout the user id reads "0" and the token is empty, while the remembered username
        // and password stay filled on Login.
        assertEquals("0", AppPreferences.INSTANCE.getRegClientUserId());
        assertEquals("", AppPreferences.INSTANCE.getAuthToken());
        assertEquals("mary.jones@example.com", text(next, R.id.usernameTextView));
        assertEquals("Passw0rd!", text(next, R.id.passwordEditText));
        // Checks the server's answer to a request that still carries the token from before logout.
        assertEquals(8, post("MemberListV17", "{AuthToken:'" + token + "',RegClientUserId:'5001'}").get("StatusCode").getAsInt());
    }

    private static void changePassword(SettingScreen settings, String old, String password) {
        type(settings, R.id.oldPasswordEditText, old);
        type(settings, R.id.newPasswordEditText, password);
        type(settings, R.id.confirmPasswordEditText, password);
        settings.findViewById(R.id.changePasswordSubmitTextView).performClick();
    }

    @Test
    public void serverRefusalsAndErrorsGetTheirMessages() throws Exception {
        Accounts.caregiver("cg.errors@example.com", "RS1002", "1942-09-30");
        SettingScreen settings = settings(Accounts.signInCaregiver("cg.errors@example.com"));
        String oops = settings.getString(R.string.opps_eror);
        // The failure is armed just before the switch-member tap, so the toast that follows
        // belongs to member/memberlistv17.
        ServerProcess.call("/control/fail?api=member/memberlistv17&code=500", null);
        settings.findViewById(R.id.switchMemberTextView).performClick();
        assertTrue(toast(oops));

        ShadowToast.reset();
        ServerProcess.call("/control/fail?api=member/changepassword&code=500", null);
        changePassword(settings, "Passw0rd!", "N3w#Passw0rd");
        assertTrue(toast(oops));

        // The password was reset from another device: the copy the app keeps is no longer it.
        post("ForgotPassword", "{EmailId:'cg.errors@example.com'}");
        // No toast reset is needed before this step, because the expected text differs from the
        // error message.
        changePassword(settings, "Passw0rd!", "N3w#Passw0rd");
        assertTrue(toast("The old password is not correct."));

        ShadowToast.reset();
        // When logout fails the app stays put: no screen follows within 1000 ms.
        ServerProcess.call("/control/fail?api=member/memberlogout&code=500", null);
        settings.findViewById(R.id.logoutTextView).performClick();
        dialogWith(R.id.yesTextView).findViewById(R.id.yesTextView).performClick();
        assertTrue(toast(oops));
        assertNull(Screens.next(1000));
    }
}
