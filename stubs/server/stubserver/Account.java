// Part of the local replacement server that stands in for the app's backend for runs and tests
// here. A sign-in account: a member's own account or a caregiver's.
package stubserver;

import java.util.ArrayList;
import java.util.List;

public final class Account {
    /** Numeric id (Register's RegClientId). */
    public String id;
    public String email;
    public String password;
    public String phone;
    public String name;
    public boolean caregiver;
    public boolean verified;
    public String verificationCode;
    /** For a member's own account: the linked member's RegClientUserId, null until step 2. */
    public String memberRegId;
    public String deviceToken = "";
    public String deviceType = "";

    /** The members this account acts for: its own member, or a caregiver's linked members. */
    public List<Member> members() {
        List<Member> list = new ArrayList<Member>();
        for (Member m : Store.members()) {
            if (caregiver ? m.caregivers.containsKey(id) : m.regClientUserId.equals(memberRegId)) list.add(m);
        }
        return list;
    }

    /** May this account act for the given RegClientUserId (itself or an approved member)? */
    public boolean actsFor(String regClientUserId) {
        if (regClientUserId == null) return false;
        if (regClientUserId.equals(id)) return true;
        if (!caregiver) return regClientUserId.equals(memberRegId);
        Member m = Store.member(regClientUserId);
        return m != null && Boolean.TRUE.equals(m.caregivers.get(id));
    }

    public String displayName() {
        if (!caregiver && memberRegId != null) return Store.member(memberRegId).name();
        return name == null || name.isEmpty() ? email : name;
    }
}
