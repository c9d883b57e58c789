package com.cylevel.francesmember.comman;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * time/date util class, wrapper around SimpleDateFormat
 *
 */
public class DateTimeUtils {

    /**
     * Format the date with the given pattern.
     *
     * @param format Specific format.
     * @param locale Locale type.
     */
    public static String format(Date date, String format, Locale locale) {
        // A new formatter is built on every call, so no SimpleDateFormat instance is shared
        // between threads.
        SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
        return sdf.format(date);
    }

    /**
     * Parse string to date, or return null if it can't be parsed.
     */
    public static Date parse(String dateString, String format, Locale locale) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
        try {
            return sdf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Null means the text did not match the pattern; callers must check for it.
        return null;
    }

}
