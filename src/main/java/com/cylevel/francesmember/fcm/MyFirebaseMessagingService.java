/*
 * Turns each incoming FCM data message into a local broadcast and, for recognized types, a system
 * notification whose tap opens a screen picked by type. onMessageReceived takes "Message" as the
 * body and the comma-separated "Data" (or "data") string. sendNotification splits that string:
 * field 1 is both the numeric type and the trip status, field 2 or the whole string becomes the
 * id, and fields 4 and 5 give the trip date and a marker compared with "7". The broadcast goes out
 * whenever a data string exists, but a notification only when a branch builds an intent. On
 * Android O and later a channel is set up before posting.
 */
package com.cylevel.francesmember.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cylevel.francesmember.R;
import com.cylevel.francesmember.comman.AppPreferences;
import com.cylevel.francesmember.comman.Constant;
import com.cylevel.francesmember.screen.ChatActivity;
import com.cylevel.francesmember.screen.HomeScreen;
import com.cylevel.francesmember.screen.Login;
import com.cylevel.francesmember.screen.ScheduleRideList;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final long DELAY_SEND_BROADCAST_NOTIFICATION = 1000;
    /**
     * Used by setupChannels and by the O-and-later builder; the two must match for the
     * notification to land in the created channel.
     */
    private static final String ADMIN_CHANNEL_ID = "admin_channel";
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Reset to this value for each message; only the approval path changes it.
     */
    private String notificationHeader = "Ride Notification";
    private String tripStatus = "";
    private NotificationManager notificationManager;
    /**
     * Also kept across messages: a message carrying neither "Data" nor "data" reuses the previous
     * message's string.
     */
    private String dataIds;
    /**
     * These fields persist across messages handled by the same service instance. intent, type and
     * notificationHeader are reset for each message; one that does not set dataId, or with 10 or
     * more fields lyftID and tripDate, reuses the earlier value.
     */
    Intent intent = null;
    private int type = 0;
    private String dataId = "";
    String strType;
    String strId;
    String lyftID = "";
    String tripDate = "";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "Push From: " + remoteMessage.getFrom());
        Log.d(TAG, "Push Data: " + remoteMessage.getData());
        Map<String, String> data = remoteMessage.getData();
        // May be null; it is passed unchanged to both the broadcast and the notification text.
        String messageBody = data.get("Message");
        try {
            // The capitalized key is checked first, so if both keys are present "Data" wins.
            if (data.get("Data") != null) {
                dataIds = data.get("Data");
            } else if (data.get("data") != null) {
                dataIds = data.get("data");
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        sendNotification(messageBody, dataIds);
    }

    private void sendNotification(String messageBody, String dataIds) {
        // Each message gets its own tap target and title: one whose type does not parse or matches
        // no branch posts no notification, rather than the previous message's.
        intent = null;
        type = 0;
        notificationHeader = "Ride Notification";

        // With no data string ever received, intent stays null, so neither a broadcast nor a
        // notification is sent.
        if (dataIds != null) {
            String[] fields = dataIds.split(",");
            // Example: "a,6,b,c,d,e,f,g,h,i" has ten fields, giving type 6, trip status "6" and
            // the whole string as dataId.
            if (fields.length >= 10) {
                strType = fields[1];

                try {
                    tripStatus = fields[1];
                } catch (Exception e) {
                    strId = "0";
                    e.printStackTrace();
                }
                try {
                    // A non-numeric type is only logged, and type stays 0, which no branch takes.
                    type = Integer.parseInt(strType);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                if (fields.length >= 10) {
                    tripStatus = fields[1];
                    dataId = dataIds;
                }
            } else if (fields.length >= 2) {
                strType = fields[1];
                try {
                    tripStatus = fields[1];
                    // A field this payload lacks is cleared, so no earlier message's date or marker
                    // is reused.
                    tripDate = fields.length >= 5 ? fields[4] : "";
                    lyftID = fields.length >= 6 ? fields[5] : "";

                } catch (Exception e) {
                    strId = "0";
                    e.printStackTrace();
                }
                try {
                    type = Integer.parseInt(strType);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                try {
                    // With exactly two fields this index is missing; the exception is logged and
                    // dataId keeps the previous message's value.
                    dataId = fields[2];
                } catch (Exception e1) {
                    Log.e(TAG, e1.getMessage(), e1);
                }

            }
            Log.d(TAG, "Sent broadcast push message");
            // Sent before any type check, so listeners get every message that has a data string.
            // With a single field neither branch runs, and the previous dataId and trip status are
            // sent again.
            sendBroadcastPushMessage(dataId, messageBody, tripStatus);
            // Set for every message that has a data string, whatever its type.
            Constant.notificationMessage = true;

            if (type == 1) {
                try {
                    // If the stored id does not parse, the catch below leaves intent null and no
                    // notification is posted.
                    int userId = Integer.valueOf(AppPreferences.INSTANCE.getRegClientUserId());

                    // Marker "7" sends the tap to the ride list whatever the login state.
                    if (lyftID.equals("7")) {
                        notificationHeader = "Ride Notification";
                        intent = new Intent(this, ScheduleRideList.class);
                        intent.putExtra("pushmesssageid", "" + dataId);
                        intent.putExtra("messageBody", messageBody);
                        intent.putExtra("tripDate", tripDate);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    } else {
                        notificationHeader = "User Approved";
                        // Type is 1 here, so strType is the text "1" unless it was written another
                        // way, such as "01". For a plain "1" this test fails and the Login screen
                        // is chosen even when a user id is stored.
                        if (userId > 0 && !strType.equals("1")) {
                            intent = new Intent(this, HomeScreen.class);
                            intent.putExtra("pushmesssageid", "" + dataId);
                            intent.putExtra("messageBody", messageBody);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);


                        } else {
                            intent = new Intent(this, Login.class);
                            intent.putExtra("pushmesssageid", "" + dataId);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (type == 6) {

                if (lyftID.equals("7")) {
                    intent = new Intent(this, ScheduleRideList.class);
                    intent.putExtra("pushmesssageid", "" + dataId);
                    intent.putExtra("messageBody", messageBody);
                    intent.putExtra("tripDate", "" + tripDate);
                    intent.putExtra("tripstatus", "" + tripStatus);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                } else {
                    intent = new Intent(this, ScheduleRideList.class);
                    intent.putExtra("pushmesssageid", "" + dataId);
                    intent.putExtra("messageBody", messageBody);
                    intent.putExtra("tripstatus", "" + tripStatus);
                    intent.putExtra("tripDate", "" + tripDate);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
            } else if (type == 7) {

                System.out.println("okhttp"+dataId);
                intent = new Intent(this, ScheduleRideList.class);
                intent.putExtra("pushmesssageid", "" + dataId);
                intent.putExtra("tripstatus", "" + tripStatus);
                intent.putExtra("messageBody", messageBody);

                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            } else if (type == 5) {

                if (lyftID.equals("7")) {
                    intent = new Intent(this, ScheduleRideList.class);
                    intent.putExtra("pushmesssageid", "" + dataId);
                    intent.putExtra("messageBody", messageBody);
                    intent.putExtra("tripstatus", "" + tripStatus);
                    intent.putExtra("tripDate", tripDate);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                } else {
                    intent = new Intent(this, ScheduleRideList.class);
                    intent.putExtra("pushmesssageid", "" + dataId);
                    intent.putExtra("messageBody", messageBody);
                    intent.putExtra("tripstatus", "" + tripStatus);
                    intent.putExtra("tripDate", tripDate);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
            } else if (type == 4 || type == 2) {

                intent = new Intent(this, ScheduleRideList.class);
                intent.putExtra("pushmesssageid", "" + dataId);
                intent.putExtra("tripstatus", "" + tripStatus);
                intent.putExtra("messageBody", messageBody);
                intent.putExtra("tripDate", tripDate);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            } else if (type == 8) {

                intent = new Intent(this, HomeScreen.class);
                intent.putExtra("pushmesssageid", "" + dataId);
                intent.putExtra("messageBody", messageBody);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);


            } else if (type == 3) {

                if (lyftID.equals("7")) {
                    intent = new Intent(this, ScheduleRideList.class);
                    intent.putExtra("pushmesssageid", "" + dataId);
                    intent.putExtra("messageBody", messageBody);
                    intent.putExtra("tripDate", tripDate);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                } else {
                    intent = new Intent(this, ChatActivity.class);
                    intent.putExtra("pushmesssageid", "" + dataId);
                    intent.putExtra("messageBody", messageBody);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
            }
        }

        // Type 0 and any type not listed leave intent null, so only the broadcast goes out.
        if (intent == null) {
            return;
        }
        PendingIntent resultPendingIntent;
        // A fresh request code per notification stops a later PendingIntent from matching and
        // reusing an earlier one, which would lose its extras. FLAG_ONE_SHOT makes each one usable
        // only once.
        resultPendingIntent = PendingIntent.getActivity(this,
                (int) System.nanoTime(), intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder notificationBuilder;
        // Android O and later need a channel before a notification can show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setupChannels();

            notificationBuilder = new NotificationCompat.Builder(this, ADMIN_CHANNEL_ID)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                            R.drawable.logomedium))
                    .setSmallIcon(R.drawable.logomedium)  //a resource for your custom small icon
                    .setContentTitle(notificationHeader)
                    .setContentText(messageBody)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                    .setAutoCancel(true)  //dismisses the notification on click
                    .setSound(defaultSoundUri)
                    .setContentIntent(resultPendingIntent);

        } else {
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.logomedium)
                    .setContentTitle(notificationHeader)
                    .setContentText(messageBody)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                    .setContentIntent(resultPendingIntent)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.logomedium)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                            R.drawable.logomedium))
                    .setSound(defaultSoundUri);
        }
        // A fresh id per call means each message gets its own notification instead of replacing
        // the last one.
        notificationManager.notify((int) System.nanoTime(), notificationBuilder.build());
    }


    private void sendBroadcastPushMessage(String pushID, String messageBody, String tripstatus) {
        Intent intent = new Intent("custom-event-name");

        intent.putExtra("pushmesssageid", pushID);
        intent.putExtra("messageBody", messageBody);
        intent.putExtra("tripstatus", tripstatus);

        Log.d(TAG, "Sent broadcast push message");

        // Only receivers registered in this app's process for "custom-event-name" get this.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    @RequiresApi(api = Build.VERSION_CODES.O)
    private void setupChannels() {
        CharSequence adminChannelName = getString(R.string.notifications_admin_channel_name);
        String adminChannelDescription = getString(R.string.notifications_admin_channel_description);

        NotificationChannel adminChannel;
        // On O and later the channel's low importance applies, so these notifications show without
        // sound even though the builder sets one.
        adminChannel = new NotificationChannel(ADMIN_CHANNEL_ID, adminChannelName, NotificationManager.IMPORTANCE_LOW);
        adminChannel.setDescription(adminChannelDescription);
        adminChannel.enableLights(true);
        adminChannel.setLightColor(Color.RED);
        adminChannel.enableVibration(true);

        if (notificationManager != null) {
            notificationManager.createNotificationChannel(adminChannel);
        }
    }
}
