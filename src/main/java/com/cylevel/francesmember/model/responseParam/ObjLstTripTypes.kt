/*
 * Holds one trip type as an ID and a name, with a selection flag that defaults to false.
 */
package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

class ObjLstTripTypes {

    @SerializedName("TripTypeID")
    var tripTypeID:String? = null

    @SerializedName("TripTypeName")
    var tripTypeName:String? = null

    @SerializedName("selected")
    var isSelected:Boolean = false

}
