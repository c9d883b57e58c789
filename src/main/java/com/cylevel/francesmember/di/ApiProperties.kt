package com.cylevel.francesmember.di

/**
 * The file containes base URL of API.
 */
object ApiProperties {
  /**
   * Both base URLs end in a slash, so relative endpoint paths are appended after it.
   */
  const val SERVER_URL = "https://portal.member-transport.example/MemberApp-V1.7/api/"
  const val GOOGLE_API_BASE_URL = "https://maps.googleapis.com/maps/api/"
}
