// Part of the local replacement server that stands in for the app's backend for runs and tests
// here. The rides: each booking (appointment) has one or more legs (trips), outbound first, then
// return rides; their status, driver and rating, and the JSON shapes the app's models read.
// State is guarded by Store.class, like the rest of the server.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class RideStore {
    // Trip status codes (RideModel.TripStatus and the tracking responses), as the app reads them
    // (Utility.tripStatus): 4 cancel requested (the "Cancel Trip / Keep Trip" prompt; the member
    // may still cancel), 5/6 (picked up / dropped off prompts), 8 and 54 (completed: rating
    // allowed, no cancel), 18 (pending: no pickup time yet, "pick me up now"), 50 (on-demand,
    // looking for a driver: pickup time hidden), 53 cancelled and 58 (pickup time passed, driver
    // not there): no cancel. Names: seed reference TripStatuses.
    static final int SCHEDULED = 1, CONFIRMED = 2, DRIVER_ASSIGNED = 3, CANCEL_REQUESTED = 4, PICKED_UP = 5,
            DROPPED_OFF = 6, COMPLETED = 8, PENDING = 18, LOOKING_FOR_DRIVER = 50, CANCELLED = 53,
            ON_DEMAND_COMPLETED = 54, DRIVER_LATE = 58;
    /** A driver this close to the pickup (miles) has arrived. */
    static final double AT_PICKUP = 0.05;
    /** The time a leg without a chosen pickup time carries. */
    static final String NO_TIME = "23:59:00";
    /** Average city speed used for driving times. */
    static final double MPH = 25.0;

    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.US);
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss", Locale.US);
    /** AppAppointmentDate in the tracking responses, "MM/dd/yyyy hh:mm:ss a" as TrackRideViewModel splits it. */
    static final DateTimeFormatter US_DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm:ss a", Locale.US);

    /** One end of a leg. */
    static final class Place {
        String facility = "", street = "", city = "", state = "", zip = "", county = "", phone = "", address = "";
        Double lat, lng;

        Place copy() {
            Place p = new Place();
            p.facility = facility; p.street = street; p.city = city; p.state = state; p.zip = zip;
            p.county = county; p.phone = phone; p.address = address; p.lat = lat; p.lng = lng;
            return p;
        }

        /** "street, city, state zip", as the app writes addresses. */
        String line() {
            return street + ", " + city + ", " + state + " " + zip;
        }
    }

    /** One trip of a booking. */
    static final class Leg {
        int tripId, appointmentId, legCd;
        String memberReg, memberId, clientId;
        LocalDate date;
        String time;
        int status;
        boolean cancelled, confirmed, patientReady, lyftCancelled;
        String tripType = "", tripTypeId = "", reason = "", mot = "", motValue = "";
        String providerId = "", providerName = "";
        boolean onDemand;
        String rideId = "", lyftId = "";
        Place pu = new Place(), dropoff = new Place();
        String driverName = "", driverPhone = "", vehicleModel = "", routeUrl = "", reassignReason = "";
        int vehicleYear;
        Double driverLat, driverLng;
        int rating;

        boolean driverAssigned() {
            return !driverName.isEmpty();
        }

        boolean done() {
            return cancelled || status == DROPPED_OFF || status == COMPLETED || status == ON_DEMAND_COMPLETED;
        }

        LocalDateTime when() {
            return LocalDateTime.of(date, LocalTime.parse(time));
        }
    }

    static final List<Leg> legs = new ArrayList<Leg>();
    private static int nextAppointment = 1001, nextTrip = 20001, nextLyft = 700001;

    private RideStore() {
    }

    static int newAppointmentId() {
        return nextAppointment++;
    }

    static int newTripId() {
        return nextTrip++;
    }

    /** A new on-demand ride id pair: RideId and LyftId. */
    static void newLyftRide(Leg l) {
        int n = nextLyft++;
        l.lyftId = String.valueOf(n);
        l.rideId = "RD" + n;
    }

    static Leg trip(String tripId) {
        if (tripId == null) return null;
        for (Leg l : legs) if (String.valueOf(l.tripId).equals(tripId.trim())) return l;
        return null;
    }

    /** The booking's legs in leg order. */
    static List<Leg> appointment(String appointmentId) {
        List<Leg> list = new ArrayList<Leg>();
        if (appointmentId == null) return list;
        for (Leg l : legs) if (String.valueOf(l.appointmentId).equals(appointmentId.trim())) list.add(l);
        list.sort(Comparator.comparingInt(l -> l.legCd));
        return list;
    }

    /** The leg with this on-demand RideId or LyftId. */
    static Leg lyftRide(String rideId, String lyftId) {
        for (Leg l : legs) {
            if (!Store.blank(rideId) && l.rideId.equalsIgnoreCase(rideId.trim())) return l;
            if (!Store.blank(lyftId) && !lyftId.trim().equals("0") && l.lyftId.equals(lyftId.trim())) return l;
        }
        return null;
    }

    /** May the signed-in account see and change this leg (its member's own account or an approved caregiver)? */
    static boolean mayAct(Account a, Leg l) {
        return a != null && l != null && a.actsFor(l.memberReg);
    }

    /**
     * The member a request acts for: the member of RegClientUserId, or (for a caregiver signed in
     * with their own id) the approved member whose MemberId is sent. Null when none.
     */
    static Member member(Req r, Account a) {
        String memberId = r.param("MemberId");
        Member m = Store.member(r.param("RegClientUserId"));
        if (m != null && (Store.blank(memberId) || m.memberId.equalsIgnoreCase(memberId.trim()))) return m;
        if (Store.blank(memberId)) return null;
        for (Member x : a.members()) {
            if (x.memberId.equalsIgnoreCase(memberId.trim()) && a.actsFor(x.regClientUserId)) return x;
        }
        return null;
    }

    // ---- places and distances ----

    /** Fills lat/lng from the seed places or a member's home when the street and ZIP match one. */
    static void locate(Place p) {
        if (p.lat != null && p.lng != null) return;
        String street = p.street.trim().replaceAll("\\s+", " ");
        for (JsonElement e : Store.arr(StubServer.seed, "places")) {
            JsonObject o = e.getAsJsonObject();
            String num = Store.str(o, "streetNumber");
            if (Store.str(o, "zip").equals(p.zip.trim())
                    && (street.equalsIgnoreCase(num + " " + Store.str(o, "route"))
                    || street.equalsIgnoreCase(num + " " + Store.str(o, "routeShort")))) {
                p.lat = o.get("lat").getAsDouble();
                p.lng = o.get("lng").getAsDouble();
                return;
            }
        }
        for (Member m : Store.members()) {
            if (m.zip.equals(p.zip.trim()) && m.address1.equalsIgnoreCase(street)) {
                p.lat = m.latitude;
                p.lng = m.longitude;
                return;
            }
        }
    }

    /** Great-circle distance in miles (haversine). */
    static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 3958.8 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Whole minutes to drive the distance, at least one. */
    static int minutes(double miles) {
        return Math.max(1, (int) Math.ceil(miles / MPH * 60));
    }

    /** "25 mins" or "1 hours 25 mins", the two shapes EstimateTimeArrival splits. */
    static String duration(int minutes) {
        return minutes < 60 ? minutes + " mins" : (minutes / 60) + " hours " + (minutes % 60) + " mins";
    }

    /** Where the driver heads now: the pickup until the member is picked up, then the drop-off. */
    static Place target(Leg l) {
        return l.status == PICKED_UP ? l.dropoff : l.pu;
    }

    /** Has the driver reached the pickup (not yet picked up)? */
    static boolean arrived(Leg l) {
        Double d = l.status == PICKED_UP || !l.driverAssigned() ? null : driverMiles(l);
        return d != null && d < AT_PICKUP;
    }

    /** Miles from the driver to where the driver heads now; null when either position is unknown. */
    static Double driverMiles(Leg l) {
        Place t = target(l);
        if (l.driverLat == null || l.driverLng == null || t.lat == null || t.lng == null) return null;
        return miles(l.driverLat, l.driverLng, t.lat, t.lng);
    }

    // ---- JSON shapes ----

    static String coordinate(Double d) {
        return d == null ? "" : String.valueOf(d);
    }

    static String yesNo(boolean b) {
        return b ? "true" : "false";
    }

    /** RideModel: one row of Appointment/ScheduledRides. */
    static JsonObject rideModel(Leg l) {
        List<Leg> booking = appointment(String.valueOf(l.appointmentId));
        boolean laterLeg = false;
        for (Leg x : booking) if (x.legCd > l.legCd && !x.cancelled) laterLeg = true;
        JsonObject o = new JsonObject();
        o.addProperty("AppointmentId", String.valueOf(l.appointmentId));
        o.addProperty("ProviderId", l.providerId);
        o.addProperty("ProviderName", l.providerName);
        o.addProperty("TripId", String.valueOf(l.tripId));
        o.addProperty("TripStatus", String.valueOf(l.status));
        o.addProperty("AppointmentDate", l.date.atStartOfDay().format(ISO));
        o.addProperty("AppAppointmentTime", l.time);
        o.addProperty("TripType", l.tripType);
        o.addProperty("ClientId", l.clientId);
        o.addProperty("IsAppAppointment", "true");
        o.addProperty("IsCancelled", yesNo(l.cancelled));
        o.addProperty("IsAlreadyCancelled", yesNo(l.cancelled));
        o.addProperty("IsConfirmed", yesNo(l.confirmed));
        o.addProperty("IsShowActivateReturn", laterLeg && !l.patientReady ? "1" : "0");
        o.addProperty("IsPatientReady", l.patientReady ? "1" : "0");
        o.addProperty("LegCd", String.valueOf(l.legCd));
        o.addProperty("MOT", l.mot);
        o.addProperty("ParentTripGroupId", String.valueOf(l.appointmentId));
        o.addProperty("ParentAppointmentId", String.valueOf(l.appointmentId));
        o.addProperty("ParentTripId", String.valueOf(booking.isEmpty() ? l.tripId : booking.get(0).tripId));
        o.addProperty("PUFacilityName", l.pu.facility);
        o.addProperty("PuStreet", l.pu.street);
        o.addProperty("PuCity", l.pu.city);
        o.addProperty("PuState", l.pu.state);
        o.addProperty("PuZip", l.pu.zip);
        o.addProperty("PuCounty", l.pu.county);
        o.addProperty("PuTelephone", l.pu.phone);
        o.addProperty("DOFacilityName", l.dropoff.facility);
        o.addProperty("DoStreet", l.dropoff.street);
        o.addProperty("DoCity", l.dropoff.city);
        o.addProperty("DoState", l.dropoff.state);
        o.addProperty("DoZip", l.dropoff.zip);
        o.addProperty("DoCounty", l.dropoff.county);
        o.addProperty("DoTelephone", l.dropoff.phone);
        o.addProperty("MessageID", ChatEndpoints.conversationFor(String.valueOf(l.tripId)));
        o.addProperty("RatingStatus", yesNo(l.status == COMPLETED || l.status == ON_DEMAND_COMPLETED));
        o.addProperty("Rating", String.valueOf(l.rating));
        o.addProperty("IsLyftProvider", l.onDemand ? "1" : "0");
        o.addProperty("IsLyftCancelled", yesNo(l.lyftCancelled));
        o.addProperty("LyftId", l.lyftId);
        o.addProperty("RideId", l.rideId);
        o.addProperty("isLastRecord", "");
        o.addProperty("selected", false);
        o.addProperty("totalLegCount", booking.size());
        o.addProperty("isSectionHeader", 0);
        return o;
    }

    /** CurrentRideStatusResponse (and the start of the details and track-data shapes). */
    static JsonObject rideStatus(Leg l, String message) {
        JsonObject o = Store.status(3, message);
        o.addProperty("TripId", l.tripId);
        o.addProperty("TripGroupId", String.valueOf(l.appointmentId));
        o.addProperty("AppointmentId", l.appointmentId);
        o.addProperty("IsConfirmed", l.confirmed);
        o.addProperty("IsCanceled", l.cancelled);
        o.addProperty("TripStatus", l.status);
        o.addProperty("IsDriverAssigned", l.driverAssigned());
        o.addProperty("IsOnDemandProvider", l.onDemand);
        return o;
    }

    /** CurrentRideDetailsResponse. */
    static JsonObject rideDetails(Leg l, String message) {
        JsonObject o = rideStatus(l, message);
        o.addProperty("ProviderName", l.providerName);
        o.addProperty("DriverName", l.driverName);
        o.addProperty("DriverPhone", l.driverPhone);
        o.addProperty("VehicleModel", l.vehicleModel);
        o.addProperty("VehicleYear", l.vehicleYear);
        o.addProperty("RouteUrl", l.routeUrl);
        o.addProperty("DriverLatitude", coordinate(l.driverLat));
        o.addProperty("DriverLongitude", coordinate(l.driverLng));
        o.addProperty("PickupLatitude", coordinate(l.pu.lat));
        o.addProperty("PickupLongitude", coordinate(l.pu.lng));
        o.addProperty("DropoffLatitude", coordinate(l.dropoff.lat));
        o.addProperty("DropoffLongitude", coordinate(l.dropoff.lng));
        int messageId = 0;
        try {
            messageId = Integer.parseInt(ChatEndpoints.conversationFor(String.valueOf(l.tripId)));
        } catch (NumberFormatException ignored) {
            // a non-numeric conversation id stays 0
        }
        o.addProperty("MessageId", messageId);
        o.addProperty("AppAppointmentTime", l.time);
        o.addProperty("AppAppointmentDate", l.date.atStartOfDay().format(US_DATE));
        o.addProperty("RideId", l.rideId);
        o.addProperty("LyftId", l.lyftId);
        return o;
    }

    /** CurrentRideTrackDataResponse: the details plus ETA (seconds) and Distance (miles). */
    static JsonObject trackData(Leg l, String message) {
        JsonObject o = rideDetails(l, message);
        Double d = l.driverAssigned() ? driverMiles(l) : null;
        if (d == null) {
            o.add("ETA", null);
            o.add("Distance", null);
        } else {
            o.addProperty("ETA", String.valueOf(Math.round(d / MPH * 3600)));
            o.addProperty("Distance", String.format(Locale.US, "%.1f", d));
        }
        return o;
    }
}
