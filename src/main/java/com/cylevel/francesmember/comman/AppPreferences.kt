/*
 * Keeps the app's login, registration, profile and appointment state in one private
 * SharedPreferences file, exposed as typed properties on a singleton. Each getter reads its key
 * with a fallback, mostly an empty string, and each setter writes that one key through an editor
 * and apply(), so the in-memory value changes at once and the disk write follows later.
 * initPreferences must run before anything else, because prefs and gson are lateinit and reading
 * either one earlier throws. Lists and arrays are flattened into strings, as Gson JSON or as
 * comma-joined ids. The update and get methods move whole profile objects in and out of these
 * keys.
 */
package com.cylevel.francesmember.comman

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cylevel.francesmember.model.Address
import com.cylevel.francesmember.model.AssistiveDevice
import com.cylevel.francesmember.model.NotificationType
import com.cylevel.francesmember.model.UserModel
import com.cylevel.francesmember.model.responseParam.GetUserProfileResponse
import com.cylevel.francesmember.model.responseParam.MemberList
import java.lang.reflect.Type

object AppPreferences {

    /**
     * Name of the backing preference file. Changing it, or any key string below, leaves values
     * saved under the old name unread, and every getter then returns its fallback instead.
     */
    private const val PREF_NAME = "com.cylevel.frances_member"

    // LOGIN Required Parm
    private const val FROM_LOGIN = "isFromLogin"
    private const val FROM_REGISTER = "isFromRegister"
    private const val REMEMBER = "REMEMBER"
    private const val EMAIL = "EMAIL"
    private const val LOGIN_EMAIL = "USERNAME"
    private const val PASSWORD = "PASSWORD"

    // AUthentication/login Response Param
    private const val LOGIN_AUTH_TOKEN = "AUTHTOKEN"
    private const val LOGIN_ADDRESS = "ADDRESS"
    private const val LOGIN_CITY = "CITY"
    private const val LOGIN_CLIENT_ID = "CLIENTID"
    private const val LOGIN_COUNTY = "COUNTY"
    private const val LOGIN_DISENROLL_DATE = "DISENROLLDATE"
    private const val LOGIN_IS_DECEASED = "ISDECEASED"
    private const val LOGIN_MEMBER_CLIENT_ID = "MEMBERCLIENTID"
    private const val LOGIN_MEMBER_ID = "MEMBERID"
    private const val LOGIN_PAYER_CODE = "PAYERCODE"
    private const val LOGIN_PAYER_NAME = "PAYERNAME"
    private const val LOGIN_STATE = "STATE"
    private const val LOGIN_ZIP = "ZIP"
    private const val LOGIN_USERNAME = "LOGINUSERNAME"
    private const val LOGIN_REG_CLIENT_USER_ID = "REGCLIENTUSERID"
    private const val LOGIN_CURRENT_MEMBER_NAME = "MEMMBERNAME"
    private const val LOGIN_CURRENT_MEMBER_PHONE = "MEMMBERPHONE"
    private const val LOGIN_NEED_ASSISTANCE = "ASSISTANCE"

    // Register Param
    private const val REG_ID = "REGID"
    private const val LOGIN_REG_USERNAME = "REGUSERNAME"
    private const val LOGIN_CAREGIVER_ID = "LOGINCAREGIVERID"
    private const val LOGIN_EMAIL_SECOND = "EMAILSECOND"
    private const val REGISTER_CLIENT_ID = "REGISTERCLIENTID"

    /**
     * These three keys hold flattened collections: a Gson JSON list of devices, a comma-joined
     * list of ids, and a ready-made string of notification type names.
     */
    private const val ASSISTIVE_DEVICES = "assistiveDevices"
    private const val SELECTED_ASSISTIVE_DEVICES_IDS = "selectedAssistiveDevicesIds"
    private const val SELECTED_NOTIFICATION_TYPES = "selectedNotificationTypesIds"

    private const val ADDRESS_REMOVE_COUNTY = "ADDRESSREMOVECOUNTY"

