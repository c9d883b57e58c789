/*
 * Lets the member pick an appointment day and time through two chained dialogs, then returns the
 * shown text to the calling screen with result code 9. Tapping current_time opens a date picker
 * limited to today onward and, when a disenrollment date is stored, to the end of that day. The
 * chosen day goes into setcalendar and opens a time picker, whose result onTimeSet writes back
 * into setcalendar and current_time. Tapping the set-as-appointment text first checks that the
 * disenrollment day is after today, then asks for confirmation when the hour is before 6, and then
 * returns. setcalendar is the state every step shares.
 */
package com.cylevel.francesmember.screen;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylevel.francesmember.R;
import com.cylevel.francesmember.comman.AppPreferences;
import com.cylevel.francesmember.comman.DatePickerFragment;
import com.cylevel.francesmember.comman.DateTimeUtils;
import com.cylevel.francesmember.comman.TimePickerFragment;
import com.cylevel.francesmember.comman.ToastUtils;
import com.cylevel.francesmember.comman.Utility;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Lets the member choose an appointment date and time,
 * limited by the disenrollment date.
 */
public class ChooseAppointmentTime extends FragmentActivity implements DatePickerDialog.OnDateSetListener,TimePickerDialog.OnTimeSetListener {
    private static final String TAG = "ChooseAppointmentTime";
    TextView appoint_time_head,what_time,current_time,setas_appointmant;
    ImageView appoint_back;
    Context ctx;
    Dialog dialog;
    SimpleDateFormat df;
    /**
     * Passed to TimePickerFragment by showTruitonTimePickerDialog; nothing in this class assigns
     * them, so both are 0.
     */
    int hour,minutes;
    /**
     * appintmentDate is the text last shown in current_time; disEnrollDate is the raw stored
     * value, whose part before the first T is read as yyyy-MM-dd.
     */
    String appintmentDate,disEnrollDate;
    /**
     * setcalendar holds the day and time that the pickers build up and that the early-morning
     * check reads.
     */
    Calendar setcalendar,disEnddateCalendar;

    /**
     * Only set by the "set as appointment" click, and only when a disenrollment date parses. With
     * no disenrollment date it stays true, as the date picker then sets no upper limit.
     */
    boolean registerAllow=true;
    /**
     * Both click handlers store the parsed disenrollment date (date part only) here.
     */
    Date disEnrollDay = null;
    /**
     * End of the disenrollment day, given to the date picker as the latest selectable moment; once
     * set, it stays for later taps.
     */
    Date disEnddate = null;
    /**
     * Today's date with the time part removed, compared against disEnrollDay by the confirm click.
     */
    Date currentdateTime = null;


    /**
     * Check whether both calendars fall on the same day
     * @param date
     * @param date2
     * @return true if era, year and day of year match
     */
    public static boolean isSameDay(Calendar date, Calendar date2) {
        // A null calendar throws IllegalArgumentException rather than returning false.
        if(date == null || date2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        // Comparing era, year and day of year ignores the time of day, so 00:01 and 23:59 on one
        // day match.
        return (date.get(Calendar.ERA) == date2.get(Calendar.ERA) &&
                date.get(Calendar.YEAR) == date2.get(Calendar.YEAR) &&
                date.get(Calendar.DAY_OF_YEAR) == date2.get(Calendar.DAY_OF_YEAR));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_appointment_time);
        init();
        process();
    }

    private void init()
    {
        ctx=ChooseAppointmentTime.this;
        appoint_back=(ImageView)findViewById(R.id.appointBackImageView);
        appoint_time_head=(TextView)findViewById(R.id.appointTimeHeadTextView);
        what_time=(TextView)findViewById(R.id.whatTimeTextView);
        current_time=(TextView)findViewById(R.id.currentTimeTextView);
        setas_appointmant=(TextView)findViewById(R.id.setAsAppointmantTimeTextView);
        disEnrollDate= AppPreferences.INSTANCE.getDisenrollDate();
        setcalendar = Calendar.getInstance();

    }

