/*
 * Wraps a single email address, which Gson writes under the EmailId key.
 */
package com.cylevel.francesmember.model.requestParam

import com.google.gson.annotations.SerializedName

class ForgotEmailParam(
    @SerializedName("EmailId")
    var emailId: String?
)
