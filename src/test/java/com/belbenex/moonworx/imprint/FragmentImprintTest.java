/*
 * Opens the about page from the drawer in languages 0 and 1 and checks the intent each button
 * starts, read back from the shadow activity's queue of started intents. The privacy intent is
 * then used to build ActivityPrivacy and check the text it shows.
 */
package com.belbenex.moonworx.imprint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.belbenex.moonworx.R;
import com.belbenex.moonworx.activities.ActivityMain;
import com.belbenex.moonworx.activities.OpenFromDrawer;
import com.jaredrummler.android.device.DeviceName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentImprintTest {

    /**
     * getNextStartedActivity takes the intent off the queue, so each call sees only the intent
     * from its own tap, or null if the click started nothing.
     */
    private static Intent tap(ActivityMain main, int button) {
        main.findViewById(button).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void eachImprintButtonSendsItsIntent() {
        ActivityMain main = OpenFromDrawer.open(R.id.nav_about, 0);
        TextView about = (TextView) main.findViewById(R.id.info_about);
        assertTrue(about.getText().toString().startsWith("MoonWorx shows the moon for every day."));
        // The about text carries its link as a URLSpan, and the first span is the product page.
        URLSpan[] links = ((Spanned) about.getText()).getSpans(0, about.length(), URLSpan.class);
        assertEquals("https://software.vendor.example/en/products/app-lunar-calendar/", links[0].getURL());

        Intent disclaimer = tap(main, R.id.openDisclaimer);
        assertEquals(Intent.ACTION_VIEW, disclaimer.getAction());
        assertEquals("https://software.vendor.example/en/products/app-lunar-calendar/app-disclaimer/", disclaimer.getDataString());
        assertEquals("https://software.vendor.example/en/products/app-lunar-calendar/", tap(main, R.id.openWebsite).getDataString());

        // Feedback goes through a chooser whose EXTRA_INTENT is the actual send intent.
        Intent chooser = tap(main, R.id.sendFeedback);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{main.getString(R.string.email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback MoonWorx Android 3.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body ends with the device name from the DeviceName library after a German label.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("Gerät: " + DeviceName.getDeviceName()));

        Intent privacy = tap(main, R.id.openPrivacy);
        // The background value is passed on to the privacy screen; 0 is returned when the extra is
        // missing.
        assertEquals(ActivityMain.BACKGROUND, privacy.getIntExtra("background", 0));
        ActivityPrivacy screen = Robolectric.buildActivity(ActivityPrivacy.class, privacy).setup().get();
        assertEquals("Privacy\nAll data stays on this device.", ((TextView) screen.findViewById(R.id.txtPrivacy)).getText().toString());
    }

    @Test
    public void germanOpensTheGermanAddresses() {
        // Language 1 switches both addresses to the German pages.
        ActivityMain main = OpenFromDrawer.open(R.id.nav_about, 1);
        assertEquals("https://software.vendor.example/produkte/app-mondkalender/app-haftungsausschluss/", tap(main, R.id.openDisclaimer).getDataString());
        assertEquals("https://software.vendor.example/produkte/app-mondkalender/", tap(main, R.id.openWebsite).getDataString());
    }
}
