/*
 * Robolectric tests of the main activity's navigation. They pick each drawer entry through the
 * menu and record the shown screen as title:fragment class, check back handling with the drawer
 * open and the two-press exit, and check the start extras that select the first screen. `setUp`
 * stores the update marker and language 0 before each test, as after a first run.
 */
package com.belbenex.moonworx.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.belbenex.moonworx.R;
import com.belbenex.moonworx.update.Version;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    @Before
    public void setUp() {
        new Version(RuntimeEnvironment.getApplication()).writeUpdate();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putInt("language", 0).commit();
    }

    /**
     * Puts the given key as a boolean true extra; passing "none" yields the default first screen,
     * which the expected string shows as the daily view.
     */
    private static ActivityMain start(String extra) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class).putExtra(extra, true);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
        // Idling runs the posted fragment transactions, so `screen` sees the fragment that was
        // just selected.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static String screen(ActivityMain main) {
        // Joins the activity title with the simple class name of the fragment in
        // `individual_view`, for example "Settings:FragmentSettings".
        return main.getTitle() + ":" + main.getSupportFragmentManager().findFragmentById(R.id.individual_view).getClass().getSimpleName();
    }

    @Test
    public void drawerItemsOpenTheirScreensAndBackClosesTheDrawerThenAsksTwice() {
        ActivityMain main = start("none");
        String shown = screen(main);
        NavigationView nav = main.findViewById(R.id.nav_view);
        for (int item : new int[]{R.id.nav_monthview, R.id.nav_biorhythm, R.id.nav_settings, R.id.nav_guide, R.id.nav_about, R.id.nav_dailyview}) {
            nav.getMenu().performIdentifierAction(item, 0);
            shadowOf(Looper.getMainLooper()).idle();
            shown += " " + screen(main);
        }
        // The last entry returns to the daily view, so the sequence also checks that the start
        // screen can be reopened from the drawer.
        assertEquals("Daily view:MoonWorx Month view:FragmentCalendar Biorhythm:FragmentBiorhythm Settings:FragmentSettings "
                + "Guide:FragmentInfo Imprint:FragmentImprint Daily view:MoonWorx", shown);

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        // the drawer slides shut as frames are drawn
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Drawing the decor view into a 1×1 bitmap is enough to run the drawer's animation frames.
        main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // With the drawer already shut, this first press only shows the toast.
        main.onBackPressed();
        assertEquals(main.getString(R.string.press_again_for_exit), ShadowToast.getTextOfLatestToast());
        // a second press only counts within two seconds
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        // After 2.1 seconds this counts as a first press again, so the activity must not be
        // finishing.
        main.onBackPressed();
        assertFalse(main.isFinishing());
    }

    @Test
    public void extrasOpenBiorhythmOrSettingsFirst() {
        assertEquals("Biorhythm:FragmentBiorhythm", screen(start("showBioRhythm")));
        assertEquals("Settings:FragmentSettings", screen(start("showSettings")));
    }
}
