/*
 * Defines the settings keys. KEY ties each general setting to its title and description string
 * ids, its value type, its icon and its preference name. COLOR_KEY names the colour settings and
 * reads each colour string from a given SharedPreferences. DATATYPE lists the value kinds that
 * FragmentSettings switches on. The two static lookups find a key by its title string id through a
 * linear search and return null when nothing matches.
 */
package com.belbenex.moonworx.settings;

import android.content.SharedPreferences;
import android.graphics.Color;

import com.belbenex.moonworx.R;

public class Keys {

    public static final String COLOR_PREFS = "color_preferences";

    public static KEY getKeyByValue(int titleResId) {
        KEY[] values = KEY.values();
        for (KEY key : values) {
            if (key.getTitleResId() == titleResId) {
                return key;
            }
        }

        return null;
    }

    /**
     * The first match wins, and each title id is shared by a _1 and a _2 entry, so R.string.body
     * always returns body_1 and never body_2.
     */
    public static COLOR_KEY getColorKeyByValue(int titleResId) {
        COLOR_KEY[] values = COLOR_KEY.values();
        for (COLOR_KEY key : values) {
            if (key.getTitleResId() == titleResId) {
                return key;
            }
        }

        return null;
    }

    public enum KEY {
        language (R.string.language, 0, DATATYPE.tInteger, R.mipmap.key_language, "language"),
        /**
         * Only location and meals carry a description id; the other entries pass 0.
         */
        location (R.string.location, R.string.desc_location, DATATYPE.tPoint, R.mipmap.key_location, "location"),
        meals (R.string.meals, R.string.desc_meals, DATATYPE.tInteger, R.mipmap.key_meals, "meals"),
        bio_mode (R.string.bio_mode, 0, DATATYPE.tInteger, R.mipmap.key_bio_mode, "bio_mode"),
        /**
         * colors is read as a boolean that defaults to false.
         */
        colors (R.string.colors, 0, DATATYPE.tBoolean, R.mipmap.key_colors, "colors"),
        date_format (R.string.date_format, 0, DATATYPE.tString, R.mipmap.ic_today_white_48dp, "date_format"),
        time_format (R.string.time_format, 0, DATATYPE.tString, R.mipmap.ic_watch_later_white_24dp, "time_format"),
        start_of_week (R.string.start_of_week, 0, DATATYPE.tInteger, R.mipmap.ic_date_range_white_48dp, "start_of_week"),
        bio_for_widget (R.string.bio_for_widget, 0, DATATYPE.tInteger, R.mipmap.ic_stars_white_48dp, "bio_for_widget");

        private int titleResId;
        private int descResId;
        private DATATYPE datatype;
        private int icon;
        /**
         * In every entry this equals the constant's name; ItemSettings uses it both as the
         * preference name and as the DefaultItem title.
         */
        private final String prefKey;

        KEY(int titleResId, int descResId, DATATYPE datatype, int icon, String prefKey) {
            this.icon = icon;
            this.titleResId = titleResId;
            this.descResId = descResId;
            this.datatype = datatype;
            this.prefKey = prefKey;
        }

        public int getTitleResId() {
            return titleResId;
        }

        public DATATYPE getDatatype() {
            return datatype;
        }

        public int getIcon() {
            return icon;
        }

        public String getPrefKey() {
            return prefKey;
        }

        public int getDescResId() {
            return descResId;
        }
    }

    public enum COLOR_KEY {
        rating_positive(R.string.rating_positive),
        rating_neutral(R.string.rating_neutral),
        rating_negative(R.string.rating_negative),
        body_1(R.string.body),
        spirit_1(R.string.mind),
        soul_1(R.string.soul),
        average_1(R.string.average),
        mental_1(R.string.mental),
        intuition_1(R.string.intuition),
        awareness_1(R.string.awareness),
        esthetic_1(R.string.esthetic),
        body_2(R.string.body),
        spirit_2(R.string.mind),
        soul_2(R.string.soul),
        average_2(R.string.average),
        mental_2(R.string.mental),
        intuition_2(R.string.intuition),
        awareness_2(R.string.awareness),
        esthetic_2(R.string.esthetic);

        private final int stringResID;
        private int color;

        COLOR_KEY(int stringResID) {
            this.stringResID = stringResID;
        }

        public int getTitleResId() {
            return stringResID;
        }

        public int getColor(SharedPreferences colorPrefs) {
            // Reads the entry named "color_" plus the constant's name, for example "color_body_1".
            // Color.parseColor needs a string such as "#RRGGBB" or "#AARRGGBB", so that entry must
            // exist.
            String colStr = colorPrefs.getString("color_" + toString(), null);
            return Color.parseColor(colStr);
        }

    }

    public enum DATATYPE {
        /**
         * Values of type tDouble are stored and read as floats.
         */
        tString, tInteger, tDouble, tBoolean, tPoint
    }
}
