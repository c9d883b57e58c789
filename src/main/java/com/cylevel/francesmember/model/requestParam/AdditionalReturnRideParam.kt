/*
 * Flat request body serialized by Gson, carrying credentials, member and appointment ids, two sets
 * of address fields, provider, trip type and rating. Every field is a mutable property set one by
 * one after construction, and all but isPending start as null.
 */
package com.cylevel.francesmember.model.requestParam

import com.google.gson.annotations.SerializedName

class AdditionalReturnRideParam {


    @SerializedName("AuthToken")
    var authToken: String? = null

    /**
     * This is a non-null Int, so unlike the other fields it always holds a value, 0 unless set.
     */
    @SerializedName("IsPending")
    var isPending = 0

    /**
     * These are kept as strings, unlike isPending, so their values go out in whatever text form
     * the caller sets.
     */
    @SerializedName("IsReturn")
    var isReturn: String? = null

    @SerializedName("IsUnassigned")
    var isUnassigned: String? = null

    @SerializedName("ClientId")
    var clientId: String? = null

    @SerializedName("RegClientUserId")
    var regClientUserId: String? = null

    /**
     * The Do-prefixed fields and the Pu-prefixed fields below form matching sets of city, county,
     * facility, state, street, telephone and zip.
     */
    @SerializedName("DoCity")
    var doCity: String? = null

    @SerializedName("DoCounty")
    var doCounty: String? = null

    @SerializedName("DoFacilityName")
    var doFacilityName: String? = null

    @SerializedName("DoState")
    var doState: String? = null

    @SerializedName("DoStreet")
    var doStreet: String? = null

    @SerializedName("DoTelephone")
    var doTelephone: String? = null

    @SerializedName("DoZip")
    var doZip: String? = null

    @SerializedName("MemberId")
    var memberId: String? = null

    @SerializedName("LegCd")
    var legCd: String? = null

    @SerializedName("AppointmentId")
    var appointmentId: String? = null

    @SerializedName("AppointmentTime")
    var appointmentTime: String? = null

    @SerializedName("AppointmentDate")
    var appointmentDate: String? = null

    @SerializedName("MOTName")
    var motName: String? = null

    @SerializedName("MOTValue")
    var motValue: String? = null

    /**
     * This key spells PU in capitals while its neighbours use Pu. Gson matches keys exactly, so
     * the spelling must stay as written.
     */
    @SerializedName("PUFacilityName")
    var puFacilityName: String? = null

    @SerializedName("PuCity")
    var puCity: String? = null

    @SerializedName("PuCounty")
    var puCounty: String? = null

    @SerializedName("PuState")
    var puState: String? = null

    @SerializedName("PuStreet")
    var puStreet: String? = null

    @SerializedName("PuTelephone")
    var puTelephone: String? = null

    @SerializedName("PuZip")
    var puZip: String? = null

    @SerializedName("ProviderId")
    var providerId: String? = null

    @SerializedName("TripType")
    var tripType: String? = null

    @SerializedName("Rating")
    var rating: String? = null

}
