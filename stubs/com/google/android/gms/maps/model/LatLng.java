/*
 * Stand-in for Google Maps, which needs Google Play services on a device: it keeps what it is
 * given and draws no tiles.
 */
package com.google.android.gms.maps.model;

public class LatLng {
    public final double latitude, longitude;

    public LatLng(double latitude, double longitude) {
        // Kept as given; Google Maps clamps latitude and wraps longitude.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
