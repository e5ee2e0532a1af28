// Stand-in for the Google Maps SDK (not served for the support library here), written for this project.
package com.google.android.gms.maps;

/**
 * The stand-in draws neither zoom controls nor a map toolbar, so these settings change nothing.
 */
public final class UiSettings {
    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
