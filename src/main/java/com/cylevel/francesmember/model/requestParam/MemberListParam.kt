/*
 * Body for a member list request; both fields start null and are set after construction.
 */
package com.cylevel.francesmember.model.requestParam

import com.google.gson.annotations.SerializedName

class MemberListParam {
    @SerializedName("AuthToken")
    var authToken: String? = null

    @SerializedName("RegClientUserId")
    var regClientUserId: String? = null

    constructor()

}
