// Part of the local replacement server that stands in for the app's backend for runs and tests
// here. Trip/* messaging between a member (or caregiver) and the transport office: conversations
// per trip, their messages and unread counts. State is guarded by Store.class.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps conversations in a static, insertion-ordered map keyed by id, each holding a list of
 * messages from the member side or the office; ids come from the nextId counter, which starts at
 * 1. send joins or opens a conversation for a trip, control:reply adds an office message, and
 * messages lists one conversation and marks each message read. The unread counts count only office
 * messages not yet read. Every handler, and conversationFor, locks Store.class because the static
 * map is shared.
 */
final class ChatEndpoints {
    private static final class Message {
        String text, senderName, created;
        boolean fromOffice, read;
    }

    private static final class Conversation {
        String id, tripId, regClientUserId;
        final List<Message> messages = new ArrayList<Message>();

        int unread() {
            int n = 0;
            for (Message m : messages) if (m.fromOffice && !m.read) n++;
            return n;
        }

        Message last() {
            return messages.get(messages.size() - 1);
        }
    }

    private static final Map<String, Conversation> conversations = new LinkedHashMap<String, Conversation>();
    private static int nextId = 1;

    private ChatEndpoints() {
    }

    static void register() {
        StubServer.route("trip/tripconversation", ChatEndpoints::conversations);
        StubServer.route("trip/tripconversationlist", ChatEndpoints::messages);
        StubServer.route("trip/unreadmsgcount", ChatEndpoints::unreadCount);
        StubServer.route("trip/sendmessage", ChatEndpoints::send);
        StubServer.route("control:reply", ChatEndpoints::reply);
    }

    /** The conversation id (MessageID) of a trip's conversation, "0" when none was opened yet. */
    public static String conversationFor(String tripId) {
        synchronized (Store.class) {
            for (Conversation c : conversations.values()) if (c.tripId.equals(tripId)) return c.id;
            return "0";
        }
    }

    private static String officeName() {
        String name = Store.str(StubServer.seed, "officeName");
        return name.isEmpty() ? "Transportation Office" : name;
    }

    /** Trip/TripConversation ?RegClientUserId&clientID&AuthToken&CaregiverID: the member's conversations, newest first. */
    static Object conversations(Req r) {
        synchronized (Store.class) {
            if (!Store.authorized(r)) return Store.unauthorized();
            String reg = r.param("RegClientUserId");
            List<Conversation> mine = new ArrayList<Conversation>();
            for (Conversation c : conversations.values()) if (c.regClientUserId.equals(reg)) mine.add(0, c);
            mine.sort((a, b) -> b.last().created.compareTo(a.last().created));
            JsonArray list = new JsonArray();
            for (Conversation c : mine) {
                JsonObject o = new JsonObject();
                o.addProperty("Id", c.id);
                o.addProperty("ConversationID", c.id);
                o.addProperty("TripId", c.tripId);
                o.addProperty("TripgroupId", c.tripId);
                o.addProperty("Name", c.last().senderName);
                o.addProperty("TripMessage", c.last().text);
                o.addProperty("ReadStatus", c.unread() == 0 ? "1" : "0");
                o.addProperty("UnReadMsgCount", String.valueOf(c.unread()));
                list.add(o);
            }
            JsonObject o = Store.status(3, mine.isEmpty() ? "No conversations yet." : "Conversations.");
            o.add("MessageList", list);
            return o;
        }
    }

