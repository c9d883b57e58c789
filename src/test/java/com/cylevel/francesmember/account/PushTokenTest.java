/*
 * Checks that a push token held on the device reaches the server for the signed-in caregiver. The
 * test writes the token straight into firebase-iid's internal store through reflection. It then
 * creates MyFirebaseInstanceIDService and calls onTokenRefresh. Finally it polls the server's
 * control endpoint until that account's stored device token contains the value.
 */
package com.cylevel.francesmember.account;

import com.cylevel.francesmember.AppRunner;
import com.cylevel.francesmember.Screens;
import com.cylevel.francesmember.ServerProcess;
import com.cylevel.francesmember.fcm.MyFirebaseInstanceIDService;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.junit.Assert.assertTrue;

@RunWith(AppRunner.class)
public class PushTokenTest {
    @Before
    public void host() throws Exception {
        Screens.androidHost();
    }

    /** Firebase's cloud is not rebuilt: the token it would hand the device goes into firebase-iid's own store. */
    private static void deviceReceivesToken(String token) throws Exception {
        FirebaseInstanceId iid = FirebaseInstanceId.getInstance();
        // "store" is not public, so getDeclaredField and setAccessible are needed; it is read as a
        // static field through get(null) below.
        Field store = FirebaseInstanceId.class.getDeclaredField("store");
        store.setAccessible(true);
        Method subtype = FirebaseInstanceId.class.getDeclaredMethod("getSubtype");
        subtype.setAccessible(true);
        Method sender = Class.forName("com.google.firebase.iid.Metadata").getDeclaredMethod("getDefaultSenderId", FirebaseApp.class);
        sender.setAccessible(true);
        Object s = store.get(null);
        Method save = s.getClass().getMethod("saveToken", String.class, String.class, String.class, String.class, String.class);
        save.setAccessible(true);
        // Subtype and sender id are read from the live instance and the default FirebaseApp rather
        // than written by hand, so the saved entry is keyed from this app's own values.
        save.invoke(s, subtype.invoke(iid), sender.invoke(null, FirebaseApp.getInstance()), "*", token, "1");
    }

    @Test
    public void refreshedTokenIsUploadedForTheSignedInAccount() throws Exception {
        String account = Accounts.caregiver("cg.push@example.com", "RS1002", "1942-09-30");
        Accounts.signInCaregiver("cg.push@example.com");
        deviceReceivesToken("fcm-token-cg-push");
        // Robolectric creates the service through its lifecycle, and onTokenRefresh is then
        // invoked directly.
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        // The upload is checked by polling the server for up to 10000 ms; a checked exception from
        // the call is rethrown unchecked because the lambda cannot throw it.
        assertTrue(Screens.runUntil(() -> {
            try {
                return ServerProcess.call("/control/devicetoken?RegClientUserId=" + account, null).contains("fcm-token-cg-push");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 10000));
    }
}
