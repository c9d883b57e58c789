/*
 * Gson fills this with the login reply: a status code and response flag, the user's profile and
 * payer strings, a session token, and a nested list of MemberList entries from the same JSON
 * object.
 */
package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class LoginResponse(
    @field:SerializedName("StatusCode") var statusCode: Int,
    @field:SerializedName("Phone") var phone: String?,
    @field:SerializedName("Message") var message: String?,
    @field:SerializedName("IsCaregiver") var isCaregiver: String?,
    @field:SerializedName("UserName") var userName: String?,
    @field:SerializedName("ClientId") var clientId: String?,
    @field:SerializedName("City") var city: String?,
    @field:SerializedName("Isdeceased") var isdeceased: String?,
    @field:SerializedName("MemberId") var memberId: String?,
    @field:SerializedName("PayerName") var payerName: String?,
    @field:SerializedName("MemberList") var memberList: ArrayList<MemberList>?,
    @field:SerializedName("Name") var name: String?,
    @field:SerializedName("AuthToken") var authToken: String?,
    @field:SerializedName("RegClientUserId") var regClientUserId: String?,
    @field:SerializedName("County") var county: String?,
    @field:SerializedName("State") var state: String?,
    @field:SerializedName("PayerCode") var payerCode: String?,
    @field:SerializedName("Address") var address: String?,
    @field:SerializedName("ResponseStatus") var responseStatus: Boolean,
    @field:SerializedName("DisEnorllDate") var disEnorllDate: String?,
    @field:SerializedName("Zip") var zip: String?,
    @field:SerializedName("RegUserName") var regUserName: String?,
    @field:SerializedName("BenefitCode") var benefitCode: String?,
    @field:SerializedName("EmailId") var emailId: String?
)
