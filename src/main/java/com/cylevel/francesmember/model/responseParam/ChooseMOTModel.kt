/*
 * Pairs a MOT name with its type, both read as nullable JSON strings.
 */
package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

data class ChooseMOTModel(
    @SerializedName("MOTName") var motName: String?,
    @SerializedName("MOTType") var motType: String?
)
