/*
 * Integer result codes held as compile-time constants in a companion object, so they are read as
 * StatusCodes.Success and similar. Each name maps to one fixed number from 1 to 43. The values 15
 * and 16 are not assigned, so a code of 15 or 16 matches no constant here.
 */
package com.cylevel.francesmember.comman

class StatusCodes {

  companion object {
    /**
     * These are plain Int values rather than an enum, so a code outside this list, such as 0 or
     * 44, still type-checks and simply matches no name.
     */
    const val RequestParameterNull: Int = 1
    const val MemberParameterNull: Int = 2
    const val Success: Int = 3
    const val MailSendingError: Int = 4
    const val MemberAlreadyExist: Int = 5
    const val EmailAlreadyExist: Int = 6
    const val InternalServerError: Int = 7
    const val UnauthorizedUserToken: Int = 8
    const val PasswordMismatch: Int = 9
    const val SessionExpired: Int = 10
    const val UserIdParameterNull: Int = 11
    const val InvalidMember: Int = 12
    const val AccountNotActivated: Int = 13
    const val RecordNotFound: Int = 14
    const val PasswordChangedSuccess: Int = 17
    const val AccountDeactivatedByAdmin: Int = 18
    const val TripCancelledbyMember: Int = 19
    const val VerificationCodeexpired: Int = 20
    const val VerificationCodenotexpired: Int = 21
    const val InvalidVerificationCode: Int = 22
    const val MemberAlreadyRegistered: Int = 23
    const val Failed: Int = 24
    const val AdminApproveRequired: Int = 25
    const val PhoneAlreadyExists: Int = 26
    const val AskCancelConfirmation: Int = 27
    const val Invalidleg: Int = 28
    const val AddressValidationFailed: Int = 29
    const val MemberidDobnotfound: Int = 30
    const val VerifcationNotdone: Int = 31
    const val AppointmentAlreadyExists: Int = 32
    const val AppointmentTimeAlreadyExists: Int = 33
    const val Incompletesecondstep: Int = 34
    const val InCompleteRegistration: Int = 35
    const val LimitExceed: Int = 36
    const val OneExceed: Int = 37
    const val DriverNotAssigned: Int = 38
    const val InvalidAddress: Int = 39
    const val ValidAddress: Int = 40
    const val LyftNotAccepted: Int = 41
    const val InvalidPassword: Int = 42
    const val MemberExpired: Int = 43
  }
}
