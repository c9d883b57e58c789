/*
 * Holds the Gson-mapped server reply for a ride's live tracking, with trip status flags, driver
 * and vehicle details, and coordinates kept as strings. It also turns the ETA value, read as a
 * count of seconds, into a short text such as "1h 2m ".
 */
package com.cylevel.francesmember.model.responseParam

import com.google.gson.annotations.SerializedName

import java.util.concurrent.TimeUnit

/**
 * Gson fills each property from the JSON key named in its SerializedName annotation. Only the
 * properties typed with a question mark are declared nullable.
 */
data class CurrentRideTrackDataResponse(
    @SerializedName("ResponseStatus")
    val responseStatus: Boolean,
    @SerializedName("Message")
    val message: String,
    @SerializedName("StatusCode")
    val statusCode: Int,
    @SerializedName("ETA")
    val eTA: String?,
    @SerializedName("Distance")
    val distance: String?,
    @SerializedName("TripId")
    val tripId: Int,
    @SerializedName("TripGroupId")
    val tripGroupId: String?,
    @SerializedName("AppointmentId")
    val appointmentId: Int,
    @SerializedName("TripStatus")
    val tripStatus: Int,
    @SerializedName("IsCanceled")
    val isCanceled: Boolean,
    @SerializedName("IsConfirmed")
    val isConfirmed: Boolean,
    @SerializedName("IsDriverAssigned")
    val isDriverAssigned: Boolean,
    @SerializedName("IsOnDemandProvider")
    val isOnDemandProvider: Boolean,
    @SerializedName("ProviderName")
    val providerName: String,
    @SerializedName("DriverName")
    val driverName: String,
    @SerializedName("DriverPhone")
    val driverPhone: String,
    @SerializedName("VehicleModel")
    val vehicleModel: String,
    @SerializedName("VehicleYear")
    val vehicleYear: Int,
    @SerializedName("RouteUrl")
    val routeUrl: String,
    @SerializedName("DriverLatitude")
    val driverLatitude: String,
    @SerializedName("DriverLongitude")
    val driverLongitude: String,
    @SerializedName("PickupLatitude")
    val pickupLatitude: String,
    @SerializedName("PickupLongitude")
    val pickupLongitude: String,
    @SerializedName("DropoffLatitude")
    val dropoffLatitude: String,
    @SerializedName("DropoffLongitude")
    val dropoffLongitude: String,
    @SerializedName("MessageId")
    val messageId: Int,
    @SerializedName("AppAppointmentTime")
    val appAppointmentTime: String?,
    @SerializedName("AppAppointmentDate")
    val appAppointmentDate: String?,
    @SerializedName("RideId")
    val rideId: String?,
    @SerializedName("LyftId")
    val lyftId: String?
) {
    // Builds the days, hours and minutes text from the ETA seconds and returns an empty string
    // when the ETA is null. For example, "3725" gives 0 days, 1 hour and 62 - 60 = 2 minutes, so
    // the result is "1h 2m ". Leftover seconds are dropped.
    fun getEtaFormatted(): String {
        return if (eTA != null) {
            // toLong throws NumberFormatException if the ETA is not a plain integer string.
            val secondInput: Long = eTA.toLong()
            val days = TimeUnit.SECONDS.toDays(secondInput);
            val hours =
                TimeUnit.SECONDS.toHours(secondInput) - days * 24;
            // Subtracting the total hours times 60 leaves only the minutes within the current hour
            // (0 to 59).
            val minute =
                TimeUnit.SECONDS.toMinutes(secondInput) - (TimeUnit.SECONDS.toHours(
                    secondInput) * 60);


            // Any part equal to zero is left out. Each part that is kept ends with a space, so the
            // text carries a trailing space, and an ETA under 60 seconds gives an empty string.
            var daysDisplay = ""
            if (days > 0) {
                daysDisplay = days.toString() + "d "
            }

            var hoursDisplay = ""
            if (hours > 0) {
                hoursDisplay = hours.toString() + "h "
            }

            var minutesDisplay = ""
            if (minute > 0) {
                minutesDisplay = minute.toString() + "m "
            }

            "$daysDisplay$hoursDisplay$minutesDisplay"
        } else {
            ""
        }
    }
}
