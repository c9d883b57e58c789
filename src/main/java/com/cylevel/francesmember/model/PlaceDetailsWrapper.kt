/*
 * Reads address fields out of a Google Maps PlaceDetails by taking, for each field, the first
 * address component tagged with the matching type. It also classifies the place as medical from
 * its type strings. Every property is computed on each access, so later changes to placeDetails
 * show up in later reads. The companion goes the other way and packs plain strings into a
 * PlaceDetails that the same getters can read.
 */
package com.cylevel.francesmember.model

import com.google.maps.model.AddressComponent
import com.google.maps.model.AddressComponentType
import com.google.maps.model.PlaceDetails

class PlaceDetailsWrapper(var placeDetails: PlaceDetails) {

  val postalCode: String?
    get() = placeDetails.addressComponents
        .filter { it.types.contains(AddressComponentType.POSTAL_CODE) }
        .map { it.longName }
        .firstOrNull()

  val state: String?
    get() = placeDetails.addressComponents
        .filter { it.types.contains(AddressComponentType.ADMINISTRATIVE_AREA_LEVEL_1) }
        .map { it.shortName }
        .firstOrNull()

  /**
   * Falls back to the first SUBLOCALITY only when no LOCALITY component exists or that component's
   * shortName is null; if neither gives a value, the result is null.
   */
  val city: String?
    get() {
      return placeDetails.addressComponents
          .filter { it.types.contains(AddressComponentType.LOCALITY) }
          .map { it.shortName }
          .firstOrNull()
          ?: placeDetails.addressComponents
              .filter { it.types.contains(AddressComponentType.SUBLOCALITY) }
              .map { it.shortName }
              .firstOrNull()
    }

  val country: String?
    get() = placeDetails.addressComponents
        .filter { it.types.contains(AddressComponentType.COUNTRY) }
        .map { it.shortName }
        .firstOrNull()

  val route: String?
    get() = placeDetails.addressComponents
        .filter { it.types.contains(AddressComponentType.ROUTE) }
        .map { it.longName }
        .firstOrNull()

  val streetNumber: String?
    get() = placeDetails.addressComponents
        .filter { it.types.contains(AddressComponentType.STREET_NUMBER) }
        .map { it.shortName }
        .firstOrNull()

  /**
   * Puts the number before the route, so "12" and "Oak St" give "12 Oak St". With only one
   * present, that one is returned alone; with neither, the result is empty text, not null.
   */
  val streetAddress: String
    get() {
      val route = this.route
      val number = this.streetNumber
      return when {
        (route != null && number != null) -> "$number $route"
        (route != null) -> route
        (number != null) -> number
        else -> ""
      }
    }

  /**
   * Uses first(), so a non-null but empty types array throws NoSuchElementException; only a null
   * array yields empty text.
   */
  val defaultPlaceType: String
    get() = placeDetails.types?.first() ?: ""

  fun isMedicalType(): Boolean {
    return (placeDetails.types?.firstOrNull { medicalPlacesTypes.indexOf(it) >= 0 } != null)
  }

  /**
   * Walks the place's own types in their order, so that order, not the order of
   * medicalPlacesTypes, decides which match wins. With no match it returns defaultPlaceType.
   */
  val medicalPlaceTypeOrDefault: String
    get() {
      return placeDetails.types?.firstOrNull { medicalPlacesTypes.indexOf(it) >= 0 }
          ?: defaultPlaceType
    }

  val formattedAddress: String
    get() = "$streetAddress, $city, $state $postalCode"

  val medicalPlacesTypes = arrayOf(
      "doctor", "dentist", "physiotherapist", "hospital", "health", "hair_care", "pharmacy")

  val phoneNumber: String
    get() = ""    //there is no phone number in Place details so far


  companion object {
    /**
     * The street-number component has null names, so streetNumber reads null and streetAddress is
     * just the address argument. For example, ("5 Elm St", "Austin", "TX", "78701", "US") gives
     * formattedAddress "5 Elm St, Austin, TX 78701".
     */
    fun fromAddress(address: String, city: String, state: String,
      zip: String, country: String): PlaceDetailsWrapper {
      val placeDetails = PlaceDetails()
      placeDetails.addressComponents = arrayOf(
          addressComponentFrom(null, null, arrayOf(AddressComponentType.STREET_NUMBER)),
          addressComponentFrom(address, address, arrayOf(AddressComponentType.ROUTE)),
          addressComponentFrom(city, city, arrayOf(AddressComponentType.LOCALITY)),
          addressComponentFrom(state, state,
              arrayOf(AddressComponentType.ADMINISTRATIVE_AREA_LEVEL_1)),
          addressComponentFrom(zip, zip, arrayOf(AddressComponentType.POSTAL_CODE)),
          addressComponentFrom(country, country, arrayOf(AddressComponentType.COUNTRY))
      )
      // This string includes the country, but the wrapper's own formattedAddress does not read it
      // and rebuilds the text from the components.
      placeDetails.formattedAddress = "$address, $city, $state, $country"
      return PlaceDetailsWrapper(placeDetails)
    }

    private fun addressComponentFrom(shortName: String?, longName: String?,
      types: Array<AddressComponentType>): AddressComponent {
      return AddressComponent().apply {
        this.longName = longName
        this.shortName = shortName
        this.types = types
      }
    }
  }
}
