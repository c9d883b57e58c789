/*
 * Holds mutable flags for which profile sections are in edit mode and whether loading is underway,
 * all starting false.
 */
package com.cylevel.francesmember.ui.editprofile

data class EditProfileState(
    var isPhoneNumberEditing: Boolean = false,
    var isHomeAddressEditing: Boolean = false,
    var isAssistiveDevicesEditing: Boolean = false,
    var isNotificationTypesEditing: Boolean = false,
    var isLoading: Boolean = false,
) {
    /**
     * Clears every flag back to false in place, matching the constructor defaults.
     */
    fun reset() {
        isPhoneNumberEditing = false
        isHomeAddressEditing = false
        isAssistiveDevicesEditing = false
        isNotificationTypesEditing = false
        isLoading = false
    }
}
