package com.privotra.android.sunshine.util;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.privotra.android.sunshine.R;

public class Utils {

    /**
     * Wind speed in m/s at which the mill turns at full speed.
     */
    private static final float MAX_WIND = 20f;
    /**
     * Milliseconds of one turn of the mill at full speed.
     */
    private static final long FASTEST_TURN = 1000;
    private static final String[] DIRECTIONS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    /**
     * Whole degrees Celsius, since the weather service is asked in metric units. Rounding first
     * keeps -0.4 from reading -0.
     */
    public static String formatTemperature(Context context, double temperature) {
        // Math.round rounds halves up: 2.5 gives 3 and -2.5 gives -2.
        return context.getString(R.string.format_temperature, Math.round(temperature));
    }

    /**
     * The mill's speed: the wind speed scaled to [0-1], 1 from MAX_WIND up.
     */
    public static float normalize(float windSpeed) {
        // For example 10 m/s gives 0.5 and 30 m/s gives 1.
        return Math.min(windSpeed, MAX_WIND) / MAX_WIND;
    }

    /**
     * Points the mill at the wind's direction and spins it, faster as the speed grows; it stands
     * still at speed 0.
     */
    public static void rotate(ImageView mill, float speed, float degrees) {
        mill.setRotation(degrees);
        if (speed <= 0) {
            // Stops a spin left from an earlier call.
            mill.clearAnimation();
            return;
        }
        RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // Speed 0.5 gives 2000 ms per turn; slower winds give longer turns.
        spin.setDuration((long) (FASTEST_TURN / speed));
        spin.setRepeatCount(Animation.INFINITE);
        spin.setInterpolator(new LinearInterpolator());
        // Replaces any spin already running on the view.
        mill.startAnimation(spin);
    }

    public static String buildIconUrlOWM(String iconCode) {
        return "http://openweathermap.org/img/w/" + iconCode + ".png";
    }

    /**
     * The art of the weather service's condition group, or -1 for an id outside the groups.
     */
    public static int getSmallArtResourceIdForWeatherCondition(int weatherId) {
        // Ids between the groups, such as 250 or 700, fall through to -1.
        if (weatherId >= 200 && weatherId <= 232)
            return R.drawable.art_storm;
        if (weatherId >= 300 && weatherId <= 321)
            return R.drawable.art_light_rain;
        if (weatherId >= 500 && weatherId <= 531)
            return R.drawable.art_rain;
        if (weatherId >= 600 && weatherId <= 622)
            return R.drawable.art_snow;
        if (weatherId >= 701 && weatherId <= 781)
            return R.drawable.art_fog;
        if (weatherId == 800)
            return R.drawable.art_clear;
        if (weatherId == 801)
            return R.drawable.art_light_clouds;
        if (weatherId >= 802 && weatherId <= 804)
            return R.drawable.art_clouds;
        LogUtils.LOGE("Utils", "Unknown weather id: " + weatherId);
        return -1;
    }

    /**
     * The wind speed in m/s and the compass direction (of eight) that the degrees point to.
     */
    public static String getFormattedWind(Context context, float windSpeed, float degrees) {
        // Rounding picks the nearest of eight sectors: 44/45 rounds to 1 (NE), and 350/45 to 8,
        // which the modulo folds to N.
        String direction = DIRECTIONS[Math.round(degrees / 45) % DIRECTIONS.length];
        return context.getString(R.string.format_wind, windSpeed, direction);
    }
}
