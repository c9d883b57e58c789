/*
 * Exercises the trip message screen reached from a scheduled ride's details. It covers a first and
 * a second message about one trip, the driver-not-picked-up path through the details dialogs, and
 * sending once the network returns. details walks from home through the scheduled rides list to
 * the trip's details screen. send types a message, taps send and waits until the list holds a
 * given total. Office supplies trips, earlier messages and office replies, and counts from the
 * server log show which requests the app made.
 */
package com.cylevel.francesmember.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylevel.francesmember.AppRunner;
import com.cylevel.francesmember.R;
import com.cylevel.francesmember.Screens;
import com.cylevel.francesmember.ServerProcess;
import com.cylevel.francesmember.comman.AppPreferences;
import com.cylevel.francesmember.model.responseParam.RideModel;
import com.cylevel.francesmember.screen.ScheduleRideDetails;
import com.cylevel.francesmember.screen.SendMessageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class SendMessageTest {
    @Before
    public void host() throws Exception {
        Screens.androidHost();
    }

    /** Home, scheduled rides (today), the trip's row: its details screen. */
    private static Activity details(Activity home, String trip) throws Exception {
        home.findViewById(R.id.scheduledRidesTextView).performClick();
        Activity rides = Screens.next(5000);
        ExpandableListView list = rides.findViewById(R.id.scheduleRideExpListView);
        // The rides list loads asynchronously, so its adapter is waited for before searching.
        assertTrue(Screens.runUntil(() -> list.getExpandableListAdapter() != null, 10000));
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Only group 0's children are searched; a trip listed in any other group ends in the
        // AssertionError below.
        for (int c = 0; c < adapter.getChildrenCount(0); c++) {
            if (trip.equals(((RideModel) adapter.getChild(0, c)).getTripId())) {
                // Builds a child view fresh from the adapter and clicks its details layout, which
                // opens the details screen.
                adapter.getChildView(0, c, false, null, list).findViewById(R.id.rlRideDetails).performClick();
                Activity details = Screens.next(5000);
                assertEquals(ScheduleRideDetails.class, details.getClass());
                return details;
            }
        }
        throw new AssertionError("trip " + trip + " is not listed");
    }

    /**
     * messages is the total the list must reach, including earlier messages in the conversation,
     * not how many this call sends.
     */
    private static void send(Activity screen, String text, int messages) throws Exception {
        ListView list = screen.findViewById(R.id.messageListView);
        ((TextView) screen.findViewById(R.id.typeMessageEditText)).setText(text);
        screen.findViewById(R.id.sendMessageTextView).performClick();
        assertTrue(Screens.runUntil(() -> list.getAdapter() != null && list.getCount() == messages, 10000));
    }

    /** The first message about a trip opens its conversation; the next one joins it. */
    @Test
    public void messagesAboutATripShareOneConversation() throws Exception {
        Activity home = Screens.signIn("mary.jones@example.com", "Passw0rd!");
        String trip = Office.bookTrip();
        // The custom message entry on the details screen opens the message screen for this trip.
        details(home, trip).findViewById(R.id.customMessageTextView).performClick();
        Activity screen = Screens.next(5000);
        assertEquals(SendMessageActivity.class, screen.getClass());
        // A freshly booked trip has no messages, so the first send leaves one; the second brings
        // the same list to two.
        send(screen, "I use a walker.", 1);
        send(screen, "And I travel with my daughter.", 2);
        // The server lists one conversation for the trip.
        String chats = ServerProcess.call("/MemberApp-V1.7/api/Trip/TripConversation?RegClientUserId=5001&AuthToken="
                + AppPreferences.INSTANCE.getAuthToken(), null);
        // Counts this trip's TripId entries in the server's conversation list using split with
        // limit -1; exactly one means both messages joined a single conversation.
        assertEquals(1, chats.split("\"TripId\":\"" + trip + "\"", -1).length - 1);
    }

    /** "Driver has not picked me up" pre-fills the app's text and continues the trip's conversation. */
    @Test
    public void driverNotPickedUpContinuesTheConversation() throws Exception {
        Activity home = Screens.signIn("mary.jones@example.com", "Passw0rd!");
        String trip = Office.bookTrip();
        // An earlier message gives the trip a conversation before the screen opens.
        Office.send(trip, "Please call when outside.");
        // Sets the trip's dispatch status through the server's control path before the details
        // screen is opened.
        ServerProcess.call("/control/dispatch?TripId=" + trip + "&Status=58", null);
        details(home, trip).findViewById(R.id.getConfirmationTextView).performClick();
        // The first dialog's no leads to a second dialog, and that dialog's no opens the message
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.noTextView).performClick();
        Dialog contact = ShadowDialog.getLatestDialog();
        contact.findViewById(R.id.noTextView).performClick();
        Activity screen = Screens.next(5000);
        TextView box = screen.findViewById(R.id.typeMessageEditText);
        assertEquals(screen.getString(R.string.driver_not_pick), box.getText().toString());
        ListView list = screen.findViewById(R.id.messageListView);
        // The one earlier message loads, showing that the screen continued the trip's existing
        // conversation.
        assertTrue(Screens.runUntil(() -> list.getAdapter() != null && list.getCount() == 1, 10000));
        send(screen, box.getText().toString(), 2);
        // After the send, the enter-conversation text is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.enterConversationTextView).getVisibility());
    }

    /**
     * Opened offline, the screen sends once the network is back; its poll keeps the place of a member
     * reading older messages; once closed, it stops asking for the conversation.
     */
    @Test
    public void sendsWhenBackOnlineKeepsThePlaceAndStopsWhenClosed() throws Exception {
        Activity home = Screens.signIn("mary.jones@example.com", "Passw0rd!");
        String trip = Office.bookTrip(), id = Office.send(trip, "Is the van coming?");
        ConnectivityManager network = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved so it can be restored after the screen has been opened
        // offline.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // setup creates, starts and resumes the screen while no network is active.
        ActivityController<SendMessageActivity> screen = Robolectric.buildActivity(SendMessageActivity.class,
                new Intent(home, SendMessageActivity.class).putExtra("mTripId", trip).putExtra("MessageID", id)).setup();
        shadowOf(network).setActiveNetworkInfo(online);
        // Idles the main looper for one second so that work the screen posts after the network
        // returns can run before the send.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The existing message plus the new one make two.
        send(screen.get(), "I use a walker.", 2);

        for (int i = 0; i < 12; i++) {
            Office.reply(id, "Note " + i + ".");
        }
        ListView list = screen.get().findViewById(R.id.messageListView);
        // Twelve replies on top of two messages make fourteen.
        assertTrue(Screens.runUntil(() -> list.getCount() == 14, 15000));
        // Reading an older row: the poll that adds the fifteenth message must leave the first
        // visible position at 1.
        list.setSelection(1);
        assertTrue(Screens.runUntil(() -> list.getFirstVisiblePosition() == 1, 1000));
        Office.reply(id, "See you.");
        assertTrue(Screens.runUntil(() -> list.getCount() == 15, 15000));
        assertEquals(1, list.getFirstVisiblePosition());

        // Drives the screen through pause, stop and destroy; after that, 11 seconds of looper time
        // and one real second must add no conversation-list request.
        screen.pause().stop().destroy();
        int polls = Office.requests("TripConversationList");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Thread.sleep(1000);
        assertEquals(polls, Office.requests("TripConversationList"));
    }
}
