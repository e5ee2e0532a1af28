/*
 * Turns raw astronomical arrays for a single day into display data for the moon calendar screens
 * and PDF pages: phase and sign names, formatted dates, rise/set lines, image resource ids and
 * texts from the database. The full constructor loads preferences, then the sign, then the moon
 * phase, then rise/set, because each later step reads fields the earlier ones fill. setMoonPhases
 * ends by querying the daily text, which needs eSignNow, so the sign must already be set. The
 * short constructor only loads preferences and the shared DataBase helper, and callers then fill
 * the rest through the protected setters. getMoonImages rebuilds the five-image moon strip on each
 * call and also sets the single phase image used by getMoonImagePdf.
 */
package com.belbenex.moonworx.objects;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.preference.PreferenceManager;

import com.belbenex.moonworx.R;
import com.belbenex.moonworx.activities.ActivityMain;
import com.belbenex.moonworx.activities.Start;
import com.belbenex.moonworx.calculations.DataBase;
import com.belbenex.moonworx.calculations.Enums;
import com.belbenex.moonworx.calculations.Functions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class Day {
    /**
     * The two phase dates are the exact phase instants that bound the current period; inside an
     * exact-phase window both hold the same instant.
     */
    protected DateTime dtMoonPhaseCurrent, dtMoonPhaseNext, dtSignNow, dtSignNext, dtVoidOfCourse;
    /**
     * Replaced by the full constructor's argument; the short constructor keeps the creation time
     * unless setToday is called.
     */
    protected DateTime today = DateTime.now();

    protected Enums.Sign eSignNow, eSignNext;
    protected Enums.MoonPhase eMoonPhaseNow, eMoonPhaseNext;

    /**
     * These hold resource ids, not text; the sign-name getters look the ids up again rather than
     * reading these fields.
     */
    private int strSignNow, strSignNext;
    protected String sdf, stf;
    protected double lat, lng;

    /**
     * Each stays null until the setter that fills it runs; the four element descriptions also stay
     * null when the database has no matching row.
     */
    private String strSunRiseSet, strMoonRiseSet, strLongSunRiseSet, strLongMoonRiseSet, txtPhaseNow, txtMeal, foodDesc, elementDesc, plantsDesc, qualityDesc, strDatePhaseNext;
    /**
     * Only ever switched to true, in setSignPhases.
     */
    private boolean voidOfCourse;
    private DataBase dbHelper;
    protected Context context;
    /**
     * Both constructors overwrite this with the context's package name.
     */
    private String packageName = "com.belbenex.moonworx";
    private String lang;
    private Enums.Meals meals;
    private int imgSignNow, imgSignNext, strElement, strDayElement, strFoodElement, strPlantElement, elementImg, qualityImg, fruitsImg, foodImg;

    /**
     * 28 frames indexed by position in the lunar cycle: 0 is new moon, 1 to 13 increasing, 14 full
     * moon, 15 to 27 decreasing; setMoonPhaseImages depends on the length 28 and on 14 being full
     * moon.
     */
    private int[] moonImages = new int[]{
            R.mipmap.newmoon, R.mipmap.increasing_1, R.mipmap.increasing_2, R.mipmap.increasing_3,
            R.mipmap.increasing_4, R.mipmap.increasing_5, R.mipmap.increasing_6, R.mipmap.increasing_7,
            R.mipmap.increasing_8, R.mipmap.increasing_9, R.mipmap.increasing_10, R.mipmap.increasing_11,
            R.mipmap.increasing_12, R.mipmap.increasing_13, R.mipmap.fullmoon,
            R.mipmap.decreasing_1, R.mipmap.decreasing_2, R.mipmap.decreasing_3, R.mipmap.decreasing_4,
            R.mipmap.decreasing_5, R.mipmap.decreasing_6, R.mipmap.decreasing_7, R.mipmap.decreasing_8,
            R.mipmap.decreasing_9, R.mipmap.decreasing_10, R.mipmap.decreasing_11, R.mipmap.decreasing_12,
            R.mipmap.decreasing_13};

    /**
     * Parallel to moonImages, index for index, so a single frame index selects both the screen and
     * the PDF image.
     */
    private int[] moonImagesPdf = new int[]{
            R.mipmap.newmoon_pdf, R.mipmap.increasing_1_pdf, R.mipmap.increasing_2_pdf, R.mipmap.increasing_3_pdf,
            R.mipmap.increasing_4_pdf, R.mipmap.increasing_5_pdf, R.mipmap.increasing_6_pdf, R.mipmap.increasing_7_pdf,
            R.mipmap.increasing_8_pdf, R.mipmap.increasing_9_pdf, R.mipmap.increasing_10_pdf, R.mipmap.increasing_11_pdf,
            R.mipmap.increasing_12_pdf, R.mipmap.increasing_13_pdf, R.mipmap.fullmoon_pdf,
            R.mipmap.decreasing_1_pdf, R.mipmap.decreasing_2_pdf, R.mipmap.decreasing_3_pdf, R.mipmap.decreasing_4_pdf,
            R.mipmap.decreasing_5_pdf, R.mipmap.decreasing_6_pdf, R.mipmap.decreasing_7_pdf, R.mipmap.decreasing_8_pdf,
            R.mipmap.decreasing_9_pdf, R.mipmap.decreasing_10_pdf, R.mipmap.decreasing_11_pdf, R.mipmap.decreasing_12_pdf,
            R.mipmap.decreasing_13_pdf};

    /**
     * Five frame ids for the strip; getMoonImages returns this same array, so each call overwrites
     * what an earlier caller received.
     */
    private int[] moonImageView = new int[5];
    protected int moonImage;
    private int moonImagePdf;

    /**
     * Preferences come first because sdf, stf and lang are read by every later step; the sign
     * comes before the moon because setMoonPhases triggers setTxtPhaseNow, which reads eSignNow.
     */
    public Day(Context context, DateTime today, double[] sign, double[] moon, double[] riseSet) {
        packageName = context.getPackageName();
        this.today = today;
        this.context = context;
        dbHelper = DataBase.getInstance(context);
        setPreferences(context);
        setSignPhases(sign);
        setMoonPhases(moon);
        setRiseSet(riseSet);
    }


    /**
     * Leaves all day data unset; a caller must run the sign and moon setters before using the
     * getters that read them.
     */
    public Day(Context context) {
        this.context = context;
        packageName = context.getPackageName();
        dbHelper = DataBase.getInstance(context);
        setPreferences(context);
    }

    /**
     * riseSet holds four Julian dates in UT, in the order sunrise, sunset, moonrise, moonset, and
     * stf must already be loaded; the line that comes earlier in time is listed first, so a moon
     * that rises at 23:10 and sets at 10:05 gets its set line on top.
     */
    public void setRiseSet(double[] riseSet) {

        DateTime dtSunRise = Functions.calcDateFromJulianDateUT(riseSet[0]);
        DateTime dtSunSet = Functions.calcDateFromJulianDateUT(riseSet[1]);
        DateTime dtMoonRise = Functions.calcDateFromJulianDateUT(riseSet[2]);
        DateTime dtMoonSet = Functions.calcDateFromJulianDateUT(riseSet[3]);

        String tmpSunRise = Functions.getRiseSetDateString(today, dtSunRise, stf);
        String tmpSunSet = Functions.getRiseSetDateString(today, dtSunSet, stf);
        String tmpMoonRise = Functions.getRiseSetDateString(today, dtMoonRise, stf);
        String tmpMoonSet = Functions.getRiseSetDateString(today, dtMoonSet, stf);

        if (dtSunRise.isBefore(dtSunSet)) {
            strSunRiseSet = context.getString(R.string.rise, tmpSunRise) +
                    "\n" + context.getString(R.string.set, tmpSunSet);
            strLongSunRiseSet = context.getString(R.string.sun_rise, tmpSunRise) +
                    "\n" + context.getString(R.string.sun_set, tmpSunSet);
        } else {
            strSunRiseSet = context.getString(R.string.set, tmpSunSet) +
                    "\n" + context.getString(R.string.rise, tmpSunRise);
            strLongSunRiseSet = context.getString(R.string.sun_set, tmpSunSet) +
                    "\n" + context.getString(R.string.sun_rise, tmpSunRise);
        }

        // Same ordering rule for the moon, which more often sets before it rises within the day.
        if (dtMoonRise.isBefore(dtMoonSet)) {
            strMoonRiseSet = context.getString(R.string.rise, tmpMoonRise) +
                    "\n" + context.getString(R.string.set, tmpMoonSet);
            strLongMoonRiseSet = context.getString(R.string.moon_rise, tmpMoonRise) +
                    "\n" + context.getString(R.string.moon_set, tmpMoonSet);
        } else {
            strMoonRiseSet = context.getString(R.string.set, tmpMoonSet) +
                    "\n" + context.getString(R.string.rise, tmpMoonRise);
            strLongMoonRiseSet = context.getString(R.string.moon_set, tmpMoonSet) +
                    "\n" + context.getString(R.string.moon_rise, tmpMoonRise);
        }
    }

    /**
     * moon holds the current phase index, its Julian date, the next phase index and its Julian
     * date; the result is the phase pair and dates shown for today, picked by which ±12 h window
     * today falls into.
     */
    protected void setMoonPhases(double[] moon) {

        DateTime dtPhaseCurrent = Functions.calcDateFromJulianDateUT(moon[1]);
        DateTime dtPhaseNext = Functions.calcDateFromJulianDateUT(moon[3]);

        // a phase counts as current within 12 hours around its exact time
        DateTime currentPhaseFrom = dtPhaseCurrent.minusHours(12);
        DateTime currentPhaseTo = dtPhaseCurrent.plusHours(12);
        DateTime nextPhaseFrom = dtPhaseNext.minusHours(12);
        DateTime nextPhaseTo = dtPhaseNext.plusHours(12);

        eMoonPhaseNow = Functions.getPhaseFromIndex((int) moon[0]);
        eMoonPhaseNext = Functions.getPhaseFromIndex((int) moon[2]);

        // Today is near the exact current phase: both dates take that instant, and since they then
        // share a calendar day, moonPhaseImagesStart steps back 15 days.
        if (today.isBefore(currentPhaseTo) && today.isAfter(currentPhaseFrom)) {
            dtMoonPhaseCurrent = dtPhaseCurrent;
            dtMoonPhaseNext = dtPhaseCurrent;
            eMoonPhaseNext = Functions.getPhaseNext(eMoonPhaseNow);
        } else if (today.isAfter(nextPhaseFrom) && today.isBefore(nextPhaseTo)) {
            dtMoonPhaseCurrent = dtPhaseNext;
            eMoonPhaseNow = eMoonPhaseNext;
            dtMoonPhaseNext = dtPhaseNext;
            eMoonPhaseNext = Functions.getPhaseNext(eMoonPhaseNext);

        } else {
            // Between the two exact phases: the shown phase is the one after the indexed phase,
            // and the dates span from the current exact phase to the next.
            eMoonPhaseNow = Functions.getPhaseNext(eMoonPhaseNow);
            dtMoonPhaseCurrent = dtPhaseCurrent;
            dtMoonPhaseNext = dtPhaseNext;
        }
        // Both calls depend on the phase fields set above, and setTxtPhaseNow also needs eSignNow.
        setDatePhaseNextStr();
        setTxtPhaseNow();
    }

    /**
     * Builds the date line with the pattern sdf + ", " + stf, for example "dd.MM.yy, hh:mm"; for
     * any phase other than the four tested here the previous string is kept.
     */
    public void setDatePhaseNextStr() {
        if (eMoonPhaseNow == Enums.MoonPhase.increasing || eMoonPhaseNow == Enums.MoonPhase.decreasing) {
            strDatePhaseNext =
                    context.getString(R.string.next) + " " +
                            eMoonPhaseNext.getPhaseName(context) + " \n" +
                            context.getString(R.string.on) + " " +
                            dtMoonPhaseNext.toString(sdf + ", " + stf);
        } else if (eMoonPhaseNow == Enums.MoonPhase.fullmoon || eMoonPhaseNow == Enums.MoonPhase.newmoon) {
            strDatePhaseNext = context.getString(R.string.exact_on)
                    + " " +
                    dtMoonPhaseCurrent.toString(sdf + ", " + stf)
                    + ", \n" +
                    context.getString(R.string.then) + " " +
                    eMoonPhaseNext.getPhaseName(context);
        }

    }

    /**
     * Fetches one text row keyed by phase and sign in the upper-case language code; with no row
     * the text is "", and the meal suggestion is filled only when ActivityMain.LANG is German.
     */
    protected void setTxtPhaseNow() {
        String strSelect = "SELECT * " +
                "FROM dailyText " +
                "WHERE matchdata = '" + (eMoonPhaseNow.getId() + eSignNow.getId()) + "'" +
                " AND language = '" + lang + "'" +
                " LIMIT 1";
        Cursor cur;
        try {
            cur = getDB().rawQuery(strSelect, null);

            if (cur.moveToFirst()) {
                txtPhaseNow = cur.getString(cur.getColumnIndex("textdata"));
            } else {
                txtPhaseNow = "";
            }
            cur.close();
            txtMeal = (ActivityMain.LANG == Enums.Language.DE) ? getMeal() : "";
        } catch (SQLiteException e) {
            // On a database error the database is rebuilt and the Start activity is launched;
            // txtPhaseNow and txtMeal keep their earlier values.
            dbHelper.reInitDataBase();
            context.startActivity(new Intent(context, Start.class));
        }
    }

    /**
     * Array resources are found by name, e.g. phase "_" sign name "_veg"; the vegetarian list is
     * always included, the "_all" list is added only when the preference is Meals.all, and one
     * entry is chosen at random; an empty combined list makes nextInt throw
     * IllegalArgumentException.
     */
    private String getMeal() {
        String strArrayAll = eMoonPhaseNow.toString() + "_" + eSignNow.getSignName() + "_all";
        String strArrayVeg = eMoonPhaseNow.toString() + "_" + eSignNow.getSignName() + "_veg";

        int tmpArrayVeg = Functions.getResource(context, strArrayVeg, "array");
        ArrayList<String> tmpList = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(tmpArrayVeg)));

        if (meals == Enums.Meals.all) {
            int tmpArrayAll = Functions.getResource(context, strArrayAll, "array");
            tmpList.addAll(Arrays.asList(context.getResources().getStringArray(tmpArrayAll)));
        }
        Random rnd = new Random();
        return tmpList.get(rnd.nextInt(tmpList.size()));
    }

    private void moonPhaseImagesStart() {
        int animMoon = 0;

        // When both phase dates fall on one day, meaning today is inside an exact-phase window,
        // the span is taken as the 15 days leading up to that phase.
        DateTime spanStart = (dtMoonPhaseCurrent.toLocalDate().compareTo(dtMoonPhaseNext.toLocalDate()) == 0) ?
                new DateTime(dtMoonPhaseCurrent.minusDays(15)) :
                dtMoonPhaseCurrent;

        Duration lenght = new Duration(spanStart, dtMoonPhaseNext);
        // minutes per image step between the two phases
        long minutesPerImage = lenght.getStandardMinutes() / 14;

        // Division of two longs truncates, so Math.floor below gets an already whole number: a
        // span of 21240 minutes gives 1517 per image, and 10080 minutes elapsed gives frame 6.
        Duration untilNow = new Duration(spanStart, today);

        animMoon = (int) Math.floor(untilNow.getStandardMinutes() / minutesPerImage);
        // A computed 0 is raised to 1 so an increasing moon never shows the new-moon frame.
        animMoon = animMoon == 0 ? 1 : animMoon;

        // Exact phases take fixed frames (0 new, 14 full); decreasing shifts the step into the 15
        // to 27 half, and any other phase falls back to frame 0.
        if (eMoonPhaseNow == Enums.MoonPhase.newmoon) {
            animMoon = 0;
        } else if (eMoonPhaseNow == Enums.MoonPhase.fullmoon) {
            animMoon = 14;
        } else if (eMoonPhaseNow == Enums.MoonPhase.decreasing) {
            animMoon = animMoon + 14;
        } else if (eMoonPhaseNow != Enums.MoonPhase.increasing) {
            animMoon = 0;
        }
        setMoonPhaseImages(animMoon);
    }

    /**
     * The -2..2 offsets wrap by one cycle: for animMoon 27 the frames are 25, 26, 27, 0, 1, and
     * for 0 they are 26, 27, 0, 1, 2; the middle frame also sets moonImage and moonImagePdf.
     */
    private void setMoonPhaseImages(int animMoon) {
        int j = 0;
        // five images centred on animMoon, wrapping around the 28 phase images
        for (int i = -2; i <= 2; i++) {
            int moon = animMoon;
            if (animMoon + i > 27) {
                moon = animMoon - 28 + i;
            } else if (animMoon + i < 0) {
                moon = animMoon + 28 + i;
            } else {
                moon = animMoon + i;
            }
            moonImageView[j++] = moonImages[moon];
            if (i == 0) {
                moonImage = moonImages[moon];
                moonImagePdf = moonImagesPdf[moon];
            }
        }
    }

    /**
     * Updates only the current sign and its image; the next sign, element data and descriptions
     * are left as they were.
     */
    protected void setSignCurrent(Enums.Sign eSignNow) {
        this.eSignNow = eSignNow;
        imgSignNow = Functions.getResource(context, eSignNow.getSignName(), "mipmap");
    }

    /**
     * sign holds the moon's longitude in degrees and Julian dates for the sign start, the next
     * sign change and the void-of-course start; the next sign comes from getNextSign, not from the
     * array.
     */
    protected void setSignPhases(double[] sign) {
        eSignNow = Functions.getSignFromDegrees(sign[0]);
        dtSignNow = Functions.calcDateFromJulianDateUT(sign[1]);
        dtSignNext = Functions.calcDateFromJulianDateUT(sign[2]);
        eSignNext = Functions.getNextSign(eSignNow);
        dtVoidOfCourse = Functions.calcDateFromJulianDateUT(sign[3]);

        strSignNow = Functions.getResource(context, eSignNow.toString(), "string");
        imgSignNow = Functions.getResource(context, eSignNow.getSignName(), "mipmap");

        strSignNext = Functions.getResource(context, eSignNext.toString(), "string");
        imgSignNext = Functions.getResource(context, eSignNext.getSignName(), "mipmap");

        // Void of course holds once today is past its start; a start date later than today leaves
        // the flag false.
        if (today.isAfter(dtVoidOfCourse)) {
            voidOfCourse = true;
        }
        setSignInfos();
    }

    /**
     * The element name of the current sign forms every resource name here, e.g. "quality_" +
     * element; each database row fills the description named by its quality column, unknown
     * qualities are ignored and a repeated quality keeps the last row.
     */
    private void setSignInfos() {
        String element = eSignNow.getSignElement().toString();

        elementImg = Functions.getResource(context, element, "mipmap");

        qualityImg = Functions.getResource(context, "quality_" + element, "mipmap");
        fruitsImg = Functions.getResource(context, "fruits_" + element, "mipmap");
        foodImg = Functions.getResource(context, "food_" + element, "mipmap");

        strElement = Functions.getResource(context, element, "string");
        strDayElement = Functions.getResource(context, "day_" + element, "string");
        strFoodElement = Functions.getResource(context, "food_" + element, "string");
        strPlantElement = Functions.getResource(context, "fruits_" + element, "string");
        // This table is matched on the lower-case language code, while dailyText uses the
        // upper-case one.
        String strSelect = "SELECT quality, desc FROM elementQualities WHERE element = '" + element + "' AND language = '" + lang.toLowerCase() + "'";
        Cursor cur = getDB().rawQuery(strSelect, null);

        if (cur.moveToFirst()) {
            do {
                String qua = cur.getString(cur.getColumnIndex("quality"));
                if (qua.equalsIgnoreCase("food")) {
                    foodDesc = cur.getString(cur.getColumnIndex("desc"));
                } else if (qua.equalsIgnoreCase("element")) {
                    elementDesc = cur.getString(cur.getColumnIndex("desc"));
                } else if (qua.equalsIgnoreCase("quality")) {
                    qualityDesc = cur.getString(cur.getColumnIndex("desc"));
                } else if (qua.equalsIgnoreCase("plants")) {
                    plantsDesc = cur.getString(cur.getColumnIndex("desc"));
                }
            } while (cur.moveToNext());
        }
        cur.close();
    }


    /**
     * The stored language and meal ints are used as enum ordinals, so they must be valid indices;
     * lat and lng are stored as floats and widened to double.
     */
    protected void setPreferences(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        lat = prefs.getFloat("lat", 0);
        lng = prefs.getFloat("lng", 0);
        sdf = prefs.getString("date_format", "dd.MM.yy");
        stf = prefs.getString("time_format", "hh:mm");
        lang = Enums.Language.values()[prefs.getInt("language", 0)].getAbbrev().toUpperCase();
        meals = Enums.Meals.values()[prefs.getInt("meals", 0)];
    }

    public DateTime getDtMoonPhaseCurrent() {
        return dtMoonPhaseCurrent;
    }

    public DateTime getDtMoonPhaseNext() {
        return dtMoonPhaseNext;
    }

    /**
     * Resolved on each call from the enum's toString name, so it follows the current phase even
     * after setters change it.
     */
    public String getStrPhaseCurrent() {
        return context.getString(Functions.getResource(context, eMoonPhaseNow.toString(), "string"));
    }

    public DateTime getToday() {
        return today;
    }

    public DateTime getDtSignNow() {
        return dtSignNow;
    }

    public DateTime getDtSignNext() {
        return dtSignNext;
    }

    /**
     * Returns the same field as getDtVoidOfCourse.
     */
    public DateTime getDtVocStart() {
        return dtVoidOfCourse;
    }

    public DateTime getDtVoidOfCourse() {
        return dtVoidOfCourse;
    }

    public Enums.MoonPhase geteMoonPhaseNow() {
        return eMoonPhaseNow;
    }

    /**
     * Looks the name up again from eSignNow, so it reflects setSignCurrent as well.
     */
    public String getStrSignNow() {
        return context.getString(Functions.getResource(context, eSignNow.toString(), "string"));
    }

    public String getStrSignNext() {
        return context.getString(Functions.getResource(context, eSignNext.toString(), "string"));
    }

    /**
     * Uses the enum's own image lookup rather than the cached imgSignNow.
     */
    public int getImgSignNow() {
        return eSignNow.getSignImg(context);
    }

    public int getImgSignNext() {
        return eSignNext.getSignImg(context);
    }

    public Enums.Sign geteSignNext() {
        return eSignNext;
    }

    public Enums.Sign geteSignNow() {
        return eSignNow;
    }

    public boolean isVoidOfCourse() {
        return voidOfCourse;
    }

    public String getTxtPhaseNow() {
        return txtPhaseNow;
    }

    public String getTxtMeal() {
        return txtMeal;
    }

    public String getStrMoonRiseSet() {
        return strMoonRiseSet;
    }

    public String getStrSunRiseSet() {
        return strSunRiseSet;
    }

    public String getStrLongMoonRiseSet() {
        return strLongMoonRiseSet;
    }

    public String getStrLongSunRiseSet() {
        return strLongSunRiseSet;
    }

    public int getStrElement() {
        return strElement;
    }

    public int getStrDayElement() {
        return strDayElement;
    }

    public int getStrFoodElement() {
        return strFoodElement;
    }

    public int getStrPlantElement() {
        return strPlantElement;
    }

    public String getQualityDesc() {
        return qualityDesc;
    }

    public String getFoodDesc() {
        return foodDesc;
    }

    public String getElementDesc() {
        return elementDesc;
    }

    public String getPlantsDesc() {
        return plantsDesc;
    }

    public int getElementImg() {
        return elementImg;
    }

    public int getQualityImg() {
        return qualityImg;
    }

    public int getFruitsImg() {
        return fruitsImg;
    }

    public int getFoodImg() {
        return foodImg;
    }

    /**
     * These lookups build names from the current sign, e.g. "body_" + sign name, and are evaluated
     * on each call.
     */
    public int getStrSignBodyzones() {
        return Functions.getResource(context, "body_" + eSignNow.getSignName(), "string");
    }

    public int getStrOrgans() {
        return Functions.getResource(context, "organ_" + eSignNow.getSignElement().toString(), "string");
    }

    public int getBodyzoneImg() {
        return Functions.getResource(context, "body_" + eSignNow.getSignName(), "mipmap");
    }

    public int getBodyzoneDesc() {
        return Functions.getResource(context, "body_alternative_" + eSignNow.getSignName(), "string");
    }

    public int getYogaDesc() {
        return Functions.getResource(context, "yoga_" + eSignNow.getSignName(), "string");
    }

    /**
     * Needs both phase dates and eMoonPhaseNow set; each call recomputes the strip from today.
     */
    public int[] getMoonImages() {
        moonPhaseImagesStart();
        return moonImageView;
    }

    /**
     * Closes both the readable database and the helper; later queries through getDB reopen it via
     * getReadableDatabase.
     */
    public void closeDB() {
        dbHelper.getReadableDatabase().close();
        dbHelper.close();
    }

    /**
     * Fetches the shared helper instance again; it does not open a database connection itself.
     */
    public void openDB() {
        dbHelper = DataBase.getInstance(context);
    }

    protected SQLiteDatabase getDB() {
        return dbHelper.getReadableDatabase();
    }

    /**
     * Outside an exact window the upcoming exact phase is eMoonPhaseNext, e.g. an increasing moon
     * names the following phase.
     */
    public String getPhaseNextExactStr() {
        // Within an exact-phase window the exact phase is the current one, at dtMoonPhaseNext.
        Enums.MoonPhase exact = (eMoonPhaseNow == Enums.MoonPhase.fullmoon || eMoonPhaseNow == Enums.MoonPhase.newmoon) ? eMoonPhaseNow : eMoonPhaseNext;
        return exact.getPhaseName(context) + " " + context.getString(R.string.exact_on);
    }

    public String getDatePhaseNextStr() {
        return strDatePhaseNext;
    }

    /**
     * PDF images use their own name prefixes: "element_" here and "plantpart_" for fruits, unlike
     * the screen images.
     */
    public int getElementImgPdf() {
        return Functions.getResource(context, "element_" + eSignNow.getSignElement().toString() + "_pdf", "mipmap");
    }

    public int getQualityImgPdf() {
        return Functions.getResource(context, "quality_" + eSignNow.getSignElement().toString() + "_pdf", "mipmap");
    }

    public int getFruitsImgPdf() {
        return Functions.getResource(context, "plantpart_" + eSignNow.getSignElement().toString() + "_pdf", "mipmap");
    }

    public int getFoodImgPdf() {
        return Functions.getResource(context, "food_" + eSignNow.getSignElement().toString() + "_pdf", "mipmap");
    }

    public int getBodyzoneImgPdf() {
        return Functions.getResource(context, "body_" + eSignNow.getSignName() + "_pdf", "mipmap");
    }

    public String getSdf() {
        return sdf;
    }

    public String getStf() {
        return stf;
    }

    /**
     * Only replaces the date; derived fields stay unchanged until the sign, moon and rise/set
     * setters run again.
     */
    public void setToday(DateTime today) {
        this.today = today;
    }

    /**
     * Set as a side effect of getMoonImages, so it stays 0 until that has been called.
     */
    public int getMoonImagePdf() {
        return moonImagePdf;
    }
}
