/*
 * Collects the app's shared enums: languages, preference keys with defaults, zodiac signs with
 * elements, moon phases, ratings, weekdays, biorhythm modes and meal filters. Several of them
 * build a resource name from a string field and resolve it through Functions.getResource. Sign,
 * MoonPhase and RATING turn their id into a single-bit flag with 1 << id.
 */
package com.belbenex.moonworx.calculations;

import android.content.Context;
import android.content.SharedPreferences;

import com.belbenex.moonworx.R;
import com.belbenex.moonworx.settings.Keys;

import java.util.Locale;

public class Enums {
    public enum Language {
        /**
         * Constructor order is (index, abbrev, lang, country).
         */
        EN(0, "en", Locale.ENGLISH, Locale.US),
        DE(1, "de", Locale.GERMAN, Locale.GERMANY);
        private final Locale country;
        private final Locale lang;
        private final int index;
        private final String abbrev;

        Language(int index, String abbrev, Locale lang, Locale country) {
            this.index = index;
            this.abbrev = abbrev;
            this.lang = lang;
            this.country = country;
        }

        /**
         * Position of the language: 0 for EN and 1 for DE.
         */
        public int getIndex() {
            return index;
        }

        public String getAbbrev() {
            return abbrev;
        }

        public int getIcon(Context context) {
            // Looks up the mipmap named "key_" plus the abbreviation, e.g. key_de for DE.
            return Functions.getResource(context, "key_" + abbrev, "mipmap");
        }

        public Locale getLang() {
            return this.lang;
        }

        public Locale getCountry() {
            return this.country;
        }
    }

    /**
     * Each constant pairs a preference key with a default of mixed type: Integer, String, Boolean,
     * Float or null.
     */
    public enum PREF_KEYS {
        StartOfWeek("start_of_week", 0),
        DateOrder("date_order", "DMY"),
        DateFormat("date_format", "EEE, dd.MM.yyyy"),
        DateDivider("date_divider", "."),
        DateShowWeekday("date_show_weekday", true),
        DateDayBigEndian("date_day_big_endian", true),
        DateShowYear("date_show_year", true),
        DateYearBigEndian("date_year_big_endian", true),
        DateMonthEndian("date_month_endian", 0),
        TimeFormat("time_format", "HH:mm"),
        TimeLeadingZero("time_leading_zero", true),
        Colors("colors", true),
        /**
         * The f suffix boxes these defaults as Float rather than Double, so a cast to float works.
         */
        Latitude("lat", 48.13743f),
        Longitude("lng", 11.57549f),
        /**
         * No default list is given; the value is null, so callers must handle that before casting.
         */
        FavoriteActivities("favorite_activities", null);

        private String key;
        private Object defaultValue;

        PREF_KEYS(String key, Object defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public String getKey() {
            return this.key;
        }

        public Object getDefaultValue() {
            // remember to typecast: (boolean) defaultValue
            return this.defaultValue;
        }
    }

    public enum SignElement {
        fire, earth, air, water
    }

    /**
     * id values run from 4 to 15 in zodiac order, so the flags from getId take bits 4 to 15.
     */
    public enum Sign {
        AR(97, SignElement.fire, "aries", 4),
        TA(98, SignElement.earth, "taurus", 5),
        GE(99, SignElement.air, "gemini", 6),
        CN(100, SignElement.water, "cancer", 7),
        LE(101, SignElement.fire, "leo", 8),
        VI(102, SignElement.earth, "virgo", 9),
        LI(103, SignElement.air, "libra", 10),
        SC(104, SignElement.water, "scorpio", 11),
        SA(105, SignElement.fire, "sagittarus", 12),
        CP(106, SignElement.earth, "capricorn", 13),
        AQ(107, SignElement.air, "aquarius", 14),
        PI(108, SignElement.water, "pisces", 15);
        /**
         * signChar is stored and returned as given, with no other use inside this enum.
         */
        private final int signChar, id;
        private final String signName;
        private final SignElement signElement;

        Sign(int signChar, SignElement e, String name, int id) {
            this.signChar = signChar;
            this.signName = name;
            this.id = id;
            this.signElement = e;
        }

        public int getId() {
            // One bit per sign, e.g. TA with id 5 gives 32 and PI with id 15 gives 32768.
            return 1 << id;
        }

        public int getSignChar() {
            return signChar;
        }

