/*
 * Holds a member's profile, including every assistive device and the ids of the chosen ones. The
 * selection converts to and from a BooleanArray that lines up by position with the device list, so
 * the list's order must stay the same between those two calls.
 */
package com.cylevel.francesmember.model

data class UserModel(
    var phoneNumber: String,
    var homeAddress: Address,
    var assistiveDevices: List<AssistiveDevice>,
    var selectedAssistiveDevicesIds: IntArray,
    var notificationTypes: String
) {
    fun isPhoneNumberValid() = phoneNumber.length == 14
    /**
     * Ids with no matching device come out as the text null. An empty selection joins to an empty
     * string, which is shown as None.
     */
    fun getSelectedDevicesNamesString() = selectedAssistiveDevicesIds
        .map { id -> assistiveDevices.find { it.id == id } }
        .map { it?.name }
        .joinToString()
        .run { if (isBlank()) "None" else this }

    fun getAssistiveDevicesNames() = assistiveDevices.map { it.name }.toTypedArray()
    fun getSelectedAssistiveDevicesAsBooleanArray() =
        assistiveDevices.map { selectedAssistiveDevicesIds.contains(it.id) }.toBooleanArray()

    /**
     * Index i must be a position in assistiveDevices, and a true past its end throws. Example:
     * [false, true] keeps only the second device's id.
     */
    fun updateSelectedDevicesIds(selectedPositions: BooleanArray) {
        val positions = selectedPositions.indices
            .filter { selectedPositions[it] }
            .toIntArray()
        selectedAssistiveDevicesIds =
            if (positions.isEmpty()) intArrayOf()
            else positions.map { assistiveDevices[it].id }.toIntArray()
    }

    /**
     * Written by hand because a data class would compare the IntArray by reference. contentEquals
     * and contentHashCode compare the ids by value instead.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as UserModel

        if (phoneNumber != other.phoneNumber) return false
        if (homeAddress != other.homeAddress) return false
        if (assistiveDevices != other.assistiveDevices) return false
        if (!selectedAssistiveDevicesIds.contentEquals(other.selectedAssistiveDevicesIds)) return false
        if (notificationTypes != other.notificationTypes) return false

        return true
    }

    override fun hashCode(): Int {
        var result = phoneNumber.hashCode()
        result = 31 * result + homeAddress.hashCode()
        result = 31 * result + assistiveDevices.hashCode()
        result = 31 * result + selectedAssistiveDevicesIds.contentHashCode()
        result = 31 * result + notificationTypes.hashCode()
        return result
    }
}
