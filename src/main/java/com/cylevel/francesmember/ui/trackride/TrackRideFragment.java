/*
 * Shows the tracking screen for the current ride. It reads the ride parameters from the fragment
 * arguments, hands them to a view model and links the view model's live values to text views, a
 * progress overlay and the call button. The map area is a ViewAnimator with two children: a Google
 * MapView that marks pickup and dropoff, and a WebView that loads a provider map URL and then has
 * its page adjusted by timed script steps. Lifecycle callbacks are passed on to the MapView.
 * onCreateView binds the views and creates the handler before onActivityCreated uses them.
 */
package com.cylevel.francesmember.ui.trackride;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.ViewAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.cylevel.francesmember.R;
import com.cylevel.francesmember.comman.JsUtils;
import com.cylevel.francesmember.comman.KoinJavaUtils;
import com.cylevel.francesmember.model.requestParam.CurrentRideParam;

/**
 * A simple {@link Fragment} subclass.
 * Required empty public constructor
 */

public class TrackRideFragment extends Fragment {

    private static final String TAG = "TrackRideFragment";
    /**
     * Bundle key shared by newInstance, which stores the ride parameters, and onActivityCreated,
     * which reads them back.
     */
    private static final String RIDE_PARAMS_KEY = "RIDE_PARAMS";

    /**
     * Child indexes passed to mapViewAnimator.setDisplayedChild, so they must follow the order of
     * the animator's children in the layout.
     */
    private static final int GOOGLE_MAP_VIEW_ID = 0;
    private static final int WEB_VIEW_MAP_VIEW_ID = 1;

    /**
     * Created in onCreateView on the main thread, so posted steps run there. Only the WebView's
     * onPageFinished uses it, to space out the page changes.
     */
    private Handler handler;

    /**
     * Set in onActivityCreated. The click handlers and onDestroy call it, so they depend on that
     * step having run.
     */
    private TrackRideViewModel viewModel;

    /**
     * Kept in the arguments by newInstance, so a fragment the framework recreates through the
     * public constructor gets them too; read in onActivityCreated and handed to the view model.
     */
    private CurrentRideParam rideParams;

    /**
     * Views
     */
    @BindView(R.id.progressText)
    TextView progressText;
    @BindView(R.id.rootContainer)
    View rootContainer;
    @BindView(R.id.progressLayout)
    View progressLayout;
    @BindView(R.id.tripDetailsContainer)
    View tripDetailsContainer;
    @BindView(R.id.tripWebView)
    WebView webView;
    @BindView(R.id.tripMapView)
    MapView mapView;

    @BindView(R.id.trip_provider_text_view)
    TextView providerTextView;
    @BindView(R.id.trip_driver_name_text_view)
    TextView driverNameTextView;
    @BindView(R.id.trip_vehicle_text_view)
    TextView vehicleTextView;
    @BindView(R.id.trip_driver_phone_text_view)
    TextView driverPhoneTextView;
    @BindView(R.id.trip_status_text_view)
    TextView statusTextView;

    @BindView(R.id.callTheDriverButton)
    TextView callTheDriverButton;

    @BindView(R.id.mapViewAnimator)
    ViewAnimator mapViewAnimator;

    public TrackRideFragment() {
        super();
    }

    public static TrackRideFragment newInstance(CurrentRideParam rideParams) {
        TrackRideFragment fragment = new TrackRideFragment();
        Bundle arguments = new Bundle();
        // The parameters go in as Serializable, which is why onActivityCreated casts the value it
        // reads back.
        arguments.putSerializable(RIDE_PARAMS_KEY, rideParams);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_track_ride, container, false);

        // Must come before mapView.onCreate below, because the MapView field is null until binding
        // fills it.
        ButterKnife.bind(this, view);

        // MapView needs its host's lifecycle passed on, starting here with the saved state and
        // continuing in onResume, onPause and onDestroyView.
        mapView.onCreate(savedInstanceState);
        handler = new Handler();

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        viewModel = KoinJavaUtils.getViewModel(this, TrackRideViewModel.class);

        // getArguments() returns a bundle only when the fragment was built through newInstance.
        rideParams = (CurrentRideParam) getArguments().getSerializable(RIDE_PARAMS_KEY);
        viewModel.setRideParams(rideParams);

        // Observers are registered before the map setup. This lets the getMapAsync callback see a
        // provider map URL that has already arrived.
        subscribeViewsOnDataChanges();

