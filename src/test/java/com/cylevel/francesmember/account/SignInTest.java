/*
 * Covers the Login screen against the test server. The tests check a member signing in and being
 * remembered, a caregiver choosing among linked members, and input validation. They also check the
 * verification-code prompt for an unverified account, forgot password, and the error toast when
 * calls fail with 500. Most tests start from tapSignIn, which returns the Login activity, and read
 * the outcome from the next screen, a dialog, a toast or the server's control endpoints.
 */
package com.cylevel.francesmember.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.cylevel.francesmember.AppRunner;
import com.cylevel.francesmember.R;
import com.cylevel.francesmember.Screens;
import com.cylevel.francesmember.ServerProcess;
import com.cylevel.francesmember.application.MemberApplication;
import com.cylevel.francesmember.comman.AppPreferences;
import com.cylevel.francesmember.screen.HomeScreen;
import com.cylevel.francesmember.screen.Login;
import com.cylevel.francesmember.screen.RegistrationSecond;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.cylevel.francesmember.account.Accounts.dialogWith;
import static com.cylevel.francesmember.account.Accounts.tapSignIn;
import static com.cylevel.francesmember.account.Accounts.text;
import static com.cylevel.francesmember.account.Accounts.toast;
import static com.cylevel.francesmember.account.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(AppRunner.class)
public class SignInTest {
    @Before
    public void host() throws Exception {
        Screens.androidHost();
    }

    @Test
    public void memberLandsOnHomeAndIsRememberedNextTime() throws Exception {
        tapSignIn("mary.jones@example.com", "Passw0rd!", true);
        Activity home = Screens.next(10000);
        assertEquals(HomeScreen.class, home.getClass());
        assertEquals("Mary Jones", home.getIntent().getStringExtra("memberName"));

        // Opening Login again must show the saved username and password and a checked remember-me
        // box, since the first sign-in asked to be remembered.
        Login again = Screens.start(new Intent(home, Login.class));
        assertEquals("mary.jones@example.com", text(again, R.id.usernameTextView));
        assertEquals("Passw0rd!", text(again, R.id.passwordEditText));
        assertTrue(((CheckBox) again.findViewById(R.id.rememberMeCheckBox)).isChecked());
    }

