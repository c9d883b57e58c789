package com.cylevel.francesmember;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command (not part of the test run): starts the app from its launcher on the
 * replacement server, follows each activity that it starts, prints which screen shows and saves
 * a picture of each under target/screens/.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void run() throws Exception {
        Screens.androidHost();
        Activity screen = Screens.launch();
        for (int n = 1; screen != null && n <= 10; n++) {
            Screens.runUntil(() -> false, 1000);
            File picture = Screens.save(screen, String.format("%02d-%s", n, screen.getClass().getSimpleName()));
            System.out.println("screen: " + screen.getClass().getSimpleName() + " (" + picture + ")");
            screen = Screens.next(5000);
        }
    }
}
