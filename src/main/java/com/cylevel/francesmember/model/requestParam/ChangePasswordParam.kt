/*
 * Carries a password-change request body, with the old and new password side by side. Gson maps
 * each nullable String to its annotated key, for example oldPassword to OldPassword.
 */
package com.cylevel.francesmember.model.requestParam

import com.google.gson.annotations.SerializedName

class ChangePasswordParam(
    @SerializedName("EmailId")
    var emailId: String?,
    @SerializedName("Password")
    var password: String?,
    @SerializedName("RegClientUserId")
    var regClientUserId: String?,
    @SerializedName("AuthToken")
    var authToken: String?,
    @SerializedName("OldPassword")
    var oldPassword: String?
)
