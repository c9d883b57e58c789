/*
 * Carries the login credentials plus the device token and type. Gson writes each under its
 * annotated key, for example userName as UserName.
 */
package com.cylevel.francesmember.model.requestParam

import com.google.gson.annotations.SerializedName

class LoginParams(

    @SerializedName("UserName")
    var userName: String?,

    @SerializedName("Password")
    var password: String?,

    @SerializedName("DeviceToken")
    var deviceToken: String?,

    @SerializedName("DeviceType")
    var deviceType: String?

)
