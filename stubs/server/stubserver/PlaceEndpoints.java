// Part of the local replacement server that stands in for Google's Places web service (and the
// backend's address checks) for runs and tests here. Answers place/autocomplete, place/details
// and place/textsearch JSON over the seed file's "places", with the keys Google sends.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers come only from the seed file's "places" list, which places() reads again on every call,
 * whereas Google's Places service searches its own worldwide data.
 */
final class PlaceEndpoints {
    /** Two-letter code -> state name. */
    private static final Map<String, String> STATES = new HashMap<String, String>();
    /** First ZIP digit -> state codes served by that range. */
    private static final String[] ZIP_REGIONS = {
            "CT MA ME NH NJ NY PR RI VT", "DE NY PA", "DC MD NC SC VA WV", "AL FL GA MS TN", "IN KY MI OH",
            "IA MN MT ND SD WI", "IL KS MO NE", "AR LA OK TX", "AZ CO ID NM NV UT WY", "AK CA HI OR WA"};

    static {
        String list = "AL Alabama,AK Alaska,AZ Arizona,AR Arkansas,CA California,CO Colorado,CT Connecticut,"
                + "DE Delaware,DC District of Columbia,FL Florida,GA Georgia,HI Hawaii,ID Idaho,IL Illinois,"
                + "IN Indiana,IA Iowa,KS Kansas,KY Kentucky,LA Louisiana,ME Maine,MD Maryland,MA Massachusetts,"
                + "MI Michigan,MN Minnesota,MS Mississippi,MO Missouri,MT Montana,NE Nebraska,NV Nevada,"
                + "NH New Hampshire,NJ New Jersey,NM New Mexico,NY New York,NC North Carolina,ND North Dakota,"
                + "OH Ohio,OK Oklahoma,OR Oregon,PA Pennsylvania,PR Puerto Rico,RI Rhode Island,"
                + "SC South Carolina,SD South Dakota,TN Tennessee,TX Texas,UT Utah,VT Vermont,VA Virginia,"
                + "WA Washington,WV West Virginia,WI Wisconsin,WY Wyoming";
        for (String s : list.split(",")) STATES.put(s.substring(0, 2), s.substring(3));
    }

    private PlaceEndpoints() {
    }

    static void register() {
        StubServer.route("google:place/autocomplete/json", PlaceEndpoints::autocomplete);
        StubServer.route("google:place/details/json", PlaceEndpoints::details);
        StubServer.route("google:place/textsearch/json", PlaceEndpoints::textSearch);
    }

    // ---- Google Places ----

    /** ?input=…&components=country:us&key=…: predictions whose text holds every word of the input. */
    static Object autocomplete(Req r) {
        JsonObject denied = checkKey(r);
        if (denied != null) return denied;
        String input = r.param("input");
        if (Store.blank(input)) return google("INVALID_REQUEST", "predictions", new JsonArray());
        String components = r.param("components");
        // Predictions come only when components is absent or names country:us; a filter for any
        // other country gives ZERO_RESULTS here, whereas Google would search that country.
        boolean us = components == null || components.toLowerCase().contains("country:us");
        JsonArray predictions = new JsonArray();
        // Predictions keep the seed file's order with no ranking, whereas Google orders its
        // predictions by relevance.
        for (JsonObject p : us ? matches(input) : new ArrayList<JsonObject>()) {
            String description = description(p);
            JsonObject o = new JsonObject();
            o.addProperty("description", description);
            o.addProperty("id", Integer.toHexString(Store.str(p, "placeId").hashCode()));
            o.addProperty("place_id", Store.str(p, "placeId"));
            o.addProperty("reference", Store.str(p, "placeId"));
            o.add("types", p.get("types"));
            JsonArray terms = new JsonArray();
            int offset = 0;
            for (String t : description.split(", ")) {
                JsonObject term = new JsonObject();
                term.addProperty("offset", offset);
                term.addProperty("value", t);
                terms.add(term);
                offset += t.length() + 2;
            }
            o.add("terms", terms);
            // Only the first word of the input is marked, at its first place in the description,
            // whereas Google can list a matched substring for each matched part of the input.
            String first = input.trim().split("[\\s,]+")[0];
            JsonArray matched = new JsonArray();
            int at = description.toLowerCase().indexOf(first.toLowerCase());
            if (at >= 0) {
                JsonObject m = new JsonObject();
                m.addProperty("length", first.length());
                m.addProperty("offset", at);
                matched.add(m);
            }
            o.add("matched_substrings", matched);
            String main = description.split(", ")[0];
            JsonObject sf = new JsonObject();
            sf.addProperty("main_text", main);
            sf.addProperty("secondary_text", description.length() > main.length() ? description.substring(main.length() + 2) : "");
            o.add("structured_formatting", sf);
            predictions.add(o);
        }
        return google(predictions.size() == 0 ? "ZERO_RESULTS" : "OK", "predictions", predictions);
    }

