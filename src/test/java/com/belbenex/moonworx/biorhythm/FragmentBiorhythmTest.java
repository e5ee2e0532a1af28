package com.belbenex.moonworx.biorhythm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.belbenex.moonworx.R;
import com.belbenex.moonworx.activities.ActivityMain;
import com.belbenex.moonworx.update.Version;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class FragmentBiorhythmTest {
    private final TimeZone zone = TimeZone.getDefault();
    private final DateTimeZone jodaZone = DateTimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
        DateTimeZone.setDefault(jodaZone);
    }

    static void setZone(String id) {
        TimeZone.setDefault(TimeZone.getTimeZone(id));
        DateTimeZone.setDefault(DateTimeZone.forID(id));
    }

    /** Birth dates are stored as GMT midnight, as AddBiorhythm saves them. */
    static long birth(int year, int month, int day) {
        return new DateTime(year, month, day, 0, 0, DateTimeZone.UTC).getMillis();
    }

    /** After the first run's setup: Anna (favourite), Ben and Cleo, with ids 1 to 3; English texts. */
    static Context threePersons() {
        Context app = RuntimeEnvironment.getApplication();
        new Version(app).writeUpdate();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("language", 0).commit();
        BiorhythmObject[] persons = {new BiorhythmObject("Anna", birth(2000, 1, 1), true, 0),
                new BiorhythmObject("Ben", birth(1985, 7, 4), false, 1),
                new BiorhythmObject("Cleo", birth(2010, 12, 31), false, 2)};
        for (int i = 0; i < 3; i++) persons[i].setId(i + 1);
        new BioPreferences().saveBiorhythms(app, Arrays.asList(persons));
        return app;
    }

    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /** Picks the day in the screen's date picker dialog, which takes it over on cancel. */
    static void pickDay(View screen, int year, int month, int day) {
        screen.findViewById(R.id.showDatePicker).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.moonworxDate)).updateDate(year, month, day);
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagesShowTheSineValuesOfThePickedDayAndADragStepsIt() {
        setZone("UTC");
        threePersons();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class,
                new Intent().putExtra("showBioRhythm", true)).setup().get();
        View screen = main.findViewById(R.id.elementBackground);
        pickDay(screen, 2024, Calendar.MARCH, 10);
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        // 8835 days after 2000-01-01: 100 sin(2 pi t / P) for P 23, 28, 33
        String favorites = texts(pager.getChildAt(0));
        assertEquals("Anna|Sat, 01.01.2000|Feb 24|Mar 10|Mar 26|Body 73|Soul: -22|Mind: -98|", favorites);
        String all = texts(pager.getChildAt(1));
        assertTrue(all, all.contains("Anna") && all.contains("Ben|Thu, 04.07.1985|Body 94|Soul: -62|Mind: 81|"));
        screen.findViewById(R.id.btn_all).performClick();
        assertEquals(1, pager.getCurrentItem());

        // a drag to the right goes back one day: t = 8834
        View curve = pager.getChildAt(0).findViewById(R.id.curvesBiorhythm);
        long t = SystemClock.uptimeMillis();
        curve.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        curve.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 160, 50, 0));
        assertEquals("51 Body", ((TextView) pager.getChildAt(0).findViewById(R.id.txtPhysical)).getText().toString());
        assertEquals("0 Soul", ((TextView) pager.getChildAt(0).findViewById(R.id.txtEmotional)).getText().toString());
    }

    @Test
    public void withoutFavouritesTheFavouritesPageShowsEveryone() {
        Context app = threePersons();
        BiorhythmObject anna = new BioPreferences().getBiorhythmObject(app, 1);
        anna.setFavorite(false);
        new BioPreferences().updateBiorhythm(app, anna);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class,
                new Intent().putExtra("showBioRhythm", true)).setup().get();
        View favorites = ((ViewPager) main.findViewById(R.id.pager)).getChildAt(0);
        assertEquals(3, ((RecyclerView) favorites.findViewById(R.id.bioRhythmElements)).getAdapter().getItemCount());
    }

    @Test
    public void daysCountFromTheBirthDateToTheLocalDayOnBothSidesOfMidnight() {
        Context app = RuntimeEnvironment.getApplication();
        for (String id : new String[]{"Europe/Berlin", "America/New_York"}) {
            setZone(id);
            BioRhythm bio = new BioRhythm(app, null);
            for (int hour : new int[]{0, 23}) {
                Calendar day = Calendar.getInstance();
                day.set(2000, Calendar.JANUARY, 24, hour, 30);
                bio.setBioRhythmValues(app, birth(2000, 1, 1), day, 0, false);
                // 23 days: a whole body period, so body 0; soul and mind by hand
                assertEquals(id + " " + hour, 0, bio.getBioBody());
                assertEquals(-90, bio.getBioSoul());
                assertEquals(-94, bio.getBioSpirit());
            }
        }
    }
}
