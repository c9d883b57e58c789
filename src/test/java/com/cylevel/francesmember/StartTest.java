/*
 * Checks that the app starts as on a device, with AppRunner and the host prepared: the manifest's
 * launcher opens SplashActivity, and within five seconds the app starts Login.
 */
package com.cylevel.francesmember;

import android.app.Activity;

import com.cylevel.francesmember.screen.Login;
import com.cylevel.francesmember.screen.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;

@RunWith(AppRunner.class)
public class StartTest {
    @Test
    public void launcherShowsSplashThenSignIn() throws Exception {
        Screens.androidHost();
        Activity splash = Screens.launch();
        assertEquals(SplashActivity.class, splash.getClass());
        Activity next = Screens.next(5000);
        assertEquals(Login.class, next.getClass());
    }
}
