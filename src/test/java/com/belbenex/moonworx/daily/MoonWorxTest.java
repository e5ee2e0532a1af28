/*
 * Drives the daily view inside a fully started ActivityMain under Robolectric, with Joda's clock
 * frozen and both the java.util and Joda default zones set to Europe/Berlin, so every expected
 * time string is fixed. setUp narrows the static Constants.minDate and maxDate to two days either
 * side of the frozen instant, records the version and stores language 0, all before the activity
 * is built. tearDown restores the clock, the window and both zones, because they are static and
 * would otherwise leak into later tests. The tests read views through texts and tap, and advance
 * time by idling the main looper.
 */
package com.belbenex.moonworx.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.belbenex.moonworx.Constants;
import com.belbenex.moonworx.R;
import com.belbenex.moonworx.activities.ActivityMain;
import com.belbenex.moonworx.objects.Day;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The daily view in Europe/Berlin on 2024-01-25 at 12:00:30: the full moon in Leo, exact at 18:54.
 */
@RunWith(RobolectricTestRunner.class)
public class MoonWorxTest {

    /**
     * Captured when the instance is created, before setUp changes them, so tearDown can restore
     * whatever default zones the JVM started with.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final DateTimeZone jodaZone = DateTimeZone.getDefault();
    /**
     * Originals of the static date window that setUp overwrites and tearDown puts back.
     */
    private final DateTime minDate = Constants.minDate, maxDate = Constants.maxDate;
    private ActivityController<ActivityMain> controller;
    private ActivityMain main;
    private MoonWorx moonWorx;

