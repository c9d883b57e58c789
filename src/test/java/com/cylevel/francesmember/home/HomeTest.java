/*
 * Checks home's navigation, its unread-message badge and how it shows pushes, against the test
 * server using the signed-in member's session. Navigation is checked by reading the intent each
 * entry's click starts, without launching the target. The badge and push cases build new
 * HomeScreen instances, so the count and the push extras are read when home is created.
 */
package com.cylevel.francesmember.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cylevel.francesmember.AppRunner;
import com.cylevel.francesmember.R;
import com.cylevel.francesmember.Screens;
import com.cylevel.francesmember.screen.ChatActivity;
import com.cylevel.francesmember.screen.ChooseTripType;
import com.cylevel.francesmember.screen.HomeScreen;
import com.cylevel.francesmember.screen.RequestReturnList;
import com.cylevel.francesmember.screen.ScheduleRideList;
import com.cylevel.francesmember.screen.SettingScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class HomeTest {
    @Before
    public void host() throws Exception {
        Screens.androidHost();
    }

    /**
     * Clicks an entry and returns the class name of the activity that click asked to start.
     * getNextStartedActivity takes the intent off the shadow's queue, so each call sees only the
     * intent from its own click.
     */
    private static String opened(Activity home, int entry) {
        home.findViewById(entry).performClick();
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    /** Home opens each of its screens; its messages entry counts the office's unread messages. */
    @Test
    public void homeOpensItsScreensAndCountsUnreadMessages() throws Exception {
        Activity home = Screens.signIn("mary.jones@example.com", "Passw0rd!");
        assertEquals(ChooseTripType.class.getName(), opened(home, R.id.bookRideTextView));
        assertEquals(ScheduleRideList.class.getName(), opened(home, R.id.scheduledRidesTextView));
        assertEquals(RequestReturnList.class.getName(), opened(home, R.id.returnRidesTextView));
        assertEquals(SettingScreen.class.getName(), opened(home, R.id.settingsTextView));
        assertEquals(ChatActivity.class.getName(), opened(home, R.id.messagesLayout));

        // A fresh conversation with two office replies makes sure the member has unread messages.
        String conversation = Office.send(Office.bookTrip(), "Can the driver use the side door?");
        Office.reply(conversation, "Yes, we told the driver.");
        Office.reply(conversation, "The driver will call on arrival.");
        // A new home instance is started after the replies, so its count is fetched with them in
        // place.
        Activity again = Screens.start(new Intent(home, HomeScreen.class));
        TextView count = again.findViewById(R.id.unreadCountTextView);
        assertTrue(Screens.runUntil(() -> count.getVisibility() == View.VISIBLE, 10000));
        // Other tests may have left the member unread replies of their own.
        assertEquals(String.valueOf(Office.unread()), count.getText().toString());
        // The two replies posted above must be among the messages counted.
        assertTrue(Office.unread() >= 2);
    }

    /** A push handed to Home, at its start or while it is open, is shown in the app's dialog. */
    @Test
    public void pushHandedToHomeIsShown() throws Exception {
        // Signing in sets up the session; the returned screen is not needed.
        Screens.signIn("mary.jones@example.com", "Passw0rd!");
        Intent push = new Intent(RuntimeEnvironment.getApplication(), HomeScreen.class)
                .putExtra("pushmesssageid", "0").putExtra("messageBody", "Your caregiver was approved.");
        // setup runs create, start and resume, so the push carried in the launch intent is handled
        // during start-up.
        ActivityController<HomeScreen> home = Robolectric.buildActivity(HomeScreen.class, push).setup();
        assertEquals("Your caregiver was approved.", shown());
        // A second push reaches the home that is already open through its new intent, with only
        // the body changed.
        home.newIntent(new Intent(push).putExtra("messageBody", "Office closes at 5 today."));
        assertEquals("Office closes at 5 today.", shown());
    }

    /**
     * Fails unless the latest dialog is still showing, then returns its content text.
     */
    private static String shown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.txt_content)).getText().toString();
    }
}
