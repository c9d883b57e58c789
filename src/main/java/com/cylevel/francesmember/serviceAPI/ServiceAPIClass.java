/*
 * Declares the app's backend endpoints as Retrofit bindings. Each method pairs a path, resolved
 * against the Retrofit base URL, with either query values or one converter-serialized body object,
 * and names the model type the reply is parsed into. Most methods return a deferred Call that
 * sends nothing until execute() or enqueue() runs. The profile pair returns an RxJava Single and
 * the current-ride trio returns an Observable, and both need an RxJava2 call adapter registered on
 * the Retrofit instance. Every GET passes a user id and an auth token as query values, but their
 * key spelling varies. The interface holds no state and imposes no call order of its own.
 */
package com.cylevel.francesmember.serviceAPI;

import com.cylevel.francesmember.model.requestParam.ActivateRideParam;
import com.cylevel.francesmember.model.requestParam.AdditionalReturnRideParam;
import com.cylevel.francesmember.model.requestParam.AddressValidateParams;
import com.cylevel.francesmember.model.requestParam.CancelLyftRideParam;
import com.cylevel.francesmember.model.requestParam.CancelRideParam;
import com.cylevel.francesmember.model.requestParam.ChangePasswordParam;
import com.cylevel.francesmember.model.requestParam.DriverLocationParam;
import com.cylevel.francesmember.model.requestParam.EditAddressUpdateParam;
import com.cylevel.francesmember.model.requestParam.ForgotEmailParam;
import com.cylevel.francesmember.model.requestParam.LoginParams;
import com.cylevel.francesmember.model.requestParam.LogoutRequestParam;
import com.cylevel.francesmember.model.requestParam.LyftAssignParam;
import com.cylevel.francesmember.model.requestParam.LyftETAParam;
import com.cylevel.francesmember.model.requestParam.LyftReassignParam;
import com.cylevel.francesmember.model.requestParam.MemberListParam;
import com.cylevel.francesmember.model.requestParam.RatingServiceParam;
import com.cylevel.francesmember.model.requestParam.RegisterParams;
import com.cylevel.francesmember.model.requestParam.RegisterSecondStepParam;
import com.cylevel.francesmember.model.requestParam.RegisterVerificationParam;
import com.cylevel.francesmember.model.requestParam.RequestRideParam;
import com.cylevel.francesmember.model.requestParam.SendMessageParam;
import com.cylevel.francesmember.model.requestParam.UpdateDeviceIdParam;
import com.cylevel.francesmember.model.requestParam.UpdateReturnRideParam;
import com.cylevel.francesmember.model.requestParam.UpdateUserProfileParam;
import com.cylevel.francesmember.model.responseParam.ActivateRideResponse;
import com.cylevel.francesmember.model.responseParam.AdditionalReturnRideResponse;
import com.cylevel.francesmember.model.responseParam.AddressValidateResponse;
import com.cylevel.francesmember.model.responseParam.CancelLyftRideResponse;
import com.cylevel.francesmember.model.responseParam.CancelRideResponse;
import com.cylevel.francesmember.model.responseParam.ChangePasswordResponse;
import com.cylevel.francesmember.model.responseParam.ChatConversationResponse;
import com.cylevel.francesmember.model.responseParam.CurrentRideDetailsResponse;
import com.cylevel.francesmember.model.responseParam.CurrentRideStatusResponse;
import com.cylevel.francesmember.model.responseParam.CurrentRideTrackDataResponse;
import com.cylevel.francesmember.model.responseParam.DriverLocationResponse;
import com.cylevel.francesmember.model.responseParam.EditAddressUpdateResponse;
import com.cylevel.francesmember.model.responseParam.EstimateTimeResponse;
import com.cylevel.francesmember.model.responseParam.ForgotEmailResponse;
import com.cylevel.francesmember.model.responseParam.GetLyftResponse;
import com.cylevel.francesmember.model.responseParam.GetLyftStatusResponse;
import com.cylevel.francesmember.model.responseParam.GetUserProfileResponse;
import com.cylevel.francesmember.model.responseParam.LoginResponse;
import com.cylevel.francesmember.model.responseParam.LogoutResponse;
import com.cylevel.francesmember.model.responseParam.LyftAssignResponse;
import com.cylevel.francesmember.model.responseParam.LyftETAResponse;
import com.cylevel.francesmember.model.responseParam.LyftReassignResponse;
import com.cylevel.francesmember.model.responseParam.MemberListResponse;
import com.cylevel.francesmember.model.responseParam.ProviderListResponse;
import com.cylevel.francesmember.model.responseParam.RatingServiceResponse;
import com.cylevel.francesmember.model.responseParam.RegisterResponse;
import com.cylevel.francesmember.model.responseParam.RegisterSecondStepResponse;
import com.cylevel.francesmember.model.responseParam.RegisterVerificationResponse;
import com.cylevel.francesmember.model.responseParam.RequestReturnResponse;
import com.cylevel.francesmember.model.responseParam.RequestRideResponse;
import com.cylevel.francesmember.model.responseParam.ScheduleRideDetailsResponse;
import com.cylevel.francesmember.model.responseParam.ScheduleRideResponse;
import com.cylevel.francesmember.model.responseParam.SendMessageResponse;
import com.cylevel.francesmember.model.responseParam.TripConversationResponse;
import com.cylevel.francesmember.model.responseParam.TripTypeResponse;
import com.cylevel.francesmember.model.responseParam.UnreadCountResponse;
import com.cylevel.francesmember.model.responseParam.UpdateDeviceIdResponse;
import com.cylevel.francesmember.model.responseParam.UpdateReturnRideResponse;
import com.cylevel.francesmember.model.responseParam.UpdateUserProfileResponse;

