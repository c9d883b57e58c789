/*
 * Holds one server reply about a ride in progress: the status of the reply, the trip and
 * appointment ids, flags for the trip's state, driver, vehicle and provider details, and the
 * driver, pickup and dropoff coordinates. Gson fills each property from the JSON key named in its
 * SerializedName annotation.
 */
package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

/**
 * Gson does not run this constructor, so a key missing from the JSON leaves its property null (or
 * 0 or false) despite the non-null types. The latitudes and longitudes are strings and must be
 * parsed before they can be used as numbers.
 */
data class CurrentRideDetailsResponse(
    @SerializedName("ResponseStatus") val responseStatus: Boolean,
    @SerializedName("Message") val message: String,
    @SerializedName("StatusCode") val statusCode: Int,
    @SerializedName("TripId") val tripId: Int,
    @SerializedName("TripGroupId") val tripGroupId: String,
    @SerializedName("AppointmentId") val appointmentId: Int,
    @SerializedName("TripStatus") val tripStatus: Int,
    @SerializedName("IsCanceled") val isCanceled: Boolean,
    @SerializedName("IsConfirmed") val isConfirmed: Boolean,
    @SerializedName("IsDriverAssigned") val isDriverAssigned: Boolean,
    @SerializedName("IsOnDemandProvider") val isOnDemandProvider: Boolean,
    @SerializedName("ProviderName") val providerName: String,
    @SerializedName("DriverName") val driverName: String,
    @SerializedName("DriverPhone") val driverPhone: String,
    @SerializedName("VehicleModel") val vehicleModel: String,
    @SerializedName("VehicleYear") val vehicleYear: Int,
    @SerializedName("RouteUrl") val routeUrl: String,
    @SerializedName("DriverLatitude") val driverLatitude: String,
    @SerializedName("DriverLongitude") val driverLongitude: String,
    @SerializedName("PickupLatitude") val pickupLatitude: String,
    @SerializedName("PickupLongitude") val pickupLongitude: String,
    @SerializedName("DropoffLatitude") val dropoffLatitude: String,
    @SerializedName("DropoffLongitude") val dropoffLongitude: String,
    @SerializedName("MessageId") val messageId: Int,
    @SerializedName("AppAppointmentTime") val appAppointmentTime: String,
    @SerializedName("AppAppointmentDate") val appAppointmentDate: String,
    @SerializedName("RideId") val rideId: String,
    @SerializedName("LyftId") val lyftId: String,
)
