/*
 * Connects four ScheduleRide fields to their views: the pickup and drop-off address inputs, the
 * phone number field and the pickup address progress bar. The constructor looks each one up by id
 * inside `source`, which defaults to the activity's decor view, and checks its type. `unbind`
 * nulls the same four fields and clears the stored target. A second call throws.
 */
package com.cylevel.francesmember.screen;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylevel.francesmember.R;
import com.cylevel.francesmember.controls.ClearableAutoCompleteTextView;

public class ScheduleRide_ViewBinding implements Unbinder {
  private ScheduleRide target;

  @UiThread
  public ScheduleRide_ViewBinding(ScheduleRide target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScheduleRide_ViewBinding(ScheduleRide target, View source) {
    this.target = target;

    // `findRequiredViewAsType` throws if the id is missing or the view is not of the given class;
    // the quoted text names the field in that error.
    target.mPickupAddressView = Utils.findRequiredViewAsType(source, R.id.pickup_address_autocompletetextview, "field 'mPickupAddressView'", ClearableAutoCompleteTextView.class);
    target.mDropOffAddressView = Utils.findRequiredViewAsType(source, R.id.drop_off_address_autocompletextview, "field 'mDropOffAddressView'", ClearableAutoCompleteTextView.class);
    target.mPhoneNumberView = Utils.findRequiredViewAsType(source, R.id.phone_number_autocompletetextview, "field 'mPhoneNumberView'", EditText.class);
    target.mPickupAddressProgress = Utils.findRequiredViewAsType(source, R.id.progress_pickup_address, "field 'mPickupAddressProgress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScheduleRide target = this.target;
    // The target is cleared before the fields are nulled, so only the first call does any work and
    // later calls throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPickupAddressView = null;
    target.mDropOffAddressView = null;
    target.mPhoneNumberView = null;
    target.mPickupAddressProgress = null;
  }
}
