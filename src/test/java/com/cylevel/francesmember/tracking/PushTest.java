/*
 * Drives the app's Firebase messaging service with comma-separated push data and checks what each
 * push produces: the notification and the intent its tap carries, the dialogs an open tracking
 * page shows, and the activities the notification receiver starts. Setup signs a member in and
 * creates one service that every send reuses. send delivers a message and idles the main looper so
 * open screens get its broadcast, and push first clears all notifications so the notification at
 * index 0 comes from this push. The computation scheduler is replaced before sign-in and reset
 * after each test.
 */
package com.cylevel.francesmember.tracking;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cylevel.francesmember.AppRunner;
import com.cylevel.francesmember.R;
import com.cylevel.francesmember.Screens;
import com.cylevel.francesmember.ServerProcess;
import com.cylevel.francesmember.comman.AppPreferences;
import com.cylevel.francesmember.comman.NotificationReceiver;
import com.cylevel.francesmember.fcm.MyFirebaseMessagingService;
import com.cylevel.francesmember.screen.CancelRideActivity;
import com.cylevel.francesmember.screen.ChatActivity;
import com.cylevel.francesmember.screen.HomeScreen;
import com.cylevel.francesmember.screen.Login;
import com.cylevel.francesmember.screen.ScheduleRideList;
import com.cylevel.francesmember.ui.trackride.TrackRideActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Pushes as Firebase hands them to the app: notifications, their taps, and the prompts of an open tracking page. */
@RunWith(AppRunner.class)
public class PushTest {
    /**
     * Used to reach the NotificationManager, to send broadcasts and, through its shadow, to read
     * which activities were started.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** Firebase keeps one service alive for the messages that follow each other. */
    private MyFirebaseMessagingService service;
    /**
     * The screen left open after sign-in; it is the context that starts the tracking page.
     */
    private Activity home;

