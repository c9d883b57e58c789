/*
 * Holds one ride record as Gson maps JSON keys onto the fields below. Most values, flags and ids
 * included, stay nullable Strings, so callers compare text rather than test booleans. Serializable
 * lets a whole record travel through Java serialization. Only isSelected, totalLegCount and
 * isSectionHeader are non-null with defaults. Pending state and two one-line addresses are worked
 * out from the stored fields on each call rather than kept.
 */
package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The class has a no-argument constructor, so a JSON key that is absent leaves its field at the
 * initializer below: null, false or 0.
 */
class RideModel : Serializable {


    @SerializedName("AppointmentId")
    var appointmentId: String? = null

    @SerializedName("ProviderId")
    var providerId: String? = null

    @SerializedName("ProviderName")
    var providerName: String? = null

    @SerializedName("TripId")
    var tripId: String? = null

    @SerializedName("TripStatus")
    var tripStatus: String? = null

    @SerializedName("AppointmentDate")
    var appointmentDate: String? = null

    @SerializedName("AppAppointmentTime")
    var appAppointmentTime: String? = null

    @SerializedName("TripType")
    var tripType: String? = null

    @SerializedName("ClientId")
    var clientId: String? = null

    /**
     * Yes/no values such as this one arrive as text, so a check must compare against the server's
     * string form, and null means the key was absent.
     */
    @SerializedName("IsAppAppointment")
    var isAppAppointment: String? = null

    @SerializedName("IsCancelled")
    var isCancelled: String? = null

    @SerializedName("IsAlreadyCancelled")
    var isAlreadyCancelled: String? = null

    @SerializedName("IsConfirmed")
    var isConfirmed: String? = null

    @SerializedName("IsShowActivateReturn")
    var isShowActivateReturn: String? = null

    @SerializedName("IsPatientReady")
    var isPatientReady: String? = null

    @SerializedName("LegCd")
    var legCd: String? = null

    @SerializedName("MOT")
    var mot: String? = null

    @SerializedName("ParentTripGroupId")
    var parentTripGroupId: String? = null

    @SerializedName("ParentAppointmentId")
    var parentAppointmentId: String? = null

    @SerializedName("ParentTripId")
    var parentTripId: String? = null

    /**
     * Of the pickup (Pu*) fields, only street, city, county and zip feed pickupAddress, while
     * facility name, state and telephone do not.
     */
    @SerializedName("PUFacilityName")
    var puFacilityName: String? = null

    @SerializedName("PuStreet")
    var puStreet: String? = null

    @SerializedName("PuCity")
    var puCity: String? = null

    @SerializedName("PuState")
    var puState: String? = null

    @SerializedName("PuZip")
    var puZip: String? = null

    @SerializedName("PuCounty")
    var puCounty: String? = null

    @SerializedName("PuTelephone")
    var puTelephone: String? = null

    @SerializedName("DOFacilityName")
    var doFacilityName: String? = null

    @SerializedName("DoStreet")
    var doStreet: String? = null

    @SerializedName("DoCity")
    var doCity: String? = null

    @SerializedName("DoState")
    var doState: String? = null

    @SerializedName("DoZip")
    var doZip: String? = null

    @SerializedName("DoCounty")
    var doCounty: String? = null

    @SerializedName("DoTelephone")
    var doTelephone: String? = null

    @SerializedName("MessageID")
    var messageID: String? = null

    @SerializedName("RatingStatus")
    var ratingStatus: String? = null

    @SerializedName("Rating")
    var rating: String? = null



    @SerializedName("IsLyftProvider")
    var isLyftProvider: String? = null

    @SerializedName("IsLyftCancelled")
    var isLyftCancelled: String? = null

    @SerializedName("LyftId")
    var lyftId: String? = null

    @SerializedName("RideId")
    var rideId: String? = null

    @SerializedName("Message")
    var message: String? = null

    @SerializedName("isLastRecord")
    var isLastRecord: String? = null

    /**
     * This non-null Boolean is false unless the lowercase key "selected" is present.
     */
    @SerializedName("selected")
    var isSelected: Boolean = false

    /**
     * This stays 0 when the key is absent, so zero cannot be told apart from a missing count.
     */
    @SerializedName("totalLegCount")
    var totalLegCount: Int = 0

    @SerializedName("isSectionHeader")
    var isSectionHeader: Int = 0

    // Trip status code "18" marks a pending trip
    fun isPending(): Boolean {
        // This is an exact, case-sensitive match because ignoreCase is false. A null tripStatus
        // yields false rather than throwing, and " 18" does not match.
        return tripStatus.equals("18", false)
    }

    /**
     * The four parts are joined with single spaces and no commas, and a null part prints as the
     * text null. For example, street "5 Elm", city "Ames", county null and zip "50010" give "5 Elm
     * Ames null 50010".
     */
    val pickupAddress: String
        get() = "$puStreet $puCity $puCounty $puZip"


    /**
     * The drop-off address is built the same way from the Do* fields, leaving out state, facility
     * name and telephone.
     */
    val dropoffAddress: String
        get() = "$doStreet $doCity $doCounty $doZip"
}
