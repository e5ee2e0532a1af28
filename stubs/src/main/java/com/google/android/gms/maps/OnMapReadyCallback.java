// Stand-in for the Google Maps SDK (not served for the support library here), written for this project.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
