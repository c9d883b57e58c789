/*
 * Connects ScheduleRideDetails to its track-ride view. The constructor finds the view by id inside
 * `source` (the window's decor view by default), stores it in `target.trackRideView`, and attaches
 * a click listener that calls `onTrackRideViewClicked`. `unbind` nulls the field, removes the
 * listener and forgets the target, so it can run only once.
 */
package com.cylevel.francesmember.screen;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylevel.francesmember.R;

public class ScheduleRideDetails_ViewBinding implements Unbinder {
  private ScheduleRideDetails target;

  private View trackRideClickView;

  @UiThread
  public ScheduleRideDetails_ViewBinding(ScheduleRideDetails target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScheduleRideDetails_ViewBinding(final ScheduleRideDetails target, View source) {
    this.target = target;

    View view;
    // `findRequiredView` throws if the id is absent from `source`; the description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.trackRideTextView, "field 'trackRideView' and method 'onTrackRideViewClicked'");
    target.trackRideView = view;
    trackRideClickView = view;
    // The debouncing listener ignores a further click that arrives before the current one has been
    // handled, so rapid taps trigger the action once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onTrackRideViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ScheduleRideDetails target = this.target;
    // A second `unbind` call finds `target` already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.trackRideView = null;

    trackRideClickView.setOnClickListener(null);
    trackRideClickView = null;
  }
}