    // Appointment Details
    private const val HOME_ADDRESS = "HOMEADDRESS"
    private const val HOME_PHONE_NUMBER = "HOMEPHONENUMBER"
    private const val M_APPOINTMENT_DATE = "mAppintmentDate"
    private const val M_TIME = "mTime"
    private const val M_DATE = "mDate"
    private const val M_ADDRESS1 = "address1"
    private const val M_ADDRESS2 = "address2"
    private const val M_CITY = "mcity"
    private const val M_STATE = "mstate"
    private const val M_COUNTRY = "mcountry"
    private const val M_ZIP_CODE = "mzipcode"
    private const val M_FACILITY = "mfacility"
    private const val M_PHONE = "mphone"
    private const val M_PLACE_TYPE_NAME = "placeTypeName"
    private const val IS_CAREGIVER = "ISCAREGIVER"
    /**
     * Holds the JSON written by storeMemberLists and read back by loadMemberLists.
     */
    private const val CAREGIVER_LIST = "CAREGIVERLIST"
    private const val VALID_ADDRESS = "validAddress"
    private const val CONFIRM_ADDRESS = "CONFIRMADDRESS"
    private const val PHONE = "PHONE"

    /**
     * Both fields are assigned only in initPreferences. The gson field is used by
     * mAssistiveDevices, while the member-list methods build their own Gson.
     */
    private lateinit var prefs: SharedPreferences
    private lateinit var gson: Gson

    // Phone
    var phone: String
        get() = prefs.getString(PHONE, "")!!
        set(value) {
            // Every setter opens its own editor and calls apply, so several property assignments
            // in a row become separate commits rather than one batch.
            prefs.edit().putString(PHONE, value).apply()
        }

    // Password
    var password: String
        get() = prefs.getString(PASSWORD, "")!!
        set(value) {
            prefs.edit().putString(PASSWORD, value).apply()
        }

    // Remember me, stored as "1" or "0"
    var isRemember: Boolean
        get() = prefs.getString(REMEMBER, "0")?.equals("1") ?: false
        set(value) {
            // Stored as a string rather than a boolean. The getter treats anything other than
            // exactly "1", including a missing key, as false.
            prefs.edit().putString(REMEMBER, if (value) "1" else "0").apply()
        }

    // EMail
    var email: String
        get() = prefs.getString(EMAIL, "")!!
        set(value) {
            prefs.edit().putString(EMAIL, value).apply()
        }

    // EMail
    var loginEmail: String
        get() = prefs.getString(LOGIN_EMAIL, "")!!
        set(value) {
            prefs.edit().putString(LOGIN_EMAIL, value).apply()
        }

    //Address
    var address: String
        get() = prefs.getString(LOGIN_ADDRESS, "")!!
        set(value) {
            prefs.edit().putString(LOGIN_ADDRESS, value).apply()
        }

    // AuthToken
    var authToken: String
        get() = prefs.getString(LOGIN_AUTH_TOKEN, "")!!
        set(value) {
            prefs.edit().putString(LOGIN_AUTH_TOKEN, value).apply()
        }

    // City
    var city: String
        get() = prefs.getString(LOGIN_CITY, "")!!
        set(value) {
            prefs.edit().putString(LOGIN_CITY, value).apply()
        }

    // Client Id
    var clientId: String
        get() = prefs.getString(LOGIN_CLIENT_ID, "")!!
        set(value) {
            prefs.edit().putString(LOGIN_CLIENT_ID, value).apply()
        }

    // County
    var country: String
        get() = prefs.getString(LOGIN_COUNTY, "")!!
        set(value) {
            // Stored under the COUNTY key. updateUserHomeAddress writes the Address's country
            // value here.
            prefs.edit().putString(LOGIN_COUNTY, value).apply()
        }

    // DisenrollData
    var disenrollDate: String
        get() = prefs.getString(LOGIN_DISENROLL_DATE, "")!!
        set(value) {
            prefs.edit().putString(LOGIN_DISENROLL_DATE, value).apply()
        }

