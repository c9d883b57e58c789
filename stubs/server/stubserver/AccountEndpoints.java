// Part of the local replacement server that stands in for the app's backend for runs and tests
// here. Member/* account endpoints (sign-in, registration, member lists, profile, device token)
// and Appointment/Validateaddress.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class AccountEndpoints {
    private AccountEndpoints() {
    }

    static void register() {
        StubServer.route("member/memberloginv17", AccountEndpoints::login);
        StubServer.route("member/memberregistration", AccountEndpoints::registration);
        StubServer.route("member/validateverificationcode", AccountEndpoints::verify);
        StubServer.route("member/step2registration", AccountEndpoints::step2);
        StubServer.route("member/memberlistv17", AccountEndpoints::memberList);
        StubServer.route("member/memberlogout", AccountEndpoints::logout);
        StubServer.route("member/changepassword", AccountEndpoints::changePassword);
        StubServer.route("member/forgotpassword", AccountEndpoints::forgotPassword);
        StubServer.route("member/updatedeviceid", AccountEndpoints::updateDeviceId);
        StubServer.route("member/getprofile", AccountEndpoints::getProfile);
        StubServer.route("member/updateprofile", AccountEndpoints::updateProfile);
        StubServer.route("member/updatememberaddress", AccountEndpoints::updateMemberAddress);
        StubServer.route("appointment/validateaddress", AccountEndpoints::validateAddress);
        StubServer.route("control:devicetoken", AccountEndpoints::deviceToken);
        StubServer.route("control:verificationcode", AccountEndpoints::verificationCode);
        StubServer.route("control:approve", AccountEndpoints::approve);
    }

    // ---- sign-in ----

    /** Member/MemberLoginV17 {UserName, Password, DeviceToken, DeviceType}: answered as Login.java branches. */
    static Object login(Req r) {
        synchronized (Store.class) {
            String email = r.param("UserName"), password = r.param("Password");
            if (Store.blank(email) || Store.blank(password)) return Store.status(1, "E-mail and password are required.");
            Account a = Store.accountByEmail(email);
            if (a == null) return Store.status(12, "No account is registered with this e-mail address.");
            if (!a.password.equals(password)) return Store.status(42, "The password is not correct.");
            if (!Store.blank(r.param("DeviceToken"))) {
                a.deviceToken = r.param("DeviceToken");
                a.deviceType = Store.blank(r.param("DeviceType")) ? "" : r.param("DeviceType");
            }
            if (!a.verified) {
                JsonObject o = Store.status(35, "Your registration is not verified yet. Enter the code we sent you.");
                o.addProperty("RegClientUserId", a.id);
                o.addProperty("IsCaregiver", String.valueOf(a.caregiver));
                return o;
            }
            List<Member> list = ordered(a, a.members());
            if (list.isEmpty()) {
                JsonObject o = Store.status(23, "Please finish your registration with your member id and date of birth.");
                o.addProperty("RegClientUserId", a.id);
                o.addProperty("IsCaregiver", String.valueOf(a.caregiver));
                return o;
            }
            String token = Store.signIn(a);
            Member first = list.get(0);
            JsonObject o = memberFields(first, a, token, Store.status(3, "Signed in successfully."));
            o.addProperty("DisEnorllDate", first.disenrollDate);
            o.addProperty("IsCaregiver", String.valueOf(a.caregiver));
            o.addProperty("UserName", a.displayName());
            o.addProperty("Name", a.displayName());
            o.addProperty("RegClientUserId", a.caregiver ? a.id : first.regClientUserId);
            if (a.caregiver) o.addProperty("Phone", a.phone);
            o.add("MemberList", entries(list, a, token));
            return o;
        }
    }

    /** Approved members first: Login preselects the first entry. */
    private static List<Member> ordered(Account a, List<Member> members) {
        List<Member> list = new ArrayList<Member>();
        for (Member m : members) if (!a.caregiver || Boolean.TRUE.equals(m.caregivers.get(a.id))) list.add(m);
        for (Member m : members) if (!list.contains(m)) list.add(m);
        return list;
    }

    private static JsonArray entries(List<Member> list, Account a, String token) {
        JsonArray arr = new JsonArray();
        for (Member m : list) {
            JsonObject e = memberFields(m, a, token, new JsonObject());
            e.addProperty("Name", m.name());
            e.addProperty("DateOfBirth", m.dob + "T00:00:00");
            e.addProperty("ApprovedStatus", a.caregiver && !Boolean.TRUE.equals(m.caregivers.get(a.id)) ? "0" : "1");
            e.addProperty("DisEnrollDate", m.disenrollDate);
            e.addProperty("PayerPhone", m.payerPhone);
            e.addProperty("CaregiverID", a.caregiver ? a.id : "0");
            arr.add(e);
        }
        return arr;
    }

    /** The keys LoginResponse, MemberList and GetUserProfileResponse share. */
    private static JsonObject memberFields(Member m, Account a, String token, JsonObject o) {
        o.addProperty("MemberId", m.memberId);
        o.addProperty("ClientId", m.clientId);
        o.addProperty("RegClientUserId", m.regClientUserId);
        o.addProperty("AuthToken", token);
        o.addProperty("RegUserName", a.email);
        o.addProperty("EmailId", a.email);
        o.addProperty("Phone", m.phone);
        o.addProperty("Address", m.address1);
        o.addProperty("City", m.city);
        o.addProperty("County", m.county);
        o.addProperty("State", m.state);
        o.addProperty("Zip", m.zip);
        o.addProperty("PayerCode", m.payerCode);
        o.addProperty("PayerName", m.payerName);
        o.addProperty("BenefitCode", m.benefitCode);
        o.addProperty("Isdeceased", m.isDeceased);
        return o;
    }

    /** Member/MemberLogout {AuthToken, RegClientUserId}. */
    static Object logout(Req r) {
        synchronized (Store.class) {
            Account a = Store.session(r);
            if (a == null) return Store.unauthorized();
            Store.signOut(r.param("AuthToken"));
            a.deviceToken = "";
            return Store.status(3, "You have been signed out.");
        }
    }

    /** Member/ChangePassword {EmailId, Password, RegClientUserId, AuthToken, OldPassword}: 17 on success, then sign in again. */
    static Object changePassword(Req r) {
        synchronized (Store.class) {
            Account a = Store.session(r);
            if (a == null) return Store.unauthorized();
            String password = r.param("Password");
            if (Store.blank(password)) return Store.status(1, "A new password is required.");
            if (!a.email.equalsIgnoreCase(String.valueOf(r.param("EmailId")).trim())) {
                return Store.status(12, "The e-mail address does not belong to the signed-in account.");
            }
            if (!a.password.equals(r.param("OldPassword"))) return Store.status(42, "The old password is not correct.");
            if (password.length() < 8) return Store.status(42, "The password must have at least 8 characters.");
            a.password = password;
            Store.signOutAll(a);
            return Store.status(17, "Your password has been changed. Please sign in again.");
        }
    }

    /** Member/ForgotPassword {EmailId}: a temporary password is "mailed" (printed). */
    static Object forgotPassword(Req r) {
        synchronized (Store.class) {
            Account a = Store.accountByEmail(r.param("EmailId"));
            if (a == null) return Store.status(11, "No account is registered with this e-mail address.");
            a.password = "Tmp#" + Store.newCode() + "x";
            System.out.println("temporary password for " + a.email + ": " + a.password);
            System.out.flush();
            return Store.status(3, "A temporary password has been sent to " + a.email + ".");
        }
    }

    // ---- registration ----

    /** Member/MemberRegistration {EmailId, Phone, Password, Emailverify, Phoneverify, IsCaregiver}. */
    static Object registration(Req r) {
        synchronized (Store.class) {
            String email = r.param("EmailId"), password = r.param("Password");
            if (Store.blank(email) || Store.blank(password)) return Store.status(1, "E-mail and password are required.");
            email = email.trim();
            String phone = Store.phone(r.param("Phone"));
            if (phone == null) return Store.status(24, "The phone number must have 10 digits.");
            boolean byPhone = "true".equalsIgnoreCase(r.param("Phoneverify"));
            if (byPhone && phone.isEmpty()) return Store.status(1, "A phone number is needed to verify by phone.");
            Account a = Store.accountByEmail(email);
            if (a != null) {
                if (!a.verified) {
                    Store.mailCode(a);
                    return Store.status(21, "A verification code was already sent to you. Please enter it.");
                }
                if (a.members().isEmpty()) {
                    return Store.status(34, "Your registration is not complete. Please enter your member details.");
                }
                return Store.status(6, "This e-mail address is already registered.");
            }
            if (!phone.isEmpty()) {
                for (Account other : Store.accounts()) {
                    if (phone.equals(other.phone)) return Store.status(26, "This phone number is already registered.");
                }
            }
            a = new Account();
            a.id = Store.newId();
            a.email = email;
            a.password = password;
            a.phone = phone;
            a.name = "";
            String caregiver = r.param("IsCaregiver");
            a.caregiver = "true".equalsIgnoreCase(caregiver) || "1".equals(caregiver);
            a.verificationCode = Store.newCode();
            Store.add(a);
            Store.mailCode(a);
            JsonObject o = Store.status(3, "You are registered. We sent a verification code to your "
                    + (byPhone ? "phone." : "e-mail."));
            o.addProperty("RegClientId", a.id);
            return o;
        }
    }

    /** Member/Validateverificationcode {EmailId, VerificationCode}. */
    static Object verify(Req r) {
        synchronized (Store.class) {
            String code = r.param("VerificationCode");
            if (Store.blank(code)) return Store.status(1, "Please enter the verification code.");
            Account a = Store.accountByEmail(r.param("EmailId"));
            if (a == null) return Store.status(14, "No registration was found for this e-mail address.");
            if (!code.trim().equals(a.verificationCode)) return Store.status(22, "The verification code is not valid.");
            a.verified = true;
            return Store.status(3, "Your account is verified.");
        }
    }

    /**
     * Member/Step2Registration {EmailId, MemberId, DateOfBirth, IsCaregiver, RegClientUserId,
     * DeviceType, DeviceToken}: links a member record (member id + date of birth) to the account;
     * for a caregiver it adds the member to the list, pending the office's approval.
     */
    static Object step2(Req r) {
        synchronized (Store.class) {
            String memberId = r.param("MemberId"), dob = isoDate(r.param("DateOfBirth"));
            if (Store.blank(memberId) || Store.blank(dob)) return Store.status(1, "Member id and date of birth are required.");
            Account a = Store.accountByEmail(r.param("EmailId"));
            if (a == null) return Store.status(14, "No registration was found for this e-mail address.");
            String reg = r.param("RegClientUserId");
            Member current = Store.member(reg);
            if (!a.id.equals(reg) && !a.actsFor(reg) && !(current != null && current.caregivers.containsKey(a.id))) {
                return Store.unauthorized();
            }
            if (!a.verified) return Store.status(31, "Please verify your registration first.");
            Member m = null;
            for (Member x : Store.members()) {
                if (x.memberId.equalsIgnoreCase(memberId.trim()) && x.dob.equals(dob)) m = x;
            }
            if (m == null) return Store.status(30, "No member was found with this member id and date of birth.");
            if (m.expired()) return Store.status(43, "This member's enrollment has ended.");
            if (!Store.blank(r.param("DeviceToken"))) {
                a.deviceToken = r.param("DeviceToken");
                a.deviceType = Store.blank(r.param("DeviceType")) ? "" : r.param("DeviceType");
            }
            if (a.caregiver) {
                if (m.caregivers.containsKey(a.id)) return Store.status(23, "This member is already on your list.");
                m.caregivers.put(a.id, false);
                return Store.status(3, "The member was added. The office will approve it shortly.");
            }
            if (a.memberRegId != null) return Store.status(23, "This account is already linked to a member.");
            for (Account other : Store.accounts()) {
                if (m.regClientUserId.equals(other.memberRegId)) return Store.status(23, "This member is already registered.");
            }
            a.memberRegId = m.regClientUserId;
            return Store.status(3, "Your registration is complete. You can sign in now.");
        }
    }

    /** "yyyy-MM-dd" from "yyyy-MM-dd", "yyyy-MM-ddTHH:mm:ss" or "MM/dd/yyyy". */
    private static String isoDate(String s) {
        if (s == null) return null;
        s = s.trim();
        if (s.matches("\\d{1,2}/\\d{1,2}/\\d{4}")) {
            String[] p = s.split("/");
            return String.format("%s-%02d-%02d", p[2], Integer.parseInt(p[0]), Integer.parseInt(p[1]));
        }
        return s.split("T")[0];
    }

    /** Member/MemberListV17 {AuthToken, RegClientUserId}: the members the signed-in account acts for. */
    static Object memberList(Req r) {
        synchronized (Store.class) {
            Account a = Store.session(r);
            if (a == null) return Store.unauthorized();
            JsonObject o = Store.status(3, "Member list.");
            o.add("MemberList", entries(ordered(a, a.members()), a, r.param("AuthToken")));
            return o;
        }
    }

    /** control:approve?MemberId=…&Caregiver=<e-mail>: the office approves a caregiver's member. */
    static Object approve(Req r) {
        synchronized (Store.class) {
            Account a = Store.accountByEmail(r.param("Caregiver"));
            for (Member m : Store.members()) {
                if (a != null && m.memberId.equalsIgnoreCase(String.valueOf(r.param("MemberId"))) && m.caregivers.containsKey(a.id)) {
                    m.caregivers.put(a.id, true);
                    return Store.status(3, "approved");
                }
            }
            return Store.status(14, "no such caregiver link");
        }
    }

    // ---- device token ----

    /** Member/UpdateDeviceId {AuthToken, DeviceId, RegClientUserId, DeviceType}. */
    static Object updateDeviceId(Req r) {
        synchronized (Store.class) {
            Account a = Store.session(r);
            if (a == null) return Store.unauthorized();
            if (Store.blank(r.param("DeviceId"))) return Store.status(1, "DeviceId is required.");
            a.deviceToken = r.param("DeviceId");
            a.deviceType = Store.blank(r.param("DeviceType")) ? "" : r.param("DeviceType");
            return Store.status(3, "Device updated.");
        }
    }

    /** control:devicetoken?RegClientUserId=…: the push token stored for that account or member. */
    static Object deviceToken(Req r) {
        synchronized (Store.class) {
            Account a = accountFor(r.param("RegClientUserId"));
            if (a == null) return Store.status(14, "no such account");
            JsonObject o = Store.status(3, "device token");
            o.addProperty("RegClientUserId", a.id);
            o.addProperty("DeviceToken", a.deviceToken);
            o.addProperty("DeviceType", a.deviceType);
            return o;
        }
    }

    /** The account with this id, else the member account linked to this member, else a caregiver's. */
    private static Account accountFor(String id) {
        Account a = Store.account(id);
        if (a != null) return a;
        for (Account x : Store.accounts()) if (!x.caregiver && id != null && id.equals(x.memberRegId)) return x;
        Member m = Store.member(id);
        return m == null || m.caregivers.isEmpty() ? null : Store.account(m.caregivers.keySet().iterator().next());
    }

    /** control:verificationcode?EmailId=…: the code last "mailed" to that address. */
    static Object verificationCode(Req r) {
        synchronized (Store.class) {
            Account a = Store.accountByEmail(r.param("EmailId"));
            if (a == null) return Store.status(14, "no such account");
            JsonObject o = Store.status(3, "verification code");
            o.addProperty("VerificationCode", a.verificationCode);
            o.addProperty("Verified", a.verified);
            return o;
        }
    }

    // ---- profile and address ----

    /** Member/GetProfile ?regClientUserId&authToken&clientId. */
    static Object getProfile(Req r) {
        synchronized (Store.class) {
            Account a = Store.session(r);
            if (a == null) return Store.unauthorized();
            Member m = Store.member(r.param("RegClientUserId"));
            if (m == null) return Store.status(14, "There is no member profile for this user.");
            JsonObject o = memberFields(m, a, r.param("AuthToken"), Store.status(3, "Profile."));
            o.addProperty("IsCaregiver", String.valueOf(a.caregiver));
            o.addProperty("UserName", m.name());
            o.addProperty("Name", m.name());
            o.addProperty("DisEnorllDate", m.disenrollDate);
            o.add("RefAssistiveDevices", assistiveDevices());
            o.add("SelectedAssistiveDevices", StubServer.gson.toJsonTree(m.assistiveDevices));
            o.add("RefNotificationTypes", idNames(Store.arr(StubServer.seed, "notificationTypes")));
            o.add("SelectedNotificationTypes", StubServer.gson.toJsonTree(m.notificationTypes));
            return o;
        }
    }

    /**
     * Member/UpdateProfile {RegClientUserId, AuthToken, ClientId, MemberId, Address, City, County,
     * State, Zip, Phone, SelectedAssistiveDevices:[int]}.
     */
    static Object updateProfile(Req r) {
        synchronized (Store.class) {
            Account a = Store.session(r);
            if (a == null) return Store.unauthorized();
            Member m = Store.member(r.param("RegClientUserId"));
            if (m == null) return Store.status(14, "There is no member profile for this user.");
            if (!Store.blank(r.param("MemberId")) && !m.memberId.equalsIgnoreCase(r.param("MemberId"))) {
                return Store.status(12, "The member id does not match this user.");
            }
            List<Integer> devices = new ArrayList<Integer>();
            JsonArray known = assistiveDevices();
            for (JsonElement e : Store.arr(r.json(), "SelectedAssistiveDevices")) {
                boolean found = false;
                for (JsonElement k : known) found |= k.getAsJsonObject().get("Id").getAsInt() == e.getAsInt();
                if (!found) return Store.status(24, "Unknown assistive device " + e + ".");
                devices.add(e.getAsInt());
            }
            JsonObject problem = updateAddress(m, r.param("Address"), r.param("City"), r.param("State"),
                    r.param("Zip"), r.param("County"), r.param("Phone"));
            if (problem != null) return problem;
            m.assistiveDevices.clear();
            m.assistiveDevices.addAll(devices);
            return Store.status(3, "Your profile has been updated.");
        }
    }

    /** Member/UpdateMemberAddress {RegClientUserId, AuthToken, ClientId, MemberId, Address1, City, State, Zip, County, Phone}. */
    static Object updateMemberAddress(Req r) {
        synchronized (Store.class) {
            Account a = Store.session(r);
            JsonObject o;
            Member m = Store.member(r.param("RegClientUserId"));
            if (a == null) o = Store.unauthorized();
            else if (m == null) o = Store.status(14, "There is no member profile for this user.");
            else if (!Store.blank(r.param("MemberId")) && !m.memberId.equalsIgnoreCase(r.param("MemberId"))) {
                o = Store.status(12, "The member id does not match this user.");
            } else {
                o = updateAddress(m, r.param("Address1"), r.param("City"), r.param("State"), r.param("Zip"),
                        r.param("County"), r.param("Phone"));
                if (o == null) o = Store.status(3, "Your address has been updated.");
            }
            // EditAddressUpdateResponse holds StatusCode as text.
            o.addProperty("StatusCode", o.get("StatusCode").getAsString());
            return o;
        }
    }

    /** Checks and stores a home address and phone; null when saved, else the refusal. */
    private static JsonObject updateAddress(Member m, String street, String city, String state, String zip,
                                            String county, String phoneText) {
        String phone = Store.phone(phoneText);
        if (phone == null || phone.isEmpty()) return Store.status(24, "The phone number must have 10 digits.");
        String problem = PlaceEndpoints.addressProblem(street, city, state, zip);
        if (problem != null) return Store.status(29, problem);
        state = PlaceEndpoints.stateCode(state);
        JsonObject place = PlaceEndpoints.placeAt(street, zip);
        if (Store.blank(county)) {
            if (place != null) county = Store.str(place, "county").replaceAll(" County$", "");
            else if (zip.trim().equals(m.zip)) county = m.county;
            else county = "";
        }
        if (place != null) {
            m.latitude = place.get("lat").getAsDouble();
            m.longitude = place.get("lng").getAsDouble();
        }
        m.address1 = street.trim();
        m.city = city.trim();
        m.state = state;
        m.zip = zip.trim();
        m.county = county.trim();
        m.phone = phone;
        return null;
    }

    /** Appointment/Validateaddress {Authtoken, RegClientUserId, OriginAddress, DestinationAddress}. */
    static Object validateAddress(Req r) {
        Account a = Store.session(r);
        if (a == null) return Store.unauthorized();
        String origin = r.param("OriginAddress"), destination = r.param("DestinationAddress");
        if (Store.blank(origin) && Store.blank(destination)) return Store.status(1, "An address is required.");
        for (String[] which : new String[][]{{"Origin", origin}, {"Destination", destination}}) {
            if (Store.blank(which[1])) continue;
            String problem = PlaceEndpoints.oneLineProblem(which[1]);
            if (problem != null) return Store.status(29, which[0] + " address: " + problem);
        }
        return Store.status(3, "The address is valid.");
    }

    // ---- reference lists ----

    /** Assistive devices of the seed's "reference" section, as [{Id, Name}]. */
    static JsonArray assistiveDevices() {
        JsonObject ref = StubServer.seed.has("reference") ? StubServer.seed.getAsJsonObject("reference") : new JsonObject();
        for (java.util.Map.Entry<String, JsonElement> e : ref.entrySet()) {
            if (e.getKey().equalsIgnoreCase("assistiveDevices") && e.getValue().isJsonArray()) {
                return idNames(e.getValue().getAsJsonArray());
            }
        }
        return new JsonArray();
    }

    /** [{Id, Name}] from entries keyed Id/Name in any case. */
    private static JsonArray idNames(JsonArray list) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            JsonObject o = new JsonObject();
            for (java.util.Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                if (f.getKey().equalsIgnoreCase("id")) o.addProperty("Id", f.getValue().getAsInt());
                if (f.getKey().equalsIgnoreCase("name")) o.addProperty("Name", f.getValue().getAsString());
            }
            out.add(o);
        }
        return out;
    }
}