        /**
         * The name is also the resource name, so changing its spelling changes which images
         * getSignImg and getSignImgPdf find, e.g. aries and aries_pdf.
         */
        public String getSignName() {
            return signName;
        }

        public SignElement getSignElement() {
            return signElement;
        }

        public int getSignImg(Context context) {
            return Functions.getResource(context, signName, "mipmap");
        }

        public int getSignImgPdf(Context context) {
            return Functions.getResource(context, signName + "_pdf", "mipmap");
        }
    }

    public enum MoonPhase {
        newmoon(109, "newmoon", 0),
        increasing(111, "increasing", 1),
        fullmoon(110, "fullmoon", 2),
        decreasing(112, "decreasing", 3);

        private final int phaseChar;
        private final String phaseName;
        private final int id;

        MoonPhase(int phaseChar, String name, int id) {
            this.phaseChar = phaseChar;
            this.phaseName = name;
            this.id = id;
        }

        public int getId() {
            // Bits 0 to 3, below those of Sign, e.g. fullmoon with id 2 gives 4.
            return 1 << id;
        }

        public int getPhaseChar() {
            return phaseChar;
        }

        public String getPhaseName(Context context) {
            // Resolves the string resource named by phaseName, so the text follows the context's
            // locale.
            return context.getString(Functions.getResource(context, phaseName, "string"));
        }
    }

    public enum RATING {
        Positive(R.mipmap.icon_positive, Keys.COLOR_KEY.rating_positive, 16),
        Neutral(R.mipmap.icon_normal, Keys.COLOR_KEY.rating_neutral, 17),
        Negative(R.mipmap.icon_negative, Keys.COLOR_KEY.rating_negative, 18),
        /**
         * None has no icon and no color key; getColor checks for it before reading colorKey.
         */
        None(0, null, 1000);

        private final int id;
        private int iconResource;
        private Keys.COLOR_KEY colorKey;

        RATING(int iconResource, Keys.COLOR_KEY colorKey, int id) {
            this.iconResource = iconResource;
            this.colorKey = colorKey;
            this.id = id;
        }

        public int getId() {
            // Positive, Neutral and Negative take bits 16 to 18, e.g. Positive gives 65536.
            return 1 << id;
        }

        public int getIconResource() {
            return this.iconResource;
        }

        public int getColor(SharedPreferences prefs) {
            if(this == None)
                return android.R.color.transparent;
            // The other ratings read their color from the given preferences through their color
            // key.
            return this.colorKey.getColor(prefs);
        }
    }

    public enum WeekDay {
        /**
         * calDay counts Monday as 1 through Sunday as 7, unlike java.util.Calendar, where Sunday
         * is 1 and Monday is 2.
         */
        MO("monday", 1),
        DI("tuesday", 2),
        MI("wednesday", 3),
        DO("thursday", 4),
        FR("friday", 5),
        SA("saturday", 6),
        SO("sunday", 7);
        private final int calDay;
        private final String key;

        WeekDay(String key, int calDay) {
            this.calDay = calDay;
            this.key = key;
        }

        public int getCalDay() {
            return this.calDay;
        }

        public String getKey() {
            return this.key;
        }

        public String getAbbrev(Context context) {
            // Resolves the string named "abbrev_" plus the key, e.g. abbrev_monday.
            return context.getString(Functions.getResource(context, "abbrev_" + key, "string"));
        }
    }

    public enum BioMode {
        sine(0, "sine"),
        asymmetrical(1, "asymmetrical");

        private final int index;
        private final String key;

        BioMode(int index, String key) {
            this.index = index;
            this.key = key;
        }

        public int getIndex() {
            return this.index;
        }

        public String getKey() {
            return this.key;
        }

        public int getIcon(Context context) {
            // The icon name is built from index, not key, e.g. key_bio_mode_1 for asymmetrical.
            return Functions.getResource(context, "key_bio_mode_" + index, "mipmap");
        }
    }

    public enum Meals {
        all(0, "all_meals"),
        vegetarian(1, "vegetarian");

        private final int index;
        private final String key;

        Meals(int index, String key) {
            this.index = index;
            this.key = key;
        }

        public int getIndex() {
            return this.index;
        }

        public String getKey() {
            return this.key;
        }

        public int getIcon(Context context) {
            // As with BioMode, the icon uses index, so vegetarian looks up key_meals_1.
            return Functions.getResource(context, "key_meals_" + index, "mipmap");
        }
    }
}
