/*
 * Names profile-editing status conditions, such as invalid input, lost network or unauthorized
 * access.
 */
package com.cylevel.francesmember.ui.editprofile

enum class EditProfileStatus {
    NO_NETWORK,
    BACK_NAVIGATION,
    PHONE_NUMBER_INVALID,
    HOME_ADDRESS_INVALID,
    UNAUTHORIZED,
}
