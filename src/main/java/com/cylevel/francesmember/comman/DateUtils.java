package com.cylevel.francesmember.comman;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * This class used for date conversion
 */
public class DateUtils {

    private static final String TAG = "DateUtils";

    //Readable date patterns
    public static final String PATTERN_yyyyMMdd = "yyyyMMdd";
    /**
     * Full day and month names, so the output depends on the locale.
     */
    public static final String PATTERN_EEEE_dd_MMMM_yyyy = "EEEE, dd MMMM yyyy";
    public static final String PATTERN_EEE_dd_MMMM_yyyy_hh_mm_a = "EEE, dd MMMM yyyy, hh:mm a";
    public static final String PATTERN_HH_mm_ss = "HH:mm:ss";
    public static final String PATTERN_hh_mm_a = "hh:mm a";// Readable time
    /**
     * 12-hour clock with no AM/PM marker, so 01:00 and 13:00 format the same.
     */
    public static final String PATTERN_hh_mm_ss = "hh:mm:ss";


    public static final String PATTERN_yyyy_MM_dd = "yyyy-MM-dd";
    /**
     * The quoted 'T' is a literal separator between date and time.
     */
    public static final String PATTERN_yyyy_MM_dd_T_HH_mm_ss = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String PATTERN_yyyy_MM_dd_HH_mm_ss = "yyyy-MM-dd HH:mm:ss";

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000, well inside int range.
     */
    private static final int ONE_DAY_IN_MILLISECONDS = 24 * 60 * 60 * 1000;

    /**
     * Parse the string date with the pattern given
     *
     * @return Date parsed from the string date with the pattern given
     * @throws ParseException
     */
    public static Date parseStringDate(String date, String pattern) throws ParseException {
        // Uses the device locale, so day and month names must match that locale to parse.
        // ParseException is passed on to the caller.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.parse(date);
    }

    /**
     * Return Formatted string from date using pattern given
     *
     * @return Formatted string from date using pattern given
     */
    public static String getFormattedDateString(Date date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(date);
    }

    /**
     * Parse string date with openPattern and return string date with newPattern
     * Eg:..
     * changeTimeFormat("2013-02-05 15:59:00", "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy");
     * Return 05/02/2013
     *
     * @throws ParseException
     */
    public static String changeTimeFormat(String date, String openPattern, String newPattern) throws ParseException {
        // The date must match openPattern or ParseException propagates.
        Date parsedDate = parseStringDate(date, openPattern);
        return getFormattedDateString(parsedDate, newPattern);
    }

    /**
     * Return date as string with pattern given
     */
    public static String getToday(String pattern) {
        Date today = new Date();
        return getFormattedDateString(today, pattern);
    }

    /**
     * Return yesterday date as string with pattern given
     */
    public static String getYesterday(String pattern) {
        Date today = new Date();
        // Steps back exactly 24 hours of elapsed time, not one calendar day.
        Date beforeOneDay = new Date(today.getTime() - ONE_DAY_IN_MILLISECONDS);
        return getFormattedDateString(beforeOneDay, pattern);
    }

    /**
     * Return Tomorrow date as string with pattern given
     */
    public static String getTomorrow(String pattern) {
        Date today = new Date();
        Date afterOneDay = new Date(today.getTime() + ONE_DAY_IN_MILLISECONDS);
        return getFormattedDateString(afterOneDay, pattern);
    }
}
