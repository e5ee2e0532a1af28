/*
 * Hosts the main screen with its navigation drawer: it applies the stored language, builds the
 * toolbar and drawer, and swaps one fragment at a time into the individual_view container. The
 * first fragment comes from intent extras (biorhythm, settings, or the daily view by default), and
 * later ones come from drawer selections or switchToDailyView. The drawer background is kept in
 * the static BACKGROUND, set first from the moon for the current time and later from the sign
 * element of the shown day. Sharing starts with checkStoragePermission and then continues at once
 * or after onRequestPermissionsResult, using the fragment remembered in a field.
 */
package com.belbenex.moonworx.activities;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.belbenex.moonworx.R;
import com.belbenex.moonworx.biorhythm.FragmentBiorhythm;
import com.belbenex.moonworx.calculations.Enums;
import com.belbenex.moonworx.calculations.Functions;
import com.belbenex.moonworx.calculations.LanguageHelper;
import com.belbenex.moonworx.calendar.FragmentCalendar;
import com.belbenex.moonworx.daily.MoonWorx;
import com.belbenex.moonworx.dashboard.FragmentDashboard;
import com.belbenex.moonworx.imprint.FragmentImprint;
import com.belbenex.moonworx.info.FragmentInfo;
import com.belbenex.moonworx.objects.Moon;
import com.belbenex.moonworx.settings.FragmentSettings;

import org.joda.time.DateTime;

public class ActivityMain extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, ActivityCompat.OnRequestPermissionsResultCallback{

    public static String PDFNAME = "moonworx.pdf";
    // current background resource of the drawer
    public static int BACKGROUND = R.mipmap.backwater;

    public static Context CONTEXT;

    public static boolean DEBUG = false;

    private DrawerLayout drawer;
    private NavigationView navigationView;

    public static Enums.Language LANG;

    /**
     * Remembers the fragment that asked for storage permission, because the permission answer
     * arrives later in a separate callback that has no fragment argument.
     */
    private Fragment fragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //Set the language
        // language hepler class is in the calculations package
        LanguageHelper languageHelper = new LanguageHelper();
        // Applied before setContentView so the layout and the toolbar strings inflate in the
        // chosen language.
        Configuration config = languageHelper.setLanguage(getApplicationContext());
        getResources().updateConfiguration(config, null);