    /** ?placeid=…&key=…: the place's full record. */
    static Object details(Req r) {
        JsonObject denied = checkKey(r);
        if (denied != null) return denied;
        String id = r.param("placeid") != null ? r.param("placeid") : r.param("place_id");
        if (Store.blank(id)) return google("INVALID_REQUEST", null, null);
        for (JsonObject p : places()) {
            if (Store.str(p, "placeId").equals(id.trim())) return google("OK", "result", result(p, true));
        }
        return google("NOT_FOUND", null, null);
    }

    /** ?query=…&key=…: places whose name and address hold every word of the query. */
    static Object textSearch(Req r) {
        JsonObject denied = checkKey(r);
        if (denied != null) return denied;
        String query = r.param("query");
        if (Store.blank(query)) return google("INVALID_REQUEST", "results", new JsonArray());
        JsonArray results = new JsonArray();
        for (JsonObject p : matches(query)) results.add(result(p, false));
        return google(results.size() == 0 ? "ZERO_RESULTS" : "OK", "results", results);
    }

    private static JsonObject checkKey(Req r) {
        // Any non-blank key is accepted, whereas Google also answers REQUEST_DENIED for a key that
        // is invalid or not enabled for the Places API.
        if (!Store.blank(r.param("key"))) return null;
        JsonObject o = google("REQUEST_DENIED", null, null);
        o.addProperty("error_message", "You must use an API key to authenticate each request to Google Maps Platform APIs.");
        return o;
    }

    private static JsonObject google(String status, String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add("html_attributions", new JsonArray());
        if (key != null) o.add(key, value);
        o.addProperty("status", status);
        return o;
    }

    /** A details result (full) or a text-search result. */
    private static JsonObject result(JsonObject p, boolean full) {
        JsonObject o = new JsonObject();
        o.addProperty("formatted_address", formattedAddress(p));
        JsonObject location = new JsonObject();
        location.addProperty("lat", p.get("lat").getAsDouble());
        location.addProperty("lng", p.get("lng").getAsDouble());
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        JsonObject viewport = new JsonObject();
        // The viewport is always the point plus or minus 0.00135 degrees on both axes, whereas
        // Google sizes it to the place; for example, lat 40.7 gives a northeast lat of 40.70135
        // and a southwest lat of 40.69865.
        viewport.add("northeast", corner(p, 0.00135));
        viewport.add("southwest", corner(p, -0.00135));
        geometry.add("viewport", viewport);
        o.add("geometry", geometry);
        o.addProperty("name", name(p));
        o.addProperty("place_id", Store.str(p, "placeId"));
        o.addProperty("reference", Store.str(p, "placeId"));
        o.add("types", p.get("types"));
        o.addProperty("vicinity", street(p) + ", " + Store.str(p, "city"));
        if (!full) return o;
        JsonArray components = new JsonArray();
        if (!Store.str(p, "streetNumber").isEmpty()) {
            components.add(component(Store.str(p, "streetNumber"), Store.str(p, "streetNumber"), "street_number"));
        }
        components.add(component(Store.str(p, "route"), Store.str(p, "routeShort"), "route"));
        components.add(component(Store.str(p, "city"), Store.str(p, "city"), "locality", "political"));
        components.add(component(Store.str(p, "county"), Store.str(p, "county"), "administrative_area_level_2", "political"));
        components.add(component(STATES.get(Store.str(p, "state")), Store.str(p, "state"), "administrative_area_level_1", "political"));
        components.add(component("United States", "US", "country", "political"));
        components.add(component(Store.str(p, "zip"), Store.str(p, "zip"), "postal_code"));
        o.add("address_components", components);
        String phone = Store.str(p, "phone");
        if (!phone.isEmpty()) {
            o.addProperty("formatted_phone_number", phone);
            o.addProperty("international_phone_number", "+1 " + phone.replaceAll("[()]", "").replace(' ', '-'));
        }
        // Every place gets utc_offset -300 minutes whatever its state or the date, whereas Google
        // gives the place's own current offset.
        o.addProperty("utc_offset", -300);
        return o;
    }

    private static JsonObject corner(JsonObject p, double d) {
        JsonObject c = new JsonObject();
        c.addProperty("lat", Math.round((p.get("lat").getAsDouble() + d) * 1e7) / 1e7);
        c.addProperty("lng", Math.round((p.get("lng").getAsDouble() + d) * 1e7) / 1e7);
        return c;
    }

    private static JsonObject component(String longName, String shortName, String... types) {
        JsonObject c = new JsonObject();
        c.addProperty("long_name", longName);
        c.addProperty("short_name", shortName);
        JsonArray t = new JsonArray();
        for (String s : types) t.add(s);
        c.add("types", t);
        return c;
    }

