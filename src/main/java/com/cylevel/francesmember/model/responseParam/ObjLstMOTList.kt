/*
 * Holds one option with a MOTType code and a MOTName label, plus a selection flag.
 */
package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

class ObjLstMOTList{

    @SerializedName("MOTType")
    var motType:String? = null

    @SerializedName("MOTName")
    var motName : String? = null

    /**
     * Defaults to false and is read from the JSON key "selected".
     */
    @SerializedName("selected")
    var isSelected : Boolean = false
}
