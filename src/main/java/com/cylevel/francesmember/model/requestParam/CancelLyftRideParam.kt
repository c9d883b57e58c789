/*
 * Request body for cancelling a ride, sent with the keys MemberId, AuthToken, RegClientUserId,
 * rideId and lyftpId. The last two keys start lowercase, and every field is nullable.
 */
package com.cylevel.francesmember.model.requestParam

import com.google.gson.annotations.SerializedName

class CancelLyftRideParam (@SerializedName("MemberId")
                           var memberId: String?,
                           @field:SerializedName("AuthToken")
                           var authToken: String?,
                           @field:SerializedName("RegClientUserId")
                           var regClientUserId: String?,
                           @SerializedName("rideId")
                           var rideId: String?,
                            @SerializedName("lyftpId")
                           var lyftpId: String?)