    // ---- seed places ----

    static List<JsonObject> places() {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : Store.arr(StubServer.seed, "places")) list.add(e.getAsJsonObject());
        return list;
    }

    /** Places whose name, address and ZIP code contain every word of the text, ignoring case. */
    static List<JsonObject> matches(String text) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject p : places()) {
            String hay = (name(p) + " " + formattedAddress(p) + " " + Store.str(p, "route")).toLowerCase();
            boolean all = true;
            for (String w : text.toLowerCase().trim().split("[\\s,]+")) all &= hay.contains(w);
            if (all) list.add(p);
        }
        return list;
    }

    /** The seed place at this street line (short or long route name, as details give it) and ZIP code, or null. */
    static JsonObject placeAt(String street, String zip) {
        for (JsonObject p : places()) {
            String longStreet = Store.str(p, "streetNumber") + " " + Store.str(p, "route");
            if (street != null && zip != null && (street(p).equalsIgnoreCase(street.trim()) || longStreet.equalsIgnoreCase(street.trim()))
                    && Store.str(p, "zip").equals(zip.trim())) {
                return p;
            }
        }
        return null;
    }

    private static String street(JsonObject p) {
        return (Store.str(p, "streetNumber") + " " + Store.str(p, "routeShort")).trim();
    }

    /** An establishment's own name, or the street line for a plain address. */
    private static String name(JsonObject p) {
        String name = Store.str(p, "name");
        return name.isEmpty() ? street(p) : name;
    }

    private static String description(JsonObject p) {
        String tail = street(p) + ", " + Store.str(p, "city") + ", " + Store.str(p, "state") + ", USA";
        return Store.str(p, "name").isEmpty() ? tail : Store.str(p, "name") + ", " + tail;
    }

    private static String formattedAddress(JsonObject p) {
        return street(p) + ", " + Store.str(p, "city") + ", " + Store.str(p, "state") + " " + Store.str(p, "zip") + ", USA";
    }

    // ---- address checks (the backend's Validateaddress and profile updates) ----

    /** The two-letter code for a state code or name, or null. */
    static String stateCode(String state) {
        if (state == null) return null;
        String s = state.trim();
        if (STATES.containsKey(s.toUpperCase())) return s.toUpperCase();
        for (Map.Entry<String, String> e : STATES.entrySet()) if (e.getValue().equalsIgnoreCase(s)) return e.getKey();
        return null;
    }

    /** Why the address cannot be served, or null when it is a plausible US street address. */
    static String addressProblem(String street, String city, String state, String zip) {
        if (Store.blank(street) || !street.trim().matches("\\d+[A-Za-z]?(-\\d+)?\\s+\\S.*")) {
            return "The street address must start with a house number.";
        }
        if (Store.blank(city) || !city.trim().matches("[A-Za-z][A-Za-z .'-]*")) return "The city is missing or not valid.";
        String code = stateCode(state);
        if (code == null) return "The state is not a US state.";
        if (Store.blank(zip) || !zip.trim().matches("\\d{5}(-\\d{4})?")) return "The ZIP code must have 5 digits.";
        String z = zip.trim().substring(0, 5);
        if (!ZIP_REGIONS[z.charAt(0) - '0'].contains(code)) return "The ZIP code " + z + " is not in " + STATES.get(code) + ".";
        for (JsonObject p : places()) {
            if (Store.str(p, "zip").equals(z) && !Store.str(p, "state").equals(code)) {
                return "The ZIP code " + z + " is not in " + STATES.get(code) + ".";
            }
        }
        return null;
    }

    /** Checks a one-line address "street, [line 2,] city, state zip[, USA]". */
    static String oneLineProblem(String line) {
        List<String> parts = new ArrayList<String>();
        for (String s : line.split(",")) if (!s.trim().isEmpty()) parts.add(s.trim());
        if (!parts.isEmpty() && parts.get(parts.size() - 1).matches("(?i)USA|US|United States")) parts.remove(parts.size() - 1);
        if (parts.size() >= 2 && parts.get(parts.size() - 1).matches("\\d{5}(-\\d{4})?")) {
            String zip = parts.remove(parts.size() - 1);
            parts.set(parts.size() - 1, parts.get(parts.size() - 1) + " " + zip);
        }
        if (parts.size() < 3) return "The address needs a street, a city, a state and a ZIP code.";
        String last = parts.get(parts.size() - 1);
        int cut = last.lastIndexOf(' ');
        String state = cut < 0 ? last : last.substring(0, cut).trim();
        String zip = cut < 0 ? "" : last.substring(cut + 1);
        return addressProblem(parts.get(0), parts.get(parts.size() - 2), state, zip);
    }
}
