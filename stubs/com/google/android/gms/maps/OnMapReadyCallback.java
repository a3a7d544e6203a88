/*
 * Stand-in for Google Maps, which needs Google Play services on a device: it keeps what it is
 * given and draws no tiles.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