    @Before
    public void setUp() {
        // Both defaults are set so that java.util and Joda calendars agree on local time; the
        // asserted times such as 08:36 hold only in this zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        DateTimeZone.setDefault(DateTimeZone.forID("Europe/Berlin"));
        // Built after the zone change, so this is 12:00:30 Berlin time; the 30 seconds matter for
        // the window edge checked in dayNavigationStaysInsideTheWindow.
        DateTime now = new DateTime(2024, 1, 25, 12, 0, 30);
        DateTimeUtils.setCurrentMillisFixed(now.getMillis());
        // as if Constants had loaded now
        Constants.minDate = now.minusDays(2);
        // The window runs from 23.01. 12:00:30 to 27.01. 12:00:30.
        Constants.maxDate = now.plusDays(2);
        // Written before the activity is built, so its startup finds the version already recorded.
        new Version(RuntimeEnvironment.getApplication()).writeUpdate();
        // commit rather than apply, so the value is stored before setup() runs; language 0 gives
        // the English strings asserted below.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putInt("language", 0).commit();
        // setup() takes the activity through create, start, resume and visible, so the fragment's
        // views are already filled when each test starts.
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        main = controller.get();
        // The daily fragment sits in the individual_view container; the refresh and PDF tests call
        // it directly.
        moonWorx = (MoonWorx) main.getSupportFragmentManager().findFragmentById(R.id.individual_view);
    }

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
        Constants.minDate = minDate;
        Constants.maxDate = maxDate;
        TimeZone.setDefault(zone);
        DateTimeZone.setDefault(jodaZone);
    }

    /**
     * Joins the texts of the given views with '|' in argument order, so views showing A and B give
     * "A|B".
     */
    private String texts(int... ids) {
        String shown = "";
        for (int id : ids) shown += (shown.isEmpty() ? "" : "|") + ((TextView) main.findViewById(id)).getText();
        return shown;
    }

    /**
     * Idles the main looper after the click so posted work such as fragment changes, dialogs and
     * toasts has run before the assertions.
     */
    private void tap(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void todayTab() {
        // Moon set comes before moon rise here because on this day the moon sets in the morning
        // and rises in the afternoon.
        assertEquals("Full moon|in Leo|Descending moon|In this sign since Thu, 25.01.2024, 08:36"
                        + "|Void of course from Fri, 26.01.2024, 22:19|Next sign Virgo on Sat, 27.01.2024, 20:11"
                        + "|Set 08:14\nRise 16:27|Rise 07:50\nSet 17:01",
                texts(R.id.headlinePhaseNow, R.id.signNow, R.id.asc_desc, R.id.txtPhaseNowSubline, R.id.vocFrom,
                        R.id.signNext, R.id.moonRiseSet, R.id.sunRiseSet));
        // Tapping the phase text starts a view of the store details URI for the app's package.
        tap(R.id.txtPhaseNow);
        assertEquals(Uri.parse("market://details?id=com.belbenex.moonworx"), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void tipsTabRatesTheActivitiesForFullMoonInLeo() {
        tap(R.id.btn_texts);
        RecyclerView list = main.findViewById(R.id.cardCategories);
        StringBuilder shown = new StringBuilder();
        // Only rows the RecyclerView has laid out are read, so the expected string needs all three
        // headers and nine activities to fit on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Header rows carry no tag and show a category name; activity rows carry their
            // ItemText as tag, printed as headline:rating.
            shown.append(row.getTag() == null ? ((TextView) row.findViewById(R.id.category)).getText()
                    : ((ItemText) row.getTag()).getHeadline() + ":" + ((ItemText) row.getTag()).getRating()).append(' ');
        }
        assertEquals("Garden Watering:Positive Weeding:Neutral Sowing:None Health Haircut:Positive Massage:Neutral "
                + "Fasting:Negative Household Cleaning windows:Positive Airing rooms:Neutral Washing:None ", shown.toString());
    }

    @Test
    public void qualityTabAndItsBuyDialog() {
        tap(R.id.btn_quality);
        assertEquals("Fire|Fruit day|Fruit|Protein|Circulation|Heart and back|Camel", texts(R.id.txtElement,
                R.id.txtQuality, R.id.txtPlants, R.id.txtFood, R.id.txtOrgan, R.id.txtBodyzone, R.id.txtYoga));
        // The element icon opens the full-version dialog; its title is compared with the resource
        // so the check doesn't hang on the wording.
        tap(R.id.iconElement);
        assertEquals(main.getString(R.string.titleGetFull), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void dayNavigationStaysInsideTheWindow() {
        // 25 to 26 to 27; the third tap would give 28.01. 12:00, which is after maxDate 27.01.
        // 12:00:30, so the date stays and the error toast shows.
        tap(R.id.goToTomorrow);
        tap(R.id.goToTomorrow);
        tap(R.id.goToTomorrow);
        assertEquals("Sat, 27.01.2024", texts(R.id.date_view));
        assertEquals(main.getString(R.string.error_message), ShadowToast.getTextOfLatestToast());
        // Back to 25.01., then one day back to 24.01.
        tap(R.id.goToToday);
        tap(R.id.goToYesterday);
        // switchDay drops the seconds: 23.01. 12:00:00 is not after minDate 23.01. 12:00:30
        tap(R.id.goToYesterday);
        assertEquals("Wed, 24.01.2024", texts(R.id.date_view));

        // Cancelling the dialog still applies the picked date, as the assertions below show;
        // DatePicker months start at 0, so 0 is January.
        tap(R.id.showDatePicker);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.moonworxDate)).updateDate(2024, 0, 26);
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Fri, 26.01.2024", texts(R.id.date_view));
        // On 26.01. the full moon is past, so the headline changes to the waning phase.
        assertEquals("Waning moon", texts(R.id.headlinePhaseNow));
    }

    @Test
    public void refreshesItselfAtTheNextEvent() {
        // the exact full moon at 18:54 comes before midnight, the void of course and the sign change
        Day shown = moonWorx.getDay();
        // 6:53:30 from 12:00:30 brings the looper to 18:54:00, just short of the event, so the
        // shown Day must still be the same object.
        ShadowLooper.idleMainLooper(6 * 3600 + 53 * 60 + 30, TimeUnit.SECONDS);
        assertSame(shown, moonWorx.getDay());
        // The looper's clock and Joda's frozen clock move separately, so the wall clock is set
        // just past the event before the looper steps one more second for the scheduled refresh to
        // run.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 1, 25, 18, 54, 2).getMillis());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A different Day object shows the fragment recomputed.
        assertNotSame(shown, moonWorx.getDay());
        // then midnight, the full moon being past
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 1, 26, 0, 0, 2).getMillis());
        // 5:05:59 takes the looper from 18:54:01 to exactly midnight, where the day change must
        // redraw the date line.
        ShadowLooper.idleMainLooper(5 * 3600 + 5 * 60 + 59, TimeUnit.SECONDS);
        assertEquals("Fri, 26.01.2024", texts(R.id.date_view));
    }

    @Test
    public void refreshesNeitherTwiceAfterARotationNorWhilePausedButAgainOnResume() {
        // A configuration change is delivered first, so any timer it sets up again must also be
        // stopped by the pause.
        moonWorx.onConfigurationChanged(main.getResources().getConfiguration());
        controller.pause();
        Day shown = moonWorx.getDay();
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 1, 25, 18, 54, 2).getMillis());
        // Seven hours of looper time pass the 18:54 event while paused, yet the Day must stay the
        // same object.
        ShadowLooper.idleMainLooper(7, TimeUnit.HOURS);
        assertSame(shown, moonWorx.getDay());
        controller.resume();
        // After resume, one minute is enough for the overdue refresh to run.
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertNotSame(shown, moonWorx.getDay());
    }

    @Test
    public void sharesTheDayAsPdf() throws Exception {
        // as on a phone, Documents lies in the external storage root
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // AsyncTask work runs on the calling thread, so the PDF is written before the looper is
        // idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A fake app that accepts ACTION_SEND of application/pdf, so the share intent has
        // somewhere to resolve.
        ComponentName share = new ComponentName("share.app", "Share");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "application/pdf");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(share, filter);
        moonWorx.startPDFProgess();
        shadowOf(Looper.getMainLooper()).idle();

        // The started intent is a chooser that wraps the send intent in EXTRA_INTENT.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("content://com.belbenex.moonworxlite/moonworx/moonworx.pdf"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        File pdf = new File(Environment.getExternalStorageDirectory(), "Documents/MoonWorx/moonworx.pdf");
        // Every PDF file begins with the five bytes %PDF-.
        byte[] head = new byte[5];
        new FileInputStream(pdf).read(head);
        assertEquals("%PDF-", new String(head));
    }
}
