// Part of the local replacement server that stands in for the app's backend for runs and tests
// here. The ride endpoints (Appointment/* and trip/* except messaging): reference lists, booking,
// listing, details, return rides, cancelling, rating, tracking and the on-demand (Lyft) calls,
// plus control:dispatch, where a test plays the transport office (driver, vehicle, status).
// Keys, status codes and date/time formats are the ones the app's models and screens read.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.RideStore.Leg;
import stubserver.RideStore.Place;

final class RideEndpoints {
    private RideEndpoints() {
    }

    public static void register() {
        on("appointment/triptypelist", RideEndpoints::tripTypes);
        on("appointment/providerlist", RideEndpoints::providers);
        on("appointment/requestride", RideEndpoints::requestRide);
        on("appointment/scheduledrides", RideEndpoints::scheduledRides);
        on("appointment/ridedetails", RideEndpoints::rideDetails);
        on("appointment/activateride", RideEndpoints::activateRide);
        on("appointment/updatereturnridetime", RideEndpoints::updateReturnRideTime);
        on("appointment/returnride", RideEndpoints::returnRide);
        on("trip/membercanceltrip", RideEndpoints::cancelTrip);
        on("appointment/cancellyftride", RideEndpoints::cancelLyftRide);
        on("appointment/rating", RideEndpoints::rating);
        on("appointment/getestimatedtime", RideEndpoints::estimatedTime);
        on("trip/getdrivingdistanceinmiles", RideEndpoints::drivingDistance);
        on("appointment/getcurrentridestatus", r -> current(r, 0));
        on("appointment/getcurrentridedetails", r -> current(r, 1));
        on("appointment/getcurrentridetrackdata", r -> current(r, 2));
        on("appointment/getlyftreasons", RideEndpoints::lyftReasons);
        on("appointment/getlyftstatus", RideEndpoints::lyftStatus);
        on("appointment/lyftassign", RideEndpoints::lyftAssign);
        on("appointment/lyftreassign", RideEndpoints::lyftReassign);
        on("appointment/lyfteta", RideEndpoints::lyftEta);
        on("control:dispatch", RideEndpoints::dispatch);
    }

    /** Every ride handler runs under the server's one lock. */
    private static void on(String key, Handler h) {
        StubServer.route(key, r -> {
            synchronized (Store.class) {
                return h.handle(r);
            }
        });
    }

    private static JsonObject notFound() {
        return Store.status(14, "This trip was not found.");
    }

    // ---- reference lists ----

    private static JsonObject ref() {
        JsonElement e = StubServer.seed.get("reference");
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** A copy of a seed list with "selected" (or another flag) false on each entry. */
    private static JsonArray choices(String key, String flag) {
        JsonArray out = new JsonArray();
        for (JsonElement e : Store.arr(ref(), key)) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty(flag, false);
            out.add(o);
        }
        return out;
    }

    /** Appointment/TripTypeList ?clientId&RegClientUserId&AuthToken&PayerCode&Payername. */
    static Object tripTypes(Req r) {
        if (Store.session(r) == null) return Store.unauthorized();
        JsonObject o = Store.status(3, "Trip types.");
        o.add("ObjLstTripTypes", choices("TripTypes", "selected"));
        o.add("ObjLstMedicalReasons", choices("MedicalReasons", "selected"));
        o.add("ObjLstNonMedicalReasons", choices("NonMedicalReasons", "selected"));
        o.add("ObjLstMOTList", choices("ModesOfTransport", "selected"));
        return o;
    }

