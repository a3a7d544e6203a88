package com.privotra.android.sunshine.data;

import android.content.Context;

import com.privotra.android.sunshine.City;

public class Preferences {

    /**
     * Returns the city's latitude and longitude, parsed from City.LAT_LON.
     */
    public static double[] getLocationCoordinates(Context context) {
        // Double.parseDouble throws NumberFormatException if either entry is not a number.
        return new double[]{Double.parseDouble(City.LAT_LON[0]), Double.parseDouble(City.LAT_LON[1])};
    }
}