    @Before
    public void host() throws Exception {
        Screens.androidHost();
        // The tracking page's 30 s polling waits on a clock that nobody moves, so it does not outlive the test.
        RxJavaPlugins.setComputationSchedulerHandler(s -> new TestScheduler());
        // Sign-in comes after the scheduler handler is set, so any computation work it starts also
        // runs on the unmoved clock.
        home = Screens.signIn("mary.jones@example.com", "Passw0rd!");
        // Built through Robolectric's service lifecycle, so onMessageReceived runs on a created
        // service as it would on a device.
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    @After
    public void clockBack() {
        // Without the reset, the test scheduler handler would stay installed for later test
        // classes.
        RxJavaPlugins.reset();
    }

    /** Hands the service a push, as Firebase does, and lets the open screens take its broadcast. */
    private void send(String data, String message) {
        service.onMessageReceived(new RemoteMessage.Builder("member@fcm.example")
                .addData("Message", message).addData("Data", data).build());
        // Broadcasts and posted work wait on the main looper until it is idled, so without this no
        // screen reacts to the push.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a tap on the push's notification opens. */
    private Intent push(String data, String message) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing first means index 0 below can only be the notification this push posted.
        manager.cancelAll();
        send(data, message);
        // The shadow of the notification's PendingIntent returns the Intent it was made with, so
        // the tap target is read without launching anything.
        return shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
    }

    private static void opens(Class<?> screen, Intent tap) {
        // The flags are compared exactly, so any extra flag on the tap intent fails the check.
        assertEquals(screen.getName(), tap.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP, tap.getFlags());
    }

    @Test
    public void eachTypeOpensItsScreen() throws Exception {
        // LocalDate.toString gives the ISO form, for example 2024-05-01, which goes into the fifth
        // data field and comes back as tripDate.
        String day = LocalDate.now().toString();
        // Example: type 5 with marker 7 sends "5001,5,20001,0,<day>,7" and expects the ride list
        // with pushmesssageid 20001, messageBody "Trip update 5" and tripstatus 5.
        for (String type : new String[]{"2", "4", "5", "6", "7"}) {
            // Only types 5 and 6 look at the marker.
            for (String marker : type.equals("5") || type.equals("6") ? new String[]{"0", "7"} : new String[]{"0"}) {
                Intent tap = push("5001," + type + ",20001,0," + day + "," + marker, "Trip update " + type);
                opens(ScheduleRideList.class, tap);
                assertEquals("20001", tap.getStringExtra("pushmesssageid"));
                assertEquals("Trip update " + type, tap.getStringExtra("messageBody"));
                assertEquals(type, tap.getStringExtra("tripstatus"));
            }
        }
        // Type 1 depends on the marker: 7 opens the ride list with the date as tripDate, 0 opens
        // Login.
        Intent rideList = push("5001,1,20001,0," + day + ",7", "Your ride is booked.");
        opens(ScheduleRideList.class, rideList);
        assertEquals(day, rideList.getStringExtra("tripDate"));
        opens(ScheduleRideList.class, push("5001,3,20001,0," + day + ",7", "Lyft message"));
        opens(Login.class, push("5001,1,20001,0," + day + ",0", "Your account was approved."));
        // No marker field: an earlier marker must not send a message to the ride list.
        push("5001,3,20001,0," + day + ",7", "Lyft message");
        // Type 3 without a marker opens chat, and the third field becomes pushmesssageid; with
        // marker 7 it opened the ride list.
        Intent chat = push("5001,3,9001,0," + day, "The office wrote to you.");
        opens(ChatActivity.class, chat);
        assertEquals("9001", chat.getStringExtra("pushmesssageid"));
        // With only four fields there is no date field, and the extra is then the empty string,
        // not null.
        assertEquals("", push("5001,2,20001,0", "Trip update").getStringExtra("tripDate"));

        // After an approval, a trip update has its own title; a type that matches no branch or
        // does not parse posts no notification, not the previous push's.
        push("5001,1,20001,0," + day + ",0", "Your account was approved.");
        push("5001,2,20001,0," + day, "Trip update");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The title is read from the notification's extras, the place where Notification.Builder
        // stores it.
        assertEquals("Ride Notification", shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        for (String type : new String[]{"9", "x"}) {
            // Cleared on each pass, so a count of zero shows that this push posted nothing.
            manager.cancelAll();
            send("5001," + type + ",20001,0," + day + ",0", "Unknown update");
            assertEquals(0, shadowOf(manager).getAllNotifications().size());
        }

        // Type 8 needs only three fields; its tap opens home, and starting that intent shows a
        // dialog with the push message as its content.
        Intent news = push("5001,8,0", "Office closed on Monday.");
        opens(HomeScreen.class, news);
        Screens.start(news);
        assertEquals("Office closed on Monday.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_content)).getText().toString());
    }

    /**
     * Returns the newest dialog whatever its source, so callers rely on the push having opened
     * one.
     */
    private Dialog prompt(String data, String message) {
        send(data, message);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Idling lets the click's work run; the result is null when the click started no activity.
     */
    private Intent tap(Dialog d, int id) {
        d.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void openTrackingPageAsksAboutPickupDropOffAndCancel() throws Exception {
        // The ride is booked for tomorrow, and the same date goes into the pushes for this trip.
        String day = LocalDate.now().plusDays(1).toString();
        JSONObject ride = new JSONObject(ServerProcess.call("/MemberApp-V1.7/api/Appointment/RequestRide", new JSONObject()
                .put("AuthToken", AppPreferences.INSTANCE.getAuthToken())
                .put("RegClientUserId", AppPreferences.INSTANCE.getRegClientUserId())
                .put("AppointmentDate", day).put("AppointmentTime", "10:00:00").put("ProviderId", "101")
                .put("PuStreet", "100 S Main St").put("PuCity", "Springfield").put("PuState", "IL").put("PuZip", "62701")
                .put("DoStreet", "1310 N Walnut St").put("DoCity", "Springfield").put("DoState", "IL").put("DoZip", "62702")
                .toString()));
        // The pushes below name this trip in their third field, and the dialogs appear only for
        // the trip the page is tracking.
        String trip = ride.getString("TripId");
        TrackRideActivity.startTrackRideActivity(home, trip, false);
        Activity tracking = Screens.next(5000);
        assertEquals(TrackRideActivity.class, tracking.getClass());
        // Clearing the starts recorded so far means tap() later sees only what the dialog buttons
        // start.
        shadowOf(app).clearNextStartedActivities();

        Dialog picked = prompt("5001,5," + trip + ",0," + day + ",0", "Your driver picked you up.");
        assertEquals("Your driver picked you up.", text(picked, R.id.txt_content));
        assertEquals(tracking.getString(R.string.picked_up), text(picked, R.id.txt_yes));
        // The pickup prompt's "no" button dials the office number instead of confirming the
        // pickup.
        assertEquals("tel:+1-217-555-0199", tap(picked, R.id.txt_no).getData().toString());

        Dialog dropped = prompt("5001,6," + trip + ",0," + day + ",0", "You were dropped off.");
        assertEquals(tracking.getString(R.string.dropped_off), text(dropped, R.id.txt_yes));
        // Confirming the drop-off starts nothing; it opens a rating prompt whose "yes" opens the
        // ride list with this trip and status 6.
        assertNull(tap(dropped, R.id.txt_yes));
        Dialog rate = ShadowDialog.getLatestDialog();
        assertEquals(tracking.getString(R.string.rate_the_trip), text(rate, R.id.txt_content));
        Intent list = tap(rate, R.id.txt_yes);
        assertEquals(ScheduleRideList.class.getName(), list.getComponent().getClassName());
        assertEquals(trip, list.getStringExtra("pushmesssageid"));
        assertEquals("6", list.getStringExtra("tripstatus"));

        // A cancel push carries the whole booking: appointment 5, date 6, time 7, ride 9, Lyft id 10.
        Dialog ask = prompt("5001,4," + trip + ",0," + day + "," + ride.getString("ID") + "," + day + ",10:00:00,0,,0", "The office asks whether you still need this trip.");
        assertEquals(tracking.getString(R.string.cancel_trip), text(ask, R.id.txt_yes));
        // The first "yes" only opens a confirmation dialog; the second opens cancellation with the
        // booking's ID and time taken from the push fields.
        assertNull(tap(ask, R.id.txt_yes));
        Intent cancel = tap(ShadowDialog.getLatestDialog(), R.id.txt_yes);
        assertEquals(CancelRideActivity.class.getName(), cancel.getComponent().getClassName());
        assertEquals(ride.getString("ID"), cancel.getStringExtra("appointmentId"));
        assertEquals("10:00:00", cancel.getStringExtra("mappointmentTime"));
    }

    /** The manifest's receiver has no intent filter (aapt takes no spaces in action names): an intent names its class. */
    @Test
    public void notificationActionsOpenHome() {
        // Each of the four actions starts home with NEW_TASK as its only flag; any other action
        // starts nothing.
        for (String action : new String[]{"Picked Up", "Not Picked Up", "Dropped Off", "Not Dropped Off"}) {
            app.sendBroadcast(new Intent(action).setClass(app, NotificationReceiver.class));
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(HomeScreen.class.getName(), started.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
        }
        app.sendBroadcast(new Intent("Other").setClass(app, NotificationReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