    /** Appointment/ProviderList ?ClientId&RegClientUserId&AuthToken&DOS&PUZip&DOZip&State: standard and on-demand providers serving the pickup state. */
    static Object providers(Req r) {
        if (Store.session(r) == null) return Store.unauthorized();
        LocalDate day = date(r.param("DOS"));
        if (day == null) return Store.status(1, "The date of service is required.");
        if (day.isBefore(LocalDate.now())) return Store.status(1, "The date of service has passed.");
        String state = PlaceEndpoints.stateCode(r.param("State"));
        JsonArray standard = new JsonArray(), onDemand = new JsonArray();
        for (JsonElement e : Store.arr(ref(), "Providers")) {
            JsonObject p = e.getAsJsonObject();
            JsonArray states = Store.arr(p, "States");
            if (state != null && states.size() > 0 && !states.contains(new JsonPrimitive(state))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("ProviderName", Store.str(p, "ProviderName"));
            o.addProperty("ProviderId", Store.str(p, "ProviderId"));
            o.addProperty("ProviderRating", Store.str(p, "ProviderRating"));
            o.addProperty("selected", false);
            (p.has("OnDemand") && p.get("OnDemand").getAsBoolean() ? onDemand : standard).add(o);
        }
        JsonObject unassigned = unassigned();
        JsonObject o = Store.status(3, "Providers.");
        o.addProperty("ProviderID", Store.str(unassigned, "ProviderId"));
        o.addProperty("ProviderName", Store.str(unassigned, "ProviderName"));
        o.addProperty("ProviderRating", Store.str(unassigned, "ProviderRating"));
        o.add("ProviderList", standard);
        o.add("LyftProviderList", onDemand);
        return o;
    }

    private static JsonObject unassigned() {
        JsonElement e = ref().get("UnassignedProvider");
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** The seed provider with this id, or null. */
    private static JsonObject provider(String id) {
        for (JsonElement e : Store.arr(ref(), "Providers")) {
            if (Store.str(e.getAsJsonObject(), "ProviderId").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * Sets the leg's provider from ProviderId / IsUnassigned (ids 0 and 312 and "true" mean
     * unassigned, as the app sends them); false when the id names no provider.
     */
    private static boolean assignProvider(Req r, Leg l) {
        String id = r.param("ProviderId") == null ? "" : r.param("ProviderId").trim();
        JsonObject none = unassigned();
        if ("true".equalsIgnoreCase(r.param("IsUnassigned")) || id.isEmpty() || id.equals("0")
                || id.equals(Store.str(none, "ProviderId"))) {
            l.providerId = Store.str(none, "ProviderId");
            l.providerName = Store.str(none, "ProviderName");
            l.onDemand = false;
            return true;
        }
        JsonObject p = provider(id);
        if (p == null) return false;
        l.providerId = id;
        l.providerName = Store.str(p, "ProviderName");
        l.onDemand = p.has("OnDemand") && p.get("OnDemand").getAsBoolean();
        return true;
    }

    // ---- booking ----

    /** A leg end from the request's Pu... or Do... keys. */
    private static Place place(Req r, String prefix, String facilityKey, String addressKey, String latKey, String lngKey) {
        Place p = new Place();
        p.facility = text(r, facilityKey);
        p.street = text(r, prefix + "Street").trim();
        p.city = text(r, prefix + "City");
        p.state = text(r, prefix + "State");
        p.zip = text(r, prefix + "Zip");
        p.county = text(r, prefix + "County");
        p.phone = text(r, prefix + "Telephone");
        p.address = addressKey == null || Store.blank(r.param(addressKey)) ? p.line() : r.param(addressKey);
        p.lat = number(latKey == null ? null : r.param(latKey));
        p.lng = number(lngKey == null ? null : r.param(lngKey));
        RideStore.locate(p);
        return p;
    }

    private static String text(Req r, String key) {
        String v = r.param(key);
        return v == null ? "" : v;
    }

    private static Double number(String s) {
        try {
            return Store.blank(s) ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** "yyyy-MM-dd", "yyyy-MM-dd'T'HH:mm:ss" or "MM/dd/yyyy ..." as a date; null otherwise. */
    static LocalDate date(String s) {
        if (Store.blank(s)) return null;
        String t = s.trim();
        try {
            if (t.matches("\\d{4}-\\d{2}-\\d{2}.*")) return LocalDate.parse(t.substring(0, 10));
            if (t.matches("\\d{1,2}/\\d{1,2}/\\d{4}.*")) {
                return LocalDate.parse(t.split(" ")[0], DateTimeFormatter.ofPattern("M/d/yyyy", Locale.US));
            }
        } catch (RuntimeException ignored) {
            // not a date
        }
        return null;
    }

    /** "HH:mm:ss" or "HH:mm" as "HH:mm:ss"; null otherwise. */
    static String time(String s) {
        if (Store.blank(s)) return null;
        try {
            return LocalTime.parse(s.trim()).format(RideStore.TIME);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String nowTime() {
        return LocalTime.now().format(RideStore.TIME);
    }

    private static JsonObject expired(Member m) {
        return Store.status(43, "Your eligibility for rides ended on " + m.disenrollDate.split("T")[0]
                + ". Please call for assistance.");
    }

    /** Sends an on-demand leg to the provider: it gets ride ids and waits for a driver. */
    private static void release(Leg l) {
        if (l.onDemand && l.rideId.isEmpty()) RideStore.newLyftRide(l);
        l.status = l.onDemand ? RideStore.LOOKING_FOR_DRIVER : RideStore.SCHEDULED;
    }

    /**
     * Appointment/RequestRide (RequestRideParam): a booking with its outbound leg, and with
     * IsReturn "1" a pending return leg (no pickup time yet). ID = appointment id, TripId = the
     * outbound leg.
     */
    static Object requestRide(Req r) {
        Account a = Store.session(r);
        if (a == null) return Store.unauthorized();
        Member m = RideStore.member(r, a);
        if (m == null) return Store.status(12, "This member was not found.");
        if (m.expired()) return expired(m);
        LocalDate day = date(r.param("AppointmentDate"));
        String time = time(r.param("AppointmentTime"));
        if (day == null || time == null) return Store.status(1, "The appointment date and time are required.");
        if (day.isBefore(LocalDate.now())) return Store.status(1, "The appointment date has passed.");
        Place pu = place(r, "Pu", "PUFacilityName", "OriginAddress", "OriginLatitude", "OriginLongitude");
        Place dropoff = place(r, "Do", "DoFacilityName", "DestinationAddress", "DestLatitude", "DestLongitude");
        if (pu.street.isEmpty() || dropoff.street.isEmpty()) return Store.status(1, "The pickup and drop-off addresses are required.");

        Leg out = new Leg();
        if (!assignProvider(r, out)) return Store.status(1, "This provider is not available.");
        out.appointmentId = RideStore.newAppointmentId();
        out.tripId = RideStore.newTripId();
        out.legCd = 1;
        out.memberReg = m.regClientUserId;
        out.memberId = m.memberId;
        out.clientId = m.clientId;
        out.date = day;
        out.time = time;
        out.tripType = text(r, "TripType");
        out.tripTypeId = text(r, "TripTypeID");
        out.reason = !Store.blank(r.param("MedicalTripType")) ? r.param("MedicalTripType") : text(r, "NonMedicalTripType");
        out.mot = text(r, "MOT");
        out.motValue = text(r, "MOTValue");
        out.pu = pu;
        out.dropoff = dropoff;
        release(out);
        RideStore.legs.add(out);
        if ("1".equals(r.param("IsReturn"))) {
            Leg back = returnLeg(out, 2);
            back.pu = dropoff.copy();
            back.dropoff = pu.copy();
            back.date = day;
            back.time = RideStore.NO_TIME;
            back.status = RideStore.PENDING;
            RideStore.legs.add(back);
        }
        JsonObject o = Store.status(3, "Your ride has been scheduled.");
        o.addProperty("ID", String.valueOf(out.appointmentId));
        o.addProperty("IsConfirmed", "false");
        o.addProperty("TripId", String.valueOf(out.tripId));
        return o;
    }

    /** A new leg of the same booking, member, provider and mode of transport. */
    private static Leg returnLeg(Leg base, int legCd) {
        Leg l = new Leg();
        l.appointmentId = base.appointmentId;
        l.tripId = RideStore.newTripId();
        l.legCd = legCd;
        l.memberReg = base.memberReg;
        l.memberId = base.memberId;
        l.clientId = base.clientId;
        l.tripType = base.tripType;
        l.tripTypeId = base.tripTypeId;
        l.reason = base.reason;
        l.mot = base.mot;
        l.motValue = base.motValue;
        l.providerId = base.providerId;
        l.providerName = base.providerName;
        l.onDemand = base.onDemand;
        return l;
    }

    /**
     * Appointment/ReturnRide (AdditionalReturnRideParam): one more leg of booking AppointmentId,
     * from the drop-off of leg LegCd (Pu* are sent empty) to the Do* address (the member's home).
     * IsPending 1 = no time yet.
     */
    static Object returnRide(Req r) {
        Account a = Store.session(r);
        if (a == null) return Store.unauthorized();
        Member m = RideStore.member(r, a);
        if (m == null) return Store.status(12, "This member was not found.");
        if (m.expired()) return expired(m);
        List<Leg> booking = RideStore.appointment(r.param("AppointmentId"));
        if (booking.isEmpty() || !booking.get(0).memberReg.equals(m.regClientUserId)) return notFound();
        Leg base = null;
        int maxLeg = 0;
        for (Leg l : booking) {
            if (String.valueOf(l.legCd).equals(text(r, "LegCd").trim())) base = l;
            maxLeg = Math.max(maxLeg, l.legCd);
        }
        if (base == null) {
            for (Leg l : booking) if (!l.cancelled) base = l;
        }
        if (base == null) return Store.status(24, "This trip was cancelled.");
        Leg l = returnLeg(base, maxLeg + 1);
        if (!assignProvider(r, l)) return Store.status(1, "This provider is not available.");
        if (!Store.blank(r.param("MOTName"))) l.mot = r.param("MOTName");
        if (!Store.blank(r.param("MOTValue"))) l.motValue = r.param("MOTValue");
        if (!Store.blank(r.param("TripType"))) l.tripType = r.param("TripType");
        LocalDate day = date(r.param("AppointmentDate"));
        l.date = day == null ? base.date : day;
        boolean pending = "1".equals(r.param("IsPending"));
        l.time = pending ? RideStore.NO_TIME : time(r.param("AppointmentTime"));
        if (!pending && (day == null || l.time == null)) return Store.status(1, "The pickup date and time are required.");
        if (l.date.isBefore(LocalDate.now())) return Store.status(1, "The pickup date has passed.");
        if (pending) l.status = RideStore.PENDING;
        else release(l);
        l.pu = Store.blank(r.param("PuStreet")) ? base.dropoff.copy() : place(r, "Pu", "PUFacilityName", null, null, null);
        l.dropoff = Store.blank(r.param("DoStreet")) ? booking.get(0).pu.copy() : place(r, "Do", "DoFacilityName", null, null, null);
        RideStore.legs.add(l);
        JsonObject o = Store.status(3, "Your return ride has been scheduled.");
        o.addProperty("ID", String.valueOf(l.appointmentId));
        o.addProperty("IsConfirmed", "false");
        o.addProperty("TripId", String.valueOf(l.tripId));
        return o;
    }

    // ---- lists and details ----

    /**
     * Appointment/ScheduledRides ?clientId&RegClientUserId&AuthToken&Email&PhoneNo&MemberId[&FilterBy]:
     * the member's legs; FilterBy Past / Today / Future by the leg's day (cancelled legs too, shown
     * with status 53), none = today and later, not cancelled (the return-ride list). 14 with an
     * empty list when there are none.
     */
    static Object scheduledRides(Req r) {
        Account a = Store.session(r);
        if (a == null) return Store.unauthorized();
        Member m = RideStore.member(r, a);
        if (m == null) return Store.status(12, "This member was not found.");
        String filter = r.param("FilterBy") == null ? "" : r.param("FilterBy").trim();
        LocalDate today = LocalDate.now();
        List<Leg> list = new ArrayList<Leg>();
        for (Leg l : RideStore.legs) {
            if (!l.memberReg.equals(m.regClientUserId) || (l.cancelled && filter.isEmpty())) continue;
            int c = l.date.compareTo(today);
            boolean in;
            if (filter.isEmpty()) in = c >= 0;
            else if (filter.equalsIgnoreCase("Past")) in = c < 0;
            else if (filter.equalsIgnoreCase("Today")) in = c == 0;
            else if (filter.equalsIgnoreCase("Future")) in = c > 0;
            else return Store.status(1, "FilterBy must be Past, Today or Future.");
            if (in) list.add(l);
        }
        // By day, then each booking's legs together in leg order (bookings by their first time that day).
        Map<Leg, String> first = new HashMap<Leg, String>();
        for (Leg l : list) first.put(l, firstTime(list, l));
        list.sort(Comparator.comparing((Leg l) -> l.date).thenComparing(first::get)
                .thenComparingInt(l -> l.appointmentId).thenComparingInt(l -> l.legCd));
        JsonArray rides = new JsonArray();
        for (Leg l : list) rides.add(RideStore.rideModel(l));
        JsonObject o = list.isEmpty() ? Store.status(14, "No rides found.") : Store.status(3, "Rides.");
        o.add("RidesList", rides);
        return o;
    }

    /** The earliest pickup time among the listed legs of l's booking on l's day. */
    private static String firstTime(List<Leg> list, Leg l) {
        String first = l.time;
        for (Leg x : list) {
            if (x.appointmentId == l.appointmentId && x.date.equals(l.date) && x.time.compareTo(first) < 0) first = x.time;
        }
        return first;
    }

    /** Appointment/RideDetails ?tripID&RegClientUserId&AuthToken&MemberId (ScheduleRideDetailsResponse). */
    static Object rideDetails(Req r) {
        Account a = Store.session(r);
        if (a == null) return Store.unauthorized();
        Leg l = RideStore.trip(r.param("tripID"));
        if (!RideStore.mayAct(a, l)) return notFound();
        int maxLeg = 0, total = 0;
        for (Leg x : RideStore.appointment(String.valueOf(l.appointmentId))) {
            if (x.cancelled) continue;
            maxLeg = Math.max(maxLeg, x.legCd);
            total++;
        }
        JsonObject o = Store.status(3, "Ride details.");
        o.addProperty("AppointmentDate", l.date.atStartOfDay().format(RideStore.ISO));
        o.addProperty("PickupTime", l.time);
        o.addProperty("OriginAddress", l.pu.address);
        o.addProperty("DestinationAddress", l.dropoff.address);
        o.addProperty("LegCD", String.valueOf(l.legCd));
        o.addProperty("MaxLegCd", String.valueOf(maxLeg));
        o.addProperty("PuTelephone", l.pu.phone);
        o.addProperty("DoTelephone", l.dropoff.phone);
        o.addProperty("TotalLeg", String.valueOf(total));
        return o;
    }

    // ---- pickup now ----

    /** Appointment/ActivateRide {AuthToken, RegClientUserId, AppointmentDetailId, AppointmentDate, AppointmentTime}: a pending leg gets its pickup time (default now). */
    static Object activateRide(Req r) {
        Account a = Store.session(r);
        if (a == null) return Store.unauthorized();
        Leg l = RideStore.trip(r.param("AppointmentDetailId"));
        if (!RideStore.mayAct(a, l)) return notFound();
        if (l.status != RideStore.PENDING || l.cancelled) return Store.status(24, "This ride already has a pickup time.");
        LocalDate day = date(r.param("AppointmentDate"));
        String time = time(r.param("AppointmentTime"));
        l.date = day == null ? LocalDate.now() : day;
        l.time = time == null ? nowTime() : time;
        release(l);
        JsonObject o = Store.status(3, "We are sending a driver to pick you up.");
        o.addProperty("TripId", String.valueOf(l.tripId));
        o.addProperty("TripStatus", String.valueOf(l.status));
        o.addProperty("IsConfirmed", l.confirmed);
        o.addProperty("IsCanceled", l.cancelled);
        o.addProperty("IsDriverAssigned", l.driverAssigned());
        o.addProperty("IsOnDemandProvider", l.onDemand);
        return o;
    }

    /**
     * Appointment/UpdateReturnRideTime {MemberId, RegClientUserId, legcd, AppAppointmentId,
     * Authtoken, emailid}: the member of leg legcd is ready; the booking's next leg is picked up
     * now. 45 when there is nothing to activate.
     */
    static Object updateReturnRideTime(Req r) {
        Account a = Store.session(r);
        if (a == null) return Store.unauthorized();
        Leg leg = null, next = null;
        for (Leg l : RideStore.appointment(r.param("AppAppointmentId"))) {
            if (String.valueOf(l.legCd).equals(text(r, "legcd").trim())) leg = l;
            else if (leg != null && next == null && !l.cancelled) next = l;
        }
        if (!RideStore.mayAct(a, leg)) return notFound();
        if (leg.patientReady) return Store.status(45, "Your pickup request was already sent.");
        if (next == null || next.done()) return Store.status(45, "There is no return ride to send for this trip.");
        leg.patientReady = true;
        next.date = LocalDate.now();
        next.time = nowTime();
        if (next.status == RideStore.PENDING) release(next);
        JsonObject o = Store.status(3, "Thanks! We told the driver you are ready to be picked up.");
        o.addProperty("TripId", String.valueOf(next.tripId));
        return o;
    }

    // ---- cancelling ----

    private static boolean cancellable(Leg l) {
        if (l.cancelled) return false;
        switch (l.status) {
            case RideStore.PICKED_UP:
            case RideStore.DROPPED_OFF:
            case RideStore.COMPLETED:
            case RideStore.ON_DEMAND_COMPLETED:
            case RideStore.DRIVER_LATE:
                return false;
            default:
                return true;
        }
    }

    private static void cancel(Leg l) {
        l.cancelled = true;
        l.status = RideStore.CANCELLED;
    }

    /**
     * trip/MemberCancelTrip (CancelRideParam: Id = appointment id, AppointmentTime = the leg's
     * pickup time, RideId for on-demand legs, isCancelFutureTrips "1" = every trip of the member
     * that day): 19 when cancelled.
     */
    static Object cancelTrip(Req r) {
        Account a = Store.session(r);
        if (a == null) return Store.unauthorized();
        Leg target = RideStore.lyftRide(r.param("RideId"), null);
        if (target == null) {
            String time = time(r.param("AppointmentTime"));
            for (Leg l : RideStore.appointment(r.param("Id"))) {
                if (target == null && !l.cancelled && l.time.equals(time)) target = l;
            }
        }
        if (!RideStore.mayAct(a, target)) return notFound();
        if (!cancellable(target)) return Store.status(24, "This trip can no longer be cancelled. Please call for assistance.");
        List<Leg> legs = new ArrayList<Leg>();
        legs.add(target);
        if ("1".equals(r.param("isCancelFutureTrips"))) {
            for (Leg l : RideStore.legs) {
                if (l != target && l.memberReg.equals(target.memberReg) && l.date.equals(target.date) && cancellable(l)) legs.add(l);
            }
        }
        for (Leg l : legs) cancel(l);
        JsonObject o = Store.status(19, legs.size() == 1 ? "Your trip has been cancelled."
                : "Your " + legs.size() + " trips on " + target.date.format(DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US))
                + " have been cancelled.");
        o.addProperty("IsCancelled", "true");
        return o;
    }

    /** Appointment/CancelLyftRide (CancelRideParam RideId/LyftPId, or CancelLyftRideParam rideId/lyftpId): cancels the on-demand ride. */
    static Object cancelLyftRide(Req r) {
        Account a = Store.session(r);
        if (a == null) return Store.unauthorized();
        Leg l = RideStore.lyftRide(r.param("RideId"), r.param("LyftPId"));
        if (!RideStore.mayAct(a, l)) return notFound();
        if (!l.cancelled && !cancellable(l)) return Store.status(24, "This ride can no longer be cancelled. Please call for assistance.");
        l.lyftCancelled = true;
        if (!l.cancelled) cancel(l);
        JsonObject o = Store.status(3, "Your Lyft ride has been cancelled.");
        o.addProperty("IsCancelled", "true");
        return o;
    }

    // ---- rating ----

    /** Appointment/Rating {AuthToken, AppointmentTime, RegClientUserId, Rating, AppAppointmentId, MemberId}: rates the finished leg at that time. */
    static Object rating(Req r) {
        Account a = Store.session(r);
        if (a == null) return Store.unauthorized();
        String time = time(r.param("AppointmentTime"));
        Leg leg = null;
        for (Leg l : RideStore.appointment(r.param("AppAppointmentId"))) {
            if (leg == null && l.time.equals(time)) leg = l;
        }
        if (!RideStore.mayAct(a, leg)) return notFound();
        int stars;
        try {
            stars = Math.round(Float.parseFloat(text(r, "Rating").trim()));
        } catch (NumberFormatException e) {
            stars = 0;
        }
        if (stars < 1 || stars > 5) return Store.status(1, "Please choose 1 to 5 stars.");
        if (leg.cancelled || (leg.status != RideStore.DROPPED_OFF && leg.status != RideStore.COMPLETED
                && leg.status != RideStore.ON_DEMAND_COMPLETED)) {
            return Store.status(24, "You can rate a ride once it is completed.");
        }
        if (leg.rating > 0) return Store.status(24, "This ride was already rated.");
        leg.rating = stars;
        return Store.status(3, "Thank you for rating your ride.");
    }

    // ---- driver times and distances ----

    /** Appointment/GetEstimatedTime ?tripID&RegClientUserId&AuthToken: Time = driving time of the driver to where it heads. */
    static Object estimatedTime(Req r) {
        Account a = Store.session(r);
        if (a == null) return Store.unauthorized();
        Leg l = RideStore.trip(r.param("tripID"));
        if (!RideStore.mayAct(a, l)) return notFound();
        if (!l.driverAssigned()) return Store.status(38, "A driver has not been assigned to your ride yet.");
        Double d = RideStore.driverMiles(l);
        if (d == null) return Store.status(38, "Your driver's location is not available yet.");
        JsonObject o = Store.status(3, "Estimated time.");
        o.addProperty("Time", RideStore.duration(RideStore.minutes(d)));
        return o;
    }

    /**
     * trip/GetDrivingDistanceInMiles (DriverLocationParam): the driver's distance and driving time
     * to the member (MemberLatitude/Longitude, else the pickup). 40 with Duration "25 mins" /
     * "1 hours 25 mins"; 3 once the driver is there or the member is on board (Duration "h:mm" to
     * the drop-off); 38 no driver (or no driver position); 41 on-demand ride not accepted yet.
     */
    static Object drivingDistance(Req r) {
        Account a = Store.session(r);
        if (a == null) return Store.unauthorized();
        Leg l = RideStore.lyftRide(r.param("RideId"), r.param("LyftId"));
        if (l == null) {
            String booking = Store.blank(r.param("AppointmentId")) ? r.param("TripGroupId") : r.param("AppointmentId");
            for (Leg x : RideStore.appointment(booking)) if (l == null && !x.done()) l = x;
        }
        if (!RideStore.mayAct(a, l)) return notFound();
        JsonObject o;
        boolean arrived = RideStore.arrived(l);
        if (arrived || l.status == RideStore.PICKED_UP) {
            Double d = RideStore.driverMiles(l);
            int min = l.status == RideStore.PICKED_UP && d != null ? RideStore.minutes(d) : 0;
            o = Store.status(3, arrived ? "Your driver has arrived." : "You are on your way.");
            o.addProperty("Duration", (min / 60) + ":" + String.format(Locale.US, "%02d", min % 60));
            o.addProperty("Distance", min == 0 ? "0" : String.format(Locale.US, "%.2f", d));
        } else if (!l.driverAssigned()) {
            return l.onDemand ? Store.status(41, "Lyft has not accepted your ride yet.")
                    : Store.status(38, "A driver has not been assigned to your ride yet.");
        } else {
            Double lat = number(r.param("MemberLatitude")), lng = number(r.param("MemberLongitude"));
            if (lat == null || lng == null) {
                lat = l.pu.lat;
                lng = l.pu.lng;
            }
            if (l.driverLat == null || l.driverLng == null || lat == null || lng == null) {
                return Store.status(38, "Your driver's location is not available yet.");
            }
            double d = RideStore.miles(l.driverLat, l.driverLng, lat, lng);
            o = Store.status(40, String.format(Locale.US, "Your driver is %.1f miles away.", d));
            o.addProperty("Duration", RideStore.duration(RideStore.minutes(d)));
            o.addProperty("Distance", String.format(Locale.US, "%.2f", d));
        }
        o.addProperty("AppointmentID", String.valueOf(l.appointmentId));
        o.addProperty("TripGroupID", String.valueOf(l.appointmentId));
        return o;
    }

    // ---- tracking ----

    /** Appointment/GetCurrentRideStatus, GetCurrentRideDetails, GetCurrentRideTrackData ?tripID&regClientUserId&authtoken. */
    static Object current(Req r, int shape) {
        Account a = Store.session(r);
        if (a == null) return Store.unauthorized();
        Leg l = RideStore.trip(r.param("tripID"));
        if (!RideStore.mayAct(a, l)) return notFound();
        if (shape == 0) return RideStore.rideStatus(l, "Ride status.");
        return shape == 1 ? RideStore.rideDetails(l, "Ride details.") : RideStore.trackData(l, "Ride track data.");
    }

    // ---- on-demand (Lyft) ----

    /** Appointment/GetLyftReasons ?clientId&RegClientUserId&AuthToken. */
    static Object lyftReasons(Req r) {
        if (Store.session(r) == null) return Store.unauthorized();
        JsonObject o = Store.status(3, "Reasons.");
        o.add("objLstReassignLyftReason", choices("LyftReasons", "isSelected"));
        return o;
    }

    /** Appointment/GetLyftStatus ?clientId&RegClientUserId&AuthToken&lyftId&rideId: Message = the ride's state. */
    static Object lyftStatus(Req r) {
        Account a = Store.session(r);
        if (a == null) return Store.unauthorized();
        Leg l = RideStore.lyftRide(r.param("rideId"), r.param("lyftId"));
        if (!RideStore.mayAct(a, l)) return notFound();
        String state;
        if (l.cancelled) state = "canceled";
        else if (l.status == RideStore.PICKED_UP) state = "pickedUp";
        else if (l.done()) state = "droppedOff";
        else if (RideStore.arrived(l)) state = "arrived";
        else if (l.driverAssigned()) state = "accepted";
        else state = "pending";
        return Store.status(3, state);
    }

    /** The leg named by AppointmentDetailId, else the booking's (AppointmentId / TripGroupId) first open leg. */
    private static Leg named(Req r) {
        Leg l = RideStore.trip(r.param("AppointmentDetailId"));
        if (l != null) return l;
        String booking = Store.blank(r.param("AppointmentId")) ? r.param("TripGroupId") : r.param("AppointmentId");
        for (Leg x : RideStore.appointment(booking)) if (!x.done()) return x;
        return null;
    }

    private static void clearDriver(Leg l) {
        l.driverName = "";
        l.driverPhone = "";
        l.vehicleModel = "";
        l.vehicleYear = 0;
        l.driverLat = null;
        l.driverLng = null;
        l.routeUrl = "";
        l.confirmed = false;
    }

    /** Appointment/LyftAssign {ClientId, RegClientUserId, AuthToken, AppointmentId, AppointmentDetailId, TripGroupId}: hands the leg to the on-demand provider. */
    static Object lyftAssign(Req r) {
        Account a = Store.session(r);
        if (a == null) return Store.unauthorized();
        Leg l = named(r);
        if (!RideStore.mayAct(a, l)) return notFound();
        if (!cancellable(l)) return Store.status(24, "This ride can no longer be changed.");
        JsonObject p = null;
        for (JsonElement e : Store.arr(ref(), "Providers")) {
            JsonObject x = e.getAsJsonObject();
            if (p == null && x.has("OnDemand") && x.get("OnDemand").getAsBoolean()) p = x;
        }
        if (p == null) return Store.status(24, "No on-demand provider is available.");
        l.providerId = Store.str(p, "ProviderId");
        l.providerName = Store.str(p, "ProviderName");
        l.onDemand = true;
        clearDriver(l);
        if (l.status != RideStore.PENDING) {
            l.rideId = "";
            release(l);
        }
        JsonObject o = Store.status(3, "Your ride was sent to " + l.providerName + ".");
        o.addProperty("IsLyftProvider", "1");
        o.addProperty("LyftId", l.lyftId);
        o.addProperty("Rideid", l.rideId);
        return o;
    }

    /** Appointment/LyftReassign {AuthToken, RegClientUserId, TripGroupId, AppointmentId, ClientId, Reason, AppointmentDetailId}: a new driver for an on-demand leg. */
    static Object lyftReassign(Req r) {
        Account a = Store.session(r);
        if (a == null) return Store.unauthorized();
        Leg l = named(r);
        if (!RideStore.mayAct(a, l)) return notFound();
        if (!l.onDemand) return Store.status(24, "This ride is not with an on-demand provider.");
        if (!cancellable(l) || l.status == RideStore.PENDING) return Store.status(24, "This ride can no longer be reassigned.");
        if (Store.blank(r.param("Reason"))) return Store.status(1, "Please choose a reason.");
        l.reassignReason = r.param("Reason");
        clearDriver(l);
        l.rideId = "";
        release(l);
        return Store.status(3, "We are finding you another driver.");
    }

    /** Appointment/LyftETA {AuthToken, RegClientUserId, RideId, tripId, LyftId}: Time = the driver's driving time. */
    static Object lyftEta(Req r) {
        Account a = Store.session(r);
        if (a == null) return Store.unauthorized();
        Leg l = RideStore.lyftRide(r.param("RideId"), r.param("LyftId"));
        if (l == null) l = RideStore.trip(r.param("tripId"));
        if (!RideStore.mayAct(a, l)) return notFound();
        Double d = l.driverAssigned() ? RideStore.driverMiles(l) : null;
        if (d == null) return Store.status(41, "Lyft has not accepted your ride yet.");
        JsonObject o = Store.status(3, "Estimated time.");
        o.addProperty("Time", RideStore.duration(RideStore.minutes(d)));
        return o;
    }

    // ---- the office ----

    /**
     * control:dispatch ?TripId&Status&DriverName&DriverPhone&VehicleModel&VehicleYear&
     * DriverLatitude&DriverLongitude&RouteUrl&IsConfirmed: the office moves a leg (any given
     * key is applied; DriverName "" takes the driver off). Answers the leg's track data.
     */
    static Object dispatch(Req r) {
        Leg l = RideStore.trip(r.param("TripId"));
        if (l == null) return notFound();
        if (r.param("Status") != null) {
            try {
                l.status = Integer.parseInt(r.param("Status").trim());
            } catch (NumberFormatException e) {
                return Store.status(1, "Status must be a number.");
            }
            l.cancelled = l.status == RideStore.CANCELLED;
            if (l.status != RideStore.PENDING && l.time.equals(RideStore.NO_TIME)) l.time = nowTime();
            if (l.onDemand && l.rideId.isEmpty()) RideStore.newLyftRide(l);
        }
        if (r.param("DriverName") != null) l.driverName = r.param("DriverName").trim();
        if (r.param("DriverPhone") != null) {
            String phone = Store.phone(r.param("DriverPhone"));
            l.driverPhone = phone == null ? r.param("DriverPhone").trim() : phone;
        }
        if (r.param("VehicleModel") != null) l.vehicleModel = r.param("VehicleModel").trim();
        if (r.param("VehicleYear") != null) {
            try {
                l.vehicleYear = Integer.parseInt(r.param("VehicleYear").trim());
            } catch (NumberFormatException e) {
                return Store.status(1, "VehicleYear must be a number.");
            }
        }
        if (r.param("DriverLatitude") != null) l.driverLat = number(r.param("DriverLatitude"));
        if (r.param("DriverLongitude") != null) l.driverLng = number(r.param("DriverLongitude"));
        if (r.param("RouteUrl") != null) l.routeUrl = r.param("RouteUrl").trim();
        if (r.param("IsConfirmed") != null) l.confirmed = "true".equalsIgnoreCase(r.param("IsConfirmed").trim());
        if (l.driverAssigned()) l.confirmed = true;
        JsonElement names = ref().get("TripStatuses");
        String name = names != null && names.isJsonObject() ? Store.str(names.getAsJsonObject(), String.valueOf(l.status)) : "";
        System.out.println("dispatch: trip " + l.tripId + " status " + l.status + (name.isEmpty() ? "" : " (" + name + ")")
                + (l.driverAssigned() ? ", driver " + l.driverName : ", no driver"));
        System.out.flush();
        return RideStore.trackData(l, "Dispatched.");
    }
}
