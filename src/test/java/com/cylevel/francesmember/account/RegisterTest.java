/*
 * Drives the registration screens end to end against the test server. The path runs through the
 * user-type dialog, the Register form with email verification and the code prompt, to
 * RegistrationSecond, where a member id and date of birth link the account to a member record.
 * register and link carry the shared path. The tests then check member sign-in, a caregiver's
 * pending link, the form's own validation messages and the error toast when a server call is made
 * to fail with 500.
 */
package com.cylevel.francesmember.account;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.cylevel.francesmember.AppRunner;
import com.cylevel.francesmember.R;
import com.cylevel.francesmember.Screens;
import com.cylevel.francesmember.ServerProcess;
import com.cylevel.francesmember.screen.HomeScreen;
import com.cylevel.francesmember.screen.Login;
import com.cylevel.francesmember.screen.Register;
import com.cylevel.francesmember.screen.RegistrationSecond;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.cylevel.francesmember.account.Accounts.dialogWith;
import static com.cylevel.francesmember.account.Accounts.toast;
import static com.cylevel.francesmember.account.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppRunner.class)
public class RegisterTest {
    @Before
    public void host() throws Exception {
        Screens.androidHost();
    }

    /** From Login's sign-up link through the user-type choice, the form and the code, to RegistrationSecond. */
    private RegistrationSecond register(boolean caregiver, String email, String phone) throws Exception {
        Login login = Screens.start(new Intent(RuntimeEnvironment.getApplication(), Login.class));
        login.findViewById(R.id.signupTextView).performClick();
        Dialog type = dialogWith(R.id.verifyTextView);
        type.findViewById(caregiver ? R.id.caregiverRadioButton : R.id.memberRadioButton).performClick();
        type.findViewById(R.id.verifyTextView).performClick();
        Register register = (Register) Screens.next(5000);
        fill(register, email, "Passw0rd!", "Passw0rd!", phone);
        // The email radio button chooses email verification, which leads to the code prompt found
        // next by its forgotEmailEditText field.
        register.findViewById(R.id.verifyEmailRadioButton).performClick();
        register.findViewById(R.id.verifyTextView).performClick();
        Dialog prompt = dialogWith(R.id.forgotEmailEditText);
        ((EditText) prompt.findViewById(R.id.forgotEmailEditText)).setText(Accounts.code(email));
        prompt.findViewById(R.id.txtSend).performClick();
        return (RegistrationSecond) Screens.next(10000);
    }

    /**
     * Password and confirm are separate arguments so a test can make them differ.
     */
    private static void fill(Activity register, String email, String password, String confirm, String phone) {
        type(register, R.id.regEmailEditText, email);
        type(register, R.id.regPasswordEditText, password);
        type(register, R.id.confirmPasswordEditText, confirm);
        type(register, R.id.phoneNumberEditText, phone);
    }

    /** Enters the member id and picks the date of birth in the app's date picker. */
    private static void link(Activity second, String memberId, int year, int month, int day) throws Exception {
        type(second, R.id.memberIdEditText, memberId);
        second.findViewById(R.id.dobDateEditText).performClick();
        // The picker is the latest dialog Robolectric recorded, which is the one the click on the
        // date field just opened.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 10 selects November: 1955, 10, 20 shows as
        // 1955-11-20 in the test below.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits up to 5000 ms for the picker to close, so the date is in the field before the
        // confirm tap.
        Screens.runUntil(() -> !picker.isShowing(), 5000);
        second.findViewById(R.id.registerConfirmTextView).performClick();
    }

    @Test
    public void memberRegistersLinksTheMemberRecordAndSignsIn() throws Exception {
        RegistrationSecond second = register(false, "reg.member@example.com", "(217) 555-0401");
        // SC1005 with that date matches a member record, so the flow returns to Login, and a later
        // sign-in lands on HomeScreen carrying that member's name.
        link(second, "SC1005", 1955, 10, 20);
        assertEquals("1955-11-20", Accounts.text(second, R.id.dobDateEditText));
        Activity login = Screens.next(10000);
        assertEquals(Login.class, login.getClass());

        Activity home = Screens.signIn("reg.member@example.com", "Passw0rd!");
        assertEquals(HomeScreen.class, home.getClass());
        assertEquals("Susan Clark", home.getIntent().getStringExtra("memberName"));
    }

