/*
 * Gson-mapped pair of an assistive device's Id and Name.
 */
package com.cylevel.francesmember.model

import com.google.gson.annotations.SerializedName

data class AssistiveDevice(

    @SerializedName("Id")
    var id: Int,

    @SerializedName("Name")
    var name: String
)
