/*
 * Stores the update marker and the language before building the activity, since `ActivityMain`
 * reads them when it starts. It then calls `onNavigationItemSelected` directly with the drawer
 * menu's item and idles the main looper, so the selected fragment is in place when the activity is
 * returned.
 */
package com.belbenex.moonworx.activities;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;

import com.belbenex.moonworx.R;
import com.belbenex.moonworx.update.Version;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: after a first run with the given language, opens the main screen and picks a drawer item. */
public class OpenFromDrawer {

    public static ActivityMain open(int navItem, int language) {
        new Version(RuntimeEnvironment.getApplication()).writeUpdate();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putInt("language", language).commit();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The listener is called directly with the real menu item, bypassing the menu's own
        // dispatch.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(navItem));
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }
}
