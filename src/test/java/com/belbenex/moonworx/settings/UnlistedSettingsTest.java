/*
 * Tests the coordinate, colour and list screens started on their own, using SettingsTest's static
 * helpers. Before each test the language is set to English and two people, Anna and Ben, are saved
 * as biorhythms. The colour tests walk a fixed view structure: biocolor_items holds groups, each
 * group's child at index 2 is a RecyclerView of rows, and clicking a row opens a dialog of
 * sliders. Work that the dialogs post takes effect only after the main looper is idled.
 */
package com.belbenex.moonworx.settings;

import static com.belbenex.moonworx.settings.SettingsTest.prefs;
import static com.belbenex.moonworx.settings.SettingsTest.start;
import static com.belbenex.moonworx.settings.SettingsTest.tap;
import static com.belbenex.moonworx.settings.SettingsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.belbenex.moonworx.R;
import com.belbenex.moonworx.biorhythm.BioPreferences;
import com.belbenex.moonworx.biorhythm.BiorhythmObject;
import com.belbenex.moonworx.calculations.Functions;
import com.belbenex.moonworx.widget.WidgetProviderBiorhythm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The screens the lite settings list does not offer, started directly. */
@RunWith(RobolectricTestRunner.class)
public class UnlistedSettingsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by a test before list, shown and picker are called, since they all read from it.
     */
    private Activity activity;

    @Before
    public void setUp() {
        prefs().edit().putInt("language", 0).commit();
        // Saved before each test; the widget person test later taps Ben.
        new BioPreferences().addNewBiorhythm(app, new BiorhythmObject("Anna", 0, true, 0));
        new BioPreferences().addNewBiorhythm(app, new BiorhythmObject("Ben", 0, true, 1));
    }

    @Test
    public void pannedMapCentreIsSavedOnBack() {
        activity = Robolectric.buildActivity(ActivitySetCoords.class).setup().get();
        View map = activity.findViewById(R.id.map);
        long t = SystemClock.uptimeMillis();
        // A 100-pixel drag to the left, from (300, 300) to (200, 300), with no vertical movement.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 300, 0));
        activity.onBackPressed();

        // A horizontal drag keeps the latitude at its starting value and moves the centre east, so
        // the longitude rises.
        assertEquals(48.13743f, prefs().getFloat("lat", 0), 1e-4);
        assertTrue(prefs().getFloat("lng", 0) > 11.6f);
    }

    @Test
    public void myLocationButtonSavesTheFix() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivitySetCoords coords = Robolectric.buildActivity(ActivitySetCoords.class).setup().get();
        // With the permission granted but no known location, the listener returns true and nothing
        // is saved.
        assertTrue(coords.onMyLocationButtonClick());
        assertEquals(false, prefs().contains("lat"));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.405);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Once a GPS fix exists it returns false, which in the Maps API lets the default
        // my-location behaviour run, and the fix's coordinates are saved as floats, checked to
        // within 1e-4.
        assertEquals(false, coords.onMyLocationButtonClick());
        assertEquals(52.52f, prefs().getFloat("lat", 0), 1e-4);
        assertEquals(13.405f, prefs().getFloat("lng", 0), 1e-4);
    }

    @Test
    public void backBeforeTheMapIsReadyKeepsThePosition() {
        // Only create() runs, so the map is not ready when back is pressed; no position may be
        // saved, and the activity must still finish.
        ActivityController<ActivitySetCoords> controller = Robolectric.buildActivity(ActivitySetCoords.class).create();
        controller.get().onBackPressed();

        assertEquals(false, prefs().contains("lat"));
        assertTrue(controller.get().isFinishing());
    }

    private RecyclerView list(int group) {
        // The group index selects a child of biocolor_items, and that group's RecyclerView is its
        // child at index 2.
        return (RecyclerView) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.biocolor_items)).getChildAt(group)).getChildAt(2);
    }

    private int shown(int group, int row) {
        // The colour shown for a row is read from the ColorDrawable background of its icon view.
        return ((ColorDrawable) list(group).getChildAt(row).findViewById(R.id.icon).getBackground()).getColor();
    }

    private ViewGroup picker(int group, int row) {
        list(group).getChildAt(row).performClick();
        // Clicking a row opens a dialog; the first child of its content view holds the sliders and
        // the buttons.
        return (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    private void pickBlue(int group, int row) {
        ViewGroup sliders = picker(group, row);
        ((SeekBar) sliders.getChildAt(8)).setProgress(255);
        // Child 9 confirms the pick, and idling the main looper then runs the work it posted.
        sliders.getChildAt(9).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void colourGroupsPickAndReset() {
        Functions.setColors(app);
        activity = start(ActivitySetColors.class, R.string.colors);

        // Three groups are expected: the ratings, then two people, each person with the same eight
        // curves.
        String curves = "|Body|Mind|Soul|Average|Mental|Intuition|Awareness|Esthetic|";
        assertEquals("Ratings|Positive|Neutral|Negative|First person" + curves + "Second person" + curves,
                texts(activity.findViewById(R.id.biocolor_items)));
        pickBlue(0, 0);
        pickBlue(2, 0);
        assertEquals(0xFF2E7DFF, shown(0, 0));
        assertEquals(0xFFEF9AFF, shown(2, 0));
        // Group 2 is the second person, saved under color_body_2 as an "#AARRGGBB" string in the
        // colour preferences.
        assertEquals("#FFEF9AFF", app.getSharedPreferences(Keys.COLOR_PREFS, 0).getString("color_body_2", null));
        // Reopening the picker shows the stored blue value.
        assertEquals(255, ((SeekBar) picker(0, 0).getChildAt(8)).getProgress());

        activity.findViewById(R.id.btn_reset_colors).performClick();
        // The reset asks for confirmation; the defaults come back only after the positive button
        // is clicked and the looper is idled.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xFF2E7D32, shown(0, 0));
        assertEquals(0xFFEF9A9A, shown(2, 0));
    }

    @Test
    public void listChoicesAreSavedAndTheWidgetUpdated() {
        // Vegetarian saves 1 for meals, and Asymmetrical saves 1 for bio_mode.
        tap(start(ActivitySettingsDetail.class, R.string.meals), "Vegetarian");
        assertEquals(1, prefs().getInt("meals", 0));
        tap(start(ActivitySettingsDetail.class, R.string.bio_mode), "Asymmetrical");
        assertEquals(1, prefs().getInt("bio_mode", 0));

        assertTrue(tap(start(ActivitySettingsDetail.class, R.string.bio_for_widget), "Ben").getBooleanExtra("showSettings", false));
        // Ben, saved second, is stored as 2.
        assertEquals(2, prefs().getInt("bio_for_widget", 0));
        // The first recorded broadcast must be a widget update addressed to the biorhythm
        // provider.
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertEquals(WidgetProviderBiorhythm.class.getName(), update.getComponent().getClassName());
    }
}
