package com.cylevel.francesmember.rides;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cylevel.francesmember.R;
import com.cylevel.francesmember.Screens;
import com.cylevel.francesmember.ServerProcess;
import com.cylevel.francesmember.comman.AppPreferences;
import com.cylevel.francesmember.model.responseParam.RideModel;

import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/** Test steps for the rides tests: booking through the server as the signed-in member, and list rows. */
final class Rides {
    private Rides() {
    }

    /**
     * Books a ride from the member's home (100 S Main St) to a clinic at 1310 N Walnut St, days from
     * today at time "HH:mm:ss", with a pending return leg when withReturn. Returns {appointment id, trip id}.
     */
    static String[] book(int days, String time, boolean withReturn) throws Exception {
        return book(days, time, withReturn, "");
    }

    /** The same with a provider (e.g. the on-demand "473"). */
    static String[] book(int days, String time, boolean withReturn, String providerId) throws Exception {
        String body = "{\"RegClientUserId\":\"" + AppPreferences.INSTANCE.getRegClientUserId()
                + "\",\"AuthToken\":\"" + AppPreferences.INSTANCE.getAuthToken()
                + "\",\"MemberId\":\"" + AppPreferences.INSTANCE.getMemberId()
                + "\",\"AppointmentDate\":\"" + LocalDate.now().plusDays(days) + "\",\"AppointmentTime\":\"" + time
                + "\",\"PuStreet\":\"100 S Main St\",\"PuCity\":\"Springfield\",\"PuState\":\"IL\",\"PuZip\":\"62701\""
                + ",\"DoFacilityName\":\"Walnut Clinic\",\"DoStreet\":\"1310 N Walnut St\",\"DoCity\":\"Springfield\""
                + ",\"DoState\":\"IL\",\"DoZip\":\"62702\",\"MOT\":\"Livery\",\"TripType\":\"Medical Trip\""
                + ",\"ProviderId\":\"" + providerId + "\",\"IsReturn\":\"" + (withReturn ? "1" : "0") + "\"}";
        String answer = ServerProcess.call("/MemberApp-V1.7/api/Appointment/RequestRide", body);
        return new String[]{field(answer, "ID"), field(answer, "TripId")};
    }

    static String dispatch(String tripId, String query) throws Exception {
        return ServerProcess.call("/control/dispatch?TripId=" + tripId + "&" + query, null);
    }

    /** A string field of a flat JSON answer. */
    static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\":\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    /** The row of the trip in the list screen (scrolled to), once it shows; null if it does not within 30 s. */
    static View row(Activity list, String tripId) throws Exception {
        ExpandableListView rides = list.findViewById(R.id.scheduleRideExpListView);
        View[] found = new View[1];
        Screens.runUntil(() -> {
            ExpandableListAdapter adapter = rides.getExpandableListAdapter();
            for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
                for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                    if (tripId.equals(((RideModel) adapter.getChild(g, c)).getTripId())) {
                        rides.setSelectedChild(g, c, true);
                        int flat = rides.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                        found[0] = rides.getChildAt(flat - rides.getFirstVisiblePosition());
                    }
                }
            }
            return found[0] != null && found[0].findViewById(R.id.statusTextView) != null;
        }, 30000);
        return found[0];
    }

    /** The next activity the app starts within 30 s, passing over system screens (the permission prompt); or null. */
    static Intent started() throws Exception {
        Intent[] next = new Intent[1];
        Screens.runUntil(() -> {
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next[0] != null && next[0].getComponent() != null;
        }, 30000);
        return next[0];
    }

    /** The same, started for real. */
    static Activity next() throws Exception {
        return Screens.start(started());
    }

    /** Taps the trip's row and returns its details screen once the details have loaded. */
    static Activity details(Activity list, String tripId) throws Exception {
        row(list, tripId).performClick();
        Activity details = next();
        TextView when = details.findViewById(R.id.scheduleTimeTextView);
        Screens.runUntil(() -> when.getText().length() > 0, 30000);
        return details;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