        setContentView(R.layout.activity_main);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The two zeros are passed as the open and close description resources.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, 0, 0);
        drawer.setDrawerListener(toggle);
        // Makes the toolbar icon match the drawer's current open or closed state.
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);



        // init the Background
        Moon moon = new Moon(this);
        // Stored in the static field as well as applied, so setBackground and other readers share
        // the current choice.
        BACKGROUND = moon.getBackroundImg(DateTime.now());
        drawer.setBackgroundResource(BACKGROUND);

        // if the instance is called with extras
        handleExtras();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.d("ActivityMain", "onRequestPermissionsResult");

        // Only the first result is checked because the request asks for a single permission; an
        // empty array, as when the dialog is cancelled, shows the toast instead.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            continueSharing(fragment);
        } else {
            Toast.makeText(this, R.string.noStoragePermission, Toast.LENGTH_LONG).show();
        }

    }



    private void handleExtras() {

        FragmentManager mFragMgr = getSupportFragmentManager();

        // A missing extra, or one set to false, falls through to the next branch; if both extras
        // are true, the biorhythm branch wins.
        if ( getIntent().hasExtra("showBioRhythm") && getIntent().getBooleanExtra("showBioRhythm", true)) {

            FragmentBiorhythm fragmentBiorhythm = new FragmentBiorhythm();
            mFragMgr.beginTransaction()
                    .replace(R.id.individual_view, fragmentBiorhythm, fragmentBiorhythm.getTag())
                    .commit();

            setTitle(R.string.biorhythm);

        } else if (getIntent().hasExtra("showSettings") && getIntent().getBooleanExtra("showSettings", true)) {

            FragmentSettings fragmentSettings = new FragmentSettings();
            mFragMgr.beginTransaction()
                    .replace(R.id.individual_view, fragmentSettings, fragmentSettings.getTag())
                    .commit();

            setTitle(R.string.settings);

        } else {
            // default
            MoonWorx moonWorx = new MoonWorx();
            mFragMgr.beginTransaction()
                    .replace(R.id.individual_view, moonWorx, moonWorx.getTag())
                    .commit();

            setTitle(R.string.daily_view);
        }

    }


    // exit strategy
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * With the drawer open, back only closes it; otherwise a first press arms exit and shows a
     * hint, and a second press within 2000 ms finishes the activity and ends the process.
     */
    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            if (doubleBackToExitPressedOnce) {
                finish();
                System.exit(0);
            }

            // The flag is set after the check, so the press that arms it never exits.
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, this.getString(R.string.press_again_for_exit), Toast.LENGTH_SHORT).show();
            // Clears the flag after 2000 ms, so two presses further apart each only show the hint
            // again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);

        }
    }



    @Override
    protected void onDestroy() {

        super.onDestroy();
    }


    /**
     * The update is posted 25 ms after the commit because commit runs asynchronously, and the new
     * fragment needs to be created before doUpdate and getDay are called on it.
     */
    public void switchToDailyView( DateTime date) {

        // Final copy so the delayed runnable can capture it.
        final DateTime currentDay = new DateTime(date);

        FragmentManager mFragMgr = getSupportFragmentManager();
        final MoonWorx moonWorx = new MoonWorx();
        mFragMgr.beginTransaction()
                .replace(R.id.individual_view, moonWorx, moonWorx.getTag())
                .commit();

        setTitle(getString(R.string.daily_view));

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                moonWorx.doUpdate(currentDay);
                moonWorx.setCompareTime(false);
                // The background follows the element of the shown day's sign, and it is stored in
                // BACKGROUND before being applied.
                BACKGROUND = Functions.getBackgroundResource( moonWorx.getDay().geteSignNow().getSignElement());
                setBackground(BACKGROUND);
            }
        }, 25);


    }


    /**
     * Skips the call when drawer is null, which is the case before onCreate has found the layout.
     */
    public void setBackground(int resource) {
        if (drawer!=null) {
            drawer.setBackgroundResource(resource);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        FragmentManager mFragMgr = getSupportFragmentManager();

        // Each case replaces the fragment in individual_view and sets the matching title; an
        // unknown id changes nothing, but the drawer still closes below.
        switch (id) {

            case R.id.nav_dailyview:
                MoonWorx moonWorx = new MoonWorx();
                mFragMgr.beginTransaction()
                        .replace(R.id.individual_view, moonWorx, moonWorx.getTag())
                        .commit();
                setTitle(R.string.daily_view);
                break;

            case R.id.nav_monthview:
                FragmentCalendar fragmentCalendar = new FragmentCalendar();
                mFragMgr.beginTransaction()
                        .replace(R.id.individual_view, fragmentCalendar, fragmentCalendar.getTag())
                        .commit();
                setTitle(R.string.month_view);
                break;

            case R.id.nav_biorhythm:
                FragmentBiorhythm fragmentBiorhythm = new FragmentBiorhythm();
                mFragMgr.beginTransaction()
                        .replace(R.id.individual_view, fragmentBiorhythm, fragmentBiorhythm.getTag())
                        .commit();
                setTitle(R.string.biorhythm);
                break;

            case R.id.nav_settings:
                FragmentSettings fragmentSettings = new FragmentSettings();
                mFragMgr.beginTransaction()
                        .replace(R.id.individual_view, fragmentSettings, fragmentSettings.getTag())
                        .commit();
                setTitle(R.string.settings);
                break;

            case R.id.nav_guide:
                FragmentInfo fragmentInfo = new FragmentInfo();
                mFragMgr.beginTransaction()
                        .replace(R.id.individual_view, fragmentInfo, fragmentInfo.getTag())
                        .commit();
                setTitle(R.string.info);
                break;

            case R.id.nav_about:
                    FragmentImprint fragmentImprint = new FragmentImprint();
                mFragMgr.beginTransaction()
                            .replace(R.id.individual_view, fragmentImprint, fragmentImprint.getTag())
                            .commit();
                    setTitle(R.string.imprint);
                break;

            case R.id.nav_dashboard:
                FragmentDashboard fragmentDashboard = new FragmentDashboard();
                mFragMgr.beginTransaction()
                        .replace(R.id.individual_view, fragmentDashboard, fragmentDashboard.getTag())
                        .commit();
                setTitle(R.string.dashboard);
                break;

            default:

        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        // Returning true marks the item as handled and shows it as selected.
        return true;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Stetzen der Sprache
        LanguageHelper languageHelper = new LanguageHelper();
        // Reapplies the stored language so that a system configuration change does not bring back
        // the device locale.
        Configuration config = languageHelper.setLanguage( getApplicationContext() );
        getResources().updateConfiguration(config, null);
    }



    /**
     * Below API 23 permissions are granted at install, so sharing goes on at once; otherwise a
     * missing permission is requested with code 1 and sharing resumes in
     * onRequestPermissionsResult.
     */
    public void checkStoragePermission(Fragment fragment) {

        this.fragment = fragment;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            continueSharing(fragment);
            return;
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE} , 1);
                return;
            } else {
                continueSharing(fragment);
                return;
            }
        }

    }

    private void continueSharing(Fragment fragment) {

        // A null fragment does nothing; for a MoonWorx fragment this starts the PDF progress.
        if (fragment != null && fragment instanceof MoonWorx) {
            final MoonWorx moonWorx = (MoonWorx) fragment;
            moonWorx.startPDFProgess();

        } else if (fragment != null && fragment instanceof FragmentBiorhythm) {

        }
    }
}
