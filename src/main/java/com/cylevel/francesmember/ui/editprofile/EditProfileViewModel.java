/*
 * Backs the profile edit screen: it starts from the user model cached in AppPreferences, refreshes
 * it from the server, and publishes it together with an EditProfileState that records which
 * editors are open and whether a request is loading. Button and editor callbacks from the view
 * mutate the single userModel and state objects in place and re-publish them through LiveData,
 * while one-off outcomes such as messages, navigation and validation failures go out through
 * SingleLiveEvent fields. Typing a home address runs a Places autocomplete query; choosing a
 * prediction fetches place details and replaces the model's address. The update button validates
 * the inputs, sends the edited model to the server and, on success, writes it back to
 * AppPreferences.
 */
package com.cylevel.francesmember.ui.editprofile;

import android.annotation.SuppressLint;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.maps.GeoApiContext;
import com.google.maps.PendingResult;
import com.google.maps.PlaceAutocompleteRequest;
import com.google.maps.PlacesApi;
import com.google.maps.model.AutocompletePrediction;
import com.google.maps.model.ComponentFilter;
import com.google.maps.model.PlaceDetails;
import com.cylevel.francesmember.comman.AppPreferences;
import com.cylevel.francesmember.comman.RxJavaExt;
import com.cylevel.francesmember.comman.SingleLiveEvent;
import com.cylevel.francesmember.comman.StatusCodes;
import com.cylevel.francesmember.comman.rx.SchedulerProvider;
import com.cylevel.francesmember.model.Address;
import com.cylevel.francesmember.model.PlaceDetailsWrapper;
import com.cylevel.francesmember.model.UserModel;
import com.cylevel.francesmember.model.requestParam.UpdateUserProfileParam;
import com.cylevel.francesmember.model.responseParam.GetUserProfileResponse;
import com.cylevel.francesmember.model.responseParam.GooglePlacesAutocompleteResponse;
import com.cylevel.francesmember.model.responseParam.UpdateUserProfileResponse;
import com.cylevel.francesmember.serviceAPI.ServiceAPIClass;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.List;

import kotlin.Pair;

public class EditProfileViewModel extends ViewModel {

    private static final String TAG = "EditProfileViewModel";

    /**
     * Supplies both Single calls, one to load the profile and one to update it.
     */
    private final ServiceAPIClass apiClient;
    /**
     * Context shared by the Places autocomplete and place-details requests.
     */
    private final GeoApiContext geoApiContext;
    /**
     * Holds both server subscriptions so that onCleared can drop them and no callback touches this
     * model after the screen's ViewModel is gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * One mutable instance for the whole lifetime; notifyStateChanged re-sets this same object, so
     * observers get it again after each in-place change.
     */
    private final EditProfileState state;

    private final SchedulerProvider schedulerProvider;

    /**
     * Set to true once typed address text differs from the saved address, and back to false only
     * when the details of a chosen prediction arrive; while true, isInputsValid blocks the update.
     */
    private boolean isHomeAddressInvalid;

    private final SingleLiveEvent<EditProfileStatus> statusEvent = new SingleLiveEvent<>();
    private final SingleLiveEvent<String> errorMessageEvent = new SingleLiveEvent<>();
    private final SingleLiveEvent<String> successMessageEvent = new SingleLiveEvent<>();
    private final SingleLiveEvent<Pair<String[], boolean[]>> showAssistiveDevicesEvent = new SingleLiveEvent<>();

    /**
     * Edited in place by the view callbacks; it is compared with a fresh cache read to tell
     * whether there is anything to send.
     */
    private UserModel userModel;
    private MutableLiveData<UserModel> userModelLiveData = new MutableLiveData<>();
    private MutableLiveData<EditProfileState> stateLiveData = new MutableLiveData<>();
    private MutableLiveData<List<AutocompletePrediction>> autocompleteLiveData = new MutableLiveData<>();

    /**
     * Selectors passed to onButtonClicked; any other value reaches its default branch and throws.
     */
    private static final int PHONE_NUMBER = 0, HOME_ADDRESS = 1,
            ASSISTIVE_DEVICE = 2, NOTIFICATION_TYPE = 3, UPDATE = 4;

