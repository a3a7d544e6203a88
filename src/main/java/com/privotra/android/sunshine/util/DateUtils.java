package com.privotra.android.sunshine.util;

import android.content.Context;

import com.privotra.android.sunshine.City;
import com.privotra.android.sunshine.R;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    private static final long DAY_IN_MILLIS = 86400000L;

    /**
     * A label for a day given as its UTC midnight: today and tomorrow by name (the city's today),
     * the weekday for the days after, or the date when showFullDate is set.
     */
    public static String getFriendlyDateString(Context context, long utcMidnightMillis, boolean showFullDate) {
        // Both are UTC midnights, so this is a whole day count: tomorrow is 1, yesterday -1.
        long days = (utcMidnightMillis - getCityDayUtcMidnight(System.currentTimeMillis())) / DAY_IN_MILLIS;
        String pattern = "EEEE";
        // A full date is asked for even for today and tomorrow.
        if (showFullDate)
            pattern = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEEEMMMMd");
        else if (days == 0)
            return context.getString(R.string.today);
        else if (days == 1)
            return context.getString(R.string.tomorrow);
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // the millis are a UTC midnight, so they are read in UTC to keep their day
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(utcMidnightMillis);
    }

    /**
     * The day in the city at the given instant, as the UTC midnight of that date.
     */
    public static long getCityDayUtcMidnight(long millis) {
        // Shift, then floor: at 22:00 UTC with a +3 h offset, the city's 01:00 next day floors to
        // that date's 00:00 UTC.
        return (millis + getCityOffsetMillis()) / DAY_IN_MILLIS * DAY_IN_MILLIS;
    }

    /**
     * The UTC offset of the city's time zone now, in milliseconds.
     */
    public static long getCityOffsetMillis() {
        // Daylight saving in force now is included.
        return TimeZone.getTimeZone(City.TIME_ZONE).getOffset(System.currentTimeMillis());
    }

    /**
     * The UTC offset of the device's time zone now, in milliseconds.
     */
    public static long getDeviceUTCoffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis());
    }
}
