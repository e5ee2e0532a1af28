/*
 * Wraps one KEY as a list row. DefaultItem receives the key's preference name and icon, while this
 * class keeps the title resource id, the current value and a selection flag. getDefaultValAsString
 * casts the value according to the key, so any object passed to the constructor or setDefaultVal
 * must have the type that FragmentSettings.getDefaultSettingOf reads for that key.
 */
package com.belbenex.moonworx.settings;

import android.content.Context;

import com.belbenex.moonworx.R;
import com.belbenex.moonworx.biorhythm.BioPreferences;
import com.belbenex.moonworx.biorhythm.BiorhythmObject;
import com.belbenex.moonworx.calculations.Enums;
import com.belbenex.moonworx.calculations.Functions;
import com.belbenex.moonworx.objects.DefaultItem;

import java.util.Locale;

class ItemSettings extends DefaultItem {

    private Keys.KEY key;
    /**
     * Holds the value read from the preferences. Its runtime type depends on the key: Integer,
     * String, double[] or Boolean.
     */
    private Object defaultVal;
    private int titleResId;
    private boolean isSelected = false;

    public ItemSettings(Keys.KEY key, int titleResId, Object defaultVal, int icon) {
        super(key.getPrefKey(), icon);
        this.titleResId = titleResId;
        this.key = key;
        this.defaultVal = defaultVal;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setDefaultVal(Object defaultVal) {
        this.defaultVal = defaultVal;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public Object getDefaultVal() {
        return defaultVal;
    }

    /**
     * Keys without a case here, such as colors, give an empty string.
     */
    public String getDefaultValAsString(Context context) {
        String result = "";
        switch (key) {
            case language:
                result += Functions.getLanguageByValue((int) defaultVal).getAbbrev();
                break;
            case location:
                double [] loc = (double []) defaultVal;
                // Formats {lat, lng} to two decimals with the north and east abbreviation strings;
                // the default locale decides the decimal separator.
                result += String.format(Locale.getDefault(), "%.2f%s/ %.2f%s",
                        loc[0], context.getString(R.string.abbrev_north),
                        loc[1], context.getString(R.string.abbrev_east));
                break;
            case date_format:
            case time_format:
                result += (String) defaultVal;
                break;
            case bio_mode:
                int mode = (int) defaultVal;
                // 0 means sine; any other value means asymmetrical.
                result += mode == 0 ?
                        context.getString(R.string.sine) :
                        context.getString(R.string.asymmetrical);
                break;
            case bio_for_widget:
                int id = (int) defaultVal;
                BiorhythmObject biorhythmObject = new BioPreferences().getBiorhythmObject(context, id);
                // When no biorhythm object exists for the stored id, the text stays empty.
                if (biorhythmObject != null) {
                    result += biorhythmObject.getName();
                }
                break;
            case meals:
                // 0 means all meals; any other value means vegetarian.
                int meal = (int) defaultVal == 0 ?
                        R.string.all_meals :
                        R.string.vegetarian;
                result += context.getString(meal);
                break;
            case start_of_week:
                int day = (int) defaultVal;
                // The stored int is used as an index into WeekDay.values(), so it must lie within
                // the enum's range.
                Enums.WeekDay weekDay = Enums.WeekDay.values()[day];
                result += weekDay.getAbbrev(context);
        }

        return result;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public Keys.KEY getKey() {
        return key;
    }
}
