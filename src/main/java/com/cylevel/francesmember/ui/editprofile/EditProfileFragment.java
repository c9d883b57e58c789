/*
 * Shows the member's profile and lets them edit the phone number and home address in place, pick
 * assistive devices in a dialog, and send update or back requests, with every decision made by
 * EditProfileViewModel. Input flows one way: clicks, text watchers, focus and editor listeners
 * call view-model methods, and the view model answers through the LiveData streams observed in
 * subscribeToModel, which switch edit modes, render the user, show toasts or the progress dialog,
 * fill the address suggestions or open the device dialog. ButterKnife binds the views in
 * onCreateView and clears them in onDestroyView, so onViewCreated's setup depends on that binding
 * having run first.
 */
package com.cylevel.francesmember.ui.editprofile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.maps.model.AutocompletePrediction;
import com.cylevel.francesmember.R;
import com.cylevel.francesmember.adapter.AddressAutocompleteAdapter;
import com.cylevel.francesmember.application.MemberApplication;
import com.cylevel.francesmember.comman.AppPreferences;
import com.cylevel.francesmember.comman.KeyboardUtil;
import com.cylevel.francesmember.comman.KoinJavaUtils;
import com.cylevel.francesmember.comman.MultiChoiceFrancesDialog;
import com.cylevel.francesmember.comman.ToastUtils;
import com.cylevel.francesmember.comman.Utility;
import com.cylevel.francesmember.comman.ViewUtils;
import com.cylevel.francesmember.controls.ClearableAutoCompleteTextView;
import com.cylevel.francesmember.controls.ThrottledTextWatcher;
import com.cylevel.francesmember.controls.UsPhoneNumberFormattingTextWatcher;
import com.cylevel.francesmember.model.UserModel;
import com.cylevel.francesmember.model.responseParam.GooglePlacesAutocompleteResponse;

import java.util.List;

import kotlin.Pair;

public class EditProfileFragment extends Fragment {

    /**
     * Phone number and home address each have a display text view, an edit button and an editor;
     * handleState shows either the first two or the editor, never both at once.
     */
    @BindView(R.id.image_view_edit_phone_number) ImageView phoneNumberEditButton;
    @BindView(R.id.image_view_edit_home_address) ImageView homeAddressEditButton;
    @BindView(R.id.text_view_phone_number) TextView phoneNumberView;
    @BindView(R.id.edit_text_phone_number) EditText mPhoneNumberEditor;
    @BindView(R.id.text_view_home_address) TextView homeAddressView;
    @BindView(R.id.edit_text_home_address) ClearableAutoCompleteTextView mHomeAddressEditor;
    @BindView(R.id.text_view_assistive_device) TextView assistiveDeviceView;
    @BindView(R.id.text_view_notification_preference) TextView notificationPreferenceView;

    /**
     * Set in onViewCreated before subscribeToModel and initTextWatchers, which both dereference
     * it.
     */
    private EditProfileViewModel mViewModel;

    /**
     * Returned by ButterKnife.bind; unbinding it sets every bound view field back to null.
     */
    private Unbinder mUnbinder;

    private Handler mHandler;
    /**
     * Created in initTextWatchers, refilled by handleAutocompletePredictions and read by the
     * address item click listener.
     */
    private AddressAutocompleteAdapter mAddressAutocompleteAdapter;

    //======================================= FACTORY METHODS ======================================

    public static EditProfileFragment newInstance() {
        return new EditProfileFragment();
    }

    //======================================= LIFECYCLE METHODS ====================================

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(
                R.layout.fragment_edit_profile,
                container,
                false
        );

        // Binding must come before onViewCreated, whose setup calls methods on the bound editors.
        mUnbinder = ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mHandler = new Handler(Looper.getMainLooper());
        mViewModel = KoinJavaUtils.getViewModel(this, EditProfileViewModel.class);
        subscribeToModel();

