/*
 * Lets the user choose between a 24-hour ("HH:mm") and a 12-hour ("KK:mm a") time pattern and
 * whether the hour has a leading zero, but only when started with a non-zero "settings_key" extra.
 * setContent restores both controls from the default shared preferences. The leading-zero toggle
 * is committed at once, while the hour choice is held in time_pattern, and only onBackPressed
 * joins the two and writes the TimeFormat string.
 */
package com.belbenex.moonworx.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belbenex.moonworx.R;
import com.belbenex.moonworx.activities.ActivityMain;
import com.belbenex.moonworx.calculations.Enums;
import com.belbenex.moonworx.calculations.LanguageHelper;

public class ActivitySetTimeFormat extends AppCompatActivity {
    private int background = 0;
    /**
     * Ordinal of PATTERNS, also used as the child index of rg_hour_format, so the enum order must
     * match the button order in the layout.
     */
    private int time_pattern;
    private boolean showLeadingZero;

    private SharedPreferences sharedPrefs;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int settingsKey = 0;
        if (getIntent().hasExtra("settings_key")) {
            settingsKey = getIntent().getIntExtra("settings_key", 0);
        }
        if (getIntent().hasExtra("background")) {
            background = getIntent().getIntExtra("background", R.mipmap.backwater);
        }
        /* don't allow to start directly */
        if (settingsKey != 0) {
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            editor = sharedPrefs.edit();
            setContent();
        } else {
            Intent intent = new Intent(this, ActivityMain.class);
            intent.putExtra("showSettings", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
            finish();
        }
    }

    private void setContent() {
        setContentView(R.layout.activity_set_timeformat);
        findViewById(R.id.elementBackground).setBackgroundResource(background);
        // set time pattern
        time_pattern = getPatternByString(sharedPrefs.getString(Enums.PREF_KEYS.TimeFormat.getKey(), "HH:mm")).ordinal();

        RadioGroup rgHourFormat = (RadioGroup) findViewById(R.id.rg_hour_format);
        ((RadioButton) rgHourFormat.getChildAt(time_pattern)).setChecked(true);
        rgHourFormat.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the field changes here; the choice is written to the preferences in
                // onBackPressed. An id matching neither case leaves time_pattern as it was.
                switch (checkedId) {
                    case R.id.rb_hour_0_12_KK: {
                        time_pattern = PATTERNS.Hour012.ordinal();
                        break;
                    }
                    case R.id.rb_hour_0_24_HH: {
                        time_pattern = PATTERNS.Hour024.ordinal();
                        break;
                    }
                }
            }
        });
        showLeadingZero = sharedPrefs.getBoolean(Enums.PREF_KEYS.TimeLeadingZero.getKey(), true);
        final CheckBox cbxLeadingZero = (CheckBox) findViewById(R.id.chbox_show_leading_zero);
        cbxLeadingZero.setChecked(showLeadingZero);
        // The label is set to NO only when the box starts unchecked; when it starts checked the
        // layout's own text stays until the first toggle.
        if (!showLeadingZero) {
            cbxLeadingZero.setText(getString(R.string.NO));
        }
        cbxLeadingZero.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showLeadingZero = isChecked;
                if (!showLeadingZero) {
                    cbxLeadingZero.setText(getString(R.string.NO));
                } else {
                    cbxLeadingZero.setText(getString(R.string.YES));
                }
                editor.putBoolean(Enums.PREF_KEYS.TimeLeadingZero.getKey(), showLeadingZero);
                editor.commit();
            }
        });
    }

    enum PATTERNS {
        Hour024("HH:mm"),
        Hour012("KK:mm a");

        private final String pattern;

        PATTERNS(String s) {
            pattern = s;
        }
    }

    /**
     * Any stored string containing "H" means 24-hour; every other string, including "K:mm a",
     * means 12-hour.
     */
    private PATTERNS getPatternByString(String mode) {
        if (mode.contains("H")) {
            return PATTERNS.Hour024;
        } else {
            return PATTERNS.Hour012;
        }
    }

    @Override
    public void onBackPressed() {
        // Dropping the first character turns the doubled hour letter into a single one, giving an
        // hour without padding: "HH:mm" becomes "H:mm", "KK:mm a" becomes "K:mm a".
        String format = PATTERNS.values()[time_pattern].pattern;
        if (!showLeadingZero) {
            format = format.substring(1, format.length());
        }
        editor.putString(Enums.PREF_KEYS.TimeFormat.getKey(), format);
        editor.commit();
        Intent intent = new Intent(this, ActivityMain.class);
        intent.putExtra("showSettings", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        finish();
    }


    /**
     * Reapplies the LanguageHelper language and rebuilds the layout; setContent reads the hour
     * choice from the stored TimeFormat, so the checked hour button is the one last saved on back.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageHelper lh = new LanguageHelper();
        Configuration conf = lh.setLanguage(getApplicationContext());
        getResources().updateConfiguration(conf, null);
        setContent();
    }
}
