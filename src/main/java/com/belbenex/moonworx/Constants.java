/*
 * Holds app-wide static values: the edition flag, a date window around class-load time, and two
 * lists of int-array groups. Both lists start empty and are filled from the private arrays only
 * when buildSettingItems or buildColorItems runs. Each build clears its list first, so a repeated
 * call gives the same groups instead of duplicates. Every group opens with a string resource, and
 * the entries after it are either more string resources or color key ordinals.
 */
package com.belbenex.moonworx;

import java.util.ArrayList;

import org.joda.time.DateTime;

import com.belbenex.moonworx.settings.Keys;

public class Constants {

    public static final TYPE VERSION = TYPE.LITE;
    public enum TYPE { LITE, PRO };

    /**
     * Computed once, when the class loads, as two days before and after that moment; nothing here
     * refreshes them, so a process that keeps running across days keeps the old window.
     */
    public static DateTime minDate = DateTime.now().minusDays(2);
    public static DateTime maxDate = DateTime.now().plusDays(2);

    /**
     * Empty until buildSettingItems runs; each entry holds only R.string ids, and the first id
     * names the group.
     */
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

    /**
     * Index 0 is a string resource id while the rest are enum ordinals, so code reading a group
     * must treat the first element differently; reordering COLOR_KEY changes which colors these
     * numbers pick.
     */
    static private int[] colorItems1 = {
            R.string.ratings,
            Keys.COLOR_KEY.rating_positive.ordinal(),
            Keys.COLOR_KEY.rating_neutral.ordinal(),
            Keys.COLOR_KEY.rating_negative.ordinal(),
    };

    static private int[] colorItems2 = {
            R.string.first_person,
            Keys.COLOR_KEY.body_1.ordinal(),
            Keys.COLOR_KEY.spirit_1.ordinal(),
            Keys.COLOR_KEY.soul_1.ordinal(),
            Keys.COLOR_KEY.average_1.ordinal(),
            Keys.COLOR_KEY.mental_1.ordinal(),
            Keys.COLOR_KEY.intuition_1.ordinal(),
            Keys.COLOR_KEY.awareness_1.ordinal(),
            Keys.COLOR_KEY.esthetic_1.ordinal(),
    };

    static private int[] colorItems3 = {
            R.string.second_person,
            Keys.COLOR_KEY.body_2.ordinal(),
            Keys.COLOR_KEY.spirit_2.ordinal(),
            Keys.COLOR_KEY.soul_2.ordinal(),
            Keys.COLOR_KEY.average_2.ordinal(),
            Keys.COLOR_KEY.mental_2.ordinal(),
            Keys.COLOR_KEY.intuition_2.ordinal(),
            Keys.COLOR_KEY.awareness_2.ordinal(),
            Keys.COLOR_KEY.esthetic_2.ordinal(),
    };

    /**
     * Clears first, as buildSettingItems does; each group is a title string resource followed by
     * COLOR_KEY ordinals.
     */
    public static void buildColorItems() {

        settingColorItems.clear();
        settingColorItems.add(colorItems1);
        settingColorItems.add(colorItems2);
        settingColorItems.add(colorItems3);

    }

    /**
     * Adds the general group and then the appearance group, so the list order is that order.
     */
    public static void buildSettingItems() {

        settingItems.clear();
        settingItems.add(settingItems1);
        settingItems.add(settingItems4);

    }
}
