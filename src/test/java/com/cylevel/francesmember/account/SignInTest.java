package com.cylevel.francesmember.account;

import android.app.Activity;

import com.cylevel.francesmember.AppRunner;
import com.cylevel.francesmember.Screens;
import com.cylevel.francesmember.screen.HomeScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;

@RunWith(AppRunner.class)
public class SignInTest {
    @Before
    public void host() throws Exception {
        Screens.androidHost();
    }

    @Test
    public void memberLandsOnHome() throws Exception {
        Activity home = Screens.signIn("mary.jones@example.com", "Passw0rd!");
        assertEquals(HomeScreen.class, home.getClass());
    }
}
