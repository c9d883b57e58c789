// Part of the local replacement server that stands in for the app's backend for runs and tests
// here. In-memory state of accounts, members and sign-in sessions, loaded from the seed file.
// Every access synchronizes on Store.class.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Store {
    private static final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private static final Map<String, Member> members = new LinkedHashMap<String, Member>();
    /** Session token -> account id. */
    private static final Map<String, String> sessions = new HashMap<String, String>();
    private static final SecureRandom random = new SecureRandom();
    private static long nextId = 1;

    private Store() {
    }

    static synchronized void load(JsonObject seed) {
        for (JsonElement e : arr(seed, "members")) {
            JsonObject o = e.getAsJsonObject();
            Member m = new Member();
            m.regClientUserId = str(o, "regClientUserId");
            m.clientId = str(o, "clientId");
            m.memberId = str(o, "memberId");
            m.firstName = str(o, "firstName");
            m.lastName = str(o, "lastName");
            m.dob = str(o, "dob");
            m.email = str(o, "email");
            m.phone = str(o, "phone");
            m.address1 = str(o, "address1");
            m.address2 = str(o, "address2");
            m.city = str(o, "city");
            m.state = str(o, "state");
            m.zip = str(o, "zip");
            m.county = str(o, "county");
            m.latitude = o.get("latitude").getAsDouble();
            m.longitude = o.get("longitude").getAsDouble();
            m.payerCode = str(o, "payerCode");
            m.payerName = str(o, "payerName");
            m.payerPhone = str(o, "payerPhone");
            m.benefitCode = str(o, "benefitCode");
            m.disenrollDate = str(o, "disenrollDate");
            m.isDeceased = str(o, "isDeceased");
            for (JsonElement d : arr(o, "assistiveDevices")) m.assistiveDevices.add(d.getAsInt());
            for (JsonElement d : arr(o, "notificationTypes")) m.notificationTypes.add(d.getAsInt());
            members.put(m.regClientUserId, m);
            seen(m.regClientUserId);
        }
        for (JsonElement e : arr(seed, "accounts")) {
            JsonObject o = e.getAsJsonObject();
            Account a = new Account();
            a.id = str(o, "regClientUserId");
            a.email = str(o, "email");
            a.password = str(o, "password");
            a.phone = str(o, "phone");
            a.name = str(o, "name");
            a.caregiver = o.get("caregiver").getAsBoolean();
            a.verified = o.get("verified").getAsBoolean();
            a.verificationCode = str(o, "verificationCode");
            a.memberRegId = o.has("member") ? str(o, "member") : null;
            for (JsonElement l : arr(o, "members")) {
                JsonObject link = l.getAsJsonObject();
                members.get(str(link, "regClientUserId")).caregivers.put(a.id, link.get("approved").getAsBoolean());
            }
            accounts.put(a.id, a);
            seen(a.id);
            if (!a.verified) mailCode(a);
        }
    }

    private static void seen(String id) {
        nextId = Math.max(nextId, Long.parseLong(id) + 1);
    }

    static synchronized String newId() {
        return String.valueOf(nextId++);
    }

    /** Prints the code where a real server would mail or text it. */
    static void mailCode(Account a) {
        System.out.println("verification code for " + a.email + ": " + a.verificationCode);
        System.out.flush();
    }

    static String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    // ---- members and accounts ----

    public static synchronized Member member(String regClientUserId) {
        return regClientUserId == null ? null : members.get(regClientUserId);
    }

    public static synchronized List<Member> members() {
        return new ArrayList<Member>(members.values());
    }

    static synchronized Account account(String id) {
        return id == null ? null : accounts.get(id);
    }

    static synchronized Account accountByEmail(String email) {
        if (email == null) return null;
        for (Account a : accounts.values()) if (a.email.equalsIgnoreCase(email.trim())) return a;
        return null;
    }

    static synchronized List<Account> accounts() {
        return new ArrayList<Account>(accounts.values());
    }

    static synchronized void add(Account a) {
        accounts.put(a.id, a);
    }

    // ---- sessions ----

    static synchronized String signIn(Account a) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) token.append(String.format("%02x", x));
        sessions.put(token.toString(), a.id);
        return token.toString();
    }

    static synchronized void signOut(String token) {
        sessions.remove(token);
    }

    static synchronized void signOutAll(Account a) {
        sessions.values().removeIf(id -> id.equals(a.id));
    }

    /** The account signed in with the request's AuthToken, when it may act for its RegClientUserId. */
    public static synchronized Account session(Req r) {
        String token = r.param("AuthToken");
        Account a = token == null ? null : account(sessions.get(token));
        return a != null && a.actsFor(r.param("RegClientUserId")) ? a : null;
    }

    /** RegClientUserId and AuthToken (any case) belong to a signed-in session. */
    public static boolean authorized(Req r) {
        return session(r) != null;
    }

    // ---- helpers ----

    /** {"StatusCode":code,"Message":message,"ResponseStatus":success}. */
    public static JsonObject status(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("StatusCode", code);
        o.addProperty("Message", message);
        o.addProperty("ResponseStatus", code == 3 || code == 17);
        return o;
    }

    /** The usual answer to a request without a valid session. */
    static JsonObject unauthorized() {
        return status(8, "Your session is no longer valid. Please sign in again.");
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }

    /** "(xxx) xxx-xxxx" from any spelling of a US number; "" for none; null when not 10 digits. */
    static String phone(String text) {
        String d = text == null ? "" : text.replaceAll("\\D", "");
        if (d.length() == 11 && d.startsWith("1")) d = d.substring(1);
        if (d.isEmpty() || d.equals("1")) return "";
        if (d.length() != 10) return null;
        return "(" + d.substring(0, 3) + ") " + d.substring(3, 6) + "-" + d.substring(6);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
