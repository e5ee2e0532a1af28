package com.belbenex.moonworx.objects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import com.belbenex.moonworx.R;
import com.belbenex.moonworx.calculations.Enums;
import com.belbenex.moonworx.update.Version;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

/**
 * Europe/Berlin; the full moon of 2024-01-25 is exact at 18:54 local time, in Leo.
 */
@RunWith(RobolectricTestRunner.class)
public class DayTest {

    private final TimeZone zone = TimeZone.getDefault();
    private final DateTimeZone jodaZone = DateTimeZone.getDefault();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        DateTimeZone.setDefault(DateTimeZone.forID("Europe/Berlin"));
        new Version(app).writeUpdate();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        DateTimeZone.setDefault(jodaZone);
    }

    private Day day(int month, int dayOfMonth, int hour) {
        return new Moon(app).getDayForOneDate(new DateTime(2024, month, dayOfMonth, hour, 0));
    }

    @Test
    public void readsTheDailyTextOfItsPhaseAndSignInTheSavedLanguage() {
        assertEquals("Full moon in Leo: harvest and show your heart.", day(1, 25, 12).getTxtPhaseNow());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("language", 1).commit();
        assertEquals("Vollmond im Löwen: ernten und Herz zeigen.", day(1, 25, 12).getTxtPhaseNow());
    }

    @Test
    public void twelveHoursEitherSideOfAnExactPhaseCountAsThatPhase() {
        Day before = day(1, 25, 6);
        assertEquals(Enums.MoonPhase.increasing, before.geteMoonPhaseNow());
        assertEquals(R.mipmap.increasing_13, before.getMoonImages()[2]);
        assertEquals(Enums.MoonPhase.fullmoon, day(1, 25, 7).geteMoonPhaseNow());
        Day full = day(1, 26, 6);
        assertEquals(Enums.MoonPhase.fullmoon, full.geteMoonPhaseNow());
        assertArrayEquals(new int[]{R.mipmap.increasing_12, R.mipmap.increasing_13, R.mipmap.fullmoon,
                R.mipmap.decreasing_1, R.mipmap.decreasing_2}, full.getMoonImages());
        assertEquals("exactly on Thu, 25.01.2024, 18:54, \nthen Waning moon", full.getDatePhaseNextStr());
        assertEquals("Full moon exactly on", full.getPhaseNextExactStr());
        Day after = day(1, 26, 7);
        assertEquals(Enums.MoonPhase.decreasing, after.geteMoonPhaseNow());
        assertEquals(R.mipmap.decreasing_1, after.getMoonImages()[2]);
        assertEquals("Next New moon \non Fri, 09.02.2024, 23:59", after.getDatePhaseNextStr());
        // the new moon's images wrap around the end of the 28
        assertArrayEquals(new int[]{R.mipmap.decreasing_12, R.mipmap.decreasing_13, R.mipmap.newmoon,
                R.mipmap.increasing_1, R.mipmap.increasing_2}, day(1, 11, 12).getMoonImages());
    }
}