    @Retention(RetentionPolicy.SOURCE)
    @interface EditButtonType {
    }

    public EditProfileViewModel(ServiceAPIClass apiClient, GeoApiContext geoApiContext,
                                SchedulerProvider schedulerProvider) {

        this.apiClient = apiClient;
        this.geoApiContext = geoApiContext;
        this.schedulerProvider = schedulerProvider;
        this.state = new EditProfileState();
        // Reading the cache before init means the cached profile is posted first and the remote
        // one replaces it when it arrives.
        userModel = getUserModelFromCache();

        init();
    }

    public void init() {
        notifyProfileChanged();
        notifyStateChanged();
        getMemberFromRemote();
    }

    @Override
    protected void onCleared() {
        disposables.clear();
        super.onCleared();
    }

    private UserModel getUserModelFromCache() {
        return AppPreferences.INSTANCE.getUserProfile();
    }

    /**
     * doOnSubscribe and doFinally bracket the request, so the loading flag is cleared whether it
     * succeeds, fails or is disposed.
     */
    private void getMemberFromRemote() {

        final String regUserId = AppPreferences.INSTANCE.getRegClientUserId();
        final String clientId = AppPreferences.INSTANCE.getClientId();
        final String authToken = AppPreferences.INSTANCE.getAuthToken();

        final Single<GetUserProfileResponse> observable =
                apiClient.getUserProfile(regUserId, authToken, clientId);

        final Disposable disposable = RxJavaExt.with(observable, schedulerProvider)
                .doOnSubscribe(d -> {
                    state.setLoading(true);
                    notifyStateChanged();
                })
                .doFinally(() -> {
                    state.setLoading(false);
                    notifyStateChanged();
                })
                .subscribe(response -> {
                    if (response.getStatusCode() == StatusCodes.Success) {
                        // The response is written to preferences and the model is then re-read
                        // from there, so memory and cache match; any local edits not yet sent are
                        // replaced.
                        AppPreferences.INSTANCE.updateUserInfo(response);
                        userModel = getUserModelFromCache();
                        notifyProfileChanged();
                    } else if (response.getStatusCode() == StatusCodes.UnauthorizedUserToken) {
                        errorMessageEvent.postValue(response.getMessage());
                        // An expired token posts both the server message and UNAUTHORIZED, so the
                        // view can show the text and also react to the status.
                        statusEvent.postValue(EditProfileStatus.UNAUTHORIZED);
                    } else {
                        errorMessageEvent.postValue(response.getMessage());
                    }
                }, e -> Log.e(TAG, "An error occurs while getting profile: " + e));

        disposables.add(disposable);
    }

    public void onPhoneNumberChanged(String phoneNumber) {
        userModel.setPhoneNumber(phoneNumber);
    }

    /**
     * Ignored unless the address editor is open, and also when the text equals the model's current
     * address as text; only then is a lookup started and the address marked invalid until a
     * prediction is chosen.
     */
    public void onHomeAddressChanged(String homeAddress) {
        if (state.isHomeAddressEditing()
                && !homeAddress.equals(userModel.getHomeAddress().toString())) {
            requestGooglePlaces(homeAddress);
            isHomeAddressInvalid = true;
        }
    }

    public void onEditPhoneNumberClicked() {
        onButtonClicked(PHONE_NUMBER);
    }

    public void onEditHomeAddressClicked() {
        onButtonClicked(HOME_ADDRESS);
    }

    public void onEditAssistiveDeviceClicked() {
        onButtonClicked(ASSISTIVE_DEVICE);
    }

    public void onEditNotificationPreferencesClicked() {
        onButtonClicked(NOTIFICATION_TYPE);
    }

