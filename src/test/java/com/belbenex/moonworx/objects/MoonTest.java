/*
 * Checks Moon's results for fixed dates in 2024 against known instants, read through Day objects
 * and the monthly arrays. Every test works in Europe/Berlin: setUp switches the JDK and Joda
 * default zones and then calls Version.writeUpdate, and tearDown puts back the zones the instance
 * captured when it was built. The day helper builds a new Moon for each date, and assertAt
 * compares instants in UTC with a minute of slack.
 */
package com.belbenex.moonworx.objects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.belbenex.moonworx.R;
import com.belbenex.moonworx.calculations.Enums;
import com.belbenex.moonworx.calculations.Functions;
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
 * Munich (the first run's coordinates) in Europe/Berlin; expected times cross-checked with swetest.
 */
@RunWith(RobolectricTestRunner.class)
public class MoonTest {

    /**
     * JUnit builds a new instance for each test, so these fields hold the zones in force before
     * setUp changes them, and tearDown restores them.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final DateTimeZone jodaZone = DateTimeZone.getDefault();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        // Both defaults are set because the JDK and Joda-Time keep separate ones; the Joda one
        // decides how day() reads its wall-clock hour.
        DateTimeZone.setDefault(DateTimeZone.forID("Europe/Berlin"));
        new Version(app).writeUpdate();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        DateTimeZone.setDefault(jodaZone);
    }

    private Day day(int month, int dayOfMonth, int hour) {
        // The hour is Berlin local time: day(1, 25, 12) is 12:00 CET, which is 11:00 UTC in
        // winter.
        return new Moon(app).getDayForOneDate(new DateTime(2024, month, dayOfMonth, hour, 0));
    }

    private static void assertAt(String utc, DateTime actual) {
        // The last argument is a tolerance in milliseconds, so "2024-01-25T07:36:36Z" passes for
        // any instant from 07:35:36 to 07:37:36 UTC; the expected string is also the failure
        // message.
        assertEquals(utc, new DateTime(utc).getMillis(), actual.getMillis(), 60000);
    }

    @Test
    public void signIngressesAndVoidOfCourse() {
        Day day = day(1, 25, 12);
        assertEquals(Enums.Sign.LE, day.geteSignNow());
        assertAt("2024-01-25T07:36:36Z", day.getDtSignNow());
        assertAt("2024-01-27T19:11:15Z", day.getDtSignNext());
        // the square to Uranus, the last major aspect before Virgo
        assertAt("2024-01-26T21:19:15Z", day.getDtVocStart());
        // Given the day's ingress, the next ingress and the sign, calculateVoc must give the same
        // start that the Day reports.
        assertAt("2024-01-26T21:19:15Z", new Moon(app).calculateVoc(day.getDtSignNow(), day.getDtSignNext(), Enums.Sign.LE));
        // At 11:00 UTC on 25 January the void has not begun yet; it starts at 21:19 UTC on the
        // 26th.
        assertFalse(day.isVoidOfCourse());
        // 20:00 local on 27 January is 19:00 UTC: after the void began and eleven minutes before
        // the Virgo ingress at 19:11 UTC, so the moon is still void in Leo.
        assertTrue(day(1, 27, 20).isVoidOfCourse());
    }

    @Test
    public void sunAndMoonRiseAndSet() {
        Day day = day(1, 25, 12);
        // With no language saved, the labels are English and the times are local HH:mm.
        assertEquals("Sunrise 07:50\nSunset 17:01", day.getStrLongSunRiseSet());
        // swetest -rise gives 16:28:10 here and 10:12:41 below: within a minute
        assertEquals("Moonset 08:14\nMoonrise 16:27", day.getStrLongMoonRiseSet());
        // the moon rises at 23:14 on 31 January and next at 00:23 on 2 February
        assertEquals("Moonrise --\nMoonset 10:13", day(2, 1, 12).getStrLongMoonRiseSet());
    }

    @Test
    public void exactPhasesCountTwelveHoursEitherSide() {
        // the full moon is exact at 18:54 local time
        Day full = day(1, 26, 6);
        // 06:00 on 26 January is 11 h 6 min after the exact full moon, inside the twelve-hour
        // window, so the phase is still fullmoon.
        assertEquals(Enums.MoonPhase.fullmoon, full.geteMoonPhaseNow());
        assertAt("2024-01-25T17:54:00Z", full.getDtMoonPhaseCurrent());
        // Five images with the current one in the middle: two before it, the full moon, and two
        // after it.
        assertArrayEquals(new int[]{R.mipmap.increasing_12, R.mipmap.increasing_13, R.mipmap.fullmoon,
                R.mipmap.decreasing_1, R.mipmap.decreasing_2}, full.getMoonImages());
        assertEquals("exactly on Thu, 25.01.2024, 18:54, \nthen Waning moon", full.getDatePhaseNextStr());
        assertEquals("Full moon exactly on", full.getPhaseNextExactStr());
        // 07:00 on 25 January is 11 h 54 min before the exact time, so it also falls inside the
        // window.
        assertEquals(Enums.MoonPhase.fullmoon, day(1, 25, 7).geteMoonPhaseNow());
        // 06:00 is 12 h 54 min before the exact time, outside the window, so the centre image is
        // the last waxing one.
        assertEquals(R.mipmap.increasing_13, day(1, 25, 6).getMoonImages()[2]);
        // 07:00 on 26 January is 12 h 6 min after the exact time, so the waning series has begun
        // and the next-phase text moves on to the new moon.
        Day after = day(1, 26, 7);
        assertEquals(R.mipmap.decreasing_1, after.getMoonImages()[2]);
        assertEquals("Next New moon \non Fri, 09.02.2024, 23:59", after.getDatePhaseNextStr());

        Day newMoon = day(1, 11, 12);
        // The new moon at 11:57 UTC is 12:57 local time, so noon lies 57 minutes before it, inside
        // the window around newmoon.
        assertAt("2024-01-11T11:57:00Z", newMoon.getDtMoonPhaseCurrent());
        assertArrayEquals(new int[]{R.mipmap.decreasing_12, R.mipmap.decreasing_13, R.mipmap.newmoon,
                R.mipmap.increasing_1, R.mipmap.increasing_2}, newMoon.getMoonImages());
    }

    @Test
    public void monthAndWeekSeries() {
        DateTime january = new DateTime(2024, 1, 15, 0, 0);
        // The assertions read the array as pairs: an even index holds a phase code (1.0 full, 0.0
        // new) and the next odd index holds its Julian date in UT, so index 5 is the date of the
        // full moon at index 4.
        double[] phases = new Moon(app).setPhasesForOneMonth(january);
        assertTrue(phases.length >= 12);
        // the full moon of 27 December, then January's new and full moon
        assertEquals("1.0 0.0 1.0", phases[0] + " " + phases[2] + " " + phases[4]);
        assertAt("2024-01-25T17:54:00Z", Functions.calcDateFromJulianDateUT(phases[5]));

        // Index 0 holds a longitude in degrees (Virgo at the start), and the later entries hold
        // the Julian dates of successive ingresses, from 31 December through the Leo ingress at
        // index 12 to 1 February, past the end of the month.
        double[] signs = new Moon(app).setSignsForOneMonth(january);
        assertEquals(Enums.Sign.VI, Functions.getSignFromDegrees(signs[0]));
        assertAt("2023-12-31T11:53:15Z", Functions.calcDateFromJulianDateUT(signs[1]));
        assertAt("2024-01-25T07:36:36Z", Functions.calcDateFromJulianDateUT(signs[12]));
        assertAt("2024-02-01T20:36:52Z", Functions.calcDateFromJulianDateUT(signs[signs.length - 1]));

        String week = "";
        // With no start of week saved, the week around Thursday 25 January runs from Monday 22 to
        // Sunday 28.
        for (Day day : new Moon(app).getDaysForOneWeek(new DateTime(2024, 1, 25, 12, 0))) {
            week += day.getToday().getDayOfMonth() + "" + day.geteSignNow() + " ";
        }
        assertEquals("22CN 23CN 24CN 25LE 26LE 27VI 28VI ", week);
    }

    @Test
    public void dayReadsTheDailyTextOfItsPhaseAndSignInTheSavedLanguage() {
        assertEquals("Full moon in Leo: harvest and show your heart.", day(1, 25, 12).getTxtPhaseNow());
        // Language 1 selects German; the Day is built after the commit, so it reads the new value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("language", 1).commit();
        assertEquals("Vollmond im Löwen: ernten und Herz zeigen.", day(1, 25, 12).getTxtPhaseNow());
    }
}
