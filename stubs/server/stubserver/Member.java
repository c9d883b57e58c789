// Part of the local replacement server that stands in for the app's backend for runs and tests
// here. A member record of the transport program (the person rides are booked for).
package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Member {
    /** Numeric id the app sends as RegClientUserId when acting for this member. */
    public String regClientUserId;
    public String clientId;
    public String memberId;
    public String firstName;
    public String lastName;
    /** Date of birth, "yyyy-MM-dd" (the format RegistrationSecond sends). */
    public String dob;
    public String email;
    /** "(xxx) xxx-xxxx", the format the app's phone fields use. */
    public String phone;
    public String address1;
    public String address2;
    public String city;
    public String state;
    public String zip;
    public String county;
    public double latitude;
    public double longitude;
    public String payerCode;
    public String payerName;
    /** The payer's help line, dialled by the app's "need assistance" buttons. */
    public String payerPhone;
    public String benefitCode;
    /** "yyyy-MM-dd'T'HH:mm:ss"; rides may be booked up to the day before it. */
    public String disenrollDate;
    public String isDeceased;
    public final List<Integer> assistiveDevices = new ArrayList<Integer>();
    public final List<Integer> notificationTypes = new ArrayList<Integer>();
    /** Caregiver account id -> approved by the office (true) or still pending (false). */
    public final Map<String, Boolean> caregivers = new LinkedHashMap<String, Boolean>();

    public String name() {
        return (firstName + " " + lastName).trim();
    }

    /** "street, city, state zip", the way the app writes a home address. */
    public String homeAddress() {
        return address1 + ", " + city + ", " + state + " " + zip;
    }

    /** True when the disenrollment day is today or already past. */
    public boolean expired() {
        try {
            Date end = new SimpleDateFormat("yyyy-MM-dd").parse(disenrollDate.split("T")[0]);
            Date today = new SimpleDateFormat("yyyy-MM-dd").parse(Store.today());
            return !end.after(today);
        } catch (ParseException | RuntimeException e) {
            return true;
        }
    }
}