    /**
     * Phone, address and notification clicks only open their editor. The assistive-device dialog
     * is posted only when that editor is not already open, so repeated clicks do not queue more
     * dialogs. Update runs only when the model differs from the cached copy and passes validation;
     * the state is reset after the request has been started, and notifyStateChanged runs in every
     * non-throwing case.
     */
    private void onButtonClicked(@EditButtonType int buttonType) {
        if (state != null) {
            switch (buttonType) {
                case PHONE_NUMBER:
                    //is first editing
                    state.setPhoneNumberEditing(true);
                    break;
                case HOME_ADDRESS:
                    //is first editing
                    state.setHomeAddressEditing(true);
                    break;
                case ASSISTIVE_DEVICE:
                    if (!state.isAssistiveDevicesEditing()) {
                        //first editing
                        showAssistiveDevicesEvent.postValue(getAssistiveDevicesDataForDialog());
                        state.setAssistiveDevicesEditing(true);
                    }
                    break;
                case NOTIFICATION_TYPE:
                    state.setNotificationTypesEditing(true);
                    break;
                case UPDATE:
                    if (!userModel.equals(getUserModelFromCache()) && isInputsValid()) {
                        updateProfile(userModel);
                        state.reset();
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Unknown Edit button type: " + buttonType);
            }
            notifyStateChanged();
        }
    }

    public void onPhoneNumberEditorUnfocused() {
        state.setPhoneNumberEditing(false);
        notifyStateChanged();
    }

    public void onHomeAddressEditorUnfocused() {
        state.setHomeAddressEditing(false);
        notifyStateChanged();
    }

    public void onBackButtonClicked() {
        statusEvent.setValue(EditProfileStatus.BACK_NAVIGATION);
    }

    public void onUpdateButtonClicked() {
        onButtonClicked(UPDATE);
    }

    /**
     * A null array leaves the device selection as it is, but the editor is closed in both cases.
     */
    public void onAssistiveDevicesSelected(@Nullable boolean[] selectedDevices) {
        state.setAssistiveDevicesEditing(false);
        notifyStateChanged();
        if (selectedDevices != null) {
            userModel.updateSelectedDevicesIds(selectedDevices);
            notifyProfileChanged();
        }
    }

    //<editor-fold desc="FUNCTIONS FOR NOTIFYING OF DATA CHANGES">
    private void notifyStateChanged() {
        // LiveData.setValue must be called on the main thread, so every caller of this method has
        // to be running there.
        stateLiveData.setValue(state);
    }

    private void notifyProfileChanged() {
        // postValue delivers on the main thread, whichever thread this is called from.
        userModelLiveData.postValue(userModel);
    }
    //</editor-fold>

    //<editor-fold desc="ADDRESS AUTOCOMPLETION STUFF">

    private void requestGooglePlaces(String homeAddress) {
        // Results are limited to the "us" country component. Each qualifying text change starts a
        // new request, and the callback runs on the maps client's thread, hence postValue.
        PlaceAutocompleteRequest request = PlacesApi.placeAutocomplete(geoApiContext, homeAddress);
        request.components(new ComponentFilter("country", "us"));
        request.setCallback(new PendingResult.Callback<AutocompletePrediction[]>() {
            @SuppressLint("CheckResult")
            @Override
            public void onResult(AutocompletePrediction[] result) {
                autocompleteLiveData.postValue(Arrays.asList(result));
            }

            @Override
            public void onFailure(Throwable e) {
            }
        });
    }

    /**
     * Only the place id of the prediction is used; the address itself comes from the details
     * lookup.
     */
    public void onAutocompletePredictionSelected(GooglePlacesAutocompleteResponse.Prediction prediction) {
        requestPlaceDetails(prediction.getPlaceId());
    }

    private void requestPlaceDetails(String placeId) {
        PlacesApi.placeDetails(geoApiContext, placeId).setCallback(new PendingResult.Callback<PlaceDetails>() {
            @Override
            public void onResult(PlaceDetails result) {
                // Runs on the maps client's thread; the model is changed on the main thread, where
                // it is read and edited.
                new Handler(Looper.getMainLooper()).post(() -> {
                    // Only this point clears the invalid flag, so an address typed without picking
                    // a prediction still blocks the update.
                    isHomeAddressInvalid = false;
                    PlaceDetailsWrapper detailsWrapper = new PlaceDetailsWrapper(result);
                    final Address address = Address.Companion.fromPlaceDetailsWrapper(detailsWrapper);
                    userModel.setHomeAddress(address);
                    notifyProfileChanged();
                });
            }

            @Override
            public void onFailure(Throwable e) {
            }
        });
    }

    //</editor-fold>

    //<editor-fold desc="SERVER REQUESTS">
    private boolean isInputsValid() {
        if (isHomeAddressInvalid) {
            statusEvent.postValue(EditProfileStatus.HOME_ADDRESS_INVALID);
            return false;
        }
        if (!userModel.isPhoneNumberValid()) {
            statusEvent.postValue(EditProfileStatus.PHONE_NUMBER_INVALID);
            return false;
        }
        return true;
    }

    private void updateProfile(UserModel userModel) {
        final AppPreferences appPreferences = AppPreferences.INSTANCE;
        final Address homeAddress = userModel.getHomeAddress();
        // Credentials and ids come from preferences; the address is sent as street, city, state
        // and zip parts, along with the phone number and the ids of the selected devices.
        final UpdateUserProfileParam userProfileParam = new UpdateUserProfileParam(
                appPreferences.getRegClientUserId(), appPreferences.getAuthToken(),
                appPreferences.getClientId(), appPreferences.getMemberId(),
                homeAddress.getStreet(), homeAddress.getCity(), "",
                homeAddress.getState(), homeAddress.getZip(), userModel.getPhoneNumber(),
                userModel.getSelectedAssistiveDevicesIds()
        );

        final Single<UpdateUserProfileResponse> observable =
                apiClient.updateUserProfile(userProfileParam);

        final Disposable disposable = RxJavaExt.with(observable, schedulerProvider)
                .doOnSubscribe(d -> {
                    state.setLoading(true);
                    notifyStateChanged();
                })
                .doFinally(() -> {
                    state.setLoading(false);
                    notifyStateChanged();
                })
                .subscribe(response -> {
                    // A null response is skipped, which ends the callback without posting any
                    // message.
                    if (response == null) return;

                    final String responseMessage = response.getMessage();
                    if (response.getStatusCode() == StatusCodes.Success) {
                        // Storing the sent model makes it equal to the cache, so pressing update
                        // again without further edits sends nothing.
                        appPreferences.updateUserProfile(userModel);
                        successMessageEvent.postValue(responseMessage);
                    } else if (response.getStatusCode() == StatusCodes.UnauthorizedUserToken) {
                        errorMessageEvent.postValue(responseMessage);
                        statusEvent.postValue(EditProfileStatus.UNAUTHORIZED);
                    } else {
                        errorMessageEvent.postValue(responseMessage);
                    }
                }, e -> {
                    Log.e(TAG, "An error occurs while updating profile: " + e);
                    // The editors are already closed, so the user is told the update failed.
                    statusEvent.postValue(EditProfileStatus.NO_NETWORK);
                });

        disposables.add(disposable);
    }
    //</editor-fold>

    private Pair<String[], boolean[]> getAssistiveDevicesDataForDialog() {
        final String[] assistiveDevicesNames = userModel.getAssistiveDevicesNames();
        final boolean[] selectedAssistiveDevicesAsBooleanArray =
                userModel.getSelectedAssistiveDevicesAsBooleanArray();

        return new Pair<>(assistiveDevicesNames, selectedAssistiveDevicesAsBooleanArray);
    }

    //<editor-fold desc="LIVE DATA GETTERS">
    public SingleLiveEvent<EditProfileStatus> getStatusEvent() {
        return statusEvent;
    }

    public MutableLiveData<UserModel> getUserModelLiveData() {
        return userModelLiveData;
    }

    public MutableLiveData<EditProfileState> getStateLiveData() {
        return stateLiveData;
    }

    public MutableLiveData<List<AutocompletePrediction>> getAutocompleteLiveData() {
        return autocompleteLiveData;
    }

    public SingleLiveEvent<String> getErrorMessageEvent() {
        return errorMessageEvent;
    }

    public SingleLiveEvent<String> getSuccessMessageEvent() {
        return successMessageEvent;
    }

    public SingleLiveEvent<Pair<String[], boolean[]>> getShowAssistiveDevicesEvent() {
        return showAssistiveDevicesEvent;
    }
    //</editor-fold>
}
