package com.belbenex.moonworx.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
 * Munich (the default coordinates) in Europe/Berlin; expected times cross-checked with swetest.
 */
@RunWith(RobolectricTestRunner.class)
public class MoonTest {

    private final TimeZone zone = TimeZone.getDefault();
    private final DateTimeZone jodaZone = DateTimeZone.getDefault();
    private Moon moon;

    @Before
    public void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        DateTimeZone.setDefault(DateTimeZone.forID("Europe/Berlin"));
        new Version(RuntimeEnvironment.getApplication()).writeUpdate();
        moon = new Moon(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        DateTimeZone.setDefault(jodaZone);
    }

    static void assertAt(String utc, DateTime actual) {
        assertEquals(utc, new DateTime(utc).getMillis(), actual.getMillis(), 60000);
    }

    @Test
    public void signIngressesAndVoidOfCourse() {
        Day day = moon.getDayForOneDate(new DateTime(2024, 1, 25, 12, 0));
        assertEquals(Enums.Sign.LE, day.geteSignNow());
        assertAt("2024-01-25T07:36:36Z", day.getDtSignNow());
        assertAt("2024-01-27T19:11:15Z", day.getDtSignNext());
        // the square to Uranus, the last major aspect before Virgo
        assertAt("2024-01-26T21:19:15Z", day.getDtVocStart());
        assertFalse(day.isVoidOfCourse());
        assertAt("2024-01-26T21:19:15Z", moon.calculateVoc(day.getDtSignNow(), day.getDtSignNext(), Enums.Sign.LE));
        assertTrue(moon.getDayForOneDate(new DateTime(2024, 1, 27, 20, 0)).isVoidOfCourse());
    }

    @Test
    public void sunAndMoonRiseAndSet() {
        Day day = moon.getDayForOneDate(new DateTime(2024, 1, 25, 12, 0));
        assertEquals("Sunrise 07:50\nSunset 17:01", day.getStrLongSunRiseSet());
        // swetest -rise gives 16:28:10 and, below, 10:12:41: within a minute
        assertEquals("Moonset 08:14\nMoonrise 16:27", day.getStrLongMoonRiseSet());
        // the moon rises at 23:14 on 31 January and next at 00:23 on 2 February
        day = moon.getDayForOneDate(new DateTime(2024, 2, 1, 12, 0));
        assertEquals("Moonrise --\nMoonset 10:13", day.getStrLongMoonRiseSet());
    }

    @Test
    public void exactFullAndNewMoon() {
        Day day = moon.getDayForOneDate(new DateTime(2024, 1, 25, 12, 0));
        assertEquals(Enums.MoonPhase.fullmoon, day.geteMoonPhaseNow());
        assertAt("2024-01-25T17:54:00Z", day.getDtMoonPhaseCurrent());
        day = moon.getDayForOneDate(new DateTime(2024, 1, 11, 12, 0));
        assertEquals(Enums.MoonPhase.newmoon, day.geteMoonPhaseNow());
        assertAt("2024-01-11T11:57:00Z", day.getDtMoonPhaseCurrent());
    }

    @Test
    public void monthAndWeekSeries() {
        DateTime january = new DateTime(2024, 1, 15, 0, 0);
        double[] phases = moon.setPhasesForOneMonth(january);
        assertTrue(phases.length >= 12);
        // the full moon of 27 December, then January's new and full moon
        assertEquals(1, phases[0], 0);
        assertEquals(0, phases[2], 0);
        assertAt("2024-01-11T11:57:00Z", Functions.calcDateFromJulianDateUT(phases[3]));
        assertAt("2024-01-25T17:54:00Z", Functions.calcDateFromJulianDateUT(phases[5]));

        double[] signs = moon.setSignsForOneMonth(january);
        assertEquals(Enums.Sign.VI, Functions.getSignFromDegrees(signs[0]));
        assertAt("2023-12-31T11:53:15Z", Functions.calcDateFromJulianDateUT(signs[1]));
        assertAt("2024-01-25T07:36:36Z", Functions.calcDateFromJulianDateUT(signs[12]));
        assertAt("2024-02-01T20:36:52Z", Functions.calcDateFromJulianDateUT(signs[signs.length - 1]));

        StringBuilder week = new StringBuilder();
        for (Day day : moon.getDaysForOneWeek(new DateTime(2024, 1, 25, 12, 0))) {
            week.append(day.getToday().getDayOfMonth()).append(day.geteSignNow()).append(' ');
        }
        assertEquals("22CN 23CN 24CN 25LE 26LE 27VI 28VI ", week.toString());
    }
}