    // isDeceased
    var isDeceased: String
        get() = prefs.getString(LOGIN_IS_DECEASED, "")!!
        set(value) {
            prefs.edit().putString(LOGIN_IS_DECEASED, value).apply()
        }

    // Member Id
    var memberId: String
        get() = prefs.getString(LOGIN_MEMBER_ID, "0")!!
        set(value) {
            // Falls back to "0" rather than an empty string, so callers get "0" before any member
            // id has been stored.
            prefs.edit().putString(LOGIN_MEMBER_ID, value).apply()
        }

    // PayerCode
    var payerCode: String
        get() = prefs.getString(LOGIN_PAYER_CODE, "")!!
        set(value) {
            prefs.edit().putString(LOGIN_PAYER_CODE, value).apply()
        }

    // PayerName
    var payerName: String
        get() = prefs.getString(LOGIN_PAYER_NAME, "")!!
        set(value) {
            prefs.edit().putString(LOGIN_PAYER_NAME, value).apply()
        }

    // State
    var state: String
        get() = prefs.getString(LOGIN_STATE, "")!!
        set(value) {
            prefs.edit().putString(LOGIN_STATE, value).apply()
        }

    // ZIP
    var zip: String
        get() = prefs.getString(LOGIN_ZIP, "")!!
        set(value) {
            prefs.edit().putString(LOGIN_ZIP, value).apply()
        }

    var username: String
        get() = prefs.getString(LOGIN_USERNAME, "")!!
        set(value) {
            prefs.edit().putString(LOGIN_USERNAME, value).apply()
        }

    // Register client User Id
    var regClientUserId: String
        get() = prefs.getString(LOGIN_REG_CLIENT_USER_ID, "0")!!
        set(value) {
            // Like memberId, this falls back to "0" when the key is unset.
            prefs.edit().putString(LOGIN_REG_CLIENT_USER_ID, value).apply()
        }

    // Current Member name
    var currentMemberName: String
        get() = prefs.getString(LOGIN_CURRENT_MEMBER_NAME, "")!!
        set(value) {
            prefs.edit().putString(LOGIN_CURRENT_MEMBER_NAME, value).apply()
        }

    // Current Member phone
    var currentMemberPhone: String
        get() = prefs.getString(LOGIN_CURRENT_MEMBER_PHONE, "")!!
        set(value) {
            prefs.edit().putString(LOGIN_CURRENT_MEMBER_PHONE, value).apply()
        }

    // Need Assistance
    var needAssistance: String
        get() = prefs.getString(LOGIN_NEED_ASSISTANCE, "")!!
        set(value) {
            prefs.edit().putString(LOGIN_NEED_ASSISTANCE, value).apply()
        }

    //Register UserName
    var regUserName: String
        get() = prefs.getString(LOGIN_REG_USERNAME, "")!!
        set(value) {
            prefs.edit().putString(LOGIN_REG_USERNAME, value).apply()
        }

    //Register CaregiverId
    var caregiverId: String
        get() = prefs.getString(LOGIN_CAREGIVER_ID, "")!!
        set(value) {
            prefs.edit().putString(LOGIN_CAREGIVER_ID, value).apply()
        }

    //Register EmailSecond
    var emailSecond: String
        get() = prefs.getString(LOGIN_EMAIL_SECOND, "")!!
        set(value) {
            prefs.edit().putString(LOGIN_EMAIL_SECOND, value).apply()
        }

    // REGISTER Client Id
    var registerClientId: String
        get() = prefs.getString(REGISTER_CLIENT_ID, "")!!
        set(value) {
            prefs.edit().putString(REGISTER_CLIENT_ID, value).apply()
        }

    // Is Caregiver
    var isCaregiver: String
        get() = prefs.getString(IS_CAREGIVER, "")!!
        set(value) {
            prefs.edit().putString(IS_CAREGIVER, value).apply()
        }

