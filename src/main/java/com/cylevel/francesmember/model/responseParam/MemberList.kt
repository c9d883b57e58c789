/*
 * Holds one member's profile, payer, benefit and contact fields, each bound by Gson to a
 * PascalCase key, and LoginResponse carries a list of these. It implements Serializable so
 * instances can go through Java serialization. Its no-argument constructor lets the initial values
 * below stand for keys missing from the JSON.
 */
package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class MemberList : Serializable {

    @SerializedName("Name")
    var name: String? = null

    @SerializedName("MemberId")
    var memberId: String? = null

    @SerializedName("DateOfBirth")
    var dateOfBirth: String? = null

    @SerializedName("PayerCode")
    var payerCode: String? = null

    @SerializedName("PayerName")
    var payerName: String? = null

    @SerializedName("BenefitCode")
    var benefitCode: String? = null

    @SerializedName("ApprovedStatus")
    var approvedStatus: String? = null
    /**
     * The key is spelled DisEnrollDate here but DisEnorllDate in LoginResponse. Each must match
     * its own JSON key exactly for Gson to fill it.
     */
    @SerializedName("DisEnrollDate")
    var disEnrollDate: String? = null

    @SerializedName("Isdeceased")
    var isdeceased: String? = null

    @SerializedName("EmailId")
    var emailId: String? = null

    @SerializedName("Phone")
    var phone: String? = null

    @SerializedName("Address")
    var address: String? = null

    @SerializedName("City")
    var city: String? = null

    @SerializedName("County")
    var county: String? = null

    @SerializedName("State")
    var state: String? = null

    @SerializedName("Zip")
    var zip: String? = null

    @SerializedName("PayerPhone")
    var payerPhone: String? = null

    @SerializedName("ClientId")
    var clientId: String? = null

    @SerializedName("AuthToken")
    var authToken: String? = null

    @SerializedName("RegClientUserId")
    var regClientUserId: String? = null

    @SerializedName("RegUserName")
    var regUserName: String? = null

    @SerializedName("CaregiverID")
    var caregiverID: String? = null

    /**
     * This key is lowercase, unlike the rest. The value stays false unless the JSON sends true,
     * and it can be changed afterwards.
     */
    @SerializedName("selected")
    var isSelected: Boolean = false

}
