/*
 * Body for a ride request, built with the no-arg constructor, then filled field by field, and
 * serialised by Gson under each annotated key. It gathers who asks (token, client user and member
 * ids), when (date, time, return flag), where (free-text addresses with coordinates plus split Pu
 * and Do address parts) and the trip's type, provider and rating values. Every value, including
 * numbers and flags, is a nullable string, so callers format them before assigning.
 */
package com.cylevel.francesmember.model.requestParam

import com.google.gson.annotations.SerializedName

class RequestRideParam {

    

    @SerializedName("AuthToken")
    var authToken: String? = null
    @SerializedName("RegClientUserId")
    var regClientUserId: String? = null
    @SerializedName("MemberId")
    var memberId: String? = null
    @SerializedName("MemberDefaultPhone")
    var memberDefaultPhone: String? = null
    @SerializedName("AppointmentDate")
    var appointmentDate: String? = null
    @SerializedName("AppointmentTime")
    var appointmentTime: String? = null
    @SerializedName("IsReturn")
    var isReturn: String? = null
    @SerializedName("OriginAddress")
    var originAddress: String? = null
    /**
     * Coordinates travel as strings, so the caller chooses their text format.
     */
    @SerializedName("OriginLatitude")
    var originLatitude: String? = null
    @SerializedName("OriginLongitude")
    var originLongitude: String? = null
    @SerializedName("DestinationAddress")
    var destinationAddress: String? = null
    @SerializedName("DestLatitude")
    var destLatitude: String? = null
    @SerializedName("DestLongitude")
    var destLongitude: String? = null
    @SerializedName("PuStreet")
    var puStreet: String? = null
    @SerializedName("PuCity")
    var puCity: String? = null
    @SerializedName("PuCounty")
    var puCounty: String? = null
    @SerializedName("PuState")
    var puState: String? = null
    @SerializedName("PuZip")
    var puZip: String? = null
    /**
     * The JSON key starts with upper-case PU here, while sibling keys use Pu; Gson writes keys
     * exactly as annotated, so this casing must stay as it is.
     */
    @SerializedName("PUFacilityName")
    var puFacilityName: String? = null
    @SerializedName("PUPlaceType")
    var puPlaceType: String? = null
    @SerializedName("PuTelephone")
    var puTelephone: String? = null
    @SerializedName("DoStreet")
    var doStreet: String? = null
    @SerializedName("DoCity")
    var doCity: String? = null
    @SerializedName("DoCounty")
    var doCounty: String? = null
    @SerializedName("DoState")
    var doState: String? = null
    @SerializedName("DoZip")
    var doZip: String? = null
    @SerializedName("DoFacilityName")
    var doFacilityName: String? = null
    /**
     * The Do side has the same casing split: DOPlaceType sits next to Do-prefixed keys such as
     * DoFacilityName.
     */
    @SerializedName("DOPlaceType")
    var doPlaceType: String? = null
    @SerializedName("DoTelephone")
    var doTelephone: String? = null
    @SerializedName("ClientId")
    var clientId: String? = null
    @SerializedName("LegCd")
    var legCd: String? = null
    /**
     * Trip type, medical type and non-medical type each go out as a value plus a separate ID key,
     * for example TripType and TripTypeID.
     */
    @SerializedName("TripType")
    var tripType: String? = null
    @SerializedName("TripTypeID")
    var tripTypeID: String? = null
    @SerializedName("MedicalTripType")
    var medicalTripType: String? = null
    @SerializedName("MedicalTypesID")
    var medicalTypesID: String? = null
    @SerializedName("NonMedicalTripType")
    var nonMedicalTripType: String? = null
    @SerializedName("NonMedicalTypesID")
    var nonMedicalTypesID: String? = null
    @SerializedName("ProviderId")
    var providerId: String? = null
    @SerializedName("ProviderName")
    var providerName: String? = null
    @SerializedName("IsUnassigned")
    var isUnassigned: String? = null
    @SerializedName("Rating")
    var rating: String? = null
    @SerializedName("MOT")
    var mot: String? = null
    @SerializedName("MOTValue")
    var motValue: String? = null

}
