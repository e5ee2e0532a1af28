/*
 * Holds what one cell of the month grid shows, on top of the state inherited from Day. A content
 * day is built from its date, moon phase, current sign and the surrounding sign-change times.
 * setRatingAndDesc then loads ratings and texts from the activitiesrating table, and
 * setDailyDetails adds rise/set and void-of-course data only when the quick view asks for it. A
 * blank day carries only a day number and None ratings.
 */
package com.belbenex.moonworx.calendar;

import android.content.Context;
import android.database.Cursor;

import com.belbenex.moonworx.activities.ActivityMain;
import com.belbenex.moonworx.calculations.Enums;
import com.belbenex.moonworx.calculations.Functions;
import com.belbenex.moonworx.objects.Day;
import com.belbenex.moonworx.objects.Moon;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class CalendarDay extends Day {

    private DateTime dtSignNextNext;
    private boolean isSignChange = false;

    private boolean setStroke;
    public enum DayType {Blank, WithContent}

    private DayType type = DayType.WithContent;
    private int dateOfMonth;
    private int moonPhaseImg;

    private int signImg1;
    private int signImg2;

    private Enums.RATING rating1;
    private Enums.RATING rating2;

    private String description1;
    private String description2;

    /**
     * The next sign is derived from eSignNow. The sign image ids are fixed here from isSignChange,
     * and no other method assigns them.
     */
    public CalendarDay(Context context, DateTime today, boolean setStroke, Enums.MoonPhase eMoonPhaseNow, int moonPhaseImg, Enums.Sign eSignNow, boolean isSignChange, DateTime dtSignNow, DateTime dtSignNext, DateTime dtSignNextNext) {
        super(context);
        this.today = today;
        this.setStroke = setStroke;
        this.eMoonPhaseNow = eMoonPhaseNow;
        this.moonPhaseImg = moonPhaseImg;
        this.isSignChange = isSignChange;
        this.dtSignNow = dtSignNow;
        this.dtSignNext = dtSignNext;
        this.dtSignNextNext = dtSignNextNext;
        this.eSignNow = eSignNow;
        this.eSignNext = Functions.getNextSign(eSignNow);

        setSignImages();
    }

    /**
     * Padding cell outside the month. Its ratings are set to None so that getRating1 and
     * getRating2 return non-null for it.
     */
    public CalendarDay(int dateOfMonth, Context context) {
        super(context);

        this.dateOfMonth = dateOfMonth;
        this.type = DayType.Blank;
        rating1 = Enums.RATING.None;
        rating2 = Enums.RATING.None;
    }

    public void setMoonPhaseDate(DateTime dtMoonPhaseCurrent) {
        this.dtMoonPhaseCurrent = dtMoonPhaseCurrent;
    }

    /**
     * The second lookup, with the next sign, runs only on sign-change days; otherwise rating2 and
     * description2 keep their previous values.
     */
    public void setRatingAndDesc() {
        setRatingColor(FragmentCalendar.activity.getId(), this.eSignNow, false);
        if (isSignChange) {
            setRatingColor(FragmentCalendar.activity.getId(), this.eSignNext, true);
        }
    }

    /**
     * On a sign-change day, void of course is searched between dtSignNow and dtSignNext. Otherwise
     * the window moves one sign ahead, from dtSignNext to dtSignNextNext. Both ends are converted
     * to UTC first.
     */
    public void setDailyDetails() {
        // calculate additional informations for dailytab here
        setRiseAndSet();

        DateTime tempDtSignNow = this.dtSignNow.withZone(DateTimeZone.UTC);
        DateTime tempDtSignNext = this.dtSignNext.withZone(DateTimeZone.UTC);
        if(!this.isSignChange) {
            tempDtSignNow = this.dtSignNext.withZone(DateTimeZone.UTC);
            tempDtSignNext = this.dtSignNextNext.withZone(DateTimeZone.UTC);
        }

        Moon moon = new Moon(context);
        this.dtVoidOfCourse = moon.calculateVoc(tempDtSignNow, tempDtSignNext, this.eSignNow);
    }

    private void setRiseAndSet() {
        Moon moon = new Moon(context);
        long offsetMinutes = Functions.getOffsetMinutes(this.today);

        double[] riseSet = moon.calculateRiseAndSet(today.getYear(), this.today.getMonthOfYear(), this.today.getDayOfMonth(), this.lat, this.lng, offsetMinutes);

        setRiseSet(riseSet);
    }

    private void setSignImages() {
        this.signImg1 = getImgSignNow();

        if (this.isSignChange)
            this.signImg2 = getImgSignNext();
        else
            this.signImg2 = 0;
    }

    protected void setRatingColor(int idactivities, Enums.Sign eSign, boolean isNext) {
        // A row matches when matchdata shares a bit with both the moon-phase id and the sign id,
        // and the language and activity id also match. Only the first matching row is read.
        String sql = "SELECT rating, textdata FROM activitiesrating WHERE language = '" + ActivityMain.LANG.getAbbrev().toUpperCase() + "' AND (matchdata & " + this.eMoonPhaseNow.getId() + ")  AND (matchdata & " + eSign.getId() + ")  " +
                "AND idactivities = '" + idactivities + "'";

        Cursor cursor = getDB().rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            int irating = cursor.getInt(cursor.getColumnIndex("rating"));

            if (isNext) {
                // Stored ratings are 1-based: rating 1 maps to RATING.values()[0] and rating 3 to
                // values()[2].
                rating2 = Enums.RATING.values()[irating - 1];
                description2 = cursor.getString(cursor.getColumnIndex("textdata"));
            } else {
                rating1 = Enums.RATING.values()[irating - 1];
                description1 = cursor.getString(cursor.getColumnIndex("textdata"));
            }

            cursor.moveToNext();
        } else {
            // With no matching row the rating becomes None, but any description set by an earlier
            // call stays.
            if(isNext)
                rating2 = Enums.RATING.None;
            else
                rating1 = Enums.RATING.None;
        }

        cursor.close();
    }

    public DayType getType() {
        return type;
    }

    public boolean isSetStroke() {
        return setStroke;
    }


    public String getDescription1() {
        // On sign-change days each text is prefixed with its sign name and a newline, so in the
        // quick view both texts name their sign.
        return this.isSignChange && this.description1 != null ? getStrSignNow() + ":\n" + description1 : this.description1;
    }

    public String getDescription2() {
        return this.isSignChange && this.description2 != null ? getStrSignNext() + ":\n" + description2 : this.description2;
    }

    public int getMoonPhaseImg() {
        return moonPhaseImg;
    }

    public int getSignImg1() {
        return signImg1;
    }

    public int getSignImg2() {
        return signImg2;
    }

    public boolean isSignChange() {
        return isSignChange;
    }

    public int getDateOfMonth() {
        // Content days take their number from today; blank days use the number they were built
        // with.
        return type == DayType.WithContent ? this.today.getDayOfMonth() : dateOfMonth;
    }

    public DateTime getDtVocEnd() {
        // Once today lies after dtSignNext, the void-of-course end moves to the following change
        // time, dtSignNextNext.
        if(today.isAfter(dtSignNext))
            return dtSignNextNext;
        else
            return dtSignNext;
    }

    public Enums.RATING getRating1() {
        return rating1;
    }

    public Enums.RATING getRating2() {
        return rating2;
    }

}
