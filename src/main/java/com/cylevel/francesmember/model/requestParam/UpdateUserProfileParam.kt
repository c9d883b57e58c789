/*
 * Request body for saving a member's address, phone and assistive devices.
 */
package com.cylevel.francesmember.model.requestParam

import com.google.gson.annotations.SerializedName

/**
 * Fields are non-null, so callers must supply every value; the device ID array is written as a
 * JSON array of numbers under "SelectedAssistiveDevices".
 */
class UpdateUserProfileParam(
  @field:SerializedName("RegClientUserId") var regClientUserId: String,
  @field:SerializedName("AuthToken") var authToken: String,
  @field:SerializedName("ClientId") var clientId: String,
  @field:SerializedName("MemberId") var memberId: String,
  @field:SerializedName("Address") var address: String,
  @field:SerializedName("City") var city: String,
  @field:SerializedName("County") var county: String,
  @field:SerializedName("State") var state: String,
  @field:SerializedName("Zip") var zip: String,
  @field:SerializedName("Phone") var phone: String,
  @field:SerializedName("SelectedAssistiveDevices") var selectedAssistiveDevicesIds: IntArray
)
