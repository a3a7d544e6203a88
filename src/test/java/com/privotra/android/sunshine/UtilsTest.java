/*
 * Robolectric tests of the Utils and DateUtils rules the screen uses, checked against the
 * application's own string resources: art at each end of every condition group plus one id outside
 * them, compass rounding of wind degrees, whole-degree temperatures, and day labels relative to
 * the city's today.
 */
package com.privotra.android.sunshine;

import android.content.Context;

import com.privotra.android.sunshine.util.DateUtils;
import com.privotra.android.sunshine.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

/**
 * The rules that the screen's jobs rest on: art by condition group, wind, temperatures, day labels.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private static final long DAY = 86400000L;
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void conditionGroupsHaveTheirArt() {
        // Each group is checked at both its ends; 900 lies outside them all and must give -1.
        int[][] idsAndArt = {{200, R.drawable.art_storm}, {232, R.drawable.art_storm},
                {300, R.drawable.art_light_rain}, {321, R.drawable.art_light_rain},
                {500, R.drawable.art_rain}, {531, R.drawable.art_rain}, {600, R.drawable.art_snow},
                {622, R.drawable.art_snow}, {701, R.drawable.art_fog}, {781, R.drawable.art_fog},
                {800, R.drawable.art_clear}, {801, R.drawable.art_light_clouds},
                {802, R.drawable.art_clouds}, {804, R.drawable.art_clouds}, {900, -1}};
        for (int[] idAndArt : idsAndArt)
            assertEquals("id " + idAndArt[0], idAndArt[1], Utils.getSmallArtResourceIdForWeatherCondition(idAndArt[0]));
    }

    @Test
    public void windReadsSpeedAndCompassDirection() {
        assertEquals("3.6 m/s N", Utils.getFormattedWind(context, 3.6f, 0));
        // 44 / 45 rounds to 1, which is NE.
        assertEquals("3.6 m/s NE", Utils.getFormattedWind(context, 3.6f, 44));
        assertEquals("3.6 m/s S", Utils.getFormattedWind(context, 3.6f, 180));
        // 265 / 45 = 5.89 rounds to 6, which is W.
        assertEquals("3.6 m/s W", Utils.getFormattedWind(context, 3.6f, 265));
        // 350 / 45 = 7.78 rounds to 8, and 8 % 8 = 0 wraps back to N.
        assertEquals("3.6 m/s N", Utils.getFormattedWind(context, 3.6f, 350));
    }

    @Test
    public void temperaturesAreWholeDegrees() {
        assertEquals("8\u00B0", Utils.formatTemperature(context, 8.3));
        assertEquals("-1\u00B0", Utils.formatTemperature(context, -0.6));
        // -0.4 rounds to 0 and reads 0, not -0.
        assertEquals("0\u00B0", Utils.formatTemperature(context, -0.4));
    }

    @Test
    public void daysAreLabelledAtAGlance() {
        // The same arithmetic as getCityDayUtcMidnight, giving the UTC midnight of the city's
        // current day.
        long today = (System.currentTimeMillis() + DateUtils.getCityOffsetMillis()) / DAY * DAY;
        assertEquals("Today", DateUtils.getFriendlyDateString(context, today, false));
        assertEquals("Tomorrow", DateUtils.getFriendlyDateString(context, today + DAY, false));
        // Read in UTC because the label formats the UTC midnight in UTC.
        Calendar later = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        later.setTimeInMillis(today + 2 * DAY);
        assertEquals(later.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US),
                DateUtils.getFriendlyDateString(context, today + 2 * DAY, false));
        // 2026-12-16 00:00 UTC
        assertEquals("Wednesday, December 16", DateUtils.getFriendlyDateString(context, 1797379200000L, true));
    }
}
