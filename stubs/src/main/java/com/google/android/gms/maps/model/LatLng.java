// Stand-in for the Google Maps SDK (not served for the support library here), written for this project.
package com.google.android.gms.maps.model;

/**
 * Latitude clamped to [-90, 90], longitude wrapped into [-180, 180) as in the real class.
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90, Math.min(90, latitude));
        this.longitude = -180 <= longitude && longitude < 180 ? longitude : ((longitude - 180) % 360 + 360) % 360 - 180;
    }
}