import io.reactivex.Observable;
import io.reactivex.Single;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit.create builds the implementation. The paths have no leading slash, so they resolve
 * beneath the base URL's path, which Retrofit requires to end in '/'.
 */
public interface ServiceAPIClass {

    @POST("Member/MemberLoginV17")
    Call<LoginResponse> getNewlogin(@Body LoginParams loginParams);

    /**
     * The registration bindings are independent methods, so any ordering between this,
     * getSecondStepRegisteration and getVerification is left to callers.
     */
    @POST("Member/MemberRegistration")
    Call<RegisterResponse> getNewRegister(@Body RegisterParams registerParams);


    @POST("Member/Step2Registration")
    Call<RegisterSecondStepResponse> getSecondStepRegisteration(@Body RegisterSecondStepParam registerSecondStepParam);

    /**
     * All seven query values are strings, and Retrofit drops any null value from the URL instead
     * of sending it empty, so a null DOS or zip simply omits that key. ClientId is capitalised
     * here, and query names go on the wire exactly as written.
     */
    @GET("Appointment/ProviderList")
    Call<ProviderListResponse> getProviderListResponseCall(@Query("ClientId") String clientId, @Query("RegClientUserId") String regClientUserId, @Query("AuthToken") String authToken, @Query("DOS") String dos, @Query("PUZip") String puZip, @Query("DOZip") String doZip, @Query("State") String state);

    @POST("Appointment/RequestRide")
    Call<RequestRideResponse> getRequestRide(@Body RequestRideParam requestRideParam);

    /**
     * Same endpoint as ScheduleRideResponse, but without FilterBy and parsed into
     * RequestReturnResponse.
     */
    @GET("Appointment/ScheduledRides")
    Call<RequestReturnResponse> getRequestReturnResponse(@Query("clientId") String clientId, @Query("RegClientUserId") String regClientUserId, @Query("AuthToken") String authToken, @Query("Email") String email, @Query("PhoneNo") String phoneNo, @Query("MemberId") String memberId);

    /**
     * The method is named like its response type, so call sites read ChatConversationResponse(...)
     * as a call. The lookup uses the user id, clientID and CaregiverID.
     */
    @GET("Trip/TripConversation")
    Call<ChatConversationResponse> ChatConversationResponse(@Query("RegClientUserId") String regClientUserId, @Query("clientID") String clientId, @Query("AuthToken") String authToken, @Query("CaregiverID") String caregiverId);

    /**
     * Keyed by MessageID with no client id, unlike ChatConversationResponse above.
     */
    @GET("Trip/TripConversationList")
    Call<TripConversationResponse> getTripCnversationResponseCall(@Query("MessageID") String messageId, @Query("RegClientUserId") String regClientUserId, @Query("AuthToken") String authToken);

    /**
     * CaregiverID is the same key name that ChatConversationResponse sends.
     */
    @GET("Trip/UnReadMsgcount")
    Call<UnreadCountResponse> getUnreadCountResponseCall(@Query("RegClientUserId") String regClientUserId, @Query("AuthToken") String authToken, @Query("CaregiverID") String caregiverId);

    /**
     * The trip segment is lowercase here and in the next two methods, so keep the exact spelling
     * when editing, because the server decides how paths match.
     */
    @POST("trip/SendMessage")
    Call<SendMessageResponse> sendMessageResponseCall(@Body SendMessageParam sendMessageParam);

