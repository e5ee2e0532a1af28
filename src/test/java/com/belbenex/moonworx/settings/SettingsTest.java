/*
 * Drives the settings screens under Robolectric and checks what they show and what they write to
 * the default shared preferences. start builds a screen with the setting's string resource id in
 * the "settings_key" extra. Views are reached either by their shown text through tap(Activity,
 * String) or by id through the private tap, and texts flattens a view tree into "text|" pieces for
 * comparison. prefs, texts, tap(Activity, String) and start are package-visible statics that
 * UnlistedSettingsTest reuses. Preferences are seeded with commit() before a screen is built, so
 * they are already stored when it starts.
 */
package com.belbenex.moonworx.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belbenex.moonworx.R;
import com.belbenex.moonworx.activities.ActivityMain;
import com.belbenex.moonworx.activities.Start;
import com.belbenex.moonworx.calculations.Enums;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Captured before the test runs and put back after it, so a language change that alters the
     * JVM default locale does not carry into later tests.
     */
    private final Locale locale = Locale.getDefault();

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * Walks the tree depth first: a leaf TextView with text adds "text|", other leaves add
     * nothing, and a group adds its children's pieces in order. A row labelled "Sprache" and "de"
     * gives "Sprache|de|", and buttons count too, being TextViews.
     */
    static String texts(View v) {
        if (!(v instanceof ViewGroup)) {
            return v instanceof TextView && ((TextView) v).length() > 0 ? ((TextView) v).getText() + "|" : "";
        }
        String s = "";
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            s += texts(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    /** Taps the row showing the text and returns the activity the tap started. */
    static Intent tap(Activity activity, String text) {
        // Every touchable view whose text contains the string is clicked, not only the first, so
        // the text should be unique on the screen; the result is the next activity Robolectric
        // recorded as started, or null when none was.
        for (View row : activity.getWindow().getDecorView().getTouchables()) {
            if (texts(row).contains(text)) {
                row.performClick();
            }
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    static <T extends Activity> T start(Class<T> screen, int key) {
        // setup() runs the lifecycle through resume and makes the activity visible, so its views
        // and listeners exist before any tap.
        return Robolectric.buildActivity(screen, new Intent().putExtra("settings_key", key)).setup().get();
    }

    private static String tap(Activity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
        // Clicks the ids in order, then returns the date pattern saved after the last click, or
        // null if none has been saved.
        return prefs().getString("date_format", null);
    }

    @Test
    public void settingsListShowsTheStoredValues() {
        // Seeds German, start of week 6 and two literal patterns: "yyyy" renders as the current
        // year and "'t'" as the quoted letter t, so the expected text does not depend on the
        // clock.
        prefs().edit().putInt("language", 1).putInt("start_of_week", 6).putString("date_format", "yyyy")
                .putString("time_format", "'t'").commit();
        Activity main = Robolectric.buildActivity(ActivityMain.class, new Intent().putExtra("showSettings", true)).setup().get();
        // The list shows language 1 as "de" and start of week 6 as "So", Sunday in German.
        assertEquals("Allgemein|Sprache|de|Darstellung|Datumsformat|" + DateTime.now().getYear() + "|Zeitformat|t|Wochenbeginn|So|",
                texts(main.findViewById(R.id.individual_view)));
    }

    @Test
    public void languageChoiceRestartsTheAppInThatLanguage() {
        prefs().edit().putString("date_format", "yyyy").putString("time_format", "HH").commit();
        // Choosing English saves 0 and starts Start, which restarts the app.
        assertEquals(Start.class.getName(), tap(start(ActivitySettingsDetail.class, R.string.language), "English").getComponent().getClassName());
        assertEquals(0, prefs().getInt("language", -1));

        Intent next = tap(start(ActivitySettingsDetail.class, R.string.language), "Deutsch");
        assertEquals(1, prefs().getInt("language", -1));
        // The intent produced by choosing Deutsch builds ActivityMain, which must then show the
        // German title and set the static LANG to DE.
        Activity main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        assertEquals("Einstellungen", main.getTitle());
        assertEquals(Enums.Language.DE, ActivityMain.LANG);
    }

    @Test
    public void eachDateChangeRebuildsAndSavesThePattern() {
        Activity activity = start(ActivitySetDateFormat.class, R.string.date_format);

        // Tapping MDY and then DMY returns to the day-first order and gives the default pattern
        // with the dot divider.
        assertEquals("dd.MM.yyyy", tap(activity, R.id.rb_date_order_MDY, R.id.rb_date_order_DMY));
        RadioGroup dividers = (RadioGroup) activity.findViewById(R.id.rg_date_divider);
        // The third divider option is labelled with today's date written with slashes.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), ((TextView) dividers.getChildAt(2)).getText());
        // Expected "EEE, M-d-yy": the weekday is shown, the day, month and year fields are short,
        // the month comes first, and a hyphen separates the fields.
        assertEquals("EEE, M-d-yy", tap(activity, R.id.chbox_show_weekday, R.id.chbox_day_endian, R.id.chbox_year_endian,
                R.id.rb_month_small_endian, R.id.rb_date_order_MDY, R.id.rb_divider_hyphen));
        // The divider is also saved under its own key.
        assertEquals("-", prefs().getString("date_divider", null));
    }

    @Test
    public void dateDividersStandOnlyBetweenShownFields() {
        Activity activity = start(ActivitySetDateFormat.class, R.string.date_format);

        // The third month option gives the abbreviated month name, MMM.
        assertEquals("dd.MMM.yyyy", tap(activity, ((RadioGroup) activity.findViewById(R.id.rg_month_endian)).getChildAt(2).getId()));
        // Hiding the year removes it together with its divider.
        assertEquals("dd.MMM", tap(activity, R.id.chbox_show_year));
        assertEquals("MMM.dd", tap(activity, R.id.rb_date_order_MDY));
        // YDM with the year hidden leaves only the day and the month, with a single divider
        // between them.
        assertEquals("dd.MMM", tap(activity, R.id.rb_date_order_YDM));
        activity = start(ActivitySetDateFormat.class, R.string.date_format);
        // A freshly built screen labels the year option with an example that uses the current
        // year.
        assertTrue(texts(activity.findViewById(R.id.chbox_year_endian)).contains("(" + DateTime.now().getYear() + ")"));
    }

    @Test
    public void hourFormatIsSavedOnBackAndLeadingZeroAtOnce() {
        Activity activity = start(ActivitySetTimeFormat.class, R.string.time_format);
        // Chooses the 0–11 hour and toggles the leading zero off.
        tap(activity, R.id.rb_hour_0_12_KK, R.id.chbox_show_leading_zero);

        assertEquals("No|", texts(activity.findViewById(R.id.chbox_show_leading_zero)));
        // The leading-zero flag is saved at once, while time_format is written only when back is
        // pressed.
        assertEquals(false, prefs().getBoolean("time_leading_zero", true));
        assertEquals(false, prefs().contains("time_format"));
        activity.onBackPressed();
        // K is the 0–11 hour without a leading zero, and a is the AM/PM marker.
        assertEquals("K:mm a", prefs().getString("time_format", null));

        activity = start(ActivitySetTimeFormat.class, R.string.time_format);
        // The saved hour choice is restored when the screen is reopened.
        assertTrue(((CompoundButton) activity.findViewById(R.id.rb_hour_0_12_KK)).isChecked());
        tap(activity, R.id.rb_hour_0_24_HH, R.id.chbox_show_leading_zero);
        activity.onBackPressed();
        // With the 0–23 hour and the leading zero back on, the saved pattern is HH:mm.
        assertEquals("HH:mm", prefs().getString("time_format", null));
    }

    @Test
    public void formatScreensOpenedWithoutAKeyHandOverToTheSettingsAndClose() {
        // Built without a settings_key extra, each screen starts one carrying showSettings set to
        // true and finishes itself.
        for (Activity activity : new Activity[]{Robolectric.buildActivity(ActivitySetDateFormat.class).setup().get(),
                Robolectric.buildActivity(ActivitySetTimeFormat.class).setup().get()}) {
            assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("showSettings", false));
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void startOfWeekIsSavedAndSettingsReopen() {
        // Language 0 is English, so the toolbar and the row labels are in English.
        prefs().edit().putInt("language", 0).commit();
        Activity activity = start(ActivitySettingsDetail.class, R.string.start_of_week);
        assertEquals("Start of week|", texts(activity.findViewById(R.id.toolbar)));
        assertTrue(tap(activity, "Sunday").getBooleanExtra("showSettings", false));
        // Sunday is stored as 6, the same value that the listing test shows as "So".
        assertEquals(6, prefs().getInt("start_of_week", 0));
    }
}
