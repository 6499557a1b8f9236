package com.dornedor.barcode.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Helper static class used as single place for any date that will reformat input to convenient format.
 */

public class DateFormatter {

    // default date format
    private static final String DEFAULT_DATE_FORMAT = "dd/MM/yyyy HH:mm:ss";

    public DateFormatter() {

    }

    /**
     * Formats date milliseconds according to default format as String.
     *
     * @param millis milliseconds in Unix format
     * @return formatted date as string
     */

    public static String formatMillisecondsTime(long millis) {
        // The default pattern uses HH, a 24-hour clock.
        return formatMillisecondsTime(millis, DEFAULT_DATE_FORMAT);
    }

    /**
     * Formats date milliseconds according to specified format as String
     *
     * @param millis milliseconds in Unix format
     * @param format concrete format pattern
     * @return formatted date as string
     */

    public static String formatMillisecondsTime(long millis, String format) {
        // A new formatter is built on every call because SimpleDateFormat is not thread-safe.
        // Output follows the device's default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return formatter.format(calendar.getTime());
    }
}
