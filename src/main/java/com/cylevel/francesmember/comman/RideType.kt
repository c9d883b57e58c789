/*
 * Names the three time groups a ride can fall into.
 */
package com.cylevel.francesmember.comman

enum class RideType {
    TODAY, FUTURE, PAST
}