    /** Trip/TripConversationList ?MessageID&RegClientUserId&AuthToken: one conversation; reading it clears its unread count. */
    static Object messages(Req r) {
        synchronized (Store.class) {
            if (!Store.authorized(r)) return Store.unauthorized();
            Conversation c = conversations.get(String.valueOf(r.param("MessageID")).trim());
            if (c == null || !c.regClientUserId.equals(r.param("RegClientUserId"))) {
                return Store.status(14, "This conversation was not found.");
            }
            JsonArray list = new JsonArray();
            for (Message m : c.messages) {
                JsonObject o = new JsonObject();
                o.addProperty("Name", m.senderName);
                o.addProperty("Message", m.text);
                o.addProperty("IsSender", m.fromOffice ? "0" : "1");
                o.addProperty("CreatedDate", m.created);
                o.addProperty("Status", m.fromOffice && !m.read ? "0" : "1");
                o.addProperty("TripGroupId", c.tripId);
                o.addProperty("IsResolveStatus", "0");
                o.addProperty("RequestType", m.fromOffice ? "Office" : "Member");
                list.add(o);
                m.read = true;
            }
            JsonObject o = Store.status(3, "Conversation.");
            o.addProperty("TotalRecords", String.valueOf(c.messages.size()));
            o.add("ListMessage", list);
            return o;
        }
    }

    /** Trip/UnReadMsgcount ?RegClientUserId&AuthToken&CaregiverID: unread office messages over the member's conversations. */
    static Object unreadCount(Req r) {
        synchronized (Store.class) {
            if (!Store.authorized(r)) return Store.unauthorized();
            int n = 0;
            for (Conversation c : conversations.values()) {
                if (c.regClientUserId.equals(r.param("RegClientUserId"))) n += c.unread();
            }
            JsonObject o = Store.status(3, "Unread messages.");
            o.addProperty("UnReadMsgCount", String.valueOf(n));
            return o;
        }
    }

    /**
     * trip/SendMessage {AuthToken, RegClientUserId, CaregiverID, Message, MessageID, clientId,
     * TripId}: joins the conversation MessageID names, else the trip's, else opens one.
     */
    static Object send(Req r) {
        synchronized (Store.class) {
            Account a = Store.session(r);
            if (a == null) return Store.unauthorized();
            String reg = r.param("RegClientUserId"), text = r.param("Message"), tripId = r.param("TripId");
            Member member = Store.member(reg);
            if (member == null) return Store.status(14, "There is no member for this user.");
            if (Store.blank(text)) return Store.status(1, "The message is empty.");
            Conversation c = conversations.get(String.valueOf(r.param("MessageID")).trim());
            if (c != null && !c.regClientUserId.equals(reg)) return Store.status(14, "This conversation was not found.");
            if (c == null && !Store.blank(tripId)) {
                for (Conversation x : conversations.values()) {
                    if (x.tripId.equals(tripId.trim()) && x.regClientUserId.equals(reg)) c = x;
                }
            }
            if (c == null) {
                if (Store.blank(tripId)) return Store.status(1, "A trip is needed to start a conversation.");
                c = new Conversation();
                c.id = String.valueOf(nextId++);
                c.tripId = tripId.trim();
                c.regClientUserId = reg;
                conversations.put(c.id, c);
            }
            Message m = new Message();
            m.text = text;
            m.senderName = a.caregiver ? a.displayName() : member.name();
            m.created = Store.now();
            c.messages.add(m);
            JsonObject o = Store.status(3, "Your message was sent.");
            o.addProperty("MessageID", c.id);
            return o;
        }
    }

    /** control:reply?MessageID=…&text=…: the office answers in a conversation. */
    static Object reply(Req r) {
        synchronized (Store.class) {
            Conversation c = conversations.get(String.valueOf(r.param("MessageID")).trim());
            if (c == null) return Store.status(14, "no such conversation");
            if (Store.blank(r.param("text"))) return Store.status(1, "text is required");
            Message m = new Message();
            m.text = r.param("text");
            m.senderName = officeName();
            m.fromOffice = true;
            m.created = Store.now();
            c.messages.add(m);
            JsonObject o = Store.status(3, "reply added");
            o.addProperty("MessageID", c.id);
            o.addProperty("TripId", c.tripId);
            o.addProperty("UnReadMsgCount", String.valueOf(c.unread()));
            return o;
        }
    }
}
