/*
 * Body for the first registration step: six nullable strings passed positionally, each serialised
 * by Gson under its annotated key, with flags also carried as strings.
 */
package com.cylevel.francesmember.model.requestParam

import com.google.gson.annotations.SerializedName

class RegisterParams(@SerializedName("EmailId") var emailId:String?,@SerializedName("Phone") var phone:String?,
                     @SerializedName("Password") var password:String?,@SerializedName("Emailverify") var emailverify:String?,
                     @SerializedName("Phoneverify") var phoneverify:String?,@SerializedName("IsCaregiver") var isCaregiver:String?)
{

}
