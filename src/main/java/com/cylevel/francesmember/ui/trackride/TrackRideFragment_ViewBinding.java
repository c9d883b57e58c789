/*
 * Connects TrackRideFragment's annotated fields and click methods to the views of an inflated
 * layout. The constructor looks up each required view by id, casts it to the field's type and
 * assigns it to the fragment, then attaches listeners that forward clicks to the fragment's
 * handler methods. The clickable views are also kept here, so unbind can detach their listeners
 * after clearing the fragment's fields. unbind works once: a second call throws.
 */
package com.cylevel.francesmember.ui.trackride;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;
import com.cylevel.francesmember.R;

public class TrackRideFragment_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind. Its null value marks the bindings as already cleared.
     */
    private TrackRideFragment target;

    /**
     * Held only so unbind can remove the listeners. The back, scheduled-rides, cancel and
     * assistance buttons have no field on the fragment.
     */
    private View callTheDriverButtonClickView;
    private View backButtonClickView;
    private View scheduledRidesButtonClickView;
    private View cancelButtonClickView;
    private View needFurtherAssistanceButtonClickView;

    @UiThread
    public TrackRideFragment_ViewBinding(final TrackRideFragment target, View source) {
        this.target = target;

        View view;
        target.rootContainer = Utils.findRequiredView(source, R.id.rootContainer, "field 'rootContainer'");
        target.tripDetailsContainer = Utils.findRequiredView(source, R.id.tripDetailsContainer, "field 'tripDetailsContainer'");
        target.progressLayout = Utils.findRequiredView(source, R.id.progressLayout, "field 'progressLayout'");
        target.progressText = Utils.findRequiredViewAsType(source, R.id.progressText, "field 'progressText'", TextView.class);
        target.webView = Utils.findRequiredViewAsType(source, R.id.tripWebView, "field 'webView'", WebView.class);
        target.mapView = Utils.findRequiredViewAsType(source, R.id.tripMapView, "field 'mapView'", MapView.class);
        target.providerTextView = Utils.findRequiredViewAsType(source, R.id.trip_provider_text_view, "field 'providerTextView'", TextView.class);
        target.driverNameTextView = Utils.findRequiredViewAsType(source, R.id.trip_driver_name_text_view, "field 'driverNameTextView'", TextView.class);
        target.vehicleTextView = Utils.findRequiredViewAsType(source, R.id.trip_vehicle_text_view, "field 'vehicleTextView'", TextView.class);
        target.driverPhoneTextView = Utils.findRequiredViewAsType(source, R.id.trip_driver_phone_text_view, "field 'driverPhoneTextView'", TextView.class);
        target.statusTextView = Utils.findRequiredViewAsType(source, R.id.trip_status_text_view, "field 'statusTextView'", TextView.class);
        // One lookup serves both the field and the click method, so the view is found once and
        // then cast. The description names both for the error message.
        view = Utils.findRequiredView(source, R.id.callTheDriverButton, "field 'callTheDriverButton' and method 'onCallTheDriverButtonClick'");
        target.callTheDriverButton = Utils.castView(view, R.id.callTheDriverButton, "field 'callTheDriverButton'", TextView.class);
        callTheDriverButtonClickView = view;
        // The debouncing listener drops further clicks until the current one has been handled, so
        // a quick double tap calls the fragment method once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onCallTheDriverButtonClick();
            }
        });
        target.mapViewAnimator = Utils.findRequiredViewAsType(source, R.id.mapViewAnimator, "field 'mapViewAnimator'", ViewAnimator.class);
        // Found only to attach the click handler. No fragment field receives this view.
        view = Utils.findRequiredView(source, R.id.back_button, "method 'onBackButtonClick'");
        backButtonClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onBackButtonClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.scheduled_rides_button, "method 'onScheduledButtonClick'");
        scheduledRidesButtonClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onScheduledButtonClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.cancel_button, "method 'onCancelButtonClick'");
        cancelButtonClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onCancelButtonClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.need_further_assistance_button, "method 'onNeedFurtherAssistanceButtonClick'");
        needFurtherAssistanceButtonClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onNeedFurtherAssistanceButtonClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        TrackRideFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so that a repeated unbind trips the guard above.
        this.target = null;

        target.rootContainer = null;
        target.tripDetailsContainer = null;
        target.progressLayout = null;
        target.progressText = null;
        target.webView = null;
        target.mapView = null;
        target.providerTextView = null;
        target.driverNameTextView = null;
        target.vehicleTextView = null;
        target.driverPhoneTextView = null;
        target.statusTextView = null;
        target.callTheDriverButton = null;
        target.mapViewAnimator = null;

        // Removing the listeners stops the views from keeping the fragment reachable through the
        // listener objects that refer to it.
        callTheDriverButtonClickView.setOnClickListener(null);
        callTheDriverButtonClickView = null;
        backButtonClickView.setOnClickListener(null);
        backButtonClickView = null;
        scheduledRidesButtonClickView.setOnClickListener(null);
        scheduledRidesButtonClickView = null;
        cancelButtonClickView.setOnClickListener(null);
        cancelButtonClickView = null;
        needFurtherAssistanceButtonClickView.setOnClickListener(null);
        needFurtherAssistanceButtonClickView = null;
    }
}
