package com.belbenex.moonworx;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class Constants {

    public static final TYPE VERSION = TYPE.LITE;
    public enum TYPE { LITE, PRO };

    /**
     * Evaluated once when the class loads, so the window is two days either side of that moment,
     * not of the current time.
     */
    public static DateTime minDate = DateTime.now().minusDays(2);
    public static DateTime maxDate = DateTime.now().plusDays(2);

    public static ArrayList<int[]> settingItems = new ArrayList<>();

    static private int[] settingItems1 = {
            R.string.general,
            R.string.language,

    };

    static private int[] settingItems4 = {
            R.string.appearance,
            R.string.date_format,
            R.string.time_format,
            R.string.start_of_week,

    };

    public static ArrayList<int[]> settingColorItems = new ArrayList<>();

    public static void buildColorItems() {
    }

    /**
     * Clears first so repeated calls rebuild the list instead of appending duplicate groups; each
     * entry is one group of string resource ids.
     */
    public static void buildSettingItems() {

        settingItems.clear();
        settingItems.add(settingItems1);
        settingItems.add(settingItems4);

    }
}
