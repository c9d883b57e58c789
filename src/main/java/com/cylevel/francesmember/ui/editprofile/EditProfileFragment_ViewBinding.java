/*
 * Ties EditProfileFragment to its layout: the constructor finds each view by id, stores the ones
 * the fragment keeps as fields, and attaches click listeners that call the fragment's handlers.
 * The two edit buttons for phone and address serve as both fields and click targets, while the
 * assistive device, notification, back and update views only get listeners. unbind reverses all of
 * it and may run only once.
 */
package com.cylevel.francesmember.ui.editprofile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylevel.francesmember.R;
import com.cylevel.francesmember.controls.ClearableAutoCompleteTextView;

public class EditProfileFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as cleared.
   */
  private EditProfileFragment target;

  /**
   * Each click view is kept only so unbind can remove its listener.
   */
  private View phoneNumberEditClickView;

  private View homeAddressEditClickView;

  private View assistiveDeviceEditClickView;

  private View notificationPreferencesEditClickView;

  private View backButtonClickView;

  private View updateButtonClickView;

  @UiThread
  public EditProfileFragment_ViewBinding(EditProfileFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description when the id is missing from the layout, so a
    // layout without it fails while binding.
    view = Utils.findRequiredView(source, R.id.image_view_edit_phone_number, "field 'phoneNumberEditButton' and method 'onEditClick'");
    // castView throws when the view is not an ImageView.
    target.phoneNumberEditButton = Utils.castView(view, R.id.image_view_edit_phone_number, "field 'phoneNumberEditButton'", ImageView.class);
    phoneNumberEditClickView = view;
    // DebouncingOnClickListener drops further clicks until its own posted re-enable runs, so a
    // double tap calls onEditClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onEditClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_view_edit_home_address, "field 'homeAddressEditButton' and method 'onEditClick'");
    target.homeAddressEditButton = Utils.castView(view, R.id.image_view_edit_home_address, "field 'homeAddressEditButton'", ImageView.class);
    homeAddressEditClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onEditClick(clickedView);
      }
    });
    // Views with no click handler are looked up and cast in one call.
    target.phoneNumberView = Utils.findRequiredViewAsType(source, R.id.text_view_phone_number, "field 'phoneNumberView'", TextView.class);
    target.mPhoneNumberEditor = Utils.findRequiredViewAsType(source, R.id.edit_text_phone_number, "field 'mPhoneNumberEditor'", EditText.class);
    target.homeAddressView = Utils.findRequiredViewAsType(source, R.id.text_view_home_address, "field 'homeAddressView'", TextView.class);
    target.mHomeAddressEditor = Utils.findRequiredViewAsType(source, R.id.edit_text_home_address, "field 'mHomeAddressEditor'", ClearableAutoCompleteTextView.class);
    target.assistiveDeviceView = Utils.findRequiredViewAsType(source, R.id.text_view_assistive_device, "field 'assistiveDeviceView'", TextView.class);
    target.notificationPreferenceView = Utils.findRequiredViewAsType(source, R.id.text_view_notification_preference, "field 'notificationPreferenceView'", TextView.class);
    // Only a listener is attached here, since the fragment keeps no field for this view.
    view = Utils.findRequiredView(source, R.id.image_view_edit_assistive_device, "method 'onEditClick'");
    assistiveDeviceEditClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onEditClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_view_edit_notification_preferences, "method 'onEditClick'");
    notificationPreferencesEditClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onEditClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_view_back_button, "method 'onBackButtonClick'");
    backButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBackButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_update, "method 'onUpdateButtonClick'");
    updateButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onUpdateButtonClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditProfileFragment target = this.target;
    // A second unbind throws instead of failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields lets callbacks that arrive later detect the unbound view.
    target.phoneNumberEditButton = null;
    target.homeAddressEditButton = null;
    target.phoneNumberView = null;
    target.mPhoneNumberEditor = null;
    target.homeAddressView = null;
    target.mHomeAddressEditor = null;
    target.assistiveDeviceView = null;
    target.notificationPreferenceView = null;

    // Removing the listeners drops the views' references to the fragment through the click
    // handlers.
    phoneNumberEditClickView.setOnClickListener(null);
    phoneNumberEditClickView = null;
    homeAddressEditClickView.setOnClickListener(null);
    homeAddressEditClickView = null;
    assistiveDeviceEditClickView.setOnClickListener(null);
    assistiveDeviceEditClickView = null;
    notificationPreferencesEditClickView.setOnClickListener(null);
    notificationPreferencesEditClickView = null;
    backButtonClickView.setOnClickListener(null);
    backButtonClickView = null;
    updateButtonClickView.setOnClickListener(null);
    updateButtonClickView = null;
  }
}
