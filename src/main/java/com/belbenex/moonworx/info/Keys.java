/*
 * Static tables for the info screens: Groups defines the three section headlines, and Items
 * defines each topic with its title string, list icon, detail layout and owning group. The order
 * of Items matters: FragmentInfo lists each group's items in that order, and intents carry the
 * ordinal to ActivityInfoDetail, which decodes it with values().
 */
package com.belbenex.moonworx.info;

import android.content.Context;

import com.belbenex.moonworx.R;

public class Keys {

    /**
     * The order of these constants is the order of the cards in FragmentInfo.
     */
    public enum Groups {
        MOON(R.string.moon),
        ZODIAC(R.string.zodiacSign),
        BIORHYTHM(R.string.biorhythm);

        /**
         * String resource id; callers resolve it with getString.
         */
        private int title;

        Groups(int title) {
            this.title = title;
        }

        public int getTitle() {
            return title;
        }
    }

    /**
     * Adding, removing or reordering constants shifts the ordinals, which changes the topic an
     * ordinal in an intent opens and what FragmentInfo's position 9 check stands for.
     */
    public enum Items {
        AboutTheMoon(R.string.about_the_moon,
                R.mipmap.fullmoon,
                R.layout.info_aboutthemoon,
                Groups.MOON),
        MoonPhases(R.string.moon_phases,
                R.mipmap.decreasing_7,
                R.layout.info_moonphases,
                Groups.MOON),
        AscAndDescMoon(R.string.ascdscmoon,
                R.mipmap.ascending,
                R.layout.info_ascdscmoon,
                Groups.MOON),
        VoidOfCourse(R.string.voc,
                R.mipmap.ic_pause_circle_filled_white_24dp,
                R.layout.info_voc,
                Groups.MOON),
        Signs(R.string.signs,
                R.mipmap.aquarius,
                R.layout.info_zodiacsigns,
                Groups.ZODIAC),
        Elements(R.string.elements,
                R.mipmap.air,
                R.layout.info_elements,
                Groups.ZODIAC),
        Qualities(R.string.day_quality,
                R.mipmap.quality_water,
                R.layout.info_qualities,
                Groups.ZODIAC),
        ImageMap(R.string.info_legend,
                R.mipmap.ic_image_white_24dp,
                R.layout.info_imagelegend,
                Groups.ZODIAC),
        Biorhythm(R.string.info_bioHeadline,
                R.mipmap.key_bio_mode,
                R.layout.info_biorhythm,
                Groups.BIORHYTHM),
        CurveMode(R.string.bio_mode,
                R.mipmap.key_bio_mode_1,
                R.layout.info_biorhythm_modes,
                Groups.BIORHYTHM);

        private int title;
        private int icon;
        private int layout;
        /**
         * Decides which card in FragmentInfo lists this item.
         */
        private Groups group;

        Items(int title, int icon, int layout, Groups group) {
            this.title = title;
            this.icon = icon;
            this.layout = layout;
            this.group = group;
        }

        /**
         * Resolves through the given context, so the title follows that context's current language
         * configuration.
         */
        public String getTitle(Context context) {
            return context.getString(title);
        }

        public Groups getGroup() {
            return group;
        }

        public int getLayout() {
            return layout;
        }

        public int getIcon() {
            return icon;
        }

    }

}
