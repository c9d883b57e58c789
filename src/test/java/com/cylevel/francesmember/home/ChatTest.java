/*
 * Drives the member's messaging screens end to end against the test server. Office books trips,
 * sends the member's messages and posts office replies, and each test then signs in through
 * Screens and walks through home, the conversations list and a conversation's thread.
 * conversations opens the list from home, row finds a conversation's row once the list's adapter
 * is set, and text reads a TextView inside a row. Each screen change is followed with
 * Screens.next, and asynchronous loads are waited on with Screens.runUntil, so the server data a
 * step asserts is put in place before the screen that shows it opens.
 */
package com.cylevel.francesmember.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cylevel.francesmember.AppRunner;
import com.cylevel.francesmember.R;
import com.cylevel.francesmember.Screens;
import com.cylevel.francesmember.model.responseParam.MessageList;
import com.cylevel.francesmember.screen.ChatActivity;
import com.cylevel.francesmember.screen.ChatMessageDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class ChatTest {
    @Before
    public void host() throws Exception {
        Screens.androidHost();
    }

    /**
     * Clicks home's messages entry and fails unless the next screen started is the conversations
     * list, which is returned for row lookups.
     */
    private static Activity conversations(Activity home) throws Exception {
        home.findViewById(R.id.messagesLayout).performClick();
        Activity chat = Screens.next(5000);
        assertEquals(ChatActivity.class, chat.getClass());
        return chat;
    }

    /** The row of this conversation in the conversations list. */
    private static View row(Activity chat, String conversation) throws Exception {
        ListView list = chat.findViewById(R.id.conversationListView);
        // The list is filled asynchronously, so rows are searched only after an adapter is set; if
        // the adapter stays null for the whole wait, the assertion fails here.
        assertTrue(Screens.runUntil(() -> list.getAdapter() != null, 10000));
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (conversation.equals(((MessageList) adapter.getItem(i)).getConversationID())) {
                // Builds a fresh view with no recycled view, so the row reflects the adapter's
                // binding of this item whatever is laid out on screen.
                return adapter.getView(i, null, list);
            }
        }
        // Reached only when no listed item's conversation id matches.
        throw new AssertionError("no row for conversation " + conversation);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Home's messages list the member's conversations; a row opens its thread, which reading clears. */
    @Test
    public void conversationsListedAndRowOpensIt() throws Exception {
        Activity home = Screens.signIn("mary.jones@example.com", "Passw0rd!");
        String id = Office.send(Office.bookTrip(), "Please bring a wheelchair.");
        Office.reply(id, "A wheelchair van is booked.");
        View row = row(conversations(home), id);
        // The row previews the latest message, which is the office reply rather than the member's
        // own message.
        assertEquals("A wheelchair van is booked.", text(row, R.id.chatMessageTextView));
        // Only the office reply counts as unread, so one reply gives "1".
        assertEquals("1", text(row, R.id.chatUnreadCountTextView));

        row.performClick();
        Activity thread = Screens.next(5000);
        assertEquals(ChatMessageDetails.class, thread.getClass());
        ListView messages = thread.findViewById(R.id.messageDetailsListView);
        assertTrue(Screens.runUntil(() -> messages.getAdapter() != null, 10000));
        // Back from the thread leads to a new conversations screen, whose row is rebuilt after the
        // thread was read.
        thread.findViewById(R.id.conversationBackImageView).performClick();
        Activity chat = Screens.next(5000);
        // Once the thread has been read, the unread badge is hidden.
        assertEquals(View.GONE, row(chat, id).findViewById(R.id.chatUnreadCountTextView).getVisibility());
    }

    /** From a push the list opens the pushed conversation; a member with none gets the text. */
    @Test
    public void pushOpensItsConversationAndNoneGivesText() throws Exception {
        Activity home = Screens.signIn("mary.jones@example.com", "Passw0rd!");
        String trip = Office.bookTrip(), id = Office.send(trip, "Where is the driver?");
        // Started the way a push would start it, with the conversation id and the body under the
        // keys the screen reads.
        Activity chat = Screens.start(new Intent(home, ChatActivity.class)
                .putExtra("pushmesssageid", id).putExtra("messageBody", "The office replied."));
        Activity thread = Screens.next(10000);
        assertEquals(ChatMessageDetails.class, thread.getClass());
        // The conversations screen forwards straight to the thread, passes on the pushed id and
        // the conversation's trip, and finishes itself.
        assertEquals(id, thread.getIntent().getStringExtra("messageId"));
        assertEquals(trip, thread.getIntent().getStringExtra("mTripID"));
        assertTrue(chat.isFinishing());

        // James's enrollment has ended, so he has no trips to talk about.
        chat = conversations(Screens.signIn("james.wilson@example.com", "Passw0rd!"));
        // The text can appear only after the list load returns, so its visibility is waited on.
        View none = chat.findViewById(R.id.noConversationTextView);
        assertTrue(Screens.runUntil(() -> none.getVisibility() == View.VISIBLE, 10000));
    }

    /**
     * The thread tells own and office messages apart, sends a reply, ignores an empty one, polls
     * keeping the place of a member reading older messages, and stops asking while offline.
     */
    @Test
    public void threadShowsRepliesAndRefreshes() throws Exception {
        Activity home = Screens.signIn("mary.jones@example.com", "Passw0rd!");
        String trip = Office.bookTrip(), id = Office.send(trip, "Is the van coming?");
        Office.reply(id, "Yes, at ten.");
        Activity thread = Screens.start(new Intent(home, ChatMessageDetails.class)
                .putExtra("messageId", id).putExtra("mTripID", trip).putExtra("push", "0"));
        ListView list = thread.findViewById(R.id.messageDetailsListView);
        assertTrue(Screens.runUntil(() -> list.getAdapter() != null && list.getCount() == 2, 10000));
        // Row 0 is the member's question and row 1 the office reply, in the order they were sent.
        View own = list.getAdapter().getView(0, null, list), office = list.getAdapter().getView(1, null, list);
        assertEquals("Is the van coming?", text(own, R.id.providerMessageTextView));
        // Own messages fill the provider text and hide the sender text; office messages do the
        // reverse.
        assertEquals(View.GONE, own.findViewById(R.id.senderMessageTextView).getVisibility());
        assertEquals("Yes, at ten.", text(office, R.id.senderMessageTextView));
        assertEquals(View.GONE, office.findViewById(R.id.providerMessageTextView).getVisibility());

        // Counts how often the path appears in the server log. Taking the count before the empty
        // click lets the later +1 check prove that the empty click sent nothing.
        int sent = Office.requests("SendMessage");
        thread.findViewById(R.id.sendMessageTextView).performClick();
        EditText box = thread.findViewById(R.id.typeMessageEditText);
        box.setText("Thank you.");
        thread.findViewById(R.id.sendMessageTextView).performClick();
        // The sent message appears as the third row, and the box is cleared.
        assertTrue(Screens.runUntil(() -> list.getCount() == 3 && box.length() == 0, 10000));
        assertEquals("Thank you.", text(list.getAdapter().getView(2, null, list), R.id.providerMessageTextView));
        assertEquals(sent + 1, Office.requests("SendMessage"));

        Office.reply(id, "You are welcome.");
        // There is no user action here, so the reply can reach the list only through the screen's
        // own polling; this is why the wait is longer.
        assertTrue(Screens.runUntil(() -> list.getCount() == 4, 15000));

        for (int i = 0; i < 12; i++) {
            Office.reply(id, "Note " + i + ".");
        }
        // Twelve more replies on top of four messages make sixteen, enough rows for the list to
        // scroll.
        assertTrue(Screens.runUntil(() -> list.getCount() == 16, 15000));
        // Scrolling to row 1 acts as a member reading older messages; the poll that adds row 17
        // must not move the first visible position.
        list.setSelection(1);
        assertTrue(Screens.runUntil(() -> list.getFirstVisiblePosition() == 1, 1000));
        Office.reply(id, "See you.");
        assertTrue(Screens.runUntil(() -> list.getCount() == 17, 15000));
        assertEquals(1, list.getFirstVisiblePosition());

        // A null active network makes the screen treat itself as offline.
        shadowOf((ConnectivityManager) thread.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int polls = Office.requests("TripConversationList");
        // Advances the main looper's clock by 11 seconds so that any poll scheduled in that span
        // would run; the real sleep gives a request already in flight time to reach the server
        // log.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Thread.sleep(1000);
        assertEquals(polls, Office.requests("TripConversationList"));
    }
}
