package com.cylevel.francesmember.comman;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Button;

import com.cylevel.francesmember.R;
import com.cylevel.francesmember.application.MemberApplication;
import com.cylevel.francesmember.screen.Login;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

public class Utility {

    /**
     * At least 8 characters, with an upper-case letter, a lower-case letter, a digit and a
     * character that is neither a letter nor a digit.
     */
    private static final Pattern PASSWORD_PATTERN =
            Pattern.compile("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)(?=.*[^a-zA-Z\\d]).{8,}$");

    private static OkHttpClient okHttpClient;

    /**
     * One client for every Retrofit of the app, so they share its connection pool.
     */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return okHttpClient;
    }

    /**
     * Ends the session and opens Login as the only screen of a new task. With remember-me on, the
     * sign-in email, password and remember flag stay for Login to fill in; the user id goes back to
     * "0" (no signed-in user, as the splash reads it) and the token and booking in progress are
     * dropped. Otherwise every preference is cleared.
     */
    public static void clearPreferenceAndGoToLogin(Context context, boolean isRemember) {
        if (isRemember) {
            AppPreferences.INSTANCE.clearAppointmentPreferences();
            AppPreferences.INSTANCE.setRegClientUserId("0");
            AppPreferences.INSTANCE.setAuthToken("");
        } else {
            AppPreferences.INSTANCE.clearAllPreferences();
        }
        Intent intent = new Intent(context, Login.class);
        // Login finishes itself after signing in, so CLEAR_TOP alone would leave the signed-in
        // screens under it; the task is cleared instead.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * The text shown for a trip status code, as the screens treat the codes: 4 asks the member
     * to cancel or keep the trip, 50 has no pickup time yet (on-demand, finding a driver), 53
     * (cancelled) and 58 (pickup time passed without the driver) can no longer be cancelled.
     * Codes without a text of their own (1, 2, 3) are scheduled trips.
     */
    public static String tripStatus(String status) {
        switch (status) {
            case "4":
                return "Cancel Requested";
            case "5":
                return "Picked Up";
            case "6":
                return "Dropped Off";
            case "8":
            case "54":
                return "Completed";
            case "18":
                return "Pending";
            case "50":
                return "Looking for a Driver";
            case "53":
                return "Cancelled";
            case "58":
                return "Driver Late";
            default:
                return "Scheduled";
        }
    }

    /**
     * Takes a "yyyy-MM-dd" date and gives "Today", "Tomorrow" or "Yesterday" for those days of the
     * device calendar, and the long form ("EEEE, dd MMMM yyyy") for any other day.
     */
    public static String formatToYesterdayOrToday(String date) throws ParseException {
        String day = DateUtils.changeTimeFormat(date, DateUtils.PATTERN_yyyy_MM_dd, DateUtils.PATTERN_yyyyMMdd);
        if (day.equals(DateUtils.getToday(DateUtils.PATTERN_yyyyMMdd))) {
            return "Today";
        } else if (day.equals(DateUtils.getTomorrow(DateUtils.PATTERN_yyyyMMdd))) {
            return "Tomorrow";
        } else if (day.equals(DateUtils.getYesterday(DateUtils.PATTERN_yyyyMMdd))) {
            return "Yesterday";
        }
        return DateUtils.changeTimeFormat(date, DateUtils.PATTERN_yyyy_MM_dd, DateUtils.PATTERN_EEEE_dd_MMMM_yyyy);
    }

    /**
     * The day of date at the time of day of time (hours, minutes, seconds). A null time keeps
     * date's own time; a null date gives null.
     */
    public static Date mergeDates(Date date, Date time) {
        if (date == null) {
            return null;
        }
        Calendar merged = Calendar.getInstance();
        merged.setTime(date);
        if (time != null) {
            Calendar timeOfDay = Calendar.getInstance();
            timeOfDay.setTime(time);
            merged.set(Calendar.HOUR_OF_DAY, timeOfDay.get(Calendar.HOUR_OF_DAY));
            merged.set(Calendar.MINUTE, timeOfDay.get(Calendar.MINUTE));
            merged.set(Calendar.SECOND, timeOfDay.get(Calendar.SECOND));
            merged.set(Calendar.MILLISECOND, 0);
        }
        return merged.getTime();
    }

    /**
     * The appointment time one hour earlier, as "HH:mm:ss". date is the appointment date
     * ("yyyy-MM-dd'T'HH:mm:ss") and time its time of day ("HH:mm:ss").
     */
    public static String minusOneHour(String date, String time) throws ParseException {
        Date day = DateUtils.parseStringDate(date, DateUtils.PATTERN_yyyy_MM_dd_T_HH_mm_ss);
        Date timeOfDay = DateUtils.parseStringDate(time, DateUtils.PATTERN_HH_mm_ss);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mergeDates(day, timeOfDay));
        calendar.add(Calendar.HOUR_OF_DAY, -1);
        return DateUtils.getFormattedDateString(calendar.getTime(), DateUtils.PATTERN_HH_mm_ss);
    }

    /**
     * For answers handled off the main thread. Success (3) passes. An unauthorized token (8) shows
     * the message and goes back to Login, on the main thread. Every code but 3 then throws, so the
     * Rx subscriber's error handler gets it instead of the answer.
     */
    public static void processResponseStatusErrors(int statusCode, final String message) {
        if (statusCode == StatusCodes.Success) {
            return;
        }
        if (statusCode == StatusCodes.UnauthorizedUserToken) {
            final Context context = MemberApplication.getSharedInstance();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToastWithMessage(context, message, R.color.error);
                    clearPreferenceAndGoToLogin(context, AppPreferences.INSTANCE.isRemember());
                }
            });
        }
        throw new IllegalStateException("Status code " + statusCode + ": " + message);
    }

    public static boolean isPasswordValid(String password) {
        return password != null && PASSWORD_PATTERN.matcher(password).matches();
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Colours the buttons of a shown date picker dialog.
     */
    public static void colorizeDatePickerDialog(DatePickerDialog dialog, int colorRes) {
        int color = ContextCompat.getColor(dialog.getContext(), colorRes);
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positive != null) {
            positive.setTextColor(color);
        }
        Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (negative != null) {
            negative.setTextColor(color);
        }
    }

    /**
     * Shows a pushed message in the app's dialog with a single OK button.
     */
    public static void showNotificationDialog(Activity activity, String message) {
        FrancesDialog.Builder builder = new FrancesDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.app_name));
        builder.setMessage(message);
        builder.setPositiveButton(activity.getString(R.string.valid_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.build().show();
    }

    /**
     * Tells that location (GPS) is off and offers the system's location settings.
     */
    public static void showSettingsAlert(final Activity activity) {
        FrancesDialog.Builder builder = new FrancesDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.app_name));
        builder.setMessage("GPS is not enabled. Do you want to open the location settings?");
        builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.build().show();
    }

    private Utility() {
        // Suppress default constructor for noninstantiability
    }
}
