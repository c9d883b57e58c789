package com.cylevel.francesmember.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cylevel.francesmember.R;
import com.cylevel.francesmember.Screens;
import com.cylevel.francesmember.ServerProcess;
import com.cylevel.francesmember.screen.Login;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Test helper of the account tests: accounts of their own on the server, and the views they drive. */
final class Accounts {
    static final String API = "/MemberApp-V1.7/api/Member/";

    private Accounts() {
    }

    /** A verified caregiver account (password Passw0rd!) approved for one member, made through the server's API; its id. */
    static String caregiver(String email, String memberId, String dob) throws Exception {
        JsonObject reg = post("MemberRegistration", "{EmailId:'" + email + "',Phone:'+1',Password:'Passw0rd!',"
                + "Emailverify:'true',Phoneverify:'false',IsCaregiver:'true'}");
        post("Validateverificationcode", "{EmailId:'" + email + "',VerificationCode:'" + code(email) + "'}");
        post("Step2Registration", "{EmailId:'" + email + "',MemberId:'" + memberId + "',DateOfBirth:'" + dob
                + "',IsCaregiver:'true',RegClientUserId:'" + reg.get("RegClientId").getAsString() + "'}");
        ServerProcess.call("/control/approve?MemberId=" + memberId + "&Caregiver=" + email, null);
        return reg.get("RegClientId").getAsString();
    }

    /** The verification code the server last "mailed" to the address. */
    static String code(String email) throws Exception {
        return json(ServerProcess.call("/control/verificationcode?EmailId=" + email, null)).get("VerificationCode").getAsString();
    }

    static JsonObject post(String endpoint, String body) throws Exception {
        return json(ServerProcess.call(API + endpoint, json(body).toString()));
    }

    static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** Login, filled in, after the sign-in tap. */
    static Login tapSignIn(String email, String password) throws Exception {
        return tapSignIn(email, password, false);
    }

    /** Login, filled in, remember-me ticked if asked, after the sign-in tap. */
    static Login tapSignIn(String email, String password, boolean remember) throws Exception {
        Login login = Screens.start(new Intent(RuntimeEnvironment.getApplication(), Login.class));
        type(login, R.id.usernameTextView, email);
        type(login, R.id.passwordEditText, password);
        if (remember) {
            login.findViewById(R.id.rememberMeCheckBox).performClick();
        }
        login.findViewById(R.id.loginTextView).performClick();
        return login;
    }

    /** Signs a caregiver in, keeps the preselected (first) member and returns the screen that opens. */
    static Activity signInCaregiver(String email) throws Exception {
        tapSignIn(email, "Passw0rd!");
        Dialog chooser = dialogWith(R.id.okTextView);
        chooser.findViewById(R.id.okTextView).performClick();
        return Screens.next(10000);
    }

    /** The latest dialog, once one holding the view is showing. */
    static Dialog dialogWith(int viewId) throws Exception {
        Screens.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null, 10000);
        return ShadowDialog.getLatestDialog();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for a toast with the text and tells whether it came. */
    static boolean toast(String text) throws Exception {
        return Screens.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }
}
