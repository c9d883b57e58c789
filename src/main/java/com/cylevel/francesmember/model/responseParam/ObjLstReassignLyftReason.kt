/*
 * Holds one Lyft reassignment reason as display text and a value.
 */
package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

class ObjLstReassignLyftReason{

    /**
     * This flag reads the JSON key "isSelected", while the other option lists use "selected".
     */
    @SerializedName("isSelected")
    var isSelected:Boolean = false

    @SerializedName("LyftReasonText")
    var lyftReasonText:String? = null

    @SerializedName("LyftReasonValue")
    var lyftReasonValue:String? = null
}