    /**
     * The request goes to GetDrivingDistanceInMiles, with DriverLocationParam as the body and
     * DriverLocationResponse as the parsed reply.
     */
    @POST("trip/GetDrivingDistanceInMiles")
    Call<DriverLocationResponse> getDriverLocationResponseCall(@Body DriverLocationParam driverLocationParam);

    /**
     * posts CancelRideParam, and getLYFTCancelResponseCall reuses the same param and response
     * types against a different path.
     */
    @POST("trip/MemberCancelTrip")
    Call<CancelRideResponse> getCancelRideResponseCall(@Body CancelRideParam cancelRideParam);

    @POST("Member/MemberLogout")
    Call<LogoutResponse> getLogoutResponseCall(@Body LogoutRequestParam logoutRequestParam);

    @POST("Member/Validateverificationcode")
    Call<RegisterVerificationResponse> getVerification(@Body RegisterVerificationParam registerVerificationParam);

    @POST("Appointment/Validateaddress")
    Call<AddressValidateResponse> getAddressValidation(@Body AddressValidateParams addressValidateParams);

    /**
     * Uses the same CancelLyftRide path as getCancelLyftRideResponseCall but sends CancelRideParam
     * and parses CancelRideResponse, so the method a caller picks decides which body fields go out
     * and which reply fields are read.
     */
    @POST("Appointment/CancelLyftRide")
    Call<CancelRideResponse> getLYFTCancelResponseCall(@Body CancelRideParam cancelRideParam);

    /**
     * The payer filter goes in PayerCode and Payername, and a null for either drops that key from
     * the query.
     */
    @GET("Appointment/TripTypeList")
    Call<TripTypeResponse> getTripTypeResponseCall(@Query("clientId") String clientId, @Query("RegClientUserId") String regClientUserId, @Query("AuthToken") String authToken, @Query("PayerCode") String payerCode, @Query("Payername") String payName);

    @Deprecated
    @POST("Member/UpdateMemberAddress")
    Call<EditAddressUpdateResponse> getEditAddressUpdateResponseCall(@Body EditAddressUpdateParam editAddressUpdateParam);


    /**
     * Uses the same V17 path suffix as getNewlogin.
     */
    @POST("Member/MemberListV17")
    Call<MemberListResponse> getMemberListCall(@Body MemberListParam memberListParam);

    @POST("Appointment/CancelLyftRide")
    Call<CancelLyftRideResponse> getCancelLyftRideResponseCall(@Body CancelLyftRideParam cancelLyftRideParam);

    /**
     * ReturnRide has its own param and response types, distinct from those of UpdateReturnRideTime
     * further down.
     */
    @POST("Appointment/ReturnRide")
    Call<AdditionalReturnRideResponse> getAdditionalReturnRide(@Body AdditionalReturnRideParam additionalReturnRideParam);

    /**
     * The trip key is spelled tripID, the same name that RideDetails and the current-ride trio
     * use.
     */
    @GET("Appointment/GetEstimatedTime")
    Call<EstimateTimeResponse> getEstimatedTime(@Query("tripID") String tripId, @Query("RegClientUserId") String regClientUserId, @Query("AuthToken") String authToken);

    /**
     * Hits the same path as getRequestReturnResponse with an extra FilterBy key. A null filterBy
     * drops that key, which makes the URL identical to that method's while the reply is parsed
     * into ScheduleRideResponse instead.
     */
    @GET("Appointment/ScheduledRides")
    Call<ScheduleRideResponse> ScheduleRideResponse(@Query("clientId") String clientId, @Query("RegClientUserId") String regClientUserId, @Query("AuthToken") String authToken, @Query("Email") String email, @Query("PhoneNo") String phoneNo, @Query("MemberId") String memberId, @Query("FilterBy") String filterBy);

    /**
     * The trip key is tripID, as in getEstimatedTime.
     */
    @GET("Appointment/RideDetails")
    Call<ScheduleRideDetailsResponse> ScheduleRideDetailsResponse(@Query("tripID") String tripID, @Query("RegClientUserId") String regClientUserId, @Query("AuthToken") String authToken, @Query("MemberId") String memberId);

    /**
     * The body object alone carries everything the activation needs, since no query values are
     * sent.
     */
    @POST("Appointment/ActivateRide")
    Call<ActivateRideResponse> activateRide(@Body ActivateRideParam activateRideParam);

