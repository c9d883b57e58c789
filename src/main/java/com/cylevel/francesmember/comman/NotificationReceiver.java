/*
 * Handles four notification actions. For each one it shows a short toast and opens HomeScreen in a
 * new task. Any other action, or a null action, does nothing.
 */
package com.cylevel.francesmember.comman;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.cylevel.francesmember.screen.HomeScreen;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Null when the intent has no action; comparing with the literal first avoids a
        // NullPointerException.
        String action = intent.getAction();
        Intent homeIntent;
        // "Picked Up" and "Dropped Off" show the same toast, and so do the two "Not" actions; all
        // four open the same screen, so only the toast text differs.
        if ("Picked Up".equals(action)) {
            Toast.makeText(context, "YES CALLED", Toast.LENGTH_SHORT).show();
            homeIntent = new Intent(context, HomeScreen.class);
            // Needed because a receiver's context is not an Activity, and starting an activity
            // from it requires a new task.
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(homeIntent);
        } else if ("Not Picked Up".equals(action)) {
            Toast.makeText(context, "No CALLED", Toast.LENGTH_SHORT).show();
            homeIntent = new Intent(context, HomeScreen.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(homeIntent);
        } else if ("Dropped Off".equals(action)) {
            Toast.makeText(context, "YES CALLED", Toast.LENGTH_SHORT).show();
            homeIntent = new Intent(context, HomeScreen.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(homeIntent);
        } else if ("Not Dropped Off".equals(action)) {
            Toast.makeText(context, "No CALLED", Toast.LENGTH_SHORT).show();
            homeIntent = new Intent(context, HomeScreen.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(homeIntent);
        }
    }
}
