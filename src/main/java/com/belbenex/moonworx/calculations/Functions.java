/*
 * Static helpers for the moon calendar: conversions between calendar date-times and Julian Days,
 * lookups over the Enums types (language, moon phase, zodiac sign, element) and Android resource
 * lookups. getJDFromUT and calcDateFromJulianDateUT run in opposite directions with the same
 * 4716/1524 offsets and 30.6001 month factor. The Gregorian correction is chosen by isJulianDate
 * in one direction and by the 2299161 threshold in the other. setColors uses getResource to copy
 * colour resources into preferences. No state is kept besides the SECONDS_DAY constant.
 */
package com.belbenex.moonworx.calculations;

import android.content.Context;
import android.content.SharedPreferences;

import com.belbenex.moonworx.R;
import com.belbenex.moonworx.settings.Keys;

import java.util.concurrent.TimeUnit;

import junit.framework.Assert;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class Functions {
	
	/**
	 * Seconds in one day, used to turn day fractions into clock time and back.
	 */
	static final double SECONDS_DAY = 86400.0; 

	/**
	 * Matches on the enum's index; an unmatched value falls back to EN, so a language is always
	 * returned.
	 */
	public static Enums.Language getLanguageByValue(final int val)
	{
        for (Enums.Language l : Enums.Language.values())
        {
        	if(l.getIndex() == val)
        		return l;
        }
        return Enums.Language.EN;
	}
	
	/**
	 * Case-insensitive match on the abbreviation, such as a system language code; unknown codes
	 * fall back to EN.
	 */
	public static Enums.Language getLanguageByString(final String val)
	{
        for (Enums.Language l : Enums.Language.values())
        {
        	if(l.getAbbrev().equalsIgnoreCase(val))
        		return l;
        }
        return Enums.Language.EN;
	}
	
	public static Enums.MoonPhase getPhaseFromIndex(final int val)
	{
        switch (val)
        {
        case 0:
        	return Enums.MoonPhase.newmoon;
        case 1:
        	return Enums.MoonPhase.fullmoon;
        default:
        	return Enums.MoonPhase.fullmoon;
        }
	}
	
	/**
	 * Steps one phase back around the cycle newmoon, increasing, fullmoon, decreasing;
	 * getPhaseNext steps the same cycle forward.
	 */
	public static Enums.MoonPhase getPhaseLast(final Enums.MoonPhase ph)
	{
        switch (ph){
        	case fullmoon:
        		return Enums.MoonPhase.increasing;
        	case newmoon:
        		return Enums.MoonPhase.decreasing;
        	case increasing:
        		return Enums.MoonPhase.newmoon;
        	case decreasing:
        		return Enums.MoonPhase.fullmoon;
        	default:
        		return Enums.MoonPhase.fullmoon;
        }
	}
	
	public static Enums.MoonPhase getPhaseNext(final Enums.MoonPhase ph)
	{
        switch (ph)
        {
	        case fullmoon:
	            return Enums.MoonPhase.decreasing;
	        case newmoon:
	            return Enums.MoonPhase.increasing;
	        case increasing:
	            return Enums.MoonPhase.fullmoon;
	        case decreasing:
	            return Enums.MoonPhase.newmoon;
	        default:
	            return Enums.MoonPhase.newmoon;
        }
	}
	
	/**
	 * Looks up a resource id by name and type, such as "color", in the app's own package; the name
	 * must be non-null.
	 */
	public static int getResource(final Context cont, final String strName, final String type)
	{
		Assert.assertNotNull(strName);
		return cont.getResources().getIdentifier(strName, type, cont.getPackageName());
	}
	
	/**
	 * Formats the rise or set time only when it falls on the same day of month as the reference
	 * date taken in the default zone, otherwise returns "--"; month and year are not compared.
	 */
	public static String getRiseSetDateString(final DateTime datetomatch, final DateTime riseSetTime, final String pattern)
	{
	    if (riseSetTime.getDayOfMonth() == datetomatch.withZone(DateTimeZone.getDefault()).getDayOfMonth())
	    	return riseSetTime.toString(pattern);
	    return "--";
	}
	
	public static void setColors(final Context contT)
	{
        // Each colour key's resource value is stored as a string under "color_" plus the key, and
        // the single commit after the loop writes all entries together.
        SharedPreferences preferences = contT.getSharedPreferences("color_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit(); 

		for (Keys.COLOR_KEY key: Keys.COLOR_KEY.values())
		{
			int resource = Functions.getResource(contT, key.toString(), "color");
			String clr = contT.getResources().getString(resource);
            editor.putString("color_" + key.toString(), clr);
		}
        editor.commit();
	}
	
    /**
     * Converts a Julian Day to a calendar date and time of day, applying the Gregorian
     * correction for Julian Days from 2299161 on.
     * 
     * @param julianDate
     *            Julian day in UT
     * @return the date-time in the default time zone
     */
	public static DateTime calcDateFromJulianDateUT(final double julianDate)
    {
        // Julian Days begin at noon, so adding 0.5 makes the integer part the civil day and frac
        // the time past midnight.
        double juli = julianDate + 0.5;
        double A = Math.floor(juli);
        double frac = juli - A; // part of day
        double B = A;
        if (A >= 2299161)
        {
            int I = (int) ((A - 1867216.25) / 36524.25);
            B = A + 1 + I - I / 4;
        }
        double F = B + 1524;
        int C = (int) ((F - 122.1) / 365.25);
        int D = (int) (C * 365.25);
        int E = (int) ((F - D) / 30.6001);
        // Example: JD 2451545.0 gives A=2451545, frac=0.5, I=15, B=2451558, F=2453082, C=6715,
        // D=2452653, E=14 and day=1.5, so month 1, year 2000, 12:00:00 UTC.
        double day = F - D - (int) (30.6001 * E) + frac;

        int month = 0;
        if (E < 14)
            month = E - 1;
        else
            month = E - 13;

        int year = 0;
        if (month > 2)
            year = C - 4716;
        else
            year = C - 4715;

        // The fractional day becomes hours, minutes and seconds, each truncated, so sub-second
        // parts are dropped.
        double timeTemp = (day - (int) day) * SECONDS_DAY / 3600;
        int hour = (int) timeTemp;
        double min = (timeTemp - hour) * 60.0;
        int minute = (int) min;
        int second = (int) ((min - minute) * 60.0);

        // Fields are built in UTC and then shifted into the default zone.
        return new DateTime(year, month, (int) day, hour, minute, second, DateTimeZone.UTC).withZone(DateTimeZone.getDefault());
    }

	/**
	 * Wraps from PI to AR; otherwise takes the next enum constant, so the cycle follows the
	 * declaration order of Enums.Sign.
	 */
	public static Enums.Sign getNextSign(final Enums.Sign sign)
    {
        if (sign == Enums.Sign.PI)
            return Enums.Sign.AR;
        return Enums.Sign.values()[sign.ordinal() + 1];
    }

	public static Enums.Sign getPreviousSign(final Enums.Sign sign)
    {
        if (sign == Enums.Sign.AR)
            return Enums.Sign.PI;
        return Enums.Sign.values()[sign.ordinal() - 1];
    }

	/**
	 * Each sign spans 30 degrees: 45.0 gives index 1, 359.9 gives 11, and exactly 360 gives 12,
	 * which wraps to 0.
	 */
	public static Enums.Sign getSignFromDegrees(final double degrees)
    {
		int index = (int) Math.floor(degrees / 30.0d);
		index = (index > 11) ? 0 : index;  //fix pisces error at end
		return Enums.Sign.values()[index];
    }
	
	/**
	 * The getBackgroundResource method gets background image resource for given element.
	 * @param element the SignElement enum of element
	 * @return the int id of resource
	 */
	public static int getBackgroundResource(final Enums.SignElement element)
	{
		
		switch(element)
		{
			case fire:
				return R.mipmap.backfire;
			case earth:
				return R.mipmap.backearth;
			case air:
				return R.mipmap.backair;
			case water:
				return R.mipmap.backwater;
		}
		return R.mipmap.backwater;
	}
	
    /**
     * Calculates the Julian Day for the given UT date-time, applying the Gregorian
     * correction for dates after the 1582 calendar reform.
     */
    public static double getJDFromUT(final DateTime date)
    {
    	// Fields are read in the given DateTime's own zone, so it must already be in UT to yield a
    	// UT Julian Day.
    	int Y = date.getYear();
        int M = date.getMonthOfYear();
        int D = date.getDayOfMonth();
        boolean julian = isJulianDate(Y, M, D);

        // January and February count as months 13 and 14 of the previous year
        int M1 = (M > 2) ? M : M + 12;
        if (M <= 2)
            Y--;

        double day = D + (date.getHourOfDay()/24.0) + (date.getMinuteOfHour()/1440.0) + (date.getSecondOfMinute()/SECONDS_DAY);

        int B;
        if (julian)
        {
            B = 0;
        }
        else
        {
            int A = Y / 100;
            // Gregorian correction: for a year of 2000 shifted to 1999, A=19 and B=4+(2-19)=-13.
            B = A / 4 + (2 - A);
        }
        Y += 4716;
        M1++;
        // Example: 2000-01-01 12:00 gives Y=6715, M1=14, day=1.5, so
        // 2452653+428+1.5-13-1524.5=2451545.0, which calcDateFromJulianDateUT maps back to the
        // same instant.
        return (int) (365.25 * Y) + (int) (30.6001 * M1) + day + B - 1524.5;
    }
		
	/**
	 * Offset of the default zone at that instant, truncated to whole minutes; 3600000 ms gives 60.
	 */
	public static long getOffsetMinutes(final DateTime date)
	{
		DateTimeZone tz = DateTimeZone.getDefault();
		long offsetMillis = tz.getOffset(date.getMillis());
		long offsetInMins = TimeUnit.MILLISECONDS.toMinutes(offsetMillis);
		return offsetInMins;
	}
	
	/**
	 * The six signs CP through GE map to the ascending string and all others to descending;
	 * getImgAscDesc uses the same split for its image.
	 */
	public static int getAscDesc(Enums.Sign sign)
	{
		switch(sign)
		{
		case CP:
		case AQ:
		case PI:
		case AR:
		case TA:
		case GE:
			return R.string.ascending;
		default:
			return R.string.descending;
		}
	}
	
	public static int getImgAscDesc(Enums.Sign sign)
	{
		switch(sign)
		{
		case CP:
		case AQ:
		case PI:
		case AR:
		case TA:
		case GE:
			return R.mipmap.ascending;
		default:
			return R.mipmap.descending;
		}
	}
	
	/**
	 * Dates before 5 October 1582 count as Julian; 5 to 14 October 1582 and everything later get
	 * the Gregorian correction in getJDFromUT.
	 */
	private static boolean isJulianDate(final int year, final int month, final int day)
    {

        if (year < 1582)
        {
            return true;
        }
        if (year > 1582)
        {
        	return false;
        }
        if (year == 1582)
        {
            if (month < 10)
            {
                return true;
            }
            if (month > 10)
            {
                return false;
            }
            if (day < 5)
            {
                return true;
            }
            if (day > 14)
            {
                return false;
            }
            if ((day >= 5) && (day <= 14))
            {
                return false;
            }
        }
        
        return false;
    }	
}