    // HOME ADDRESS
    var homeAddress: String
        get() = prefs.getString(HOME_ADDRESS, "")!!
        set(value) {
            // Holds the toString of the Address last passed to updateUserHomeAddress. The separate
            // address, city, state, county and zip keys are kept alongside it.
            prefs.edit().putString(HOME_ADDRESS, value).apply()
        }

    // HOME PHONE
    var homePhoneNumber: String
        get() = prefs.getString(HOME_PHONE_NUMBER, "")!!
        set(value) {
            // Written by updateUserInfo and updateUserProfile, and read back by getUserProfile.
            prefs.edit().putString(HOME_PHONE_NUMBER, value).apply()
        }

    // ConfirmAddress
    var confirmAddress: String
        get() = prefs.getString(CONFIRM_ADDRESS, "")!!
        set(value) {
            prefs.edit().putString(CONFIRM_ADDRESS, value).apply()
        }

    // Address Remove County
    var addressRemoveCountry: String
        get() = prefs.getString(ADDRESS_REMOVE_COUNTY, "")!!
        set(value) {
            prefs.edit().putString(ADDRESS_REMOVE_COUNTY, value).apply()
        }

    // Member Client Id
    var memberClientId: String
        get() = prefs.getString(LOGIN_MEMBER_CLIENT_ID, "")!!
        set(value) {
            prefs.edit().putString(LOGIN_MEMBER_CLIENT_ID, value).apply()
        }

    // Register ID
    var regId: String
        get() = prefs.getString(REG_ID, "")!!
        set(value) {
            prefs.edit().putString(REG_ID, value).apply()
        }

    // Is From Login page
    var isFromLogin: String
        get() = prefs.getString(FROM_LOGIN, "")!!
        set(value) {
            prefs.edit().putString(FROM_LOGIN, value).apply()
        }

    // Is From Register page
    var isFromRegister: String
        get() = prefs.getString(FROM_REGISTER, "")!!
        set(value) {
            prefs.edit().putString(FROM_REGISTER, value).apply()
        }

    // Valid Address
    var validAddress: String
        get() = prefs.getString(VALID_ADDRESS, "")!!
        set(value) {
            prefs.edit().putString(VALID_ADDRESS, value).apply()
        }

    // Appointment Date
    var mAppointmentDate: String
        get() = prefs.getString(M_APPOINTMENT_DATE, "")!!
        set(value) {
            // This key and the other m-prefixed appointment keys below are the ones
            // clearAppointmentPreferences removes together.
            prefs.edit().putString(M_APPOINTMENT_DATE, value).apply()
        }

    // Time
    var mTime: String
        get() = prefs.getString(M_TIME, "")!!
        set(value) {
            prefs.edit().putString(M_TIME, value).apply()
        }

    // Date
    var mDate: String
        get() = prefs.getString(M_DATE, "")!!
        set(value) {
            prefs.edit().putString(M_DATE, value).apply()
        }

    // Address1
    var mAddress1: String
        get() = prefs.getString(M_ADDRESS1, "")!!
        set(value) {
            prefs.edit().putString(M_ADDRESS1, value).apply()
        }

    // Address2
    var mAddress2: String
        get() = prefs.getString(M_ADDRESS2, "")!!
        set(value) {
            prefs.edit().putString(M_ADDRESS2, value).apply()
        }

    // City
    var mCity: String
        get() = prefs.getString(M_CITY, "")!!
        set(value) {
            prefs.edit().putString(M_CITY, value).apply()
        }

    // State
    var mState: String
        get() = prefs.getString(M_STATE, "")!!
        set(value) {
            prefs.edit().putString(M_STATE, value).apply()
        }

    // Country
    var mCountry: String
        get() = prefs.getString(M_COUNTRY, "")!!
        set(value) {
            prefs.edit().putString(M_COUNTRY, value).apply()
        }

    // ZipCode
    var mZipCode: String
        get() = prefs.getString(M_ZIP_CODE, "")!!
        set(value) {
            prefs.edit().putString(M_ZIP_CODE, value).apply()
        }

