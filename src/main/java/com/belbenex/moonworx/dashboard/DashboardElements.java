/*
 * Lists every dashboard card type with its display title, its horizontal and vertical size, a
 * numeric id, a layout resource and an isDefault flag.
 */
package com.belbenex.moonworx.dashboard;

import com.belbenex.moonworx.R;

public class DashboardElements {

    /**
     * Constructor arguments run title, horizontal size, vertical size, id, layout, isDefault, so
     * DailyViewMedium gets hSize 4 and vSize 3. The ids 0 to 16 follow declaration order, so each
     * id equals its ordinal. The first three pass 0 as their layout, and DashboardAdapter has no
     * case that reads it for them.
     */
    public enum ELEMENT {

        DailyViewBig ("Tagesansicht 4x5",4, 5, 0,0, false),
        DailyViewMedium ("Tagesansicht 4x3",4,3, 1,0, true),
        DailyViewSmall ("Tagesansicht 2x2",2, 2, 2,0, false),
        BiorhythmLinesMonth ("Biorhythmus Wellen 4x3",4,2,3, R.layout.element_biorhythm_lines, true),
        BiorhythmCircles ("Biorhythmus Kreise 3x2",3,2,4, R.layout.element_biorhythm_circles, false),
        BiorhythmBars ("Biorhythmus Kreise 3x2",3,2,5, R.layout.element_biorhythm_bars, false),
        BiorhythmValues ("Biorhythmus 2x2", 2, 2, 6, R.layout.element_biorhythm_values, false),
        BiorhythmLinesWeek ("Biorhythmus 2x1", 1, 1, 7, R.layout.element_biorhythm_small, false),
        SunRiseSet ("Sonnenaufgang 2x1", 2, 1, 8, R.layout.element_sunriseset, true),
        MoonRiseSet("Mondaufgang 2x1",2,1, 9, R.layout.element_moonriseset, true),
        SignNowText("Zeichen Text 2x1", 2,1, 10, R.layout.element_signnow_text, true),
        SignNowImg("Zeichen Bild 2x2",2,2, 11, R.layout.element_signnow_img, false),
        SignNextText("Zeichenwechsel Text 2x1", 2,1, 12, R.layout.element_signnext_text, true),
        SignNextImg("Zeichenwechsel Bild 1x1", 2, 1, 13, R.layout.element_signnext_img, false),
        VoidOfCourse("Mondpause 2x1", 2, 1, 14, R.layout.element_voidofcourse, false),
        MoonPhaseNow("Mondphase Text 2x1",2, 1, 15, R.layout.element_moonphase_now, true),
        MoonPhaseNext("Nächste Mondphase 1x1",1, 1, 16, R.layout.element_moonphase_next, false);

        int vSize;
        int hSize;
        int id;
        int resID;
        String title;
        /**
         * Public and mutable on a singleton constant. The edit adapters write it directly, and the
         * change is seen wherever that constant is used for the rest of the process; it starts
         * from the constructor value.
         */
        public boolean isDefault;

        ELEMENT(String title, int horizontalSize, int verticalSize, int id, int resID, boolean isDefault) {
            this.id = id;
            this.resID = resID;
            this.title = title;
            this.vSize = verticalSize;
            this.hSize = horizontalSize;
            this.isDefault = isDefault;
        }

        /**
         * Reads the same field the adapters assign, so it reports the latest tick rather than the
         * declared value.
         */
        public boolean isDefault() {
            return isDefault;
        }

        public int getResID() {
            return resID;
        }

        public int getId() {
            return id;
        }

        public int gethSize() {
            return hSize;
        }

        public String getTitle() {
            return title;
        }

        public int getvSize() {
            return vSize;
        }


    }


}
