// Stand-in for the Google Maps SDK (not served for the support library here), written for this project.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows a {@link GoogleMap}'s plain view. A <fragment> tag creates the view while the layout is
 * inflated, so the map exists when the posted getMapAsync callback runs.
 */
public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map = new GoogleMap(inflater.getContext());
        return map.view;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Null before onCreateView; the real fragment waits until ready.
                callback.onMapReady(map);
            }
        });
    }
}
