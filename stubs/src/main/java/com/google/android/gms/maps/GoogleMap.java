// Stand-in for the Google Maps SDK (not served for the support library here), written for this project.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

/**
 * A plain view that shows the camera target as text and pans it when dragged, plus a my-location
 * button once the my-location layer is enabled.
 */
public final class GoogleMap {

    /**
     * Builds a plain FrameLayout instead of a tiled map. A centred label shows the camera target,
     * and dragging pans the target at a zoom-dependent rate in degrees per pixel on both axes. A
     * hidden button recentres the camera on the last known fix, and moveCamera accepts only a
     * target and a zoom, which it applies at once.
     */
    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    final FrameLayout view;
    private final TextView label;
    private final Button myLocationButton;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnMyLocationButtonClickListener myLocationListener;
    private float lastX, lastY;

    GoogleMap(Context context) {
        view = new FrameLayout(context);
        view.setBackgroundColor(Color.rgb(170, 211, 223));
        int wrap = FrameLayout.LayoutParams.WRAP_CONTENT;
        label = new TextView(context);
        view.addView(label, new FrameLayout.LayoutParams(wrap, wrap, Gravity.CENTER));
        myLocationButton = new Button(context);
        myLocationButton.setText("My location");
        myLocationButton.setVisibility(View.GONE);
        view.addView(myLocationButton, new FrameLayout.LayoutParams(wrap, wrap, Gravity.TOP | Gravity.END));
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Location location = getMyLocation();
                if ((myLocationListener == null || !myLocationListener.onMyLocationButtonClick()) && location != null) {
                    moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), camera.zoom));
                }
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    // Degrees per pixel of a 256 dp wide world at this zoom, used for both axes.
                    double scale = 360 / (256 * Math.pow(2, camera.zoom) * v.getResources().getDisplayMetrics().density);
                    moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(camera.target.latitude + (event.getY() - lastY) * scale,
                            camera.target.longitude - (event.getX() - lastX) * scale), camera.zoom));
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            }
        });
        moveCamera(CameraUpdateFactory.newLatLngZoom(camera.target, camera.zoom));
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        camera = new CameraPosition(update.target, update.zoom);
        label.setText(String.format(Locale.US, "%.5f, %.5f", camera.target.latitude, camera.target.longitude));
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * This only toggles the button's visibility: the real SDK throws SecurityException when no
     * location permission has been granted, and this stub never checks.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationListener = listener;
    }

    /**
     * The last known fix, from GPS first and then the network provider; null when there is none.
     */
    public Location getMyLocation() {
        LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location != null ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }
}
