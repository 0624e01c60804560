package net.cyveto.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns the server's dates (seconds since the epoch) into display text in the device's locale
 * and time zone, e.g. "Mar 5, 2024 2:07 PM".
 */
public class DateFormatter {

    public static String format(long epochSeconds) {
        SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy h:mm a", Locale.getDefault());
        return format.format(new Date(epochSeconds * 1000L));
    }
}
