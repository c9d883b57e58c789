/*
 * Holds one non-medical reason with its ID and text, plus a selection flag that defaults to false.
 */
package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Implementing Serializable lets instances pass through Java serialization, for example inside an
 * Android Bundle.
 */
class ObjLstNonMedicalReasons : Serializable{

    @SerializedName("ID")
    var id : String? = null

    @SerializedName("Reason")
    var reason : String? = null

    @SerializedName("selected")
    var isSelected : Boolean = false
}
