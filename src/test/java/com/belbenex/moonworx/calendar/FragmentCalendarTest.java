/*
 * Robolectric tests of the month view at a fixed "today" of 15 March 2024. They cover the grid
 * layout for both week starts, moon phase and sign icons, the per-day ratings for an activity
 * chosen in the chooser dialog, and the day quick view with its add-to-calendar and daily-view
 * buttons. The chosen activity lives in the static `FragmentCalendar.activity`, so a test can set
 * it directly and redraw. Cells are bound outside the RecyclerView by `cells`, and each cell's tag
 * is read back as its CalendarDay. Private members are reached by reflection.
 */
package com.belbenex.moonworx.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belbenex.moonworx.R;
import com.belbenex.moonworx.activities.ActivityMain;
import com.belbenex.moonworx.calculations.Enums;
import com.belbenex.moonworx.daily.ItemActivity;
import com.belbenex.moonworx.daily.MoonWorx;
import com.belbenex.moonworx.update.Version;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FragmentCalendarTest {
    /**
     * Saved so `restore` can put back both default zones after each test.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final DateTimeZone jodaZone = DateTimeZone.getDefault();
    private ActivityMain main;
    private RecyclerView grid;

    @Before
    public void firstRun() {
        setZone("UTC");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("language", 0).commit();
        // The update marker and language 0 make `ActivityMain` open as after a first run.
        new Version(RuntimeEnvironment.getApplication()).writeUpdate();
    }

    @After
    public void restore() {
        DateTimeUtils.setCurrentMillisSystem();
        TimeZone.setDefault(zone);
        DateTimeZone.setDefault(jodaZone);
    }

    /**
     * The fixed clock is built after the zone change, so "noon" is noon in the new zone; a test
     * that calls this again re-pins today there.
     */
    private void setZone(String id) {
        TimeZone.setDefault(TimeZone.getTimeZone(id));
        DateTimeZone.setDefault(DateTimeZone.forID(id));
        // "today" is 15 March 2024, noon
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 3, 15, 12, 0).getMillis());
    }

    /**
     * A start of week of 0 gives a Monday-first header and 6 a Sunday-first one; each call builds
     * a new activity and replaces `main` and `grid`.
     */
    private FragmentCalendar openMonth(int startOfWeek) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("start_of_week", startOfWeek).commit();
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_monthview, 0);
        shadowOf(Looper.getMainLooper()).idle();
        grid = (RecyclerView) main.findViewById(R.id.calenderView);
        return (FragmentCalendar) main.getSupportFragmentManager().findFragmentById(R.id.individual_view);
    }

    /** The grid's cells as the adapter binds them. */
    private List<View> cells() {
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // Each position is bound into a fresh holder, so every cell can be checked whatever is
            // on screen.
            RecyclerView.ViewHolder holder = grid.getAdapter().createViewHolder(grid, 0);
            grid.getAdapter().bindViewHolder(holder, i);
            cells.add(holder.itemView);
        }
        return cells;
    }

    private static CalendarDay day(List<View> cells, int date) {
        for (View cell : cells) {
            CalendarDay day = (CalendarDay) cell.getTag();
            // Blank padding cells are skipped, so a day number maps only to its real date.
            if (day.getType() == CalendarDay.DayType.WithContent && day.getDateOfMonth() == date)
                return day;
        }
        return null;
    }

    private static String header(ActivityMain main) {
        ViewGroup week = (ViewGroup) main.findViewById(R.id.calendarWeek);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < week.getChildCount(); i++)
            s.append(((TextView) week.getChildAt(i)).getText()).append(' ');
        return s.toString().trim();
    }

    /** Opens the (paid) activity chooser and taps its row. */
    private static RecyclerView choose(FragmentCalendar fragment, int row) throws Exception {
        // `showActivityChooserDialog` is private, so it is invoked by reflection.
        Method chooser = FragmentCalendar.class.getDeclaredMethod("showActivityChooserDialog");
        chooser.setAccessible(true);
        chooser.invoke(fragment);
        RecyclerView list = (RecyclerView) fragment.getDialog().findViewById(R.id.categoryAndActivityList);
        // The dialog is never laid out in the test, so the list is measured and laid out by hand,
        // 2000 pixels high, to create the rows to be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        list.getChildAt(row).performClick();
        return list;
    }

    private static int color(View bar) {
        // Assumes the rating bar's background is a ColorDrawable.
        return ((ColorDrawable) bar.getBackground()).getColor();
    }

    @Test
    public void monthGridOfToday() {
        openMonth(0);
        assertEquals("March 2024", ((TextView) main.findViewById(R.id.calenderMonth)).getText().toString());
        assertEquals("Mo Tu We Th Fr Sa Su", header(main));
        // Hidden while the current month is shown.
        assertEquals(View.GONE, main.findViewById(R.id.buttonNext).getVisibility());
        List<View> cells = cells();
        // Friday the 1st after four blank days (26..29 February), 35 cells
        assertEquals(35, cells.size());
        assertEquals(CalendarDay.DayType.Blank, ((CalendarDay) cells.get(3).getTag()).getType());
        assertEquals(1, ((CalendarDay) cells.get(4).getTag()).getDateOfMonth());
        int[][] moon = {{1, R.mipmap.decreasing_5}, {9, R.mipmap.decreasing_12}, {10, R.mipmap.newmoon},
                {11, R.mipmap.increasing_1}, {24, R.mipmap.increasing_12}, {25, R.mipmap.fullmoon}, {26, R.mipmap.decreasing_1}};
        for (int[] m : moon)
            assertEquals("day " + m[0], m[1], day(cells, m[0]).getMoonPhaseImg());
        // 2 March: Scorpio, Sagittarius from 13:56; 3 March: Sagittarius only
        assertEquals(R.mipmap.scorpio, day(cells, 2).getSignImg1());
        assertEquals(R.mipmap.sagittarus, day(cells, 2).getSignImg2());
        assertEquals(R.mipmap.sagittarus, day(cells, 3).getSignImg1());
        assertFalse(day(cells, 3).isSignChange());
        // Only today, the 15th, gets the stroke.
        assertEquals(true, day(cells, 15).isSetStroke());
        assertFalse(day(cells, 14).isSetStroke());
        // the month starts in Scorpio: water
        assertEquals(R.mipmap.backwater, shadowOf(main.findViewById(R.id.elementBackground).getBackground()).getCreatedFromResId());

        openMonth(6);
        assertEquals("Su Mo Tu We Th Fr Sa", header(main));
        // With Sunday first, the Friday 1st moves to index 5.
        assertEquals(1, ((CalendarDay) cells().get(5).getTag()).getDateOfMonth());
    }

    @Test
    public void chosenActivityRatesEachDay() throws Exception {
        FragmentCalendar fragment = openMonth(0);
        // row 0 "Please choose", row 1 the "Garden" header, row 2 "Sowing"
        assertEquals("Garden", ((TextView) choose(fragment, 2).getChildAt(1).findViewById(R.id.category)).getText().toString());
        // Picking a row closes the chooser and stores the choice in the static field.
        assertFalse(fragment.getDialog().isShowing());
        assertEquals("Sowing", FragmentCalendar.activity.getActivity());

        List<View> cells = cells();
        // Sowing: good at waning, neutral at new moon, no effect at full moon
        assertEquals(Enums.RATING.Positive, day(cells, 1).getRating1());
        assertEquals("Good at waning moon.", day(cells, 1).getDescription1());
        // Cell 4 is the 1st, rated positive; cell 13 is the 10th, the new moon, rated neutral,
        // with a different bar colour.
        assertEquals(0xFF2E7D32, color(cells.get(4).findViewById(R.id.rating1)));
        assertEquals(0xFFA15C00, color(cells.get(13).findViewById(R.id.rating1)));
        assertEquals(Enums.RATING.None, day(cells, 25).getRating1());
        // a sign change day rates both signs, each text headed by its sign
        assertEquals(View.VISIBLE, cells.get(5).findViewById(R.id.rating2).getVisibility());
        assertEquals("Sagittarius:\nGood at waning moon.", day(cells, 2).getDescription2());
        assertEquals(View.GONE, cells.get(6).findViewById(R.id.signAndRating2).getVisibility());

        // back to "Please choose": no ratings, bars hidden
        choose(fragment, 0);
        cells = cells();
        // With "Please choose", the rating is null rather than None.
        assertNull(day(cells, 1).getRating1());
        assertEquals(View.INVISIBLE, cells.get(4).findViewById(R.id.rating1).getVisibility());
    }

    @Test
    public void dayQuickViewAddToCalendarAndDailyView() throws Exception {
        // Sign changes move by the zone offset: 13:56 UTC on 2 March is 05:56 in Los Angeles
        // (UTC−8).
        setZone("America/Los_Angeles");
        FragmentCalendar fragment = openMonth(0);
        FragmentCalendar.activity = new ItemActivity("Sowing", 1);
        // After the static activity is set directly, the adapter must be prepared again and the
        // grid redrawn before the ratings appear.
        fragment.prepareMonthAdapter();
        fragment.drawCalendar();
        AdapterCalendarView adapter = (AdapterCalendarView) grid.getAdapter();
        // The quick view is kept in the adapter's private `dialog` field; reading it is the only
        // way to check it when it is not shown.
        Field field = AdapterCalendarView.class.getDeclaredField("dialog");
        field.setAccessible(true);

        // 2 March: Scorpio until 05:56, then Sagittarius
        cells().get(5).performClick();
        // lite: the quick view is filled but not shown
        assertNull(ShadowDialog.getLatestDialog());
        Dialog quick = (Dialog) field.get(adapter);
        assertEquals("Sat, 02.03.2024", ((Toolbar) quick.findViewById(R.id.toolbar)).getTitle().toString());
        String[][] texts = {{"Waning moon", "Scorpio/Sagittarius", "Change at 05:56"},
                {"Waning moon", "Sagittarius", "All day"}, {"New moon exactly at 01:00", "Pisces/Aries", "Change at 17:19"}};
        // Indexes 5, 6 and 13 are 2, 3 and 10 March.
        int[] positions = {5, 6, 13};
        for (int i = 0; i < 3; i++) {
            cells().get(positions[i]).performClick();
            quick = (Dialog) field.get(adapter);
            assertEquals(texts[i][0], ((TextView) quick.findViewById(R.id.txtPhaseNow)).getText().toString());
            assertEquals(texts[i][1], ((TextView) quick.findViewById(R.id.signNow)).getText().toString());
            assertEquals(texts[i][2], ((TextView) quick.findViewById(R.id.signNowSince)).getText().toString());
            // The next-sign image is hidden only on 3 March, which has no sign change.
            assertEquals(i == 1 ? View.GONE : View.VISIBLE, quick.findViewById(R.id.signNextImg).getVisibility());
        }
        cells().get(5).performClick();
        quick = (Dialog) field.get(adapter);
        // The period starts the evening before the chosen day and ends at the sign change.
        assertEquals("from Fri, 01.03.2024, 23:47 to Sat, 02.03.2024, 05:56", ((TextView) quick.findViewById(R.id.vocFrom)).getText().toString());

        // the add-to-calendar buttons: the first sign's part of the day, then the second's
        View button = new View(main);
        // `onClick` dispatches on the view id, so a bare View carrying the button's id stands in
        // for the button.
        button.setId(R.id.btn_into_calendar1);
        adapter.onClick(button);
        Intent event = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals("Sowing", event.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Scorpio:\nGood at waning moon.", event.getStringExtra(CalendarContract.Events.DESCRIPTION));
        // The first sign's event runs from local midnight to the 05:56 change.
        assertEquals(new DateTime(2024, 3, 2, 0, 0).getMillis(), event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(new DateTime(2024, 3, 2, 5, 56).getMillis(), event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        button.setId(R.id.btn_into_calendar2);
        adapter.onClick(button);
        event = shadowOf(main).getNextStartedActivity();
        assertEquals(new DateTime(2024, 3, 2, 5, 56).getMillis(), event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        // The second sign's event runs from the change to 23:59 of the same day.
        assertEquals(new DateTime(2024, 3, 2, 23, 59).getMillis(), event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));

        // open the day in the daily view
        button.setId(R.id.btn_switchToDailyView);
        adapter.onClick(button);
        // 100 ms of looper time lets the posted switch to the daily view complete.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        MoonWorx daily = (MoonWorx) main.getSupportFragmentManager().findFragmentById(R.id.individual_view);
        // The daily view opens on the tapped day, 2 March.
        assertEquals(2, daily.getDay().getToday().getDayOfMonth());
    }
}
