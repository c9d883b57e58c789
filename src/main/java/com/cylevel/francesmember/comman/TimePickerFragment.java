package com.cylevel.francesmember.comman;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Lint check suppressed because the picker's state is passed through the constructor.
 */
@SuppressLint("ValidFragment")
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    int hour, minutes;
    TextView current_time;
    Calendar setcalendar;
    Context context;
    SimpleDateFormat df;
    private static final String TAG = "TimePickerFragment";

    public TimePickerFragment(Context context, int currenthour,
                              int currentminute, Calendar setcalendar,
                              TextView current_time) {
        // Both values are overwritten in onCreateDialog before the dialog uses them.
        this.hour = currenthour;
        this.minutes = currentminute;
        this.setcalendar = setcalendar;
        this.current_time = current_time;
        this.context=context;


    }

    /**
     * Used by the system to re-create the picker, for example after a rotation. The caller's
     * Calendar and TextView are not carried over.
     */
    public TimePickerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A re-created picker has nowhere to write the chosen time, so it is not shown.
        if (setcalendar == null) {
            setShowsDialog(false);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time plus 15 minutes as the default values for the picker

        try {
            final Calendar c = Calendar.getInstance();
            // onTimeSet formats with df, so df is set only once onCreateDialog reaches this line.
            df = new SimpleDateFormat("EEEE, MMM dd,  yyyy, hh:mm a");
            // The default is 15 minutes from now, rolling over the hour and day, so 10:50 becomes
            // 11:05.
            c.add(Calendar.MINUTE, 15);
            hour = c.get(Calendar.HOUR_OF_DAY);
            minutes = c.get(Calendar.MINUTE);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minutes,
                DateFormat.is24HourFormat(getActivity()));
    }

    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        // Only hour and minute change. The date chosen elsewhere and the seconds are kept.
        setcalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        setcalendar.set(Calendar.MINUTE, minute);
        current_time.setText(df.format(setcalendar.getTime()));

    }

}