    // Facility
    var mFacility: String
        get() = prefs.getString(M_FACILITY, "")!!
        set(value) {
            prefs.edit().putString(M_FACILITY, value).apply()
        }

    // Phone
    var mPhone: String
        get() = prefs.getString(M_PHONE, "")!!
        set(value) {
            prefs.edit().putString(M_PHONE, value).apply()
        }

    // placeType
    var mPlaceTypeName: String
        get() = prefs.getString(M_PLACE_TYPE_NAME, "")!!
        set(value) {
            prefs.edit().putString(M_PLACE_TYPE_NAME, value).apply()
        }

    // Assistive Devices
    var mSelectedAssistiveDevicesIds: IntArray
        get() {
            // Worked example: the setter stores [3, 7] as "3, 7". Splitting on ',' gives "3" and "
            // 7", trim drops the space, and the result is [3, 7] again.
            val idsStr = prefs.getString(SELECTED_ASSISTIVE_DEVICES_IDS, "")!!
            // An empty array is stored as "", so this blank check turns it back into an empty
            // array instead of trying to parse it.
            if (idsStr.isBlank()) return intArrayOf()
            // Every piece must parse as an Int, otherwise toInt throws NumberFormatException.
            return idsStr.split(',').map { it.trim().toInt() }.toIntArray()
        }
        set(value) {
            // putString only exists on an Editor, so this call uses the private
            // SharedPreferences.apply helper below, which opens an editor and applies it.
            // joinToString's default separator is ", ", which the getter's split and trim undo.
            prefs.apply { putString(SELECTED_ASSISTIVE_DEVICES_IDS, value.joinToString()) }
        }

    // Selected Notification types
    var mSelectedNotificationTypes: String
        get() = prefs.getString(SELECTED_NOTIFICATION_TYPES, "")!!
        set(value) {
            // Stored exactly as given. updateUserInfo passes in the output of
            // getSelectedNotificationTypesString.
            prefs.apply { putString(SELECTED_NOTIFICATION_TYPES, value) }
        }

    var mAssistiveDevices: List<AssistiveDevice>
        get() {
            val json = prefs.getString(ASSISTIVE_DEVICES, "")!!
            // A missing key reads back as "", which gives an empty list instead of a Gson parse.
            if (json.isBlank()) return emptyList()
            // genericType keeps the element type, so Gson builds AssistiveDevice objects rather
            // than untyped maps.
            return gson.fromJson(json, genericType<List<AssistiveDevice>>())
        }
        set(value) {
            // Serializes the whole list each time, replacing any earlier JSON under the same key.
            val json = gson.toJson(value)
            prefs.apply { putString(ASSISTIVE_DEVICES, json) }
        }

    // Runs the given edits on a fresh editor and applies them
    private fun SharedPreferences.apply(func: SharedPreferences.Editor.() -> SharedPreferences.Editor) {
        // The lambda runs with the editor as its receiver and must return an editor, because
        // putString returns the same editor. apply() is then called on that result.
        val editor = this.edit()
        editor.func().apply()
    }

    /**
     * The anonymous TypeToken subclass captures the full parameterized type of T, such as
     * List<AssistiveDevice>, which a plain class literal would lose to erasure.
     */
    private inline fun <reified T> genericType() = object : TypeToken<T>() {}.type

    /**
     * Call this once with a Context before touching any property. A later call points prefs at the
     * same file again and replaces the stored Gson.
     */
    fun initPreferences(context: Context, gson: Gson = Gson()) {
        prefs = context.getSharedPreferences(
            PREF_NAME,
            Context.MODE_PRIVATE
        )
        AppPreferences.gson = gson
    }

    fun clearAppointmentPreferences() {
        // All removals share one editor and one apply, so they take effect together. Login and
        // profile keys stay, and REGISTER_CLIENT_ID is removed along with the appointment fields.
        prefs.edit().remove(M_APPOINTMENT_DATE)
            .remove(M_TIME).remove(M_DATE)
            .remove(M_ADDRESS1).remove(M_ADDRESS2)
            .remove(M_CITY).remove(M_STATE)
            .remove(M_COUNTRY).remove(M_ZIP_CODE)
            .remove(M_FACILITY).remove(M_PHONE)
            .remove(M_PLACE_TYPE_NAME).remove(REGISTER_CLIENT_ID)
            .apply()
    }

