package com.cylevel.francesmember.home;

import com.cylevel.francesmember.ServerProcess;
import com.cylevel.francesmember.comman.AppPreferences;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.time.LocalDate;

/**
 * The other side of the member's messages in these tests: a trip booked and messages sent with
 * the signed-in member's session, and the office's replies, all through the server.
 */
final class Office {
    private static final String API = "/MemberApp-V1.7/api/";

    private Office() {
    }

    private static JsonObject session() {
        JsonObject o = new JsonObject();
        o.addProperty("AuthToken", AppPreferences.INSTANCE.getAuthToken());
        o.addProperty("RegClientUserId", AppPreferences.INSTANCE.getRegClientUserId());
        return o;
    }

    private static String field(String json, String key) {
        return JsonParser.parseString(json).getAsJsonObject().get(key).getAsString();
    }

    /** Books a ride for today and returns its TripId. */
    static String bookTrip() throws Exception {
        JsonObject b = session();
        b.addProperty("AppointmentDate", LocalDate.now().toString());
        b.addProperty("AppointmentTime", "23:30:00");
        b.addProperty("PuStreet", "100 S Main St");
        b.addProperty("PuCity", "Springfield");
        b.addProperty("PuState", "IL");
        b.addProperty("PuZip", "62701");
        b.addProperty("DoStreet", "800 E Carpenter St");
        b.addProperty("DoCity", "Springfield");
        b.addProperty("DoState", "IL");
        b.addProperty("DoZip", "62769");
        return field(ServerProcess.call(API + "Appointment/RequestRide", b.toString()), "TripId");
    }

    /** Sends the member's message about the trip and returns the conversation's id. */
    static String send(String tripId, String text) throws Exception {
        JsonObject b = session();
        b.addProperty("TripId", tripId);
        b.addProperty("Message", text);
        return field(ServerProcess.call(API + "trip/SendMessage", b.toString()), "MessageID");
    }

    static void reply(String conversationId, String text) throws Exception {
        ServerProcess.call("/control/reply?MessageID=" + conversationId + "&text=" + URLEncoder.encode(text, "UTF-8"), null);
    }

    /** The member's unread office messages, as the server counts them. */
    static int unread() throws Exception {
        return Integer.parseInt(field(ServerProcess.call(API + "Trip/UnReadMsgcount?RegClientUserId="
                + AppPreferences.INSTANCE.getRegClientUserId() + "&AuthToken=" + AppPreferences.INSTANCE.getAuthToken(), null),
                "UnReadMsgCount"));
    }

    /** How many times the app has asked the server for this path so far. */
    static int requests(String path) throws Exception {
        return ServerProcess.log().split(path, -1).length - 1;
    }
}
