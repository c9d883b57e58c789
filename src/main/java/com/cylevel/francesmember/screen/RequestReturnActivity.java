/*
 * Lets a rider choose the time for a return ride and passes it on. init reads the intent extras.
 * process then seeds the shared calendar setcalendar from the current ride in
 * Constant.mRidesListObj and wires the click handlers. The time picker writes its result back into
 * setcalendar through onTimeSet. The confirm button checks the hour, then gotoResultPage formats
 * setcalendar and either returns it to the caller in edit mode or opens AdditionalRideActivity.
 */
package com.cylevel.francesmember.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylevel.francesmember.R;
import com.cylevel.francesmember.comman.Constant;
import com.cylevel.francesmember.comman.Utility;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as its own OnTimeSetListener, so picker selections arrive in onTimeSet on this instance.
 */
public class RequestReturnActivity extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    private static final String TAG = "RequestReturnActivity";
    ImageView txtRequestReturnBack;
    TextView setAsReturnTime, txtWhatTimeLike, txtRequestReturn,appointmentDate;
    Context ctx;
    String mDropAddress,mHomeAddress,appointMentNewTime;
    Date dateTime = null, validationDate;
    String timeStr;
    boolean isOnEditMode = false;
    /**
     * Holds the chosen return time: process seeds it, onTimeSet changes its hour and minute, and
     * the confirm handler and gotoResultPage read it.
     */
    Calendar setcalendar;
    private TimePickerDialog tpd;
    SimpleDateFormat df;
    Bundle bundle;
    /**
     * Kept as a field so the alert's button listeners can dismiss the same dialog they belong to.
     */
    Dialog dialog;
    /**
     * Only whether mreturnRideTime is null matters in this class; it decides whether process seeds
     * the time from the ride.
     */
    String mreturnRideTime,mappointmentTime,mappointmentId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_return);
        init();
        process();
    }

    /**
     * Views must be bound here before process attaches listeners and sets text. A missing extra
     * reads as null and isEditMode as false, so a launch without extras skips the seeding in
     * process and takes the non-edit path in gotoResultPage.
     */
    private void init() {
        ctx = this;
        setAsReturnTime = (TextView) findViewById(R.id.setPickupTimeTextView);
        appointmentDate =  (TextView) findViewById(R.id.dateTextView);
        txtWhatTimeLike = (TextView) findViewById(R.id.selectPickupTimeTextView);
        txtRequestReturn = (TextView) findViewById(R.id.requestReturnTextView);
        txtRequestReturnBack = (ImageView) findViewById(R.id.requestReturnBackImageView);
        setcalendar = Calendar.getInstance();
        // Label format: weekday, short month, day, year and a 12-hour time with AM/PM. Locale.US
        // keeps the names in English whatever the device language, and this label text is what
        // gotoResultPage sends on.
        df = new SimpleDateFormat("EEEE, MMM dd, yyyy, hh:mm a",Locale.US);
        try {
            bundle = getIntent().getExtras();
            if (bundle != null) {
                isOnEditMode = bundle.getBoolean("isEditMode");
                mreturnRideTime = bundle.getString("mreturnRideTime");
                mappointmentTime = bundle.getString("mappointmentTime");
                mHomeAddress = bundle.getString("mHomeAddress");
                mDropAddress = bundle.getString("mDropAddress");
                mappointmentId = bundle.getString("appointmentId");
            }
        } catch (Exception e) {
            Log.e(TAG,e.getMessage(),e);
        }

    }

    private void process() {

        // Without a return ride time the label keeps its layout text and setcalendar stays at the
        // moment init ran.
        if (mreturnRideTime != null){
            // For rides filtered as today, the return time can't be earlier than fifteen minutes
            // from now.
            if (Constant.filter.equals("Today")) {
                String mAppointmentDate = Constant.mRidesListObj.getAppointmentDate();
                // Only the part before the T is parsed, so the stored date string must start with
                // the day in yyyy-MM-dd form.
                String[] separatedDate = mAppointmentDate.split("T");
                String mAppointmentTime = Constant.mRidesListObj.getAppAppointmentTime();
                Date date = null;
                Date time = null;
                try {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    date = dateFormat.parse(separatedDate[0]);
                } catch (ParseException e) {
                    Log.e(TAG,e.getMessage(),e);
                }
                try {
                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                    time = timeFormat.parse(mAppointmentTime);
                } catch (ParseException e) {
                    Log.e(TAG,e.getMessage(),e);
                }

                // A parse failure above is only logged, so date or time reaches mergeDates as
                // null.
                Date mergeDate = Utility.mergeDates(date, time);
                setcalendar = Calendar.getInstance();
                //Add 15min to currenttime
                setcalendar.add(Calendar.MINUTE, 15);
                String add15MinutesToCurrentTime = df.format(setcalendar.getTime());
                // Example: an appointment at 14:00 with now at 13:50 gives 14:05, which is after
                // 14:00, so 14:05 is shown and setcalendar keeps it. With now at 13:00 the result
                // is 13:15, which is not after 14:00, so setcalendar is set to the 14:00
                // appointment.
                if (setcalendar.getTime().after(mergeDate)) {
                    appointmentDate.setText(add15MinutesToCurrentTime);
                } else {
                    validationDate = mergeDate;
                    setcalendar.setTime(mergeDate);
                    appointmentDate.setText(df.format(setcalendar.getTime()));
                }

            } else {
                // Other filters start the return time at the ride's appointment time, with no
                // buffer against the current clock.
                try {
                    String mAppointmentDate = Constant.mRidesListObj.getAppointmentDate();
                    String[] separatedDate = mAppointmentDate.split("T");
                    timeStr = Constant.mRidesListObj.getAppAppointmentTime();
                    dateTime = new SimpleDateFormat("yyyy-MM-dd").parse(separatedDate[0]);
                } catch (ParseException e) {
                    Log.e(TAG,e.getMessage(),e);
                }
                Date time = null;
                try {
                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                    time = timeFormat.parse(timeStr);
                } catch (ParseException e) {
                    Log.e(TAG,e.getMessage(),e);
                }

                Date mergeDate = Utility.mergeDates(dateTime, time);
                // setcalendar now carries the appointment day, so a later pick in onTimeSet
                // changes only its hour and minute on that day.
                setcalendar.setTime(mergeDate);
                validationDate = mergeDate;
                appointmentDate.setText(df.format(setcalendar.getTime()));
            }

        }

        txtRequestReturnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        appointmentDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customTimePicker();
            }
        });

        setAsReturnTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hour comes from setcalendar, the time shown, not the device clock. Example:
                // 05:45 gives hour 5 and opens the early-morning alert, while 06:00 gives 6 and
                // goes straight on.
                int currentHour = setcalendar.get(Calendar.HOUR_OF_DAY);

                if (currentHour < 6) {
                    showEarlyMorningAlert();
                } else {
                    SimpleDateFormat dfw = new SimpleDateFormat("HH:mm:ss");
                    appointMentNewTime = dfw.format(setcalendar.getTime());
                    gotoResultPage();
                }
            }
        });

    }

    /**
     * Built once and reinitialized on later clicks so the dialog reopens at the time currently
     * held in setcalendar, in 24-hour mode.
     */
    private void customTimePicker() {
        if (tpd == null) {
            tpd = TimePickerDialog.newInstance(this, setcalendar.get(Calendar.HOUR_OF_DAY), setcalendar.get(Calendar.MINUTE), true);
        } else {
            tpd.initialize(this, setcalendar.get(Calendar.HOUR_OF_DAY), setcalendar.get(Calendar.MINUTE), setcalendar.get(Calendar.SECOND), true);
        }
        // The shown time is also the earliest selectable one, so each pick can only keep the time
        // or move it later within the same day. The floor therefore rises with every pick.
        tpd.setMinTime(setcalendar.get(Calendar.HOUR_OF_DAY), setcalendar.get(Calendar.MINUTE), setcalendar.get(Calendar.SECOND));
        tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.d("TimePicker", "Dialog was cancelled");
            }
        });
        tpd.show(getFragmentManager(), "Timepickerdialog");
    }

    /**
     * Asks the rider to confirm a return time before 06:00. Yes continues to gotoResultPage, while
     * No only closes the alert and leaves the time unchanged so it can be picked again.
     */
    private void showEarlyMorningAlert(){
        dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_cancelride);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) ctx).getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);
        // Three quarters of the screen width, e.g. 810 pixels on a 1080-pixel-wide display, with
        // the height fitting its content.
        int width = displaymetrics.widthPixels * 3 / 4;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // Copying the current attributes first keeps the window's other settings while only width
        // and height are overridden.
        lp.copyFrom(window.getAttributes());

        lp.width = width;
        lp.height = height;

        window.setAttributes(lp);

        TextView header, content, no, yes;
        header = (TextView) dialog.findViewById(R.id.headerTextView);
        content = (TextView) dialog.findViewById(R.id.contentTextView);
        no = (TextView) dialog.findViewById(R.id.noTextView);
        yes = (TextView) dialog.findViewById(R.id.yesTextView);

        header.setText(R.string.app_name);
        content.setText(R.string.time_alert);
        no.setText(R.string.no);
        yes.setText(R.string.yes);

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                gotoResultPage();
            }
        });
        dialog.show();

    }

    /**
     * Both the confirm button and the alert's Yes end here. The HH:mm:ss string goes out beside
     * the display label, so receivers get the time in two forms.
     */
    private void gotoResultPage(){
        SimpleDateFormat dfw = new SimpleDateFormat("HH:mm:ss");
        appointMentNewTime = dfw.format(setcalendar.getTime());

        if (isOnEditMode) {

            Intent intent = new Intent();
            intent.putExtra("mAppointmentTime", appointmentDate.getText().toString());
            intent.putExtra("appointMentNewTime", appointMentNewTime);
            // Result code 20 carries the label text and the new time back to the launching screen.
            // Leaving by the back arrow finishes without setting a result.
            setResult(20, intent);
            finish();

        } else {
            // Outside edit mode this screen stays open beneath AdditionalRideActivity. That screen
            // also gets the addresses and appointment id read in init, plus a marker naming where
            // it came from.
            Intent i = new Intent(ctx, AdditionalRideActivity.class);
            i.putExtra("mAppointmentTime", appointmentDate.getText().toString());
            i.putExtra("mHomeAddress",mHomeAddress);
            i.putExtra("mDropAddress",mDropAddress);
            i.putExtra("mappointmentId",mappointmentId);
            i.putExtra("appointMentNewTime",appointMentNewTime);
            i.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            i.putExtra("fromactivity","RideDetailsForAdditionalTrip");
            startActivity(i);
        }
    }

    /**
     * Only hour and minute are copied, the seconds argument is ignored, and the day already in
     * setcalendar is kept. The label therefore shows the same date with the picked time.
     */
    @Override
    public void onTimeSet(TimePickerDialog view, int hours, int minutes, int seconds) {
        setcalendar.set(Calendar.HOUR_OF_DAY, hours);
        setcalendar.set(Calendar.MINUTE, minutes);
        appointmentDate.setText(df.format(setcalendar.getTime()));
        validationDate = setcalendar.getTime();

    }

}
