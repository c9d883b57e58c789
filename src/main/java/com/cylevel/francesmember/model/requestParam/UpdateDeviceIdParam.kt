/*
 * Request body pairing a device identifier and device type with a registered user, serialized by
 * Gson under the annotated keys.
 */
package com.cylevel.francesmember.model.requestParam

import com.google.gson.annotations.SerializedName

class UpdateDeviceIdParam(
  @field:SerializedName("AuthToken") var authToken: String?,
  @field:SerializedName("DeviceId") var deviceId: String?,
  @field:SerializedName("RegClientUserId") var regClientUserId: String?,
  @field:SerializedName("DeviceType") var deviceType: String?
)
