/*
 * Holds a member-list reply that Gson fills by matching the capitalised JSON keys named in
 * @SerializedName.
 */
package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

class MemberListResponse (
        @SerializedName("StatusCode")
        var statusCode:Int,
        @SerializedName("MemberList")
        var memberList:List<MemberList> = arrayListOf(),
        @SerializedName("Message")
        var message:String?,
        @SerializedName("ResponseStatus")
        var responseStatus:String?)