    @POST("Appointment/UpdateReturnRideTime")
    Call<UpdateReturnRideResponse> getUpdateReturnRideResponseCall(@Body UpdateReturnRideParam updateReturnRideParam);

    /**
     * Assign and reassign post separate param types to sibling paths and parse separate response
     * types.
     */
    @POST("Appointment/LyftAssign")
    Call<LyftAssignResponse> getLyftAssignResponseCall(@Body LyftAssignParam lyftAssignParam);

    @POST("Appointment/LyftReassign")
    Call<LyftReassignResponse> getLyftReassignResponseCall(@Body LyftReassignParam lyftReassignParam);

    @GET("Appointment/GetLyftReasons")
    Call<GetLyftResponse> getLyftResponseCall(@Query("clientId") String clientId, @Query("RegClientUserId") String regClientUserId, @Query("AuthToken") String authToken);

    /**
     * lyftId and rideId are both plain strings, and a null for either leaves it out of the query.
     */
    @GET("Appointment/GetLyftStatus")
    Call<GetLyftStatusResponse> getLyftStatusResponseCall(@Query("clientId") String clientId, @Query("RegClientUserId") String regClientUserId, @Query("AuthToken") String authToken, @Query("lyftId") String lyftId, @Query("rideId") String rideId);

    /**
     * The ETA is requested with a POST body, unlike getEstimatedTime, which uses a GET query keyed
     * by tripID.
     */
    @POST("Appointment/LyftETA")
    Call<LyftETAResponse> getLyftEtaResponseCall(@Body LyftETAParam lyftETAParam);

    /**
     * Posts UpdateDeviceIdParam, and the reply is parsed into UpdateDeviceIdResponse.
     */
    @POST("Member/UpdateDeviceId")
    Call<UpdateDeviceIdResponse> getUpdateDeviceIdResponseCall(@Body UpdateDeviceIdParam updateDeviceIdParam);

    @POST("Member/ChangePassword")
    Call<ChangePasswordResponse> getChangePassword(@Body ChangePasswordParam changePasswordParam);

    /**
     * The body type is ForgotEmailParam, and the reply is parsed into ForgotEmailResponse.
     */
    @POST("Member/ForgotPassword")
    Call<ForgotEmailResponse> getForgotPassword(@Body ForgotEmailParam forgotEmailParam);

    /**
     * A rating is a POST body, not a query.
     */
    @POST("Appointment/Rating")
    Call<RatingServiceResponse> getRatingServiceResponseCall(@Body RatingServiceParam ratingServiceParam);

    /**
     * The Single emits the parsed body on a 2xx reply and fails with HttpException otherwise. The
     * query names here are lower camel case (regClientUserId, authToken, clientId), unlike the
     * capitalised ones on the Call methods.
     */
    @GET("Member/GetProfile")
    Single<GetUserProfileResponse> getUserProfile(@Query("regClientUserId") String regClientUserId,
                                                  @Query("authToken") String authToken,
                                                  @Query("clientId") String clientID);

    /**
     * Retrofit's Single is cold, so each subscription sends the update again, and subscribing
     * twice posts the body twice.
     */
    @POST("Member/UpdateProfile")
    Single<UpdateUserProfileResponse> updateUserProfile(@Body UpdateUserProfileParam userProfileParam);


    /**
     * The Observable emits one parsed body and then completes, or fails with HttpException. Each
     * subscription issues a fresh request, so repeated readings need resubscription. The token key
     * is the lowercase authtoken, shared with the next two methods.
     */
    @GET("Appointment/GetCurrentRideStatus")
    Observable<CurrentRideStatusResponse> getCurrentRideStatus(
            @Query("tripID") String tripID,
            @Query("regClientUserId") String regClientUserId,
            @Query("authtoken") String authtoken);

    /**
     * Uses the same three query keys as getCurrentRideStatus, and only the path and parsed type
     * differ.
     */
    @GET("Appointment/GetCurrentRideDetails")
    Observable<CurrentRideDetailsResponse> getCurrentRideDetails(
            @Query("tripID") String tripID,
            @Query("regClientUserId") String regClientUserId,
            @Query("authtoken") String authtoken);

    /**
     * Uses the same keys and Observable behaviour as the two methods above, parsed into
     * CurrentRideTrackDataResponse.
     */
    @GET("Appointment/GetCurrentRideTrackData")
    Observable<CurrentRideTrackDataResponse> getCurrentRideTrackData(
            @Query("tripID") String tripID,
            @Query("regClientUserId") String regClientUserId,
            @Query("authtoken") String authtoken);
}