    @Test
    public void caregiverRegistersAndLinksAMemberPendingApproval() throws Exception {
        // An empty phone number is accepted because email verification is chosen.
        RegistrationSecond second = register(true, "reg.caregiver@example.com", "");
        // Month 0 and day 1 give 1942-01-01, which does not match RS1002, so the server finds no
        // member. The second call uses month 8 and day 30, giving 1942-09-30, which does match.
        link(second, "RS1002", 1942, 0, 1);
        assertTrue(toast("No member was found with this member id and date of birth."));

        link(second, "RS1002", 1942, 8, 30);
        // Declining the dialog shown after a successful link ends registration with the
        // shortly_approve toast and returns to Login.
        Dialog another = dialogWith(R.id.noTextView);
        another.findViewById(R.id.noTextView).performClick();
        assertTrue(toast(second.getString(R.string.shortly_approve)));
        assertEquals(Login.class, Screens.next(5000).getClass());

        // Signing in as this caregiver shows an ok dialog first. Then comes the member_notselected
        // message, because the linked member is not yet approved.
        Accounts.tapSignIn("reg.caregiver@example.com", "Passw0rd!");
        dialogWith(R.id.okTextView).findViewById(R.id.okTextView).performClick();
        Dialog pending = dialogWith(R.id.yesTextView);
        assertEquals(second.getString(R.string.member_notselected),
                ((android.widget.TextView) pending.findViewById(R.id.contentTextView)).getText().toString());
    }

    @Test
    public void registrationRefusesBadEmailPasswordsAndPhone() throws Exception {
        Register register = Screens.start(new Intent(RuntimeEnvironment.getApplication(), Register.class));
        // Each row is email, password, confirm, phone and the name of the string resource expected
        // in the toast. Every row breaks one rule and is sent with email verification.
        String[][] cases = {
                {"reg.bad@", "Passw0rd!", "Passw0rd!", "", "registercheck_email"},
                {"reg.bad@example.com", "password1", "password1", "", "passwordlogic"},
                {"reg.bad@example.com", "Passw0rd!", "Passw0rd?", "", "password_notmatch"},
                {"reg.bad@example.com", "Passw0rd!", "Passw0rd!", "(217) 555", "length_phonenumber"},
        };
        for (String[] c : cases) {
            fill(register, c[0], c[1], c[2], c[3]);
            register.findViewById(R.id.verifyEmailRadioButton).performClick();
            register.findViewById(R.id.verifyTextView).performClick();
            // getIdentifier turns the resource name into its id at run time. The assert message
            // carries the name, so a failing row can be identified.
            int message = register.getResources().getIdentifier(c[4], "string", register.getPackageName());
            assertTrue(c[4], toast(register.getString(message)));
        }
        // With a valid form but no phone, picking phone verification must be refused with
        // enter_phonenumber.
        fill(register, "reg.bad@example.com", "Passw0rd!", "Passw0rd!", "");
        register.findViewById(R.id.verifyPhoneRadioButton).performClick();
        register.findViewById(R.id.verifyTextView).performClick();
        assertTrue(toast(register.getString(R.string.enter_phonenumber)));
    }

    @Test
    public void serverErrorsGetTheErrorMessage() throws Exception {
        Register register = Screens.start(new Intent(RuntimeEnvironment.getApplication(), Register.class));
        String oops = register.getString(R.string.opps_eror);
        fill(register, "reg.errors@example.com", "Passw0rd!", "Passw0rd!", "");
        register.findViewById(R.id.verifyEmailRadioButton).performClick();
        // The armed 500 is meant for a single request: the next tap on verify below gets through
        // and opens the code prompt.
        ServerProcess.call("/control/fail?api=member/memberregistration&code=500", null);
        register.findViewById(R.id.verifyTextView).performClick();
        assertTrue(toast(oops));

        register.findViewById(R.id.verifyTextView).performClick();
        Dialog prompt = dialogWith(R.id.forgotEmailEditText);
        ((EditText) prompt.findViewById(R.id.forgotEmailEditText)).setText(Accounts.code("reg.errors@example.com"));
        // Toasts are cleared before each new failure so the check cannot pass on the previous
        // step's identical message.
        ShadowToast.reset();
        ServerProcess.call("/control/fail?api=member/validateverificationcode&code=500", null);
        prompt.findViewById(R.id.txtSend).performClick();
        assertTrue(toast(oops));

        prompt.findViewById(R.id.txtSend).performClick();
        RegistrationSecond second = (RegistrationSecond) Screens.next(10000);
        type(second, R.id.memberIdEditText, "SC1005");
        // The date is typed directly here instead of going through the picker that link uses.
        type(second, R.id.dobDateEditText, "1955-11-20");
        ShadowToast.reset();
        ServerProcess.call("/control/fail?api=member/step2registration&code=500", null);
        second.findViewById(R.id.registerConfirmTextView).performClick();
        assertTrue(toast(oops));
    }
}
