/*
 * Gson maps a user-profile reply onto one constructor-only class: contact and address text, member
 * and payer codes, a member list, an auth token, and two pairs of fields for assistive devices and
 * notification types. Each pair sets a reference list beside an int array read from the matching
 * Selected key.
 */
package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName
import com.cylevel.francesmember.model.AssistiveDevice
import com.cylevel.francesmember.model.NotificationType

class GetUserProfileResponse (
        @SerializedName("StatusCode") var statusCode: Int,
        @SerializedName("Phone") var phone: String?,
        @SerializedName("Message") var message: String?,
        @SerializedName("IsCaregiver") var isCaregiver: String?,
        @SerializedName("UserName") var userName: String?,
        @SerializedName("ClientId") var clientId: String?,
        @SerializedName("City") var city: String?,
        @SerializedName("Isdeceased") var isdeceased: String?,
        @SerializedName("MemberId") var memberId: String?,
        @SerializedName("PayerName") var payerName: String?,
        @SerializedName("MemberList") var memberList: ArrayList<MemberList>?,
        @SerializedName("Name") var name: String?,
        @SerializedName("AuthToken") var authToken: String?,
        @SerializedName("RegClientUserId") var regClientUserId: String?,
        @SerializedName("County") var county: String?,
        @SerializedName("State") var state: String?,
        @SerializedName("PayerCode") var payerCode: String?,
        @SerializedName("Address") var address: String?,
        @SerializedName("ResponseStatus") var responseStatus: Boolean,
        @SerializedName("DisEnorllDate") var disEnorllDate: String?,
        @SerializedName("Zip") var zip: String?,
        @SerializedName("RegUserName") var regUserName: String?,
        @SerializedName("BenefitCode") var benefitCode: String?,
        @SerializedName("EmailId") var emailId: String?,
        @SerializedName("RefAssistiveDevices") var refAssistiveDevices: List<AssistiveDevice>,
        @SerializedName("SelectedAssistiveDevices") var selectedAssistiveDevicesIds: IntArray,
        @SerializedName("RefNotificationTypes") var refNotificationTypes: List<NotificationType>,
        @SerializedName("SelectedNotificationTypes") var selectedNotificationTypesIds: IntArray
)
