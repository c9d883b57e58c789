/*
 * Backs an expandable list of scheduled rides: each group is a day title string, and its children
 * are the RideModel entries stored in the map under that title. getGroupView turns the yyyy-MM-dd
 * title into a relative or long-form day label, and getChildView fills a ride row with route, day,
 * pickup time, status, rating and a pick-me-up button. Which parts appear depends on
 * currentSelectedTab together with the ride's trip status code. A row tap stores the ride in
 * Constant.mRidesListObj and opens ScheduleRideDetails, while the button reports the ride through
 * OnPickMeUpNowListener. Drawing a row also writes into its RideModel (last-record flag, rating
 * status, leg count, chosen rating).
 */
package com.cylevel.francesmember.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylevel.francesmember.R;
import com.cylevel.francesmember.comman.AppPreferences;
import com.cylevel.francesmember.comman.Constant;
import com.cylevel.francesmember.comman.DateUtils;
import com.cylevel.francesmember.comman.RideType;
import com.cylevel.francesmember.comman.Utility;
import com.cylevel.francesmember.comman.ViewUtils;
import com.cylevel.francesmember.model.responseParam.RideModel;
import com.cylevel.francesmember.screen.ScheduleRideDetails;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ScheduleRideAdapter extends BaseExpandableListAdapter {
    /**
     * Tab codes 1 to 3; getRideTypeBySelectedTab maps each to a RideType, and any other value
     * makes it throw.
     */
    public final static int TAB_PAST = 1;
    public final static int TAB_TODAY = 2;
    public final static int TAB_FUTURE = 3;
    private static final String TAG = "ScheduleRideAdapter";
    /**
     * Public and read on every child bind and row click, so a change only shows once rows are
     * redrawn; it decides rating, pickup-text and pick-me-up behaviour.
     */
    public int currentSelectedTab = TAB_FUTURE;
    /**
     * Shared by all getGroupView calls as yyyyMMdd strings; each call recomputes them only when
     * its title is non-empty.
     */
    private String yesterday_date = "";
    private String today_date = "";
    private String given_date = "";
    private Context mContext;
    private List<String> expandableListTitle;
    private HashMap<String, List<RideModel>> expandableListDetail;
    private String mRating;
    private OnPickMeUpNowListener onPickMeUpNowListener;
    private String tomorrow_date;
    private String message;

    /**
     * Keeps references to the caller's list and map; every title in expandableListTitle must be a
     * key in expandableListDetail, because getChild and getChildrenCount dereference the looked-up
     * list directly.
     */
    public ScheduleRideAdapter(Context context, List<String> expandableListTitle,
                               HashMap<String, List<RideModel>> expandableListDetail) {
        this.mContext = context;
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
    }

    public void setOnPickMeUpNowListener(OnPickMeUpNowListener onPickMeUpNowListener) {
        this.onPickMeUpNowListener = onPickMeUpNowListener;
    }

    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        // Resolves the group index to its title, the title to its ride list, then takes the child
        // index in that list.
        return this.expandableListDetail.get(this.expandableListTitle.get(listPosition))
                .get(expandedListPosition);
    }

    @Override
    public View getChildView(final int listPosition, final int expandedListPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final RideModel child = (RideModel) getChild(listPosition, expandedListPosition);

        View view = convertView;

        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            view = layoutInflater.inflate(R.layout.list_item, null);
        }

        // Flags are reset on every bind before being set, because the same RideModel can be drawn
        // again after its status or position changes.
        child.setLastRecord("0");
        child.setRatingStatus("false");
        // Only the final child of the group gets lastRecord "1"; for a group of 3 rides, index 2
        // is marked.
        if (expandableListDetail.get(expandableListTitle.get(listPosition)).size() - 1 == expandedListPosition) {
            child.setLastRecord("1");
        }

        RelativeLayout rlRideDetails = view.findViewById(R.id.rlRideDetails);
        RelativeLayout ratingLayout = view.findViewById(R.id.ratingLayout);

        TextView dayTextView = view.findViewById(R.id.dayTextView);
        TextView addressTextView = view.findViewById(R.id.addressTextView);
        TextView pickupTextView = view.findViewById(R.id.pickupTextView);

        TextView pickupTimeTextView = view.findViewById(R.id.pickupTimeTextView);
        TextView statusTextView = view.findViewById(R.id.statusTextView);

        ImageView fromImageView = view.findViewById(R.id.fromImageView);

        RatingBar tripRatingBar = view.findViewById(R.id.tripRatingBar);

        AppCompatButton pickMeUpButton = view.findViewById(R.id.pick_me_up_button);

        fromImageView.setVisibility(View.VISIBLE);
        
        // The tag is rewritten on each bind, so the click listener reads the ride now shown in a
        // recycled row rather than the one it was first created for.
        rlRideDetails.setTag(child);

        child.setTotalLegCount(expandableListDetail.get(expandableListTitle.get(listPosition)).size());
        rlRideDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constant.mRidesListObj = (RideModel) v.getTag();

                RideType rideType = getRideTypeBySelectedTab(currentSelectedTab);

                Intent intent = new Intent(mContext, ScheduleRideDetails.class);
                intent.putExtra("RideDetails", Constant.mRidesListObj); //passing pdetails
                intent.putExtra("RideType", rideType);
                intent.putExtra("push", "0");
                intent.putExtra("isEditable", "1");
                // The "listposition" extra carries the size of the group, not the index of the
                // tapped ride.
                intent.putExtra("listposition", expandableListDetail.get(expandableListTitle.get(listPosition)).size());
                mContext.startActivity(intent);
            }
        });

        tripRatingBar.setEnabled(true);
        tripRatingBar.setTag(child);
        // Detached before setRating, since RatingBar fires its listener on programmatic changes
        // too; a listener left from an earlier bind would write this value into a ride. The past
        // tab attaches it again through addListener.
        tripRatingBar.setOnRatingBarChangeListener(null);

        try {
            // A non-numeric rating throws NumberFormatException into the catch below, which also
            // skips the status text because both share this try.
            if (child.getRating() != null) {
                tripRatingBar.setRating(Float.parseFloat(child.getRating()));
            }
            if (child.getTripStatus() != null && !child.getTripStatus().isEmpty()) {
                statusTextView.setText(Utility.tripStatus(child.getTripStatus()));
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        // Built as "street, city, state zip"; a null field appears as the text "null" through
        // string concatenation.
        String puAddress = child.getPuStreet()+", "+child.getPuCity()+", "+child.getPuState()+" "+child.getPuZip();

        String doAddress = child.getDoStreet()+", "+child.getDoCity()+", "+child.getDoState()+" "+child.getDoZip();

        String userHomeAddress = AppPreferences.INSTANCE.getHomeAddress();
        // Any case of "true" picks the mobile icon; null or any other value picks the web icon.
        if(child.isAppAppointment() != null && child.isAppAppointment().equalsIgnoreCase("true")){
            fromImageView.setImageResource(R.drawable.frommobile);
        }else{
            fromImageView.setImageResource(R.drawable.fromweb);
        }

        // Matched case-insensitively against the saved home address: a home pick-up gives the
        // home-to-destination text, a home drop-off the source-to-home text, otherwise both
        // addresses are shown.
        if(userHomeAddress.equalsIgnoreCase(puAddress)){
            addressTextView.setText(mContext.getString(R.string.home_to_destination, doAddress));
        }else if (userHomeAddress.equalsIgnoreCase(doAddress)){
            addressTextView.setText(mContext.getString(R.string.src_to_home, puAddress));
        }
        else{
            addressTextView.setText(mContext.getString(R.string.src_to_destination, puAddress, doAddress));
        }


        String appointmentDate = child.getAppointmentDate();
        String pickupTime = child.getAppAppointmentTime();

        Date datePUATime = null;
        // With no appointment date, the date, time and rating views keep whatever the reused row
        // last showed; the pick-up button is hidden.
        if(appointmentDate != null && !appointmentDate.equals("")){
            try {
                // If parsing fails datePUATime stays null, the day text keeps its earlier value,
                // and the null is passed on to mergeDates below.
                datePUATime = DateUtils.parseStringDate(appointmentDate, "yyyy-MM-dd'T'HH:mm:ss");
                if (datePUATime != null) {
                    String strFromDate = DateUtils.getFormattedDateString(datePUATime, "yyyy-MM-dd");
                    dayTextView.setText(Utility.formatToYesterdayOrToday(strFromDate));
                }
            } catch (ParseException e) {
                Log.e(TAG, e.getMessage(), e);
            }

            Date timePUATime=null;
            try {
                // Only the time of day is parsed here; any failure leaves timePUATime null and the
                // pickup time text unchanged.
                timePUATime = DateUtils.parseStringDate(pickupTime, "HH:mm:ss");
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }

            // Combines the parsed day and time into one moment, which is compared with now below.
            Date pickupDateTime = Utility.mergeDates(datePUATime, timePUATime);

            Date currentDate = new Date();

            Calendar c = Calendar.getInstance();

            if (timePUATime != null) {
                pickupTimeTextView.setText(DateUtils.getFormattedDateString(timePUATime, "hh:mm a"));
            }
            //to convert date into calendar
            c.setTime(pickupDateTime);
            Date date = c.getTime();

            final long pickUpDateMillis, currentDateMillis;
            pickUpDateMillis = date.getTime();
            currentDateMillis = currentDate.getTime(); //current date and time

            //hide rating bar if its not completed

            String tripStatus = child.getTripStatus();
            // Statuses "8" and "54" enable and show the rating and mark the ride's ratingStatus
            // "true"; on the past tab the rating is shown and enabled again below whatever the
            // status.
            if ("8".equals(tripStatus) || "54".equals(tripStatus)) {
                tripRatingBar.setEnabled(true);
                ratingLayout.setVisibility(View.VISIBLE);
                child.setRatingStatus("true");
            } else {
                tripRatingBar.setEnabled(false);
                ratingLayout.setVisibility(View.GONE);
            }

            // Statuses "18" and "50" hide the pickup label and time; any other status shows them.
            if ("18".equals(tripStatus) || "50".equals(tripStatus)) {
                ViewUtils.makeVisibleOrGone(pickupTextView, false);
                ViewUtils.makeVisibleOrGone(pickupTimeTextView, false);
            } else {
                ViewUtils.makeVisibleOrGone(pickupTextView, true);
                ViewUtils.makeVisibleOrGone(pickupTimeTextView, true);
            }

            if (currentSelectedTab != TAB_PAST) {
                // Seconds until pickup, floored at 0 once the pickup time has passed; a pickup 45
                // minutes ahead gives 2700, which is not under 1800.
                long timeDiffInSeconds = 0;
                if (pickUpDateMillis > currentDateMillis) {
                    timeDiffInSeconds = (pickUpDateMillis - currentDateMillis) / 1000;
                }
                if (timeDiffInSeconds < 1800) { //if less than half hour
                    if (timeDiffInSeconds / 60 == 0) {
                        pickupTextView.setText("Pick Up At ");

                    } else {  //if less than 30 minutes
                        pickupTextView.setText("Pick Up At ");

                    }
                } else {
                    pickupTextView.setText("Pick Up At ");

                }
            } else {
                tripRatingBar.setEnabled(true);
                addListener(tripRatingBar);
                ratingLayout.setVisibility(View.VISIBLE);
                pickupTextView.setText("Pick Up At ");
            }

            // The button shows only for a pending ride on the today tab; any other tab or state
            // hides it.
            boolean visiblePickButton = child.isPending() && currentSelectedTab == ScheduleRideAdapter.TAB_TODAY;
            pickMeUpButton.setVisibility(visiblePickButton ? View.VISIBLE : View.GONE);

            // The lambda captures this bind's child, so a recycled row's button reports the ride
            // now shown in it.
            pickMeUpButton.setOnClickListener(view1 -> {
                if(onPickMeUpNowListener != null){
                    onPickMeUpNowListener.onPickMeUpNow(child);
                }
            });

        } else {
            pickMeUpButton.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Each user or programmatic change writes the rating as text into the ride tagged on the bar,
     * for example 3.5 becomes "3.5"; mRating keeps the last value written.
     */
    private void addListener(RatingBar tripRatingBar) {
        tripRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                RideModel ride = (RideModel) ratingBar.getTag();
                mRating = String.valueOf(rating);
                ride.setRating(mRating);
            }
        });
    }

    @Override
    public int getChildrenCount(int listPosition) {
        // Throws if the title at listPosition has no entry in the map.
        return this.expandableListDetail.get(this.expandableListTitle.get(listPosition)).size();
    }

    @Override
    public Object getGroup(int listPosition) {
        return this.expandableListTitle.get(listPosition);
    }

    @Override
    public int getGroupCount() {
        return this.expandableListTitle.size();
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        // Ids are positions only, matching hasStableIds returning false.
        return expandedListPosition;
    }

    @Override
    public long getGroupId(int listPosition) {
        return listPosition;
    }

    @Override
    public View getGroupView(int listPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String listTitle = (String) getGroup(listPosition);
        String strFromDate = "";
        if (listTitle != null && !listTitle.equals("")) {

            try {
                // Turns the yyyy-MM-dd title into weekday, day, month name and year; on failure
                // strFromDate stays empty.
                strFromDate = DateUtils.changeTimeFormat(listTitle, "yyyy-MM-dd", "EEEE, dd MMMM yyyy");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat simpleDateFormat = null;
            SimpleDateFormat outputSdf = null;
            try {
                simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                outputSdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                // Today, yesterday and tomorrow are taken as yyyyMMdd at each call, so labels
                // follow the device date when groups are redrawn.
                today_date = DateUtils.getToday("yyyyMMdd");
                yesterday_date = DateUtils.getYesterday("yyyyMMdd");
                tomorrow_date = DateUtils.getTomorrow("yyyyMMdd");

                Date gd = simpleDateFormat.parse(listTitle);
                given_date = outputSdf.format(gd);
            } catch (ParseException e) {
                Log.e(TAG, e.getMessage(), e);
            }

        }
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            convertView = layoutInflater.inflate(R.layout.list_group, null);
        }
        TextView listTitleTextView = (TextView) convertView
                .findViewById(R.id.listTitle);


        listTitleTextView.setTypeface(null, Typeface.BOLD);
        listTitleTextView.setText(listTitle);

        // A title equal to today, tomorrow or yesterday gets that word; any other date gets the
        // long form from above.
        if (today_date.equals(given_date)) {
            listTitleTextView.setText(R.string.today);
        } else if (tomorrow_date.equals(given_date)) {
            listTitleTextView.setText(R.string.tomorrow);
        } else if (yesterday_date.equals(given_date)) {
            listTitleTextView.setText(R.string.yesterday);
        } else {
            listTitleTextView.setText(strFromDate);
        }

        //check if date is yesterday or today then display as is other wise show date
        try {
            // This call sets the text last, so its result is what shows; only when it throws
            // ParseException does the label chosen above remain.
            listTitleTextView.setText(Utility.formatToYesterdayOrToday(listTitle));
        } catch (ParseException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return convertView;
    }


    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        return true;
    }

    private RideType getRideTypeBySelectedTab(int selectedTab){
        RideType result = null;
        switch (selectedTab){
            case TAB_PAST:
                result = RideType.PAST;
                break;
            case TAB_TODAY:
                result = RideType.TODAY;
                break;
            case TAB_FUTURE:
                result = RideType.FUTURE;
                break;
                default:
                    // Reached from a row tap when currentSelectedTab is outside 1 to 3, for
                    // example 4.
                    throw new IllegalArgumentException(String.format("Unknown tab with index %d", selectedTab));
        }
        return result;
    }

    /**
     * Receives the ride of the row whose pick-me-up button was tapped; with no listener set the
     * tap does nothing.
     */
    public interface OnPickMeUpNowListener{
        void onPickMeUpNow(RideModel ride);
    }
}
