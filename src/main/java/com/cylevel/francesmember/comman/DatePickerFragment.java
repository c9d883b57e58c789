package com.cylevel.francesmember.comman;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Lint check suppressed because the picker's state is passed through the constructor.
 */
@SuppressLint("ValidFragment")
public class DatePickerFragment extends DialogFragment implements
        DatePickerDialog.OnDateSetListener {

    private TextView current_time;
    private Calendar setcalendar;
    private static final String TAG = "DatePickerFragment";

    public DatePickerFragment(Context context, Calendar setcalendar,
                              TextView current_time) {
        this.setcalendar = setcalendar;
        this.current_time = current_time;

    }

    /**
     * Used by the system to re-create the picker, for example after a rotation. The caller's
     * Calendar and TextView are not carried over.
     */
    public DatePickerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A re-created picker has nowhere to write the chosen date, so it is not shown.
        if (setcalendar == null) {
            setShowsDialog(false);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog picker = null;
        // Create a new instance of DatePickerDialog and return it

        try {
            picker = new DatePickerDialog(getActivity(), this, year, month,
                    day);
             // Earliest selectable day is now, so past days are blocked while today stays
             // selectable.
             picker.getDatePicker().setMinDate(c.getTimeInMillis());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        // Null if building the dialog threw.
        return picker;
    }

    public void onDateSet(DatePicker view, int year, int month, int day) {

        Calendar calendar = Calendar.getInstance();

        // Only the date fields change; the time of day stays at now.
        calendar.set(year, month, day);

        // Uses the default locale. The pattern has two spaces before the year, and the same
        // spacing appears in the displayed text.
        Format formatter = new SimpleDateFormat("EEEE, MMM dd,  yyyy");
        SimpleDateFormat dbformat = new SimpleDateFormat("yyyy-MM-dd ");

        // Writes into the caller's Calendar so the caller sees the chosen date. Its hour and
        // minute stay as they were.
        setcalendar.set(year, month, day);

        String output = formatter.format(calendar.getTime());
        String dbstring = dbformat.format(calendar.getTime());

        System.out.println("Today : " + dbstring);
        System.out.println("Today : " + output);

        current_time.setText(output);

        System.out.println("output " + output);

    }

}
