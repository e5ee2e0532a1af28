/*
 * Tracks which moon phase applies to each day of a month, working from a flat array of alternating
 * phase indices and Julian dates. A window holds two consecutive phase events, last and next;
 * setData classifies a date against them and the getters then return its phase, image and exact
 * event time. The caller must call setData before the getters, and reInit after a full or new moon
 * day, which moves the window forward by one event.
 */
package com.belbenex.moonworx.calendar;

import android.content.Context;

import com.belbenex.moonworx.calculations.Enums;
import com.belbenex.moonworx.calculations.Functions;

import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;
import org.joda.time.Duration;

public class PhaseSet {
    private final Context context;
    /**
     * Pairs of entries: a phase index for getPhaseFromIndex, then that event's Julian date UT.
     */
    private final double[] phases;
    private DateTime compareDate, dateOfNextMoonPhase, dateOfLastMoonPhase;
    private Enums.MoonPhase currentMoonPhase, lastMoonPhase, nextMoonPhase;
    /**
     * Offset of the window's first pair; init reads up to phases[index + 3].
     */
    private int index;

    public PhaseSet(Context context, double[] phases) {
        this.context = context;
        this.phases = phases;
        index = 0;
        init();
    }

    private void init() {
        lastMoonPhase = Functions.getPhaseFromIndex((int) phases[index]);
        dateOfLastMoonPhase = Functions.calcDateFromJulianDateUT(phases[index + 1]);
        nextMoonPhase = Functions.getPhaseFromIndex((int) phases[index + 2]);
        dateOfNextMoonPhase = Functions.calcDateFromJulianDateUT(phases[index + 3]);
    }

    /**
     * A date on the same day as an event takes that event's phase; between the two events it takes
     * the phase after last, before the window the phase before last, and after it the phase after
     * next.
     */
    public void setData(DateTime targetDate) {
        compareDate = targetDate;
        // test if targetDate is identical with a change date of moon phases
        if (DateTimeComparator.getDateOnlyInstance().compare(dateOfLastMoonPhase, targetDate) == 0) {
            currentMoonPhase = lastMoonPhase;
        } else if (DateTimeComparator.getDateOnlyInstance().compare(dateOfNextMoonPhase, targetDate) == 0) {
            currentMoonPhase = nextMoonPhase;
        } else if (targetDate.isAfter(dateOfLastMoonPhase) && targetDate.isBefore(dateOfNextMoonPhase)) {
            currentMoonPhase = Functions.getPhaseNext(lastMoonPhase);
        } else if (targetDate.isBefore(dateOfLastMoonPhase)) {
            currentMoonPhase = Functions.getPhaseLast(lastMoonPhase);
        } else {
            currentMoonPhase = Functions.getPhaseNext(nextMoonPhase);
        }
    }

    /**
     * An event day shows the event's own image; any other day shows the image of the phase after
     * last, named with an underscore and its slot number.
     */
    public int getMoonImage() {

        // test if targetDate is identical with a change date of moon phases
        if (DateTimeComparator.getDateOnlyInstance().compare(dateOfLastMoonPhase, compareDate) == 0) {
            return Functions.getResource(context, lastMoonPhase.toString(), "mipmap");
        } else if (DateTimeComparator.getDateOnlyInstance().compare(dateOfNextMoonPhase, compareDate) == 0) {
            return Functions.getResource(context, nextMoonPhase.toString(), "mipmap");
        } else {
            Enums.MoonPhase phase = Functions.getPhaseNext(lastMoonPhase);
            int step = getMoonPhaseSlot(dateOfLastMoonPhase, dateOfNextMoonPhase, compareDate);
            String imageName = phase.toString() + "_" + step;

            return Functions.getResource(context, imageName, "mipmap");
        }
    }

    /**
     * Splits the span between the two events into 14 parts and returns which part compareDate
     * falls in, limited to 1..13. E.g. a span of 20160 minutes gives parts of 1440; a date 5040
     * minutes after the start gives 3.
     */
    private int getMoonPhaseSlot(DateTime startdate, DateTime enddate, DateTime compareDate) {
        // get minutes between start and end date
        long minutes = new Duration(startdate, enddate).getStandardMinutes();
        // divide the time span into 14 equal distances
        long diff = minutes / 14L;
        // get minutes between the mentioned start date and the date which we
        // want to compare to
        minutes = new Duration(startdate, compareDate).getStandardMinutes();
        // the position in the moon phase images, limited to 1..13
        int step = (int) Math.floor(minutes / diff);
        if (step == 0) {
            step = 1;
        }
        if (step > 13) {
            step = 13;
        }

        return step < 1 ? 1 : step;
    }

    public Enums.MoonPhase getCurrentMoonPhase() {
        return currentMoonPhase;
    }

    /**
     * Returns the last event's time when compareDate is on that day, otherwise the next event's
     * time.
     */
    public DateTime getExactPhaseDate() {
        return DateTimeComparator.getDateOnlyInstance().compare(dateOfLastMoonPhase, compareDate) == 0 ? dateOfLastMoonPhase : dateOfNextMoonPhase;
    }

    /**
     * Skips one pair, so the old next event becomes the last one.
     */
    public void reInit() {
        index += 2;
        init();
    }
}
