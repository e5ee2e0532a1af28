/*
 * Lets the user build a date pattern from six choices (field order, weekday, day padding, year
 * shown, year length, month style) plus a divider, and only builds its screen when started with a
 * non-zero "settings_key" extra. setContent restores every control from the default shared
 * preferences and attaches a listener to each. Each listener updates its field, commits that one
 * preference, then calls saveFormat, which runs buildPattern over the fields and commits the
 * combined SimpleDateFormat pattern under the DateFormat key. The divider buttons are labelled by
 * setDateformatExampleList with today's date in each divider, and pressing back saves once more
 * and reopens ActivityMain with "showSettings".
 */
package com.belbenex.moonworx.settings;

import android.content.Context;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ActivitySetDateFormat extends AppCompatActivity {
    /**
     * Drawable id for elementBackground; it stays 0 unless a "background" extra is given, and
     * setBackgroundResource(0) leaves the element without a background.
     */
    private int background = 0;
    private Context context;
    /**
     * Taken once when the activity is created, so the year label and all divider examples format
     * this same instant.
     */
    private Calendar calendar = Calendar.getInstance();
    private SharedPreferences sharedPrefs;
    /**
     * Shared by every listener and saveFormat; each write through it is followed by commit, so the
     * stored values match the screen after each change.
     */
    private SharedPreferences.Editor editor;

    /**
     * Working copies of the stored preferences: buildPattern reads these fields, not the
     * preferences, which is why each listener assigns its field before calling saveFormat.
     */
    private boolean showWeekday, dayEndian, showYear, yearEndian;
    /**
     * monthEndian is 0, 1 or 2 and serves both as the rg_month_endian child index and as the
     * buildMonth selector; dividerChecked is a DIVIDERS ordinal and the rg_date_divider child
     * index.
     */
    private int monthEndian, dividerChecked;
    private String dateOrder;
    private String yearString;
    private SimpleDateFormat yearFormat;
    private RadioGroup rgDateDivider;
    private CheckBox chboxYearEndian;
    /**
     * Current divider text: buildPattern inserts it between fields and setDateformatExampleList
     * searches for it to swap in the other dividers.
     */
    private String divider;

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
        // The screen is built only when a non-zero "settings_key" extra is present. Otherwise
        // ActivityMain is opened with "showSettings" instead, and this activity closes.
        if (settingsKey != 0) {
            context = this;
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            setContent();
        } else {
            Intent intent = new Intent(this, ActivityMain.class);
            intent.putExtra("showSettings", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Also run again from onConfigurationChanged; that works because every listener has already
     * committed its value, so reading the preferences restores the same state. Each control is
     * checked before its listener is attached, so restoring it does not trigger a save.
     */
    private void setContent() {
        setContentView(R.layout.activity_set_dateformat);
        findViewById(R.id.elementBackground).setBackgroundResource(background);
        editor = sharedPrefs.edit();

        RadioGroup rgDateOrder = (RadioGroup) findViewById(R.id.rg_date_order);
        // set checked button
        dateOrder = sharedPrefs.getString(Enums.PREF_KEYS.DateOrder.getKey(), "DMY");
        // Stored orders DMY, MDY and YMD check children 0, 1 and 2; any other stored value checks
        // the fourth child.
        if (dateOrder.equalsIgnoreCase("DMY")) {
            ((RadioButton) rgDateOrder.getChildAt(0)).setChecked(true);
        } else if (dateOrder.equalsIgnoreCase("MDY")) {
            ((RadioButton) rgDateOrder.getChildAt(1)).setChecked(true);
        } else if (dateOrder.equalsIgnoreCase("YMD")) {
            ((RadioButton) rgDateOrder.getChildAt(2)).setChecked(true);
        } else {
            ((RadioButton) rgDateOrder.getChildAt(3)).setChecked(true);
        }
        rgDateOrder.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_date_order_DMY) {
                    dateOrder = "DMY";
                } else if (checkedId == R.id.rb_date_order_MDY) {
                    dateOrder = "MDY";
                } else if (checkedId == R.id.rb_date_order_YDM) {
                    dateOrder = "YDM";
                } else {
                    dateOrder = "YMD";
                }
                editor.putString(Enums.PREF_KEYS.DateOrder.getKey(), dateOrder);
                editor.commit();
                saveFormat();
                setDateformatExampleList();
            }
        });

        showWeekday = sharedPrefs.getBoolean(Enums.PREF_KEYS.DateShowWeekday.getKey(), false);
        CheckBox cbxShowWeekday = (CheckBox) findViewById(R.id.chbox_show_weekday);
        cbxShowWeekday.setChecked(showWeekday);
        cbxShowWeekday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showWeekday = isChecked;
                editor.putBoolean(Enums.PREF_KEYS.DateShowWeekday.getKey(), showWeekday);
                editor.commit();
                saveFormat();
                setDateformatExampleList();
            }
        });

        dayEndian = sharedPrefs.getBoolean(Enums.PREF_KEYS.DateDayBigEndian.getKey(), true);
        final CheckBox cbxDayEndian = (CheckBox) findViewById(R.id.chbox_day_endian);
        cbxDayEndian.setChecked(dayEndian);
        cbxDayEndian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dayEndian = isChecked;
                editor.putBoolean(Enums.PREF_KEYS.DateDayBigEndian.getKey(), dayEndian);
                editor.commit();
                saveFormat();
                setDateformatExampleList();
            }
        });

        showYear = sharedPrefs.getBoolean(Enums.PREF_KEYS.DateShowYear.getKey(), true);
        CheckBox cbxShowYear = (CheckBox) findViewById(R.id.chbox_show_year);
        cbxShowYear.setChecked(showYear);
        cbxShowYear.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showYear = isChecked;
                editor.putBoolean(Enums.PREF_KEYS.DateShowYear.getKey(), showYear);
                editor.commit();
                saveFormat();
                setDateformatExampleList();
            }
        });

        yearEndian = sharedPrefs.getBoolean(Enums.PREF_KEYS.DateYearBigEndian.getKey(), true);
        chboxYearEndian = (CheckBox) findViewById(R.id.chbox_year_endian);
        // The label shows the year in "yyyy"/"yy" whether or not the year is shown, as the listener
        // below does.
        yearString = yearEndian ? "yyyy" : "yy";
        // Kept as a field so the year listener can switch it with applyPattern instead of making a
        // new formatter.
        yearFormat = new SimpleDateFormat(yearString);
        chboxYearEndian.setText(getString(R.string.year_big_endian, yearFormat.format(calendar.getTime())));
        chboxYearEndian.setChecked(yearEndian);
        chboxYearEndian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                yearEndian = isChecked;
                yearString = yearEndian ? "yyyy" : "yy";
                yearFormat.applyPattern(yearString);
                chboxYearEndian.setText(getString(R.string.year_big_endian, yearFormat.format(calendar.getTime())));
                editor.putBoolean(Enums.PREF_KEYS.DateYearBigEndian.getKey(), yearEndian);
                editor.commit();
                saveFormat();
                setDateformatExampleList();
            }
        });

        // The stored int is used directly as the child index, so it must lie in 0 to 2.
        monthEndian = sharedPrefs.getInt(Enums.PREF_KEYS.DateMonthEndian.getKey(), 0);
        RadioGroup rgMonthEndian = (RadioGroup) findViewById(R.id.rg_month_endian);
        ((RadioButton) rgMonthEndian.getChildAt(monthEndian)).setChecked(true);
        rgMonthEndian.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_month_big_endian) {
                    monthEndian = 0;
                } else if (checkedId == R.id.rb_month_small_endian) {
                    monthEndian = 1;
                } else {
                    monthEndian = 2;
                }
                editor.putInt(Enums.PREF_KEYS.DateMonthEndian.getKey(), monthEndian);
                editor.commit();
                saveFormat();
                setDateformatExampleList();
            }
        });

        // A stored divider other than ".", "-" or "/" leaves dividerChecked at its current value,
        // which is 0 on first creation and so checks the dot button.
        divider = sharedPrefs.getString(Enums.PREF_KEYS.DateDivider.getKey(), ".");
        if (divider.equalsIgnoreCase(".")) {
            dividerChecked = DIVIDERS.DOT.ordinal();
        } else if (divider.equalsIgnoreCase("-")) {
            dividerChecked = DIVIDERS.HYPHEN.ordinal();
        } else if (divider.equalsIgnoreCase("/")) {
            dividerChecked = DIVIDERS.SLASH.ordinal();
        }

        rgDateDivider = (RadioGroup) findViewById(R.id.rg_date_divider);
        ((RadioButton) rgDateDivider.getChildAt(dividerChecked)).setChecked(true);
        rgDateDivider.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_divider_dot) {
                    dividerChecked = DIVIDERS.DOT.ordinal();
                } else if (checkedId == R.id.rb_divider_hyphen) {
                    dividerChecked = DIVIDERS.HYPHEN.ordinal();
                } else {
                    dividerChecked = DIVIDERS.SLASH.ordinal();
                }
                // divider must be updated here because buildPattern inserts it. The example labels
                // are not refreshed: each already shows one of the three dividers, so a new
                // divider leaves them the same.
                divider = DIVIDERS.values()[dividerChecked].letter;
                editor.putString(Enums.PREF_KEYS.DateDivider.getKey(), DIVIDERS.values()[dividerChecked].letter);
                editor.commit();
                saveFormat();
            }
        });

        // This needs rgDateDivider, so it runs only after that group has been found above;
        // listeners fire only on user input, by which time it is set.
        setDateformatExampleList();
    }

    /**
     * Index i serves both as the DIVIDERS ordinal and as the child position in rg_date_divider, so
     * the enum order must match the button order.
     */
    private void setDateformatExampleList() {
        String pattern;
        SimpleDateFormat sdf;
        for (int i = 0; i < 3; i++) {
            // The pattern uses the current divider, which is then replaced by button i's divider;
            // e.g. "dd.MM.yyyy" becomes "dd-MM-yyyy" for i = 1. The weekday prefix "EEE, " holds
            // none of the three dividers, so only field separators change.
            pattern = buildPattern().replace(divider, DIVIDERS.values()[i].letter);
            sdf = new SimpleDateFormat(pattern);
            ((RadioButton) rgDateDivider.getChildAt(i)).setText(sdf.format(calendar.getTime()));
        }
    }

    /**
     * builds the pattern string
     * <p/>
     * first convert the order string to an index list (0 = day, 1 = month, 2 = year),
     * in a loop iterate through the indices and switch, concat it with the divider string
     */
    private String buildPattern() {
        // set the default order
        int[] order = {0, 1, 2};
        // now select the right one
        if (dateOrder.equalsIgnoreCase("DMY")) {
            // Each array lists field codes in display order, e.g. YDM {2, 0, 1} gives year, day,
            // month; an unrecognised order keeps the default {0, 1, 2}.
            order = new int[]{0, 1, 2};
        } else if (dateOrder.equalsIgnoreCase("MDY")) {
            order = new int[]{1, 0, 2};
        } else if (dateOrder.equalsIgnoreCase("YMD")) {
            order = new int[]{2, 1, 0};
        } else if (dateOrder.equalsIgnoreCase("YDM")) {
            order = new int[]{2, 0, 1};
        }

        String format = "";

        if (showWeekday) {
            // The weekday always comes first whatever the order, and carries its own comma and
            // space instead of the divider.
            format += "EEE, ";
        }

        // Dividers stand only between the fields shown, so a hidden year leaves none at either
        // end: DMY gives "dd.MM", YMD gives "MM.dd".
        int start = format.length();
        // start excludes the weekday prefix from the length check, so the first field shown gets
        // no divider before it; e.g. MDY with weekday, unpadded day, monthEndian 2, year "yyyy"
        // and divider "-" gives "EEE, MMM-d-yyyy".
        for (int i = 0; i < 3; i++) {
            if (format.length() > start && (order[i] != 2 || showYear)) {
                format += divider;
            }
            switch (order[i]) {
                case 0:
                    format += buildDay();
                    break;
                case 1:
                    format += buildMonth();
                    break;
                case 2:
                    format += buildYear();
                    break;
            }
        }
        return format;
    }

    /**
     * Ordinals give the order of the rg_date_divider buttons and of the example loop: dot, hyphen,
     * slash.
     */
    enum DIVIDERS {
        DOT("."),
        HYPHEN("-"),
        SLASH("/");

        private final String letter;

        DIVIDERS(String n) {
            letter = n;
        }
    }

    /**
     * An empty result for a hidden year works with buildPattern's divider check to leave no stray
     * divider; "yyyy" gives four digits and "yy" the last two.
     */
    private String buildYear() {
        if (!showYear) return "";

        if (yearEndian) {
            return "yyyy";
        } else {
            return "yy";
        }
    }

    /**
     * 0 gives a two-digit month number, 1 the number without padding, and 2 the abbreviated month
     * name in the default locale.
     */
    private String buildMonth() {
        if (monthEndian == 0) {
            return "MM";
        } else if (monthEndian == 1) {
            return "M";
        } else {
            return "MMM";
        }
    }

    /**
     * "dd" pads the day to two digits, "d" does not.
     */
    private String buildDay() {
        if (dayEndian) {
            return "dd";
        } else {
            return "d";
        }
    }

    /**
     * Stores the whole pattern as built from the fields. It runs after every option change and
     * again on back.
     */
    private void saveFormat() {
        editor.putString(Enums.PREF_KEYS.DateFormat.getKey(), buildPattern());
        editor.commit();
    }

    /**
     * Reapplies the language from LanguageHelper to the resources, then rebuilds the layout so
     * strings and labels use it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageHelper lh = new LanguageHelper();
        Configuration conf = lh.setLanguage(getApplicationContext());
        getResources().updateConfiguration(conf, null);
        setContent();
    }

    @Override
    public void onBackPressed() {
        // Saving here also stores a pattern when no option was changed during this visit.
        saveFormat();
        Intent intent = new Intent(this, ActivityMain.class);
        intent.putExtra("showSettings", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        finish();
    }
}