    @Test
    public void caregiverPicksAnApprovedMember() throws Exception {
        tapSignIn("carol.davis@example.com", "Passw0rd!");
        Dialog chooser = dialogWith(R.id.memberListView);
        ListView list = chooser.findViewById(R.id.memberListView);
        // This caregiver has two linked members: position 0 is approved and position 1 is still
        // pending.
        assertEquals(2, list.getCount());
        // Linda Brown is still pending: the app refuses her.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        chooser.findViewById(R.id.okTextView).performClick();
        Dialog refused = dialogWith(R.id.yesTextView);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.member_notselected),
                ((android.widget.TextView) refused.findViewById(R.id.contentTextView)).getText().toString());
        // Closing the refusal leaves the chooser open, so the approved member can be picked from
        // the same list.
        refused.findViewById(R.id.yesTextView).performClick();

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        chooser.findViewById(R.id.okTextView).performClick();
        Activity home = Screens.next(10000);
        assertEquals(HomeScreen.class, home.getClass());
        assertEquals("Robert Smith", home.getIntent().getStringExtra("memberName"));
        // The chosen member becomes the active RegClientUserId, here 5002.
        assertEquals("5002", AppPreferences.INSTANCE.getRegClientUserId());
    }

    @Test
    public void badInputAndWrongPasswordGetTheAppsMessages() throws Exception {
        // With both fields empty, no toast is checked; the app marks each empty field by turning
        // its hint red.
        Login login = tapSignIn("", "");
        int red = login.getResources().getColor(R.color.red);
        EditText email = login.findViewById(R.id.usernameTextView);
        EditText password = login.findViewById(R.id.passwordEditText);
        assertEquals(red, email.getCurrentHintTextColor());
        assertEquals(red, password.getCurrentHintTextColor());

        // A malformed email with a password filled in reaches the email check and gets
        // registercheck_email as a toast.
        email.setText("mary.jones@");
        password.setText("Passw0rd!");
        login.findViewById(R.id.loginTextView).performClick();
        assertTrue(toast(login.getString(R.string.registercheck_email)));

        Login other = tapSignIn("mary.jones@example.com", "");
        assertEquals(red, ((EditText) other.findViewById(R.id.passwordEditText)).getCurrentHintTextColor());

        // A wrong password reaches the server, and the server's message is what the toast shows.
        tapSignIn("mary.jones@example.com", "Wrong#Pass1");
        assertTrue(toast("The password is not correct."));
    }

    @Test
    public void unverifiedMemberGetsTheCodePromptAndGetsInWithTheRightCode() throws Exception {
        tapSignIn("new.user@example.com", "Passw0rd!");
        assertTrue(toast("Your registration is not verified yet. Enter the code we sent you."));
        Dialog prompt = dialogWith(R.id.forgotEmailEditText);
        EditText code = prompt.findViewById(R.id.forgotEmailEditText);
        // A rejected code keeps the prompt open, so the same field is reused for the right code
        // from Accounts.code.
        code.setText("000000");
        prompt.findViewById(R.id.txtSend).performClick();
        assertTrue(toast("The verification code is not valid."));

        code.setText(Accounts.code("new.user@example.com"));
        prompt.findViewById(R.id.txtSend).performClick();
        assertEquals(RegistrationSecond.class, Screens.next(10000).getClass());
        // The control endpoint confirms the server marked the address verified, not only that the
        // app moved on.
        assertTrue(ServerProcess.call("/control/verificationcode?EmailId=new.user@example.com", null).contains("\"Verified\":true"));
    }

    @Test
    public void forgotPasswordSendsATemporaryPassword() throws Exception {
        // The account is created with a direct API post, so the test starts on Login without going
        // through the registration screens.
        Accounts.post("MemberRegistration", "{EmailId:'forgot.me@example.com',Phone:'+1',Password:'Passw0rd!',"
                + "Emailverify:'true',Phoneverify:'false',IsCaregiver:'false'}");
        Login login = Screens.start(new Intent(RuntimeEnvironment.getApplication(), Login.class));
        login.findViewById(R.id.forgotPasswordTextView).performClick();
        Dialog dialog = dialogWith(R.id.forgotEmailEditText);
        ((EditText) dialog.findViewById(R.id.forgotEmailEditText)).setText("forgot.me@example.com");
        dialog.findViewById(R.id.txtSend).performClick();
        assertTrue(toast("A temporary password has been sent to forgot.me@example.com."));
        // The server logs the temporary password it issues, so a matching line proves one was
        // sent.
        assertTrue(ServerProcess.lastLine("temporary password for forgot.me@example.com:") != null);
    }

    @Test
    public void serverErrorsGetTheErrorMessage() throws Exception {
        String oops = RuntimeEnvironment.getApplication().getString(R.string.opps_eror);
        ServerProcess.call("/control/fail?api=member/memberloginv17&code=500", null);
        Login login = tapSignIn("mary.jones@example.com", "Passw0rd!");
        assertTrue(toast(oops));
        // The shared progress dialog must be closed after the failure as well.
        assertFalse(MemberApplication.progressDialog.isShowing());

        // Each step clears toasts and arms its own failure just before the tap that triggers it,
        // so every error toast belongs to the call under test.
        ShadowToast.reset();
        login.findViewById(R.id.forgotPasswordTextView).performClick();
        Dialog forgot = dialogWith(R.id.forgotEmailEditText);
        ((EditText) forgot.findViewById(R.id.forgotEmailEditText)).setText("mary.jones@example.com");
        ServerProcess.call("/control/fail?api=member/forgotpassword&code=500", null);
        forgot.findViewById(R.id.txtSend).performClick();
        assertTrue(toast(oops));

        // A fresh account is needed here so sign-in leads to the code prompt.
        Accounts.post("MemberRegistration", "{EmailId:'code.error@example.com',Phone:'+1',Password:'Passw0rd!',"
                + "Emailverify:'true',Phoneverify:'false',IsCaregiver:'false'}");
        tapSignIn("code.error@example.com", "Passw0rd!");
        Dialog prompt = dialogWith(R.id.forgotEmailEditText);
        ((EditText) prompt.findViewById(R.id.forgotEmailEditText)).setText(Accounts.code("code.error@example.com"));
        ShadowToast.reset();
        ServerProcess.call("/control/fail?api=member/validateverificationcode&code=500", null);
        prompt.findViewById(R.id.txtSend).performClick();
        assertTrue(toast(oops));
    }
}
