/*
 * Serves as the launch screen. It first records the app version, then sends the user to the
 * language setting when no language preference is stored yet. Otherwise it waits 1500 ms and opens
 * ActivityMain, closing itself in either case.
 */
package com.belbenex.moonworx.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

import com.belbenex.moonworx.R;
import com.belbenex.moonworx.settings.ActivitySettingsDetail;
import com.belbenex.moonworx.update.Version;

public class Start extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start);

        Version version = new Version(this);
        version.writeUpdate();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // A missing language key marks a first run; NO_HISTORY keeps the settings screen off the
        // back stack, and return skips the delayed start of the main screen.
        if (!prefs.contains("language")) {

            Intent i = new Intent(Start.this, ActivitySettingsDetail.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            i.putExtra("settings_key", R.string.language);
            startActivity(i);

            finish();
            return;
        }

        startMoonWorx();


    }

    private void startMoonWorx() {



        // Keeps the start layout visible for 1500 ms; finish after starting ActivityMain stops the
        // back button from returning here.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                Intent i = new Intent(Start.this, ActivityMain.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();

            }

        }, 1500);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning false means no options menu is shown.
        return false;
    }

}
