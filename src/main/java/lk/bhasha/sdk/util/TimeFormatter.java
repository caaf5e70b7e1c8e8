/*
 * Picks a format by age: under a minute gives "now", under a day gives a DateUtils relative span
 * at minute granularity, and older times give day, month and clock time in the given locale.
 */
package lk.bhasha.sdk.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Short relative times for chat rows: "now", minutes or hours ago, then the date.
 */
public class TimeFormatter {

    public static String getRelativeShort(Context context, long time) {
        return getRelativeShort(context, Locale.getDefault(), time);
    }

    public static String getRelativeShort(Context context, Locale locale, long time) {
        long now = System.currentTimeMillis();
        // A future time gives a negative difference, so it also shows as "now".
        if (now - time < DateUtils.MINUTE_IN_MILLIS) {
            return "now";
        } else if (now - time < DateUtils.DAY_IN_MILLIS) {
            return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_RELATIVE).toString();
        }
        return new SimpleDateFormat("d MMM, HH:mm", locale).format(new Date(time));
    }
}
