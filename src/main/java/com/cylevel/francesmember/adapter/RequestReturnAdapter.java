/*
 * Feeds an expandable list in which each group is a date-string title and each child is a
 * RideModel taken from the map under that title. Group rows turn the title into a Today label, a
 * Yesterday label or a long date. Child rows show the route, pickup time, rating and status, and
 * for rides that are due or past they highlight a prompt. Tapping the prompt opens a yes/no dialog
 * through confirmReturnPickup, and Yes sends an update-return-ride request through
 * activatedReturnService. On success that request shows a toast, refreshes the list and opens
 * tracking for the next ride in the same group.
 */
package com.cylevel.francesmember.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylevel.francesmember.R;
import com.cylevel.francesmember.application.MemberApplication;
import com.cylevel.francesmember.comman.AppPreferences;
import com.cylevel.francesmember.comman.Constant;
import com.cylevel.francesmember.comman.DateUtils;
import com.cylevel.francesmember.comman.StatusCodes;
import com.cylevel.francesmember.comman.ToastUtils;
import com.cylevel.francesmember.comman.Utility;
import com.cylevel.francesmember.model.requestParam.UpdateReturnRideParam;
import com.cylevel.francesmember.model.responseParam.RideModel;
import com.cylevel.francesmember.model.responseParam.UpdateReturnRideResponse;
import com.cylevel.francesmember.serviceAPI.ServiceAPIClass;
import com.cylevel.francesmember.ui.trackride.TrackRideActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RequestReturnAdapter extends BaseExpandableListAdapter {
    /**
     * Tag used with Log.e when parsing an appointment date or time fails in getChildView.
     */
    private static final String TAG = "RequestReturnAdapter";
    private Context context;
    /**
     * Gives the order of the groups, and each entry is also the key into expandableListDetail, so
     * every title needs a map entry or getChild, getChildrenCount and getChildView throw a
     * NullPointerException.
     */
    private List<String> expandableListTitle;
    private HashMap<String, List<RideModel>> expandableListDetail;
    /**
     * Parses the server appointment date; all four formatters are shared by every getChildView
     * call rather than created per row.
     */
    private DateFormat dayformatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    private DateFormat timeformatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    private DateFormat dayformatterDisplay = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private DateFormat timeformatterDisplay = new SimpleDateFormat("hh:mm a", Locale.getDefault());
    /**
     * Written on every getGroupView call and compared there as yyyyMMdd strings; given_date keeps
     * the previous group's value when a title is empty or fails to parse.
     */
    private String yesterday_date = "", today_date = "", given_date = "";
    /**
     * Holds the message from the most recent update-return-ride response; it is written inside the
     * Retrofit callback.
     */
    private String message="";
    /**
     * Replaced on each confirmReturnPickup call, and the button listeners dismiss whatever dialog
     * this field currently holds.
     */
    private Dialog dialog;

    /**
     * Stores the caller's list and map by reference, so later changes to them appear after
     * notifyDataSetChanged.
     */
    public RequestReturnAdapter(Context context, List<String> expandableListTitle,
                          HashMap<String, List<RideModel>> expandableListDetail) {
        this.context = context;
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
    }

    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        // Looks up the group's title first, then indexes the ride list stored under it.
        return this.expandableListDetail.get(this.expandableListTitle.get(listPosition))
                .get(expandedListPosition);
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        // Ids are positions within the group, which is why hasStableIds returns false.
        return expandedListPosition;
    }

    @Override
    public View getChildView(int listPosition, int expandedListPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final RideModel mRidesObj = (RideModel) getChild(listPosition, expandedListPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.list_item, null);
        }

        // Recomputes the model's flags on every bind: only the last ride of its group gets "1"; in
        // a group of 3 rides, position 2 is marked and positions 0 and 1 get "0".
        mRidesObj.setLastRecord("0");
        List<RideModel> groupRides = expandableListDetail.get(this.expandableListTitle.get(listPosition));
        if ((groupRides.size() - 1) == expandedListPosition) {
            mRidesObj.setLastRecord("1");
        }
        mRidesObj.setTotalLegCount(groupRides.size());

        RelativeLayout rlRideDetails = (RelativeLayout) convertView.findViewById(R.id.rlRideDetails);

        RelativeLayout activeReturnLayout = (RelativeLayout) convertView.findViewById(R.id.activeReturnLayout);
        TextView dayTextView = (TextView) convertView.findViewById(R.id.dayTextView);
        TextView addressTextView = (TextView) convertView.findViewById(R.id.addressTextView);

        TextView pickupTextView = (TextView) convertView.findViewById(R.id.pickupTextView);
        final TextView pickupTimeTextView = (TextView) convertView.findViewById(R.id.pickupTimeTextView);
        TextView statusTextView = (TextView) convertView.findViewById(R.id.statusTextView);
        final TextView activateReturnTextView = (TextView) convertView.findViewById(R.id.activateReturnTextView);
        RatingBar tripRatingBar = (RatingBar) convertView.findViewById(R.id.tripRatingBar);
        ImageView fromImageView = (ImageView) convertView.findViewById(R.id.fromImageView);

        if (mRidesObj.getTripStatus() != null && !mRidesObj.getTripStatus().isEmpty()) {
            statusTextView.setText(Utility.tripStatus(mRidesObj.getTripStatus()));
        }

        // Read back after being set above, and used later to hide the prompt on a group's final
        // ride.
        String lastRecord = mRidesObj.isLastRecord();

        // The wording set here is compared by the click listener to ignore taps once a pickup
        // request has been sent.
        if (mRidesObj.isPatientReady().equals("1")) {
            activateReturnTextView.setText(R.string.your_pickup_request_sent);
        } else {
            activateReturnTextView.setText(R.string.sent_driver_for_pickup);
        }

        // Both addresses are built as "street, city, state zip" and checked as substrings of the
        // saved home address, so either end of the route can be replaced by a home label.
        String pickUpAddress = mRidesObj.getPuStreet() + ", " + mRidesObj.getPuCity() + ", " + mRidesObj.getPuState() + " " + mRidesObj.getPuZip();
        String dropOffAddress = mRidesObj.getDoStreet() + ", " + mRidesObj.getDoCity() + ", " + mRidesObj.getDoState() + " " + mRidesObj.getDoZip();
        // If the pickup address appears inside the home address, the row reads
        // home-to-destination; else if the drop-off appears there, it reads source-to-home;
        // otherwise it reads "A to B".
        String homeAddress = AppPreferences.INSTANCE.getHomeAddress();
        if (mRidesObj.isAppAppointment()!=null && mRidesObj.isAppAppointment().equalsIgnoreCase("true")) {
            fromImageView.setImageResource(R.drawable.frommobile);
        } else {
            fromImageView.setImageResource(R.drawable.fromweb);
        }

        if (homeAddress.contains(pickUpAddress)) {
            addressTextView.setText(context.getString(R.string.home_to_destination, dropOffAddress));
        } else if (homeAddress.contains(dropOffAddress)) {
            addressTextView.setText(context.getString(R.string.src_to_home, pickUpAddress));
        } else {
            addressTextView.setText(pickUpAddress + " to " + dropOffAddress);
        }

        // Shows the raw time string first; it is replaced by the "hh:mm a" form below when the
        // time parses.
        pickupTimeTextView.setText(mRidesObj.getAppAppointmentTime());
        pickupTimeTextView.setTextColor(context.getResources().getColor(R.color.lightGray));

        if (mRidesObj.getRating() != null) {
            tripRatingBar.setRating(Float.parseFloat(mRidesObj.getRating()));
        }

        String appintmentDateStr = mRidesObj.getAppointmentDate();
        String appAppintmentTimeStr = mRidesObj.getAppAppointmentTime();
        // Without an appointment date, the row keeps the raw time and skips all the timing and
        // visibility rules below.
        if (appintmentDateStr != null && !appintmentDateStr.equals("")) {
            Date appointmentDate = null;
            try {
                // A parse failure is logged and leaves appointmentDate null, and the day label is
                // then not set.
                appointmentDate = dayformatter.parse(appintmentDateStr);

                if (appointmentDate != null)
                    dayTextView.setText(Utility.formatToYesterdayOrToday(dayformatterDisplay.format(appointmentDate)));
            } catch (ParseException e) {
                Log.e(TAG, e.getMessage(), e);
            }

            Date appAppointmentTime = null;
            try {
                appAppointmentTime = timeformatter.parse(appAppintmentTimeStr);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
            // The date part and the time part go to Utility.mergeDates, and its result is the
            // moment every comparison below is measured against.
            Date appointmentDateTime = Utility.mergeDates(appointmentDate, appAppointmentTime);
            Calendar calander1 = Calendar.getInstance();
            calander1.add(Calendar.MINUTE, 15);

            Date currentSystemDate = new Date();
            if (appAppointmentTime != null) {
                pickupTimeTextView.setText(timeformatterDisplay.format(appAppointmentTime));
            }
            pickupTimeTextView.setTextColor(context.getResources().getColor(R.color.lightGray));

            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(appointmentDateTime);
            /* Appointment Date and Time*/
            long appointmentTimeMilliSeconds = calendar1.getTime().getTime();
            /* Current Date and Time*/
            long systemDateMilliSeconds = currentSystemDate.getTime();
            /* System Date Object*/
            Calendar calendar2 = Calendar.getInstance();
            // Counts as the same day only when year, month and day-of-year all match the current
            // calendar.
            boolean isSameDay = false;

            if (calendar2.get(Calendar.MONTH) == calendar1.get(Calendar.MONTH) &&
                    calendar2.get(Calendar.YEAR) == calendar1.get(Calendar.YEAR) &&
                    calendar2.get(Calendar.DAY_OF_YEAR) == calendar1.get(Calendar.DAY_OF_YEAR)) {
                isSameDay = true;
            }

            // Stays 0 unless the appointment is today and still ahead; for example, an appointment
            // at 10:20 checked at 10:05 gives 900 s.
            long differenceInSeconds = 0;

            /*If current date is equal to appointment date*/
            if (isSameDay && (appointmentTimeMilliSeconds > systemDateMilliSeconds)) {
                long differenceInMilliSeconds = (appointmentTimeMilliSeconds - systemDateMilliSeconds);
                differenceInSeconds = differenceInMilliSeconds / 1000;
            }

            pickupTextView.setText(R.string.pick_up_at);

            /*If appointment is today and its time is not still ahead*/
            if (differenceInSeconds == 0 && isSameDay) {
                if (appAppointmentTime != null)
                    pickupTimeTextView.setText(timeformatterDisplay.format(appAppointmentTime));
                activeReturnLayout.setVisibility(View.VISIBLE);
                activateReturnTextView.setVisibility(View.VISIBLE);
                rlRideDetails.setBackgroundColor(ContextCompat.getColor(context, R.color.yello));
            } else {
                activeReturnLayout.setVisibility(View.GONE);
                activateReturnTextView.setVisibility(View.GONE);
                pickupTextView.setVisibility(View.VISIBLE);
                rlRideDetails.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            }


            /*If appointment date is today and time difference is between 0 and 30 minutes*/
            if ((differenceInSeconds > 0) && (differenceInSeconds < 30 * 60) && isSameDay) {
                long totalMins = differenceInSeconds / 60;

                if (totalMins == 0) {
                    pickupTextView.setText(R.string.pick_up_in);
                    pickupTimeTextView.setText(R.string.one_min);
                } else {
                    pickupTextView.setVisibility(View.VISIBLE);
                    pickupTimeTextView.setVisibility(View.VISIBLE);
                    pickupTextView.setText(R.string.pick_up_in);
                    pickupTimeTextView.setText(totalMins + " mins");
                    rlRideDetails.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                }
            }

            /*If appointment date time is less than current date time*/
            if (appointmentTimeMilliSeconds < systemDateMilliSeconds) {
                activateReturnTextView.setVisibility(View.VISIBLE);
                activeReturnLayout.setVisibility(View.VISIBLE);
                rlRideDetails.setBackgroundColor(ContextCompat.getColor(context, R.color.yello));
                if (!lastRecord.equals("")) {

                    if (lastRecord.equals("1")) {
                        activateReturnTextView.setVisibility(View.GONE);
                        activeReturnLayout.setVisibility(View.GONE);
                    } else {
                        activateReturnTextView.setVisibility(View.VISIBLE);
                        activeReturnLayout.setVisibility(View.VISIBLE);
                    }
                }
                pickupTextView.setVisibility(View.VISIBLE);

            }
        }

        // When the prompt is visible, takes the trip id of the following ride in the group. Any
        // exception, such as being at the end of the list, is swallowed, so trip_id stays null.
        String trip_id = null;
        try {
            if (activateReturnTextView.getVisibility() == View.VISIBLE) {
                // The next ride of the same day (the return leg). Any exception is swallowed, so
                // trip_id stays null when there is none.
                trip_id = groupRides.get(expandedListPosition + 1).getTripId();
            }
        } catch (Exception e) {

        }

        // Final copy so the click lambda can capture it; tracking is later opened with this id,
        // which may be null.
        final String withReturn_tripId = trip_id;
        // The tag carries this row's model to the listener; the view is recycled, so the tag and
        // listener are reassigned on every bind.
        activateReturnTextView.setTag(mRidesObj);
        activateReturnTextView.setOnClickListener(v -> {
            if (activateReturnTextView.getText().toString().equals(v.getContext().getString(R.string.your_pickup_request_sent))) {
                return;
            }

            // Stores the chosen ride in the static Constant.mRidesListObj before showing the
            // confirmation dialog.
            final RideModel ride = (RideModel) v.getTag();
            Constant.mRidesListObj = ride;
            confirmReturnPickup(context,ride, withReturn_tripId);
        });

        return convertView;
    }

    private void activatedReturnService(String memberId, String regClientId, String legCd, String apptId, String authToken, String email, RideModel mRidesObj, String withReturn_tripId) {
        // Builds a new Retrofit instance and service for each request, using the OkHttp client
        // from Utility and Gson conversion.
        ServiceAPIClass service = new Retrofit.Builder()
                .baseUrl("https://portal.ridehost.example/MemberApp-V1.7/api/")
                .client(Utility.getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ServiceAPIClass.class);

        // Credentials come from AppPreferences, while the leg code and appointment id come from
        // the tapped ride.
        UpdateReturnRideParam param = new UpdateReturnRideParam(memberId, regClientId, legCd, apptId, authToken, email);
        service.getUpdateReturnRideResponseCall(param).enqueue(new Callback<UpdateReturnRideResponse>() {
            @Override
            public void onResponse(Call<UpdateReturnRideResponse> call, Response<UpdateReturnRideResponse> response) {

                // The progress dialog was shown in confirmReturnPickup just before this request,
                // so each callback path dismisses it.
                if (MemberApplication.progressDialog.isShowing()) {
                    MemberApplication.progressDialog.dismiss();
                }

                // With no body, the callback returns without any toast, and the ride model is left
                // unchanged.
                if (response.body() != null) {
                    message = response.body().getMessage();
                } else {
                    return;
                }

                // On success: show a toast, refresh the list, clear the ride's showActivateReturn
                // flag, then open tracking with the next ride's trip id.
                if (response.body().getStatusCode() == StatusCodes.Success) {
                    ToastUtils.showToastWithMessage(context,
                            message, R.color.success);

                    notifyDataSetChanged();
                    mRidesObj.setShowActivateReturn("0");
                    TrackRideActivity.startTrackRideActivity(context, withReturn_tripId, false);

                } else if (response.body().getStatusCode() == 45) {
                    ToastUtils.showToastWithMessage(context, message, R.color.info);
                }

            }

            @Override
            public void onFailure(Call<UpdateReturnRideResponse> call, Throwable t) {
                // A network failure only closes the progress dialog, with no message to the user.
                if (MemberApplication.progressDialog.isShowing()) {
                    MemberApplication.progressDialog.dismiss();
                }
            }
        });

    }

    @Override
    public int getChildrenCount(int listPosition) {
        // Size of the ride list stored under the group's title.
        return this.expandableListDetail.get(this.expandableListTitle.get(listPosition))
                .size();
    }

    @Override
    public Object getGroup(int listPosition) {
        return this.expandableListTitle.get(listPosition);
    }

    @Override
    public int getGroupCount() {
        // One group per title, whether or not it has rides.
        return this.expandableListTitle.size();
    }

    @Override
    public long getGroupId(int listPosition) {
        return listPosition;
    }

    @Override
    public View getGroupView(int listPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // The title is expected as "yyyy-MM-dd", for example as produced when the rides were
        // grouped by date.
        String listTitle = (String) getGroup(listPosition);
        String dateString = "";
        if (listTitle != null && !listTitle.equals("")) {
            // Both the today and yesterday fields are filled from DateUtils.getToday with the same
            // pattern, and given_date is compared against them.
            today_date = DateUtils.getToday("yyyyMMdd");
            yesterday_date = DateUtils.getToday("yyyyMMdd");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date date = null;
            try {
                date = simpleDateFormat.parse(listTitle);
                // A parsed title gets a long label with weekday, day, month name and year; a title
                // that fails to parse leaves dateString empty.
                dateString = DateUtils.getFormattedDateString(date, "EEEE, dd MMMM yyyy");
                given_date = DateUtils.getFormattedDateString(date, "yyyyMMdd");
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.list_group, null);
        }
        TextView listTitleTextView = (TextView) convertView
                .findViewById(R.id.listTitle);
        // The view may be recycled, so the bold typeface and text are reapplied on every call.
        listTitleTextView.setTypeface(null, Typeface.BOLD);
        listTitleTextView.setText(listTitle);

        // A matching compact date replaces the label with a string resource; otherwise the long
        // date built above is shown.
        if (today_date.equals(given_date)) {
            listTitleTextView.setText(R.string.today);
        } else if (yesterday_date.equals(given_date)) {
            listTitleTextView.setText(R.string.yesterday);
        }else {
            listTitleTextView.setText(dateString);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // False because ids are plain positions that shift when the lists change.
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        // All rides can be selected.
        return true;
    }

    /**
     * mContext must be an Activity, because it is cast to read the display metrics; the dialog
     * width is three quarters of the screen width, for example 1080 px gives 810.
     */
    private void confirmReturnPickup(Context mContext, final RideModel mRidesObj, final String withReturn_tripId) {
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.alert_addmember);
        // A transparent background lets the layout's own shape show instead of the default dialog
        // frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int dialogWidth = displaymetrics.widthPixels * 3 / 4;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = dialogWidth;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        TextView headerTextView = (TextView) dialog.findViewById(R.id.headerTextView);
        TextView contentTextView = (TextView) dialog.findViewById(R.id.contentTextView);
        TextView noTextView = (TextView) dialog.findViewById(R.id.noTextView);
        TextView yesTextView = (TextView) dialog.findViewById(R.id.yesTextView);

        headerTextView.setText(R.string.pickup_me);
        yesTextView.setText(R.string.yes);
        contentTextView.setText(R.string.sure_pickup);

        noTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        yesTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog before starting work, so a second tap on Yes cannot reach this
                // listener through the same dialog.
                dialog.dismiss();
                String authToken = AppPreferences.INSTANCE.getAuthToken();
                String regClientId = AppPreferences.INSTANCE.getRegClientUserId();
                String email = AppPreferences.INSTANCE.getEmail();
                String memberId = AppPreferences.INSTANCE.getMemberId();

                String legCd = mRidesObj.getLegCd();
                String apptId = mRidesObj.getAppointmentId();

                Calendar c = Calendar.getInstance();
                System.out.println("Current time =&gt; " + c.getTime());

                // Sends the request only when a network is available; otherwise it shows an error
                // toast and never shows the progress dialog.
                if (MemberApplication.isNetworkAvailable(mContext)) {
                    MemberApplication.showProgressDialog(mContext);
                    activatedReturnService(memberId, regClientId, legCd, apptId, authToken, email, mRidesObj, withReturn_tripId);
                } else {
                    ToastUtils.showToastWithMessage(mContext, mContext.getString(R.string.internet_check), R.color.error);
                }
            }
        });
        dialog.show();
    }
}
