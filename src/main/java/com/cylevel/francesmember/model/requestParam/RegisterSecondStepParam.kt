/*
 * Body for the second registration step. It shares the EmailId and IsCaregiver keys with
 * RegisterParams and adds member, birth date, client user and device values, all seven as nullable
 * strings given positionally.
 */
package com.cylevel.francesmember.model.requestParam

import com.google.gson.annotations.SerializedName

class RegisterSecondStepParam(@SerializedName("EmailId") var emailId:String?,
                              @SerializedName("MemberId") var memberId:String?,@SerializedName("DateOfBirth") var dateOfBirth:String?,
                              @SerializedName("IsCaregiver") var isCaregiver:String?,@SerializedName("RegClientUserId") var regClientUserId:String?
                              ,@SerializedName("DeviceType") var deviceType:String?,@SerializedName("DeviceToken") var deviceToken:String?)
{

}
