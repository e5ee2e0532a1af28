package com.belbenex.moonworx.objects;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belbenex.moonworx.calculations.CopyAssetfiles;
import com.belbenex.moonworx.calculations.Enums;
import com.belbenex.moonworx.calculations.Functions;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Wraps the SwissephJNI native library; every calculation below is a native call, so the library
 * must load before any instance is used.
 */
public class Moon {

    private Context context;

    /**
     * Overwritten in the constructor from preferences, so these initial values only hold until
     * then.
     */
    private double lat = -33.866670;
    private double lng = 151.200000;

    static {
        System.loadLibrary("SwissephJNI");
    }

    public Moon(Context c) {
        context = c;

        // copy the ephemeris files out of the assets
        new CopyAssetfiles(context).copy();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Stored as float, so coordinates keep about seven significant digits; a missing key
        // yields 0, not the initial field value.
        lat = prefs.getFloat("lat", 0f);
        lng = prefs.getFloat("lng", 0f);
    }

    public int getBackroundImg(DateTime currentDate) {

        double[] moonPosition = calculateSigns(currentDate.getYear(), currentDate.getMonthOfYear(), currentDate.getDayOfMonth(),
                currentDate.getHourOfDay(), currentDate.getMinuteOfHour(), currentDate.getSecondOfMinute(), false);

        // Index 0 of the result is read as the moon's ecliptic longitude in degrees and mapped to
        // a sign, then to its element's background.
        return Functions.getBackgroundResource(Functions.getSignFromDegrees(moonPosition[0]).getSignElement());
    }

    public Day getDayForOneDate(DateTime today) {

        // The UTC copy is used only for the phase lookup; sign and rise/set calls use the caller's
        // local fields, with the zone offset passed in minutes.
        DateTime currentDate = new DateTime(today).withZone(DateTimeZone.UTC);

        double[] voidOfCoursePeriod = calculateSigns(today.getYear(), today.getMonthOfYear(),
                today.getDayOfMonth(), today.getHourOfDay(), today.getMinuteOfHour(), today.getSecondOfMinute(), true);
        double[] moonRiseMoonSet = calculateRiseAndSet(today.getYear(), today.getMonthOfYear(),
                today.getDayOfMonth(), lat, lng, Functions.getOffsetMinutes(today));
        double[] phases = calculateMoonPhases(currentDate.getYear(), currentDate.getMonthOfYear(), currentDate.getDayOfMonth());

        return new Day(context, today, voidOfCoursePeriod, phases, moonRiseMoonSet);
    }

    public ArrayList<Day> getDaysForOneWeek(DateTime today) {

        // The week is centred on the given day: three days before, the day itself at index 3,
        // three days after.
        DateTime startDate = new DateTime(today).withZone(DateTimeZone.UTC).minusDays(3);
        double[] voidOfCoursePeriod = calculateSignsForOneWeek(Functions.getJDFromUT(startDate));

        // Index 0 holds the starting longitude; sign change times are read from index 2 onward as
        // Julian dates in UT.
        Enums.Sign currentSign = Functions.getSignFromDegrees(voidOfCoursePeriod[0]);
        DateTime signChangeDate = Functions.calcDateFromJulianDateUT(voidOfCoursePeriod[2]);

        ArrayList<Day> result = new ArrayList<>();

        // Starts at 2 so the first increment moves to index 3, the sign change after the one
        // already loaded.
        int voidCount = 2;
        for (int dayCount = 0; dayCount < 7; dayCount++) {

            // Compares day of month only; a change at most one per day is assumed, and only the
            // next change is checked per iteration.
            if(startDate.getDayOfMonth() == signChangeDate.getDayOfMonth()) {
                voidCount++;
                signChangeDate = Functions.calcDateFromJulianDateUT(voidOfCoursePeriod[voidCount]);
                currentSign = Functions.getNextSign(currentSign);
            }

            // Only the centre day gets full native calculations; the others carry just date and
            // current sign.
            if (dayCount == 3) {
                today = new DateTime(startDate.withZone(DateTimeZone.getDefault()));
                result.add(getDayForOneDate(today));
            } else {
                Day day = new Day(context);
                day.setToday(new DateTime(startDate.withZone(DateTimeZone.getDefault())));
                day.setSignCurrent(currentSign);
                result.add(day);
            }

            startDate = startDate.plusDays(1);
        }

        return result;
    }

    public double[] setSignsForOneMonth(DateTime today) {
        // The third argument is the number of days in the month, e.g. 28 or 29 for February, 31
        // for January.
        return calculateSignsForOneMonth(today.getYear(), today.getMonthOfYear(), today.dayOfMonth().getMaximumValue());
    }

    public double[] setPhasesForOneMonth(DateTime today) {
        return calculateMoonPhasesForOneMonth(today.getYear(), today.getMonthOfYear());
    }

    public DateTime calculateVoc(DateTime voidOfCourseStart, DateTime voidOfCourseEnd, Enums.Sign signCurrent) {
        // Each sign spans 30 degrees, so e.g. ordinal 2 starts at 60 and the next sign at 90.
        double startPos = signCurrent.ordinal() * 30;
        double endPos = Functions.getNextSign(signCurrent).ordinal() * 30;

        return Functions.calcDateFromJulianDateUT(getVocForOneDay(Functions.getJDFromUT(voidOfCourseStart), Functions.getJDFromUT(voidOfCourseEnd), startPos, endPos));
    }

    /**
     * calculates the moon sign and void of course data for the given time
     */
    public native double[] calculateSigns(int year, int month, int day, int hour, int minute, int second, boolean getTime);

    /**
     * calculates void of course sign changes for one month
     * */
    public native double[] calculateSignsForOneMonth(int year, int month, int day);

    /**
     * calculates void of course sign changes for one week, starting at the given julian date
     * */
    public native double[] calculateSignsForOneWeek(double jd);

    /**
     * calculates void of course times
     *
     * @param startTime void of course start (julian date)
     * @param endTime void of course end (julian date)
     * @param startDegrees start position (degrees) of the current sign
     * @param endDegrees start position (degrees) of the next sign
     * @return the void of course time (julian date)
     * */
    public native double getVocForOneDay(double startTime, double endTime, double startDegrees, double endDegrees);

    /**
     * calculates moon rise and moon set times
     * */
    public native double[] calculateRiseAndSet(int year, int month, int day, double latitude, double longitude, long timezoneOffsetMinutes);

    /**
     * calculates moon phases
     * */
    public native double[] calculateMoonPhases(int year, int month, int day);

    /**
     * calculates moon phases for one month
     * */
    public native double[] calculateMoonPhasesForOneMonth(int year, int month);

}
