package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

/**
 * The reference lists for booking: trip types, medical and non-medical reasons, modes of
 * transport. A list whose key is absent is null.
 */
class TripTypeResponse(
    @SerializedName("StatusCode") var statusCode: Int,
    @SerializedName("Message") var message: String?,
    @SerializedName("ObjLstTripTypes") var objLstTripTypes: ArrayList<ObjLstTripTypes>?,
    @SerializedName("ObjLstMedicalReasons") var objLstMedicalReasons: ArrayList<ObjLstMedicalReasons>?,
    @SerializedName("ObjLstNonMedicalReasons") var objLstNonMedicalReasons: ArrayList<ObjLstNonMedicalReasons>?,
    @SerializedName("ObjLstMOTList") var objLstMOTList: ArrayList<ObjLstMOTList>?
)