    /**
     * Sets up the initial time and the click handlers,
     * including the check against the disenrollment date
     */
    private void process()
    {
        // Any exception while setting up the handlers is logged, and any handler not yet
        // registered stays unset.
        try {



            Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());
        df = new SimpleDateFormat("EEEE, MMM dd, yyyy, hh:mm a");


        // The extra must match df's pattern, the one used to show the time (day name, month, day,
        // year, hh:mm and AM/PM); if it fails to parse, c stays at now.
        if (getIntent().hasExtra("selectedtime"))
        {
            try {
                c.setTime(df.parse(getIntent().getStringExtra("selectedtime")));

            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        // setcalendar starts at the shown time, so confirming without picking anything checks and
        // returns that time.
        setcalendar.setTime(c.getTime());
        appintmentDate = df.format(c.getTime());
        current_time.setText(appintmentDate);

        setas_appointmant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no stored disenrollment date the check is skipped, and registerAllow keeps
                // its last value.
                if (disEnrollDate != null)
                {
                    String[] separated = disEnrollDate.split("T");
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

                    try {
                        disEnrollDay = formatter.parse(separated[0]);
                        disEnddateCalendar = Calendar.getInstance();
                        disEnddateCalendar.setTime(disEnrollDay);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    try {

                        Calendar hourlyCalendar = Calendar.getInstance();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // Formatting now and re-parsing only its date part drops the time, so
                        // currentdateTime is today at midnight.
                        String strCurrentDate = sdf.format(hourlyCalendar.getTime());

                        String[] datePart = strCurrentDate.split(" ");

                        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd");

                        currentdateTime = formatter1.parse(datePart[0]);

                        // after is strict: a disenrollment day of today gives false and the
                        // disenrollment toast, while one of tomorrow allows the booking.
                        if (disEnrollDay.after(currentdateTime))
                        {


                            registerAllow=true;
                        } else {

                            registerAllow=false;
                        }



                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }





                if (registerAllow)
                {
                    // Hours before 6 on the 24-hour clock need confirmation: 05:59 opens the
                    // alert, while 06:00 returns at once.
                    if (appintmentDate != null && !appintmentDate.equals(""))
                    {
                        int cHour =setcalendar.get(Calendar.HOUR_OF_DAY);
                        if (cHour < 6)
                        {
                            showEarlyMorningAlert();
                        } else {

                            gotoResultPage();
                        }



                    }

                }else
                {
                    ToastUtils.showToastWithMessage(ctx, getResources().getString(R.string.disendrollment), R.color.error);
                }




            }
        });

        appoint_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // This local listener, not the activity's own onDateSet, receives the date dialog's pick;
        // it keeps setcalendar's time and opens the time picker for that day.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                setcalendar.set(Calendar.YEAR, year);
                setcalendar.set(Calendar.MONTH, monthOfYear);
                setcalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                customTimePicker(setcalendar);
            }
        };
        current_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (disEnrollDate != null)
                {
                    String[] separated = disEnrollDate.split("T");
                    // Reset so that a parse failure leaves the day null instead of keeping the
                    // value from an earlier tap.
                    disEnrollDay=null;
                    SimpleDateFormat formatterS = new SimpleDateFormat("yyyy-MM-dd");

                    try {
                        disEnrollDay = formatterS.parse(separated[0]);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    Date endTime = null;
                    try {
                        // The pattern HH:mm reads only the 23:59 at the start of this text, and
                        // the seconds after it are not used.
                        endTime = new SimpleDateFormat("HH:mm").parse("23:59:59");
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // mergeDates is given the day and that time to produce the latest selectable
                    // moment.
                    disEnddate = Utility.mergeDates(disEnrollDay,endTime);
                }

                final Calendar dcalendar = Calendar.getInstance();
                DatePickerDialog dp = new DatePickerDialog(ChooseAppointmentTime.this, date, dcalendar.get(Calendar.YEAR), dcalendar
                        .get(Calendar.MONTH), dcalendar.get(Calendar.DAY_OF_MONTH));
                // The earliest selectable day is today, taken from the current moment.
                dp.getDatePicker().setMinDate(Calendar.getInstance().getTimeInMillis());
                if (disEnddate != null) {
                    dp.getDatePicker().setMaxDate(disEnddate.getTime());
                }
                dp.show();
            }
        });
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Show the time picker for the given day
     * @param eventDateCalendar
     */
    private void customTimePicker(Calendar eventDateCalendar) {
        // The final true asks for 24-hour mode, and the dialog opens at the hour and minute
        // already in the given calendar.
        TimePickerDialog tpd = TimePickerDialog.newInstance(
                this,
                eventDateCalendar.get(Calendar.HOUR_OF_DAY),
                eventDateCalendar.get(Calendar.MINUTE),
                true
        );

        // Only on today is the earliest time limited, to the time of day now.
        final Calendar now = Calendar.getInstance();
        if (isSameDay(now,eventDateCalendar))
        {
            tpd.setMinTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
        }

        tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Log.d("TimePicker", "Dialog was cancelled");
            }
        });
        tpd.show(getFragmentManager(), "Timepickerdialog");
    }

    /**
     * Go to Result page send only Appointment Time to Review Ride
     */
    private void gotoResultPage()
    {
        // The appointment text is saved in AppPreferences as well as returned, both as the exact
        // string shown in current_time.
        AppPreferences.INSTANCE.setMAppointmentDate(current_time.getText().toString());
        Intent intent=new Intent(ctx,ReviewRide.class);
        intent.putExtra("mAppointmentTime",current_time.getText().toString());
        // Result code 9 with the mAppointmentTime extra goes back to whichever activity started
        // this one for a result; the ReviewRide class named in the intent is not launched here.
        setResult(9, intent);
        finish();

    }


    /**
     * Show the date picker fragment
     * @param view
     */
    public void showTruitonDatePickerDialog(View view) {
        try {

        DatePickerFragment datePickerFragment=new DatePickerFragment( ctx,setcalendar,current_time);
        datePickerFragment.show(getFragmentManager(), "DatePicker");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

    }

    public void showTruitonTimePickerDialog(View view) {
        try {

        TimePickerFragment timePickerFragment=new TimePickerFragment( ctx,hour,minutes,setcalendar,current_time);
        timePickerFragment.show(getFragmentManager(), "TimePicker");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

    }

    /**
     * In case of pick early morning time
     * Custom alert called
     */
    private void showEarlyMorningAlert() {
        dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_cancelride);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Dialog width is three quarters of the screen width; for example, 1080 pixels gives 810.
        int width = (displaymetrics.widthPixels * 3) / 4;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = width;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The layout parameters are copied from the window and applied after setContentView, so
        // only width and height change.
        window.setAttributes(lp);
        TextView headerTextView = (TextView) dialog.findViewById(R.id.headerTextView);
        TextView contentTextView = (TextView) dialog.findViewById(R.id.contentTextView);
        TextView noTextView = (TextView) dialog.findViewById(R.id.noTextView);
        TextView yesTextView = (TextView) dialog.findViewById(R.id.yesTextView);
        // set texts for custom dialog components
        headerTextView.setText(R.string.app_name);
        contentTextView.setText(R.string.time_alert);
        noTextView.setText(R.string.no);
        yesTextView.setText(R.string.yes);
        // No closes the alert and leaves the screen open so that another time can be picked.
        noTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        yesTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                gotoResultPage();
            }
        });

        dialog.show();

    }

    /**
     * Empty: the date dialog opened in process reports to its own local listener instead.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {

    }

    /**
     * Apply the picked time and show it
     * @param timePickerDialog
     * @param hourOfDay hour of day
     * @param minute minute
     * @param second second
     */
    @Override
    public void onTimeSet(TimePickerDialog timePickerDialog, int hourOfDay, int minute, int second) {
        // The picked seconds (second) are ignored; setcalendar keeps its previous seconds.
        setcalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);

        setcalendar.set(Calendar.MINUTE, minute);
        // Formatted with Locale.US, while the initial text in process uses df with the default
        // locale, so day and month names can differ until a time is picked.
        appintmentDate = DateTimeUtils.format(setcalendar.getTime(), "EEEE, MMM dd, yyyy, hh:mm a", Locale.US);
        current_time.setText(appintmentDate);


    }
}
