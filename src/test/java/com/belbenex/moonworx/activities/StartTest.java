/*
 * Tests the splash activity `Start`. With no saved language, it copies the database file into
 * `DataBase.DB_PATH`, opens the language setting and finishes. With a saved language, it starts
 * `ActivityMain` only after a delay of more than 1400 and at most 1600 milliseconds.
 */
package com.belbenex.moonworx.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.belbenex.moonworx.R;
import com.belbenex.moonworx.calculations.DataBase;
import com.belbenex.moonworx.settings.ActivitySettingsDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunCopiesTheDatabaseAndAsksForTheLanguage() {
        Start start = Robolectric.buildActivity(Start.class).setup().get();

        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(ActivitySettingsDetail.class.getName(), next.getComponent().getClassName());
        // The settings detail screen is chosen by the string resource id under "settings_key"; the
        // default 0 would make this fail.
        assertEquals(R.string.language, next.getIntExtra("settings_key", 0));
        assertTrue(start.isFinishing());
        // A non-empty file shows that the copy actually happened.
        assertTrue(new File(DataBase.DB_PATH, "moonworx_v5.sqlite").length() > 0);
    }

    @Test
    public void savedLanguageOpensTheMainScreenAfterTheSplash() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putInt("language", 0).commit();
        Start start = Robolectric.buildActivity(Start.class).setup().get();

        // No activity is started within 1400 ms, but one is started within 200 ms more, which
        // fixes the splash delay between those bounds.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1400, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(null, shadowOf(start).getNextStartedActivity());
        org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
    }
}
