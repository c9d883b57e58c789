/*
 * Nullable postal address that renders as one line; the companion fills it from a
 * PlaceDetailsWrapper's parsed fields.
 */
package com.cylevel.francesmember.model

data class Address(
    var street: String?,
    var city: String?,
    var state: String?,
    var zip: String?,
    var country: String?) {

  /**
   * Null parts become empty text and country is left out, so a null city gives "Main St, , CA
   * 90210".
   */
  override fun toString(): String {
    return StringBuilder()
        .append(street ?: "").append(", ")
        .append(city ?: "").append(", ")
        .append(state ?: "").append(" ")
        .append(zip ?: "").toString()
  }

  companion object {
    fun fromPlaceDetailsWrapper(wrapper: PlaceDetailsWrapper): Address =
        Address(wrapper.streetAddress, wrapper.city, wrapper.state, wrapper.postalCode,
            wrapper.country)
  }

}
