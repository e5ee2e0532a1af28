/*
 * Exercises the home-screen widgets. Each test fixes the Joda clock and the Berlin zones, places a
 * widget with place, and checks the views the provider set, the toasts that taps produce, the
 * update alarm and the broadcasts that reschedule it. at pins DateTime.now() through
 * DateTimeUtils, while System.currentTimeMillis keeps the real time, which the biorhythm test
 * relies on. restore frees the clock and resets both zones. Widgets are read back from the shadow
 * AppWidgetManager by id, and alarms from the shadow AlarmManager.
 */
package com.belbenex.moonworx.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbenex.moonworx.R;
import com.belbenex.moonworx.activities.Start;
import com.belbenex.moonworx.biorhythm.BioPreferences;
import com.belbenex.moonworx.biorhythm.BiorhythmObject;
import com.belbenex.moonworx.objects.Moon;
import com.belbenex.moonworx.settings.ActivitySetColors;
import com.belbenex.moonworx.settings.ActivitySettingsDetail;
import com.belbenex.moonworx.update.Version;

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
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Static so that the static helpers can reach it; it is reassigned before each test because
     * Robolectric gives every test a fresh application.
     */
    private static Application app;
    private final TimeZone zone = TimeZone.getDefault();
    private final DateTimeZone jodaZone = DateTimeZone.getDefault();

    @Before
    public void firstRun() {
        app = RuntimeEnvironment.getApplication();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        DateTimeZone.setDefault(DateTimeZone.forID("Europe/Berlin"));
        new Version(app).writeUpdate();
        // void of course from 05:42, Cancer from 10:40
        at(3, 17, 10);
    }

    @After
    public void restore() {
        // Returns Joda's clock to the system clock, so the fixed instant does not carry into other
        // tests.
        DateTimeUtils.setCurrentMillisSystem();
        TimeZone.setDefault(zone);
        DateTimeZone.setDefault(jodaZone);
    }

    /** Places a widget as the home screen does: binds an id and sends the provider its update. */
    private static View place(Class<? extends AppWidgetProvider> provider, int id) throws Exception {
        ComponentName cn = new ComponentName(app, provider);
        // Binding ties the id to the provider in the shadow manager, and the update intent then
        // names only this id.
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(id, cn);
        // onReceive is called on a new instance directly, so only this provider handles the
        // update; the view returned is the one it last set for the id.
        provider.newInstance().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(cn).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
    }

    private static String tap(View widget, int id) {
        widget.findViewById(id).performClick();
        // Idling runs the work the click posted, such as showing a toast; the result is the latest
        // toast's text, or null if none has been shown.
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private static int image(View widget, int id) {
        // Identifies an image by the resource id its drawable was created from.
        return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void assertOpensStart(View widget, int id) {
        widget.findViewById(id).performClick();
        assertEquals(Start.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static DateTime at(int month, int day, int hour) {
        // Fixes only Joda's clock; the returned value is that instant in the Berlin zone.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, month, day, hour, 0).getMillis());
        return DateTime.now();
    }

    private static List<ScheduledAlarm> alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    private static String target(ScheduledAlarm alarm) {
        // The class of the component that the alarm's PendingIntent was built for.
        return shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void smallShowsTheDayAndAnswersTaps() throws Exception {
        View w = place(WidgetProviderSmall.class, 1);

        // At that hour the moon is still in Gemini, an air sign, and already void, so the void
        // icon is shown.
        assertEquals(R.mipmap.gemini, image(w, R.id.imageSign));
        assertEquals(R.mipmap.air, image(w, R.id.imageElement));
        assertEquals(View.VISIBLE, w.findViewById(R.id.imageVoc).getVisibility());
        assertEquals("Waxing moon in Gemini, Ascending moon", tap(w, R.id.imageMoon));
        assertEquals("Void of course", tap(w, R.id.imageVoc));
        assertEquals("Air", tap(w, R.id.imageElement));
        assertOpensStart(w, R.id.imageLaunch);
    }

    @Test
    public void mediumShowsTheDayAndTheWeek() throws Exception {
        View w = place(WidgetProviderMedium.class, 2);

        assertEquals("Waxing moon in Gemini", text(w, R.id.signNow));
        assertEquals(" • Void of course", text(w, R.id.voc));
        assertEquals("Next sign Cancer on Sun, 17.03.2024, 10:40", text(w, R.id.signChange));
        ViewGroup week = w.findViewById(R.id.gridWeek);
        // Seven days, with today, Sunday 17 March, in the fourth cell (three days on either side)
        // and marked by a black background.
        assertEquals(7, week.getChildCount());
        assertEquals("Sun", text(week.getChildAt(3), R.id.dayNumber));
        assertEquals(Color.BLACK, ((ColorDrawable) week.getChildAt(3).getBackground()).getColor());
        assertEquals(R.mipmap.gemini, image(week.getChildAt(3), R.id.signIcon));
        assertOpensStart(w, R.id.layout);
    }

    @Test
    public void largeAddsRiseAndSet() throws Exception {
        View w = place(WidgetProviderLarge.class, 3);

        // The moon's set comes before its rise and the sun's rise before its set, each in local
        // time.
        assertEquals("Set 02:41\nRise 10:01", text(w, R.id.moonRiseSet));
        assertEquals("Rise 06:21\nSet 18:22", text(w, R.id.sunRiseSet));
        assertEquals(7, ((ViewGroup) w.findViewById(R.id.gridWeek)).getChildCount());
        assertOpensStart(w, R.id.layout);
    }

    @Test
    public void biorhythmShowsTheChosenPersonAndFollowsTheSettings() throws Exception {
        View w = place(WidgetProviderBiorhythm.class, 4);
        // No person has been chosen for the widget yet.
        assertEquals("Choose a person in the settings", text(w, R.id.txtBiorhythmName));

        // born six days ago: the values are computed for the real today (in UTC, whole days)
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        DateTimeZone.setDefault(DateTimeZone.UTC);
        // Six days before the real clock, because at does not fix System.currentTimeMillis.
        new BioPreferences().addNewBiorhythm(app, new BiorhythmObject("Anna",
                System.currentTimeMillis() - 6 * 86400000L, false, 2));
        ActivitySettingsDetail settings = Robolectric.buildActivity(ActivitySettingsDetail.class,
                new Intent(app, ActivitySettingsDetail.class).putExtra("settings_key", R.string.bio_for_widget)).setup().get();
        RecyclerView list = settings.findViewById(R.id.recyclerView);
        // The RecyclerView creates its rows only after a measure and a layout; after that the
        // second row is tapped.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(1).performClick();
        // Robolectric hands this update to every provider whose filter matches; the biorhythm one,
        // declared last, draws last
        ShadowLooper.idleMainLooper();

        // The view is read again after the update, because the provider sets a new one.
        w = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(4);
        assertEquals("Anna", text(w, R.id.txtBiorhythmName));
        assertEquals("Body 99", text(w, R.id.txtPhysical));
        assertEquals("Mind 90", text(w, R.id.txtIntellectual));
        assertEquals("Soul 97", text(w, R.id.txtEmotional));
        // The physical value is drawn on its curve colour, here #FFE53935.
        assertEquals(Color.parseColor("#FFE53935"), ((ColorDrawable) w.findViewById(R.id.txtPhysical).getBackground()).getColor());
        // Any toast counts; its wording is not checked.
        assertNotNull(tap(w, R.id.txtPhysical));
        assertOpensStart(w, R.id.imageLaunch);

        // a colour picked on the colours screen reaches the widget when that screen is left
        app.getSharedPreferences("color_preferences", 0).edit().putString("color_body_1", "#FF000000").commit();
        Robolectric.buildActivity(ActivitySetColors.class).setup().get().onBackPressed();
        ShadowLooper.idleMainLooper();
        w = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(4);
        assertEquals(Color.BLACK, ((ColorDrawable) w.findViewById(R.id.txtPhysical).getBackground()).getColor());

        // a row's tap reaches a new provider; after the person was deleted it shows nothing
        new BioPreferences().saveBiorhythms(app, new ArrayList<BiorhythmObject>());
        ShadowToast.reset();
        new WidgetProviderBiorhythm().onReceive(app, new Intent(WidgetProviderBiorhythm.BIO_BODY));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nextAlarmIsTheEarliestComingEvent() {
        Moon moon = new Moon(app);
        // from {month, day, hour}: midnight, void-of-course start, sign change, full moon
        int[][] from = {{3, 15, 10}, {3, 17, 4}, {3, 17, 10}, {3, 25, 4}};
        // Each expected alarm is the earliest event after its starting time: from 15 March 10:00,
        // the next midnight plus one second; from 17 March 04:00, the void start at 05:42:56; from
        // 10:00, the Cancer ingress at 10:40:27; from 25 March 04:00, the full moon at 08:00:20.
        String[] next = {"2024-03-16T00:00:01", "2024-03-17T05:42:56", "2024-03-17T10:40:27", "2024-03-25T08:00:20"};
        for (int i = 0; i < from.length; i++) {
            Scheduler.scheduleUpdate(app, moon.getDayForOneDate(at(from[i][0], from[i][1], from[i][2])), 2);
            // A single alarm after each call shows that a new schedule replaces the earlier one.
            assertEquals(1, alarms().size());
            // The trigger time is read back as Berlin local time, to the second.
            assertEquals(next[i], new DateTime(alarms().get(0).triggerAtTime).toLocalDateTime().toString().substring(0, 19));
        }
    }

    @Test
    public void removingOneSizeCancelsOnlyItsAlarm() throws Exception {
        at(3, 15, 10);
        place(WidgetProviderSmall.class, 1);
        place(WidgetProviderLarge.class, 2);
        // Disabling the small widget must cancel its own alarm and leave the large widget's alarm
        // in place.
        new WidgetProviderSmall().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED)
                .setComponent(new ComponentName(app, WidgetProviderSmall.class)));

        assertEquals(1, alarms().size());
        assertEquals(WidgetProviderLarge.class.getName(), target(alarms().get(0)));
    }

    @Test
    public void bootReschedulesThePlacedWidgetsAndTheAlarmUpdatesThem() throws Exception {
        at(3, 17, 4);
        // Binds a medium widget without sending it an update, so only the boot broadcast can
        // schedule its alarm.
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(7, new ComponentName(app, WidgetProviderMedium.class));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();

        assertEquals(1, alarms().size());
        assertEquals(WidgetProviderMedium.class.getName(), target(alarms().get(0)));
        // 06:00 falls inside the void period, so firing the alarm must redraw the widget with the
        // void note.
        at(3, 17, 6);
        alarms().get(0).operation.send();
        ShadowLooper.idleMainLooper();
        assertEquals(" • Void of course", text(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(7), R.id.voc));
    }
}
