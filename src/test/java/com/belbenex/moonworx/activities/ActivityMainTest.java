package com.belbenex.moonworx.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import com.belbenex.moonworx.R;
import com.belbenex.moonworx.biorhythm.FragmentBiorhythm;
import com.belbenex.moonworx.calendar.FragmentCalendar;
import com.belbenex.moonworx.daily.MoonWorx;
import com.belbenex.moonworx.imprint.FragmentImprint;
import com.belbenex.moonworx.info.FragmentInfo;
import com.belbenex.moonworx.settings.FragmentSettings;
import com.belbenex.moonworx.update.Version;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    private final TimeZone zone = TimeZone.getDefault();
    private final DateTimeZone jodaZone = DateTimeZone.getDefault();

    @Before
    public void setUp() {
        new Version(RuntimeEnvironment.getApplication()).writeUpdate();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putInt("language", 0).commit();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        DateTimeZone.setDefault(jodaZone);
    }

    private ActivityMain start(Intent intent) {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static void assertShows(ActivityMain main, Class<?> fragment, int title) {
        assertEquals(fragment, main.getSupportFragmentManager().findFragmentById(R.id.individual_view).getClass());
        assertEquals(main.getString(title), main.getTitle().toString());
    }

    @Test
    public void drawerItemsOpenTheirScreensAndBackClosesTheDrawerThenAsksTwice() {
        ActivityMain main = start(null);
        assertShows(main, MoonWorx.class, R.string.daily_view);
        NavigationView nav = main.findViewById(R.id.nav_view);
        int[][] items = {{R.id.nav_monthview, R.string.month_view}, {R.id.nav_biorhythm, R.string.biorhythm},
                {R.id.nav_settings, R.string.settings}, {R.id.nav_guide, R.string.info},
                {R.id.nav_about, R.string.imprint}, {R.id.nav_dailyview, R.string.daily_view}};
        Class<?>[] screens = {FragmentCalendar.class, FragmentBiorhythm.class, FragmentSettings.class,
                FragmentInfo.class, FragmentImprint.class, MoonWorx.class};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i][0], 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertShows(main, screens[i], items[i][1]);
        }

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        // the drawer slides shut as frames are drawn
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        main.onBackPressed();
        assertEquals(main.getString(R.string.press_again_for_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        main.onBackPressed();
        assertFalse(main.isFinishing());
    }

    @Test
    public void extrasOpenBiorhythmOrSettingsFirst() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class);
        assertShows(start(new Intent(intent).putExtra("showBioRhythm", true)), FragmentBiorhythm.class, R.string.biorhythm);
        assertShows(start(new Intent(intent).putExtra("showSettings", true)), FragmentSettings.class, R.string.settings);
    }

    @Test
    public void aCalendarDayOpensOnItselfWestAndEastOfUtc() {
        for (String id : new String[]{"America/New_York", "Asia/Tokyo"}) {
            TimeZone.setDefault(TimeZone.getTimeZone(id));
            DateTimeZone.setDefault(DateTimeZone.forID(id));
            ActivityMain main = start(null);
            // a calendar day is its local midnight
            main.switchToDailyView(new DateTime(2024, 1, 25, 0, 0));
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            assertEquals(id, "Thu, 25.01.2024", ((TextView) main.findViewById(R.id.date_view)).getText().toString());
        }
    }
}
