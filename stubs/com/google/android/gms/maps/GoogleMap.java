/*
 * Stand-in for Google Maps, which needs Google Play services on a device: it keeps what it is
 * given and draws no tiles.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    public MarkerOptions marker;
    public float minZoom, maxZoom;
    public LatLng target;

    /**
     * Gives no Marker, unlike Google Maps.
     */
    public void addMarker(MarkerOptions options) {
        marker = options;
    }

    public void setMinZoomPreference(float zoom) {
        minZoom = zoom;
    }

    public void setMaxZoomPreference(float zoom) {
        maxZoom = zoom;
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
    }
}