        initTextWatchers();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound view fields are null, so any callback that can still arrive has to
        // check them, as the phone number watcher does.
        mUnbinder.unbind();
    }

    //======================================= ON CLICK LISTENERS ===================================

    @OnClick({
            R.id.image_view_edit_phone_number,
            R.id.image_view_edit_home_address,
            R.id.image_view_edit_assistive_device,
            R.id.image_view_edit_notification_preferences
    })
    public void onEditClick(View view) {
        // The focus request is posted so it runs after the view model has had a chance to switch
        // to editing and make the editor visible through handleState; a view that is gone cannot
        // take focus.
        switch (view.getId()) {
            case R.id.image_view_edit_phone_number:
                mPhoneNumberEditor.post(() -> requestFocusAndShowKeyboard(mPhoneNumberEditor));
                mViewModel.onEditPhoneNumberClicked();
                break;
            case R.id.image_view_edit_home_address:
                mHomeAddressEditor.post(() -> requestFocusAndShowKeyboard(mHomeAddressEditor));
                mViewModel.onEditHomeAddressClicked();
                break;
            case R.id.image_view_edit_assistive_device:
                // Clears the current focus and hides the keyboard before the view model asks for
                // the device dialog.
                KeyboardUtil.hideSoftKeyboard(ViewUtils.clearCurrentFocus(getActivity()));
                mViewModel.onEditAssistiveDeviceClicked();
                break;
            case R.id.image_view_edit_notification_preferences:
                mViewModel.onEditNotificationPreferencesClicked();
                break;
        }
    }

    @OnClick(R.id.image_view_back_button)
    public void onBackButtonClick() {
        mViewModel.onBackButtonClicked();
    }

    @OnClick(R.id.button_update)
    public void onUpdateButtonClick() {
        mViewModel.onUpdateButtonClicked();
    }

    //======================================= VIEW MODEL METHODS ===================================

    private void navigateBack() {
        // getActivity is null when the fragment is detached, and the back request is then dropped.
        final Activity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    //======================================= HELPER METHODS =======================================

    @SuppressWarnings("unchecked")
    protected void subscribeToModel() {
        // Observers use the fragment's view as lifecycle owner, so they are removed when the view
        // is destroyed and a recreated view subscribes once more.
        mViewModel.getUserModelLiveData().observe(getViewLifecycleOwner(), this::renderUserModel);
        mViewModel.getStateLiveData().observe(getViewLifecycleOwner(), this::handleState);
        mViewModel.getStatusEvent().observe(getViewLifecycleOwner(), this::handleStatus);
        mViewModel.getAutocompleteLiveData().observe(getViewLifecycleOwner(), this::handleAutocompletePredictions);
        mViewModel.getSuccessMessageEvent().observe(getViewLifecycleOwner(), this::handleSuccessMessageEvent);
        mViewModel.getErrorMessageEvent().observe(getViewLifecycleOwner(), this::handleErrorMessageEvent);
        // The event carries the device labels and their checked flags for the dialog.
        mViewModel.getShowAssistiveDevicesEvent().observe(getViewLifecycleOwner(), this::showAssistiveDevicesDialog);
    }

    private void handleState(EditProfileState state) {
        // Visibility is recomputed from the whole state on every emission, so the order of
        // emissions never leaves a mixed view.
        ViewUtils.makeVisibleOrGone(phoneNumberView, !state.isPhoneNumberEditing());
        ViewUtils.makeVisibleOrGone(phoneNumberEditButton, !state.isPhoneNumberEditing());
        ViewUtils.makeVisibleOrGone(mPhoneNumberEditor, state.isPhoneNumberEditing());

        ViewUtils.makeVisibleOrGone(homeAddressView, !state.isHomeAddressEditing());
        ViewUtils.makeVisibleOrGone(homeAddressEditButton, !state.isHomeAddressEditing());
        ViewUtils.makeVisibleOrGone(mHomeAddressEditor, state.isHomeAddressEditing());

        // Every state emission either shows or hides the shared progress dialog, so a state with
        // loading false always closes it.
        if (state.isLoading()) {
            MemberApplication.showProgressDialog(getContext());
        } else {
            MemberApplication.hideProgressDialog();
        }
    }

    private void renderUserModel(UserModel userModel) {
        // Both the display view and the editor get the saved value, so entering edit mode starts
        // from it; setting the editor text also runs the editors' text watchers.
        phoneNumberView.setText(userModel.getPhoneNumber());
        mPhoneNumberEditor.setText(userModel.getPhoneNumber());

        // getHomeAddress must not return null here, or toString throws.
        homeAddressView.setText(userModel.getHomeAddress().toString());
        mHomeAddressEditor.setText(userModel.getHomeAddress().toString());

        assistiveDeviceView.setText(userModel.getSelectedDevicesNamesString());

        notificationPreferenceView.setText(userModel.getNotificationTypes());
    }

    private void handleStatus(EditProfileStatus status) {
        final Context context = getContext();
        // A status that arrives while detached has no context and is ignored.
        if (context == null) {
            return;
        }
        switch (status) {
            case NO_NETWORK:
                ToastUtils.showToastWithMessage(context, getString(R.string.internet_check), R.color.info);
                break;

            case BACK_NAVIGATION:
                navigateBack();
                break;

            case HOME_ADDRESS_INVALID:
                ToastUtils.showToastWithMessage(context, getString(R.string.info_home_address_invalid), R.color.info);
                break;

            case PHONE_NUMBER_INVALID:
                ToastUtils.showToastWithMessage(context, getString(R.string.length_phonenumber), R.color.info);
                break;

            case UNAUTHORIZED:
                // Clears stored preferences and goes to login, passing the remember flag along.
                Utility.clearPreferenceAndGoToLogin(context, AppPreferences.INSTANCE.isRemember());
                break;

            default:
                // Any status value without a case crashes here, so a new status needs its own
                // branch.
                throw new RuntimeException("Unknown status: " + status);
        }
    }

    private void initTextWatchers() {
        // The throttled watcher reports the text through onFinishTyping; the display view is
        // updated as well, so it matches the editor even while editing.
        mPhoneNumberEditor.addTextChangedListener(new ThrottledTextWatcher() {
            @Override
            public void onFinishTyping(CharSequence s) {
                final String phoneNumber = s.toString();
                // The call can come after onDestroyView has unbound the views; the number still
                // reaches the view model.
                if (phoneNumberView != null) {
                    phoneNumberView.setText(phoneNumber);
                }
                mViewModel.onPhoneNumberChanged(phoneNumber);
            }
        });

        // Both editors share handleEditorAction, so Done on either one ends editing of both.
        mPhoneNumberEditor.setOnEditorActionListener((view, actionId, event) -> handleEditorAction(view, actionId, event));

        // Registered after the throttled watcher, so for each edit it is called after it.
        mPhoneNumberEditor.addTextChangedListener(new UsPhoneNumberFormattingTextWatcher());
        mPhoneNumberEditor.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                mViewModel.onPhoneNumberEditorUnfocused();
            }
        });

        mAddressAutocompleteAdapter = new AddressAutocompleteAdapter();

        mHomeAddressEditor.setAdapter(mAddressAutocompleteAdapter);
        mHomeAddressEditor.setOnEditorActionListener((view, actionId, event) -> handleEditorAction(view, actionId, event));
        mHomeAddressEditor.setClearButton(R.drawable.ic_clear);

        mHomeAddressEditor.addTextChangedListener(new ThrottledTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int lengthBefore, int lengthAfter) {
                // isPerformingCompletion is true while a picked suggestion replaces the text;
                // skipping it keeps that text from going to the view model as a typed address,
                // because the item click listener reports the pick instead.
                if (mHomeAddressEditor.isPerformingCompletion()) {
                    return;
                }

                super.onTextChanged(s, start, lengthBefore, lengthAfter);
            }

            @Override
            public void onFinishTyping(CharSequence s) {
                final String address = s.toString();
                mViewModel.onHomeAddressChanged(address);
            }
        });

        // The picked prediction goes to the view model, and its description is shown in the
        // display view right away.
        mHomeAddressEditor.setOnItemClickListener((parent, view, position, id) -> {

            KeyboardUtil.hideSoftKeyboard(ViewUtils.clearCurrentFocus(getActivity()));
            GooglePlacesAutocompleteResponse.Prediction prediction = (GooglePlacesAutocompleteResponse.Prediction) mAddressAutocompleteAdapter.getItem(position);
            mViewModel.onAutocompletePredictionSelected(prediction);
            homeAddressView.setText(prediction.getDescription());
        });
        // Losing focus, including through handleEditorAction or the device edit button, tells the
        // view model that address editing ended.
        mHomeAddressEditor.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                mViewModel.onHomeAddressEditorUnfocused();
            }
        });

    }

    private boolean handleEditorAction(View view, int actionId, KeyEvent event) {
        // The Done action is consumed and focus is cleared on a later pass; the keyboard is hidden
        // via the phone editor whichever editor sent Done, and clearing focus fires both unfocus
        // listeners. Other actions return false and get default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            mPhoneNumberEditor.post(() -> {
                KeyboardUtil.hideSoftKeyboard(mPhoneNumberEditor);
                mPhoneNumberEditor.clearFocus();
                mHomeAddressEditor.clearFocus();
            });
            return true;
        }
        return false;
    }

    private void handleAutocompletePredictions(List<AutocompletePrediction> data) {
        // The drop-down is shown after every update, even when the list is empty.
        mAddressAutocompleteAdapter.updateDataNew(data);
        mAddressAutocompleteAdapter.notifyDataSetChanged();
        mHomeAddressEditor.showDropDown();
    }

    private void handleSuccessMessageEvent(String message) {
        // getContext is passed unchecked, unlike in handleStatus.
        ToastUtils.showToastWithMessage(getContext(), message, R.color.success);
    }

    private void handleErrorMessageEvent(String message) {
        ToastUtils.showToastWithMessage(getContext(), message, R.color.error);
    }

    private void requestFocusAndShowKeyboard(EditText editor) {
        // Moves the cursor to the end, e.g. after "555" the caret sits at index 3, before focusing
        // and opening the keyboard.
        editor.setSelection(editor.getText().length());
        editor.requestFocus();
        KeyboardUtil.showSoftKeyboard(editor);
    }

    private void showAssistiveDevicesDialog(Pair<String[], boolean[]> data) {

        final MultiChoiceFrancesDialog assistiveDevicesDialog = MultiChoiceFrancesDialog.newInstance(
                getString(R.string.edit_profile_assistive_dialog_title),
                data.getFirst(),
                data.getSecond());

        // Not cancelable, so it closes only through a selection or the dismiss listener, and both
        // report to onAssistiveDevicesSelected; dismissal passes null.
        assistiveDevicesDialog.setCancelable(false);

        assistiveDevicesDialog.setOnMultipleItemsSelectedListener(
                selected -> mViewModel.onAssistiveDevicesSelected(selected));

        assistiveDevicesDialog.setOnDialogDismissListener(
                (dialogInterface, position) -> mViewModel.onAssistiveDevicesSelected(null));

        assistiveDevicesDialog.show(getFragmentManager(), "AssistiveDevices");
    }

}
