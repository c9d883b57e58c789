/*
 * Two-field Gson body that sends an email id together with a verification code.
 */
package com.cylevel.francesmember.model.requestParam

import com.google.gson.annotations.SerializedName

class RegisterVerificationParam(@SerializedName("EmailId") var emailId:String?, @SerializedName("VerificationCode") var verificationCode:String?)
{

}
