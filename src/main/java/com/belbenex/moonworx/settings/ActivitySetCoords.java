package com.belbenex.moonworx.settings;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.belbenex.moonworx.R;
import com.belbenex.moonworx.activities.ActivityMain;
import com.belbenex.moonworx.calculations.LanguageHelper;

public class ActivitySetCoords extends AppCompatActivity
        implements OnMapReadyCallback,
        GoogleMap.OnMyLocationButtonClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback {

    private SharedPreferences prefs;
    private GoogleMap mMap;
    private LatLng LAT_LNG;

    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;

    private boolean mPermissionDenied = false;
    private int background;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Default used only when no position has been saved yet.
        LAT_LNG = new LatLng(prefs.getFloat("lat", 48.137430f), prefs.getFloat("lng", 11.575490f));

        if(getIntent().hasExtra("background")) {
            background = getIntent().getIntExtra("background", R.mipmap.backwater);
        }

        setContent();
    }

    private void setContent() {
        setContentView(R.layout.activity_set_coords);
        findViewById(R.id.elementBackground).setBackgroundResource(background);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives asynchronously; mMap stays null until onMapReady runs.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        if (mMap == null) {
            return;
        }

        // Called before camera setup so the permission request starts as soon as the map exists.
        enableMyLocation();

        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LAT_LNG, 10));
    }

    private void enableMyLocation() {
        // Without the permission a request is started; the result arrives in
        // onRequestPermissionsResult, which calls this again on grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtils.requestPermission(this, LOCATION_PERMISSION_REQUEST_CODE,
                    Manifest.permission.ACCESS_FINE_LOCATION, false);
        } else if (mMap != null) {
            // Access to the location has been granted to the app.
            mMap.setMyLocationEnabled(true);
            mMap.setOnMyLocationButtonClickListener(this);
        } else {
            mMap.setMyLocationEnabled(false);
        }
    }

    /**
     * Callback for the result from requesting permissions. This method
     * is invoked for every call on {@link #requestPermissions(String[], int)}.
     * <p>
     * <strong>Note:</strong> It is possible that the permissions request interaction
     * with the user is interrupted. In this case you will receive empty permissions
     * and results arrays which should be treated as a cancellation.
     * </p>
     *
     * @param requestCode  The request code passed in {@link #requestPermissions(String[], int)}.
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link PackageManager#PERMISSION_GRANTED}
     *                     or {@link PackageManager#PERMISSION_DENIED}. Never null.
     * @see #requestPermissions(String[], int)
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Ignores results for requests this screen did not make.
        if (requestCode != LOCATION_PERMISSION_REQUEST_CODE) {
            return;
        }

        if (PermissionUtils.isPermissionGranted(permissions, grantResults,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            enableMyLocation();
        } else {
            mPermissionDenied = true;
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (mPermissionDenied) {
            // Permission was not granted, reset the flag.
            mPermissionDenied = false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Saves whatever the camera centre is, so panning the map alone sets the stored position;
        // before the map is ready the stored position stays as it was.
        if (mMap != null) {
            LatLng newPositon = mMap.getCameraPosition().target;
            savePosition(newPositon);
        }

        Intent intent = new Intent(this, ActivityMain.class);
        intent.putExtra("showSettings", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Null until a location fix exists; returning true then consumes the click so the map does
        // not try to move.
        Location locat = mMap.getMyLocation();
        if (locat != null) {
            LatLng myLatLng = new LatLng(locat.getLatitude(), locat.getLongitude());
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 12));
            savePosition(myLatLng);
            // Returning false lets the map run its default centring too.
            return false;
        } else {
            return true;
        }
    }

    private void savePosition(LatLng position) {
        SharedPreferences.Editor editor = prefs.edit();
        // Narrowed to float to match the getFloat reads elsewhere.
        editor.putFloat("lat", (float) position.latitude);
        editor.putFloat("lng", (float) position.longitude);
        // Written synchronously so the value is stored before the main screen reads it.
        editor.commit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Unlike the colour screen, the layout is not rebuilt here, keeping the map fragment.
        Configuration config = new LanguageHelper().setLanguage(getApplicationContext());
        getResources().updateConfiguration(config, null);
    }
}
