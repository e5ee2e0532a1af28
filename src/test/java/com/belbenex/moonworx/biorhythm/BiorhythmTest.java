/*
 * Robolectric tests of the biorhythm feature: the pager screen, the person list with its
 * favourite, delete and reorder actions, the add and edit screen, the detail view with compare,
 * and the ordering rules in BioPreferences. Each test starts from three stored persons in UTC with
 * English texts. Days are counted from a birth date stored as GMT midnight, which is why several
 * tests move the default zone. Screens are checked through `texts`, a flattened string of every
 * TextView in order.
 */
package com.belbenex.moonworx.biorhythm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.belbenex.moonworx.R;
import com.belbenex.moonworx.activities.ActivityMain;
import com.belbenex.moonworx.calculations.LanguageHelper;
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

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class BiorhythmTest {
    /**
     * Saved so `restoreZone` can put back the JVM default that the tests overwrite.
     */
    private final String zone = TimeZone.getDefault().getID();
    private final Context app = RuntimeEnvironment.getApplication();
    private final BioPreferences prefs = new BioPreferences();

    /** After the first run's setup: Anna (favourite), Ben and Cleo with ids 1 to 3, English texts, UTC. */
    @Before
    public void persons() {
        // In UTC, the stored GMT midnights fall on the same local day as the birth date.
        setZone("UTC");
        new Version(app).writeUpdate();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("language", 0).commit();
        BiorhythmObject[] persons = {new BiorhythmObject("Anna", birth(2000, 1, 1), true, 0),
                new BiorhythmObject("Ben", birth(1985, 7, 4), false, 1),
                new BiorhythmObject("Cleo", birth(2010, 12, 31), false, 2)};
        // Fixed ids together with a last id of 3 make the next added person get id 4, as the
        // ordering test expects.
        for (int i = 0; i < 3; i++) persons[i].setId(i + 1);
        prefs.saveBiorhythms(app, Arrays.asList(persons));
        prefs.setLastBiorhythmId(app, 3);
    }

    @After
    public void restoreZone() {
        // Releases the fixed Joda clock set by the midnight test.
        DateTimeUtils.setCurrentMillisSystem();
        setZone(zone);
    }

    private static void setZone(String id) {
        TimeZone.setDefault(TimeZone.getTimeZone(id));
        // Both the java.util and the Joda default are set, since the app code uses both.
        DateTimeZone.setDefault(DateTimeZone.forID(id));
    }

    /** Birth dates are stored as GMT midnight, as AddBiorhythm saves them. */
    private static long birth(int year, int month, int day) {
        return new DateTime(year, month, day, 0, 0, DateTimeZone.UTC).getMillis();
    }

    private static String texts(View v) {
        // Visible texts are appended with a trailing "|", hidden ones as "-|", so the assertions
        // also check visibility; groups are walked depth first in child order.
        if (v instanceof TextView) return ((TextView) v).isShown() ? ((TextView) v).getText() + "|" : "-|";
        String s = "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    private String saved() {
        String s = "";
        // For example, "1Anna* 2Ben 3Cleo " means ids 1 to 3 in stored order with Anna as the
        // favourite.
        for (BiorhythmObject b : prefs.getAllBiorhyms(app)) s += b.getId() + b.getName() + (b.isFavorite() ? "* " : " ");
        return s;
    }

    /** Picks a day in the date picker dialog, which the screen takes over when it is cancelled. */
    private static void pickDay(View screen, int year, int month, int day) {
        screen.findViewById(R.id.showDatePicker).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.moonworxDate)).updateDate(year, month, day);
        dialog.cancel();
        // Idling lets the screen apply the day taken from the cancelled dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The biorhythm screen's pager on 2024-03-10: the favourites page, then the all page. */
    private static ViewGroup biorhythmScreen(Intent intent) {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
        // The date picker button is looked up under `elementBackground`, the screen's root view.
        pickDay(main.findViewById(R.id.elementBackground), 2024, Calendar.MARCH, 10);
        return (ViewGroup) main.findViewById(R.id.pager);
    }

    private static Intent next(Activity activity, Class<?> expected) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Fails unless the next started activity is the expected class; the intent is returned so
        // its extras can be checked or reused.
        assertEquals(expected, shadowOf(next).getIntentClass());
        return next;
    }

    @Test
    public void biorhythmScreenShowsTheSineValuesOfThePickedDayAndADragStepsIt() {
        ViewGroup pager = biorhythmScreen(new Intent().putExtra("showBioRhythm", true));
        // 8835 days after 2000-01-01: 100 sin(2 pi t / P) for P 23, 28, 33; 14129 after 1985-07-04
        View favorites = pager.getChildAt(0);
        assertEquals("Sun, 10.03.2024", ((TextView) pager.getRootView().findViewById(R.id.date_view)).getText().toString());
        // Body 8835 mod 23 = 3, and 100 sin(2π·3/23) = 73.1, shown as 73. Soul 8835 mod 28 = 15
        // gives -22.25, shown as -22. Mind 8835 mod 33 = 24 gives -98.98, shown as -98, so values
        // are cut toward zero rather than rounded.
        assertEquals("Anna|Sat, 01.01.2000|Feb 24|Mar 10|Mar 26|Body 73|Soul: -22|Mind: -98|", texts(favorites));
        // Ben's body: 14129 mod 23 = 7, and 100 sin(2π·7/23) = 94.2.
        assertTrue(texts(pager.getChildAt(1)).startsWith("Anna|Sat, 01.01.2000|Body 73|Soul: -22|Mind: -98|Ben|Thu, 04.07.1985|Body 94|Soul: -62|Mind: 81|"));

        // a straight drag to the left goes on one day: 8836 days
        View curve = favorites.findViewById(R.id.curvesBiorhythm);
        long t = SystemClock.uptimeMillis();
        // The drag moves 60 pixels left at a constant y within 20 ms; day 8836 gives body 4/23 →
        // 88 and mind 25/33 → -99.9, shown as -99.
        curve.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 50, 0));
        curve.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 50, 0));
        assertTrue(texts(favorites).endsWith("|Feb 25|Mar 11|Mar 27|88 Body|-43 Soul|-99 Mind|"));
    }

    @Test
    public void theShownDayFollowsMidnightOnlyWhileTodayIsShownAndInFront() {
        // The clock is fixed 30 seconds before midnight while today is shown.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 3, 10, 23, 59, 30).getMillis());
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class,
                new Intent().putExtra("showBioRhythm", true)).setup();
        TextView date = main.get().findViewById(R.id.date_view);
        for (Fragment f : main.get().getSupportFragmentManager().getFragments())
            if (f instanceof FragmentBiorhythm) f.onConfigurationChanged(f.getResources().getConfiguration());
        // Paused across midnight: a minute of looper time passes, yet the shown date must not
        // change while paused.
        main.pause();
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 3, 11, 0, 0, 5).getMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals("Sun, 10.03.2024", date.getText().toString());
        main.resume();
        // Resuming after midnight moves the shown day to the new today.
        assertEquals("Mon, 11.03.2024", date.getText().toString());

        // a chosen day stays at midnight and after a pause
        main.get().findViewById(R.id.goToYesterday).performClick();
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 3, 12, 0, 0, 5).getMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
        main.pause().resume();
        // Going to yesterday pins the day, so neither midnight nor a pause and resume moves it.
        assertEquals("Sun, 10.03.2024", date.getText().toString());
    }

    @Test
    public void withNobodySavedTheScreenShowsNoRows() {
        // Clearing the whole preference file removes every stored person.
        app.getSharedPreferences(BioPreferences.PREFS_NAME, 0).edit().clear().commit();
        ViewGroup pager = biorhythmScreen(new Intent().putExtra("showBioRhythm", true));
        assertEquals(0, ((RecyclerView) pager.getChildAt(0).findViewById(R.id.bioRhythmElements)).getAdapter().getItemCount());
    }

    @Test
    public void daysCountFromTheBirthDateToTheLocalDayOnBothSidesOfMidnight() {
        for (String id : new String[]{"Europe/Berlin", "America/New_York"}) {
            setZone(id);
            // At 00:30 in Berlin, 24 January is 23 January 23:30 UTC, only 22 whole days after the
            // stored UTC birth; at 23:30 in New York it is 25 January 04:30 UTC, 24 days. Both
            // hours must still give 23, so the count runs between local days. Soul 23/28 → -90 and
            // mind 23/33 → -94.
            BioRhythm bio = new BioRhythm(app, null);
            for (int hour : new int[]{0, 23}) {
                Calendar day = Calendar.getInstance();
                day.set(2000, Calendar.JANUARY, 24, hour, 30);
                bio.setBioRhythmValues(app, birth(2000, 1, 1), day, 0, false);
                // 23 days: a whole body period
                assertEquals(id + " " + hour, "0 -90 -94", bio.getBioBody() + " " + bio.getBioSoul() + " " + bio.getBioSpirit());
            }
        }
    }

    @Test
    public void personListTogglesTheStarDeletesOnASwipeOpensAPersonAndSavesOnBack() {
        setZone("America/New_York"); // where the stored GMT birth midnights fall on the day before
        EditBiorhythms edit = Robolectric.buildActivity(EditBiorhythms.class).setup().get();
        RecyclerView list = (RecyclerView) edit.findViewById(R.id.bioList);
        // In New York the stored GMT midnights are the evening before, yet the list still shows
        // 01.01.2000, so the dates are not shifted into the local zone.
        assertEquals("Anna|Sat, 01.01.2000|Ben|Thu, 04.07.1985|Cleo|Fri, 31.12.2010|", texts(list));
        // This toggles Anna's star off, but `saved()` still shows "1Anna*" until back is pressed,
        // so list changes are stored only on back.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fav_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Called directly, as ItemTouchHelper would call it after a right swipe on Ben.
        edit.simpleCallbackItemTouchHelper.onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.RIGHT);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Biorhythm of Ben delete?", shadowOf(confirm).getMessage().toString());
        // The neutral button confirms the delete; afterwards position 1 is Cleo, which is why the
        // opened person id below is 3.
        confirm.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.name).performClick();
        assertEquals(3, next(edit, AddBiorhythm.class).getIntExtra("biorhythmID", -1));
        // The add button shows a dialog titled `R.string.titleGetFull`.
        edit.findViewById(R.id.btn_add).performClick();
        assertEquals(app.getString(R.string.titleGetFull), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("1Anna* 2Ben 3Cleo ", saved());

        edit.onBackPressed();
        assertEquals("1Anna 3Cleo ", saved());
        // with no favourite left, the favourites page shows everyone; the all page has two columns in landscape
        RuntimeEnvironment.setQualifiers("+land");
        // The intent that back started for `ActivityMain` is reused to build the biorhythm screen.
        ViewGroup pager = biorhythmScreen(next(edit, ActivityMain.class));
        // Two rows on the favourites page are both remaining persons, since Anna's star was
        // cleared.
        assertEquals(2, ((RecyclerView) pager.getChildAt(0).findViewById(R.id.bioRhythmElements)).getAdapter().getItemCount());
        RecyclerView all = (RecyclerView) pager.getChildAt(1).findViewById(R.id.bioRhythmElements);
        assertEquals(2, ((GridLayoutManager) all.getLayoutManager()).getSpanCount());
    }

    @Test
    public void aDragPastSeveralRowsPutsThePersonWhereItWasDropped() {
        EditBiorhythms edit = Robolectric.buildActivity(EditBiorhythms.class).setup().get();
        RecyclerView list = (RecyclerView) edit.findViewById(R.id.bioList);
        RecyclerView.ViewHolder anna = list.findViewHolderForAdapterPosition(0), cleo = list.findViewHolderForAdapterPosition(2);
        // what ItemTouchHelper calls when the dragged row is dropped on a row two places down
        if (edit.simpleCallbackItemTouchHelper.onMove(list, anna, cleo))
            edit.simpleCallbackItemTouchHelper.onMoved(list, anna, 0, cleo, 2, 0, 0);
        edit.onBackPressed();
        // Anna moves from first to last and keeps her star; the new order is stored on back.
        assertEquals("2Ben 3Cleo 1Anna* ", saved());
    }

    @Test
    public void addBiorhythmSavesTheChangedPersonAndReturnsToTheBiorhythmScreen() {
        setZone("America/New_York");
        // Id 2 is Ben.
        AddBiorhythm add = Robolectric.buildActivity(AddBiorhythm.class,
                new Intent(app, AddBiorhythm.class).putExtra("biorhythmID", 2)).setup().get();
        assertEquals(View.GONE, add.findViewById(R.id.btn_delete).getVisibility());
        EditText name = (EditText) add.findViewById(R.id.bioName);
        DatePicker date = (DatePicker) add.findViewById(R.id.bioDate);
        // DatePicker months are 0-based, so 6 is July; the day is still 4 in New York, so the
        // picker shows the stored date.
        assertEquals("Ben 1985 6 4", name.getText() + " " + date.getYear() + " " + date.getMonth() + " " + date.getDayOfMonth());
        name.setText("Benno");
        date.updateDate(1986, Calendar.FEBRUARY, 3);
        // This toggles Ben to a favourite.
        add.findViewById(R.id.is_favorite).performClick();
        add.findViewById(R.id.btn_saveBiorhythm).performClick();

        assertTrue(next(add, ActivityMain.class).getBooleanExtra("showBioRhythm", false) && add.isFinishing());
        assertEquals("1Anna* 2Benno* 3Cleo ", saved());
        // Dividing and multiplying by 60000 drops the seconds and milliseconds; what remains must
        // be the GMT midnight of the new date even in New York.
        assertEquals(birth(1986, 2, 3), prefs.getBiorhythmObject(app, 2).getDate().getTime() / 60000 * 60000);
    }

    @Test
    public void detailSwitchesTheModeAddsCurvesAndComparesWithASecondPerson() {
        new LanguageHelper().setLanguage(app); // as ActivityMain did before a row tap opens the detail
        Activity detail = Robolectric.buildActivity(ActivityBiorhythmDetail.class,
                new Intent(app, ActivityBiorhythmDetail.class).putExtra("biorhythmID", 1)).setup().get();
        View screen = detail.findViewById(R.id.elementBackground), values = detail.findViewById(R.id.shareView);
        pickDay(screen, 2024, Calendar.MARCH, 10);
        // The shown values are the same as on the pager screen for the same day: body 73, mind
        // -98, soul -22.
        assertEquals("-|Feb 24|Mar 10|Mar 26|Anna||73|-|-98|-|-22|-|-|-|-|-|-|-|-|-|-|-|", texts(values));
        // Kept so the switch to the asymmetrical mode can be seen to change the body text.
        String sineText = texts(detail.findViewById(R.id.txtBody));

        // asymmetrical: day 8835 is day 13 of 22 (body), 6 of 27 (soul), 3 of 32 (mind), 47 of 52 (mental)
        screen.findViewById(R.id.btn_switchBioMode).performClick();
        assertTrue(!sineText.equals(texts(detail.findViewById(R.id.txtBody))));
        screen.findViewById(R.id.btn_showAdditionalLines).performClick();
        screen.findViewById(R.id.btn_showAverageLines).performClick();
        screen.findViewById(R.id.btn_compare).performClick();
        RecyclerView persons = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.bioList);
        // Idling lets the compare dialog's list bind its rows; position 1 is Ben.
        shadowOf(Looper.getMainLooper()).idle();
        persons.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Ben, day 14129: day 5 of 22 (body)
        assertTrue(texts(values).startsWith("-|Feb 24|Mar 10|Mar 26|Anna|Ben|-35|74|35|-13|72|86|-97|-68|"));

        screen.findViewById(R.id.btn_compare).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.noSecond).performClick();
        screen.findViewById(R.id.goToTomorrow).performClick();
        // The dates move one day forward to the 8836 values: body 4/23 → -50 in this mode.
        assertTrue(texts(values).startsWith("-|Feb 25|Mar 11|Mar 27|Anna||-50|-|45|-|80|-|-98|-|"));
    }

    @Test
    public void personsAreListedByOrderWithNewIdsKeepTheirPlaceOnUpdateAndGoByDateAndName() {
        // Dora gets id 4 from the stored last id and, with order 1 like Ben, is listed after Ben
        // and before Cleo.
        prefs.addNewBiorhythm(app, new BiorhythmObject("Dora", 1000, false, 1));
        assertEquals("1Anna* 2Ben 4Dora 3Cleo ", saved());
        BiorhythmObject anna = prefs.getBiorhythmObject(app, 1);
        // Annie's new order 5 does not move her: an update keeps the person's place.
        anna.setValues("Annie", 1000, false, 5);
        prefs.updateBiorhythm(app, anna);
        assertEquals("1Annie 2Ben 4Dora 3Cleo ", saved());
        // The object passed in has a different id, favourite flag, order and letter case, yet it
        // removes Annie. Dora, who has the same date, stays, so the name takes part in the match.
        prefs.removeBiorhythm(app, new BiorhythmObject("ANNIE", 1000, true, 9));
        assertEquals("2Ben 4Dora 3Cleo ", saved());
    }
}