    fun clearAllPreferences() {
        // Removes every key in this file, including remember-me, email and password, so all
        // getters return their fallbacks afterwards.
        prefs.edit().clear().apply()
    }

    fun storeMemberLists(memberLists: List<MemberList>) {
        val editor: SharedPreferences.Editor = prefs.edit()
        // Uses a fresh Gson here, so this method does not read the gson field set by
        // initPreferences.
        val gson = Gson()
        val jsonMemberLists = gson.toJson(memberLists)
        editor.putString(CAREGIVER_LIST, jsonMemberLists)
        editor.apply()
    }

    fun loadMemberLists(): ArrayList<MemberList> {
        val jsonMemberLists = prefs.getString(CAREGIVER_LIST, "")!!
        // Nothing stored yet gives an empty list rather than a Gson parse of "".
        if (jsonMemberLists.isEmpty()) return ArrayList()
        val gson = Gson()
        // The TypeToken keeps MemberList as the element type for deserialization.
        val type: Type = object : TypeToken<List<MemberList>>() {}.type
        return gson.fromJson(jsonMemberLists, type)
    }

    fun updateUserInfo(response: GetUserProfileResponse) {
        // Copies a server profile into storage: the selected device ids, the full device list, and
        // the selected notification types turned into a name string.
        mSelectedAssistiveDevicesIds = response.selectedAssistiveDevicesIds
        mAssistiveDevices = response.refAssistiveDevices
        mSelectedNotificationTypes = getSelectedNotificationTypesString(
            response.refNotificationTypes,
            response.selectedNotificationTypesIds
        )
        // The county key always receives "USA" here, whatever the response holds.
        updateUserHomeAddress(
            Address(
                response.address,
                response.city,
                response.state,
                response.zip,
                "USA"
            )
        )
        // A null phone is stored as "", because the property only takes a non-null String.
        homePhoneNumber = response.phone ?: ""
    }

    fun updateUserProfile(userModel: UserModel) {
        // Updates only the address, the phone and the selected device ids. The device list and the
        // notification types keep their earlier values.
        updateUserHomeAddress(userModel.homeAddress)
        homePhoneNumber = userModel.phoneNumber
        mSelectedAssistiveDevicesIds = userModel.selectedAssistiveDevicesIds
    }

    fun updateUserHomeAddress(homeAddress: Address) {
        // Any null Address field is stored as "", so the matching getter returns "" rather than
        // failing.
        this.address = homeAddress.street ?: ""
        this.city = homeAddress.city ?: ""
        this.state = homeAddress.state ?: ""
        this.country = homeAddress.country ?: ""
        this.zip = homeAddress.zip ?: ""

        this.homeAddress = homeAddress.toString()
    }

    fun getUserProfile(): UserModel {
        // Rebuilds the address from the stored fields but passes "USA" as the country instead of
        // reading the stored county value.
        val homeAddress = Address(address, city, state, zip, "USA")
        return UserModel(
            homePhoneNumber, homeAddress,
            mAssistiveDevices,
            mSelectedAssistiveDevicesIds, mSelectedNotificationTypes
        )
    }

    fun getSelectedNotificationTypesString(
        types: List<NotificationType>,
        selectedIds: IntArray
    ): String {
        // For each selected id in order, takes the first type with that id, then its name.
        val notificationTypes = selectedIds.map { selectedId ->
            types.firstOrNull { it.id == selectedId }
        }.map { it?.name }

        // Example: with types (1, "Email") and (2, "SMS") and ids [2, 1], the result is "SMS,
        // Email". With no ids, the join gives "", and ifBlank turns that into "None".
        return notificationTypes.joinToString().ifBlank { "None" }
    }
}