        setupMapWebView();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with mapView.onCreate in onCreateView, so the MapView is torn down together with
        // the view that holds it.
        mapView.onDestroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs once per fragment instance, not each time its view is rebuilt.
        viewModel.onPageClose();
    }

    /**
     * Observers use the fragment's view as lifecycle owner, so they go with the view they fill. If
     * the fragment is already detached, none are registered and back navigation is requested
     * instead.
     */
    private void subscribeViewsOnDataChanges() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            onBackButtonClick();
            return;
        }

        viewModel.getStatus().observe(getViewLifecycleOwner(), statusTextView::setText);
        // true shows the progress overlay and hides the trip details. false does the opposite.
        viewModel.getProgressVisibility().observe(getViewLifecycleOwner(), this::setProgressModeEnabled);
        viewModel.getProvider().observe(getViewLifecycleOwner(), providerTextView::setText);
        viewModel.getDriverName().observe(getViewLifecycleOwner(), driverNameTextView::setText);
        viewModel.getVehicle().observe(getViewLifecycleOwner(), vehicleTextView::setText);
        viewModel.getDriverPhone().observe(getViewLifecycleOwner(), driverPhoneTextView::setText);
        viewModel.getOnDemandProviderMapUrl().observe(getViewLifecycleOwner(), this::showWebViewMap);
        viewModel.getIsOnDemandProvider().observe(getViewLifecycleOwner(), onDemandFlag -> {
            // While the overlay shows, it reads "looking for a driver" for an on-demand provider
            // and "loading" otherwise.
            progressText.setText(onDemandFlag ? R.string.looking_for_a_driver : R.string.loading);
        });
        viewModel.getDriverContactsAvailable().observe(getViewLifecycleOwner(), driverContactsAvailable -> {
            // INVISIBLE rather than GONE, so the button's space in the layout is kept when the
            // driver cannot be contacted.
            callTheDriverButton.setVisibility(driverContactsAvailable ? View.VISIBLE : View.INVISIBLE);
        });
    }

    /**
     * Switches the animator to the web child but leaves the WebView invisible. The delayed steps
     * in onPageFinished make it visible only after the page header has been hidden.
     */
    public void showWebViewMap(String url) {
        mapViewAnimator.setDisplayedChild(WEB_VIEW_MAP_VIEW_ID);
        webView.setVisibility(View.INVISIBLE);
        webView.loadUrl(url);
    }

    @OnClick(R.id.back_button)
    public void onBackButtonClick() {
        viewModel.goBack(getActivity());
    }

    @OnClick(R.id.callTheDriverButton)
    public void onCallTheDriverButtonClick() {
        viewModel.callTheDriver(getActivity());
    }

    @OnClick(R.id.scheduled_rides_button)
    public void onScheduledButtonClick() {
        viewModel.goToSchedulerRidesScreen(getActivity());
    }

    @OnClick(R.id.cancel_button)
    public void onCancelButtonClick() {
        viewModel.cancelTrip(getContext());
    }

    @OnClick(R.id.need_further_assistance_button)
    public void onNeedFurtherAssistanceButtonClick() {
        viewModel.callForAssistance(getActivity());
    }

    private void setupMapWebView() {
        WebSettings webSettings = webView.getSettings();
        // The page changes in onPageFinished run as JavaScript, so scripts must be enabled.
        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Timeline from onPageFinished: the header is hidden at 700 ms, the WebView is
                // shown at 1000 ms and the name padding is changed at 1400 ms. Each step is posted
                // from inside the one before it.
                handler.postDelayed(() -> {
                    // hide the page header
                    JsUtils.evaluateJavascript(webView, "javascript:document.getElementById(\"page-header\").setAttribute(\"style\",\"display:none;\");");

                    handler.postDelayed(() -> {
                        webView.setVisibility(View.VISIBLE);
                        handler.postDelayed(() -> {
                            // remove the right padding of the passenger name
                            JsUtils.evaluateJavascript(webView, "javascript:document.getElementById(\"pax-name\").setAttribute(\"style\",\"padding-right:0em;\");");
                        }, 400);
                    }, 300);
                }, 700);
            }
        });

        mapView.requestLayout();
        mapView.getMapAsync(googleMap -> {
            // The callback can arrive after the fragment is detached or its view destroyed; nothing
            // is drawn then.
            FragmentActivity activity = getActivity();
            if (activity == null || getView() == null) {
                return;
            }
            // A provider map that showWebViewMap already displays stays on top.
            if (viewModel.getOnDemandProviderMapUrl().getValue() == null) {
                mapViewAnimator.setDisplayedChild(GOOGLE_MAP_VIEW_ID);
            }

            Resources resources = activity.getResources();

            // The map padding sets the area the camera fits into, so the bounds below use 0 as
            // their own padding.
            googleMap
                    .setPadding(
                            resources.getDimensionPixelSize(R.dimen.map_padding_left),
                            resources.getDimensionPixelSize(R.dimen.map_padding_top),
                            resources.getDimensionPixelSize(R.dimen.map_padding_right),
                            resources.getDimensionPixelSize(R.dimen.map_padding_bottom)
                    );

            // Each new location adds a fresh pickup and dropoff marker pair and refits the camera
            // to both points.
            viewModel.getPickupDropoff().observe(getViewLifecycleOwner(), location -> {
                MarkerOptions pickupMarker = new MarkerOptions()
                        .position(location.getPickup())
                        .title("Pick Up")
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
                        .draggable(false)
                        .visible(true);

                MarkerOptions dropoffMarker = new MarkerOptions()
                        .position(location.getDropoff())
                        .title("Drop Off")
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                        .draggable(false)
                        .visible(true);

                googleMap.addMarker(pickupMarker);
                // Only the dropoff marker opens its info window, showing its "Drop Off" title.
                googleMap.addMarker(dropoffMarker).showInfoWindow();

                googleMap.moveCamera(
                        CameraUpdateFactory.newLatLngBounds(
                                new LatLngBounds.Builder()
                                        .include(location.getDropoff())
                                        .include(location.getPickup())
                                        .build(),
                                0
                        )
                );
            });
        });
    }

    /**
     * INVISIBLE rather than GONE keeps both the overlay and the trip details laid out, so
     * switching between them does not change the layout.
     */
    private void setProgressModeEnabled(boolean flag) {
        if (flag) {
            rootContainer.setBackgroundResource(R.color.light_gray);
            progressLayout.setVisibility(View.VISIBLE);
            tripDetailsContainer.setVisibility(View.INVISIBLE);
        } else {
            rootContainer.setBackgroundResource(R.color.white);
            progressLayout.setVisibility(View.INVISIBLE);
            tripDetailsContainer.setVisibility(View.VISIBLE);
        }
    }
}
