/*
 * Constants for one configured city: its name, country, search string, time zone, location id and
 * coordinates. It also holds photo file and folder names and the remote-config key for the webcam
 * URL.
 */
package com.privotra.android.sunshine;

public class City {

    public static String COUNTRY = "Turkey";
    public static final String CITY = "Konya";//don't put the country name there
    public static final String CITY_TO_SEARCH = CITY + ", " + COUNTRY;
    public static final String TIME_ZONE = "Asia/Istanbul";
    public static final int LOCATION_ID = 306571;
    /**
     * Adapter.fetchUrlWebcam reads the webcam URL under this key, which joins country, city, a
     * suffix and 0 with underscores.
     */
    static final String WEBCAM_REMOTE_CONFIG = COUNTRY + "_" + CITY + "_webcam" + "_" + 0;
    public static final String LETTER_C = "c";
    public static final int FIRST_PHOTO_NO = 2;
    public static final String[] photos_animals = {"bb", "leo", "pf", "fd", "gw", "go", "gf", "ho", "bw"};
    public static final String[] LAT_LON = {"" + 37.87f, "" + 32.48f};
    public static final String FOLDER_COMMONS = "COMMONS";
    public static final String FOLDER_PHOTOS = "Photos";
    static final String PHOTOS_TYPE = ".png";
    static final int STROKE_PHOTOS_CITY = 2;
}
