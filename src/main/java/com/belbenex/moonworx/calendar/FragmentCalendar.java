/*
 * Builds and shows a month grid in which each day carries its moon phase, moon image and zodiac
 * sign, plus a rating when an activity has been chosen. onCreateView wraps the content in a
 * FrameLayout that populateViewForOrientation clears and refills, both at creation and after a
 * configuration change. That method loads the activity list from the database, wires the controls
 * and calls prepareMonthAdapter, drawCalendar and showCalendarMonth in turn. displayedMonth is the
 * shared state: the navigation arrows and the date picker change it, then the grid is rebuilt and
 * bound again. The static activity field decides whether prepareMonthAdapter asks each day for a
 * rating.
 */
package com.belbenex.moonworx.calendar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belbenex.moonworx.Constants;
import com.belbenex.moonworx.R;
import com.belbenex.moonworx.activities.ActivityMain;
import com.belbenex.moonworx.activities.Start;
import com.belbenex.moonworx.calculations.DataBase;
import com.belbenex.moonworx.calculations.Enums;
import com.belbenex.moonworx.calculations.Functions;
import com.belbenex.moonworx.calculations.LanguageHelper;
import com.belbenex.moonworx.daily.Item;
import com.belbenex.moonworx.daily.ItemActivity;
import com.belbenex.moonworx.daily.ItemCategory;
import com.belbenex.moonworx.objects.Moon;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;
import org.joda.time.DateTimeZone;

public class FragmentCalendar extends Fragment implements View.OnClickListener {
    /**
     * Currently chosen activity, held in a static field; an id above zero makes
     * prepareMonthAdapter ask each day for its rating, while the placeholder entries use -1.
     */
    public static ItemActivity activity;
    /**
     * When not null, it is passed to adapterActivity.onClick after a configuration change so the
     * chosen entry is applied again to the rebuilt view.
     */
    public static View lastSelected;
    String[] weekDays;
    /**
     * Index into Enums.WeekDay.values() of the column that starts each week, read from the
     * start_of_week preference with 0 as default.
     */
    int firstDayOfWeek = 0;
    /**
     * Background resource derived from the element of the sign on the first day of the displayed
     * month; both dialogs reuse it.
     */
    private int background;
    private Dialog dialog;
    private View rootView;
    private RecyclerView calendarView;
    private RecyclerView categories;
    private ImageView next, previous;
    private TextView calenderMonth;
    /**
     * Kept on the first day of a month; onCreate, prepareMonthAdapter and the date picker all set
     * it to day 1.
     */
    private DateTime displayedMonth;
    private String simpleCalFormat = "MMMM yyyy";
    /**
     * Mixed list: a placeholder ItemActivity at index 0, then each category header followed by its
     * activities.
     */
    private ArrayList<Item> activities = new ArrayList<>();
    /**
     * Grid cells in display order, padding days included; prepareMonthAdapter clears and refills
     * it.
     */
    private ArrayList<CalendarDay> month = new ArrayList<>();
    private AdapterCalendarView adapter;
    private AdapterActivity adapterActivity;
    private Context context;
    /**
     * Index into activities of the entry made current when the view is built; index 0 is the
     * placeholder.
     */
    private int categoryPos = 0;

    public FragmentCalendar() {
        //empty constructor
    }

    /**
     * Without a host activity it starts Start instead of initialising; otherwise it sets the
     * placeholder activity, the week start and the first day of the current month in the default
     * time zone.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        if (context == null) {
            Intent toStart = new Intent(getActivity(), Start.class);
            startActivity(toStart);
        } else {
            activity = new ItemActivity(getString(R.string.choose_category), -1);
            firstDayOfWeek = PreferenceManager.getDefaultSharedPreferences(context).getInt("start_of_week", 0);
            displayedMonth = DateTime.now(DateTimeZone.getDefault());
            displayedMonth = displayedMonth.withDayOfMonth(1);
        }
    }

    /**
     * The FrameLayout is the container that populateViewForOrientation empties and inflates into,
     * so getView() can take a new layout on rotation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FrameLayout main = new FrameLayout(getActivity());
        populateViewForOrientation(inflater, main);
        return main;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private void showCalendarMonth() {
        calenderMonth.setText(displayedMonth.toString(simpleCalFormat));
    }

    /**
     * Binds whatever adapter prepareMonthAdapter created last; since that method replaces the
     * adapter, this has to be called again after each rebuild.
     */
    public void drawCalendar() {

        calendarView.setAdapter(adapter);
    }

    /**
     * Month navigation is only for the PRO version; in any other version both arrows are removed
     * from the layout.
     */
    private void setOnClickListeners() {

        if (Constants.VERSION == Constants.TYPE.PRO) {
            next.setOnClickListener(this);
        } else {
            next.setVisibility(View.GONE);
        }

        if (Constants.VERSION == Constants.TYPE.PRO) {
            previous.setOnClickListener(this);
        } else {
            previous.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the seven header labels rotated so they begin at firstDayOfWeek.
     */
    private void prepareWeekDays() {
        int i = 0;
        // parse weekdays into array correct from beginning of week
        String[] wdSimple = new String[7];
        Enums.WeekDay[] wd = Enums.WeekDay.values();
        for (Enums.WeekDay day : wd) {
            wdSimple[i] = day.getAbbrev(context);
            i++;
        }
        i = 0;
        weekDays = new String[7];
        for (int day = firstDayOfWeek; day < firstDayOfWeek + 7; day++) {
            // Wraps around the end of the week: with firstDayOfWeek 2 the indices run 2, 3, 4, 5,
            // 6, 0, 1.
            int dayIndex = day >= 7 ? day - 7 : day;
            weekDays[i] = wdSimple[dayIndex];
            i++;
        }
    }

    /**
     * Rebuilds month as whole weeks: pre trailing days of the previous month, every day of
     * displayedMonth with its phase and sign, then post leading days of the next month, and ends
     * with a new adapter that drawCalendar must bind. It also sets the background, so rootView
     * must already be inflated.
     */
    public void prepareMonthAdapter() {
        month.clear();

        // move to the first day of the displayed month
        displayedMonth = displayedMonth.withDayOfMonth(1);
        int totalDaysInActualMonth = displayedMonth.dayOfMonth().getMaximumValue();
        // Five weeks for 28 to 34 days; post below is corrected when pre pushes the month into a
        // sixth row.
        int howManyWeeksOfCurrentMonth = totalDaysInActualMonth / 7 + 1;
        int firstCalDay = Enums.WeekDay.values()[firstDayOfWeek].getCalDay();

        //get the last days of the pre-month (to fill first week of actual month)
        int pre = displayedMonth.getDayOfWeek() + (7 - firstCalDay);
        if (pre >= 7) {
            pre = pre - 7;
        }
        if (pre < 0) {
            pre = pre + 7;
        }
        //get the first days of the next month (to fill last week of actual month)
        int post = howManyWeeksOfCurrentMonth * 7 - (totalDaysInActualMonth + pre);
        if (post >= 7) {
            post = post - 7;
        }
        if (post < 0) {
            post = post + 7;
        }

        int totalDaysOfLastMonth = getLastDayOfPrevMonth();

        // Adds the previous month's last pre days in ascending order, e.g. pre 2 after a 30-day
        // month gives 29 and 30.
        for (int i = pre - 1; i >= 0; i--) {
            month.add(new CalendarDay((totalDaysOfLastMonth - i), context));
        }

        DateTime today = new DateTime(DateTimeZone.getDefault());
        boolean currentMonth;
        //simple check for month
        currentMonth = displayedMonth.getMonthOfYear() == today.getMonthOfYear() && displayedMonth.getYear() == today.getYear();

        Moon moon = new Moon(context);
        // The phase array feeds PhaseSet, which tracks the window of phase events around each day
        // as the loop advances.
        PhaseSet phaseSet = new PhaseSet(context, moon.setPhasesForOneMonth(displayedMonth));
        // signData[0] gives the degrees of the sign at the start of the month, signData[1] and [2]
        // that sign's start and end as Julian dates, and later entries the following sign ends,
        // read one by one in the loop.
        double[] signData = moon.setSignsForOneMonth(displayedMonth);
        DateTime tempDate = (new DateTime(displayedMonth)).withTime(0, 0, 0, 0);
        Enums.Sign tempSign = Functions.getSignFromDegrees(signData[0]);
        background = Functions.getBackgroundResource(tempSign.getSignElement());
        // The page background follows the element of the first day's sign.
        setBackground(background);
        DateTime tempSignFrom = Functions.calcDateFromJulianDateUT(signData[1]);
        DateTime tempSignTo = Functions.calcDateFromJulianDateUT(signData[2]);
        // start of the sign before the current one
        DateTime lastSignFrom = tempSignFrom;
        int signDataCount = 2;
        // First day of the next month, so the loop runs once for every day of displayedMonth.
        DateTime target = new DateTime(tempDate.plusMonths(1));
        boolean signChanged;
        while (tempDate.isBefore(target)) {
            // isToday is only true inside the current month; the date-only compare ignores the
            // time of day.
            boolean isToday = currentMonth && DateTimeComparator.getDateOnlyInstance().compare(DateTime.now(), tempDate) == 0;
            phaseSet.setData(tempDate);
            signChanged = false;
            // On the day the current sign ends, the window shifts: the old start becomes
            // lastSignFrom, the old end becomes the start and the next end is read from signData.
            if (DateTimeComparator.getDateOnlyInstance().compare(tempSignTo, tempDate) == 0) {
                lastSignFrom = tempSignFrom;
                tempSignFrom = tempSignTo;
                signDataCount++;
                tempSignTo = Functions.calcDateFromJulianDateUT(signData[signDataCount]);
                signChanged = true;
            }
            CalendarDay day = new CalendarDay(context, tempDate, isToday,
                    phaseSet.getCurrentMoonPhase(), phaseSet.getMoonImage(), tempSign, signChanged, lastSignFrom, tempSignFrom, tempSignTo);
            // On a full or new moon day the exact event time is stored and PhaseSet moves on by
            // one event, so later days are compared against the following phases.
            if (phaseSet.getCurrentMoonPhase() == Enums.MoonPhase.fullmoon || phaseSet.getCurrentMoonPhase() == Enums.MoonPhase.newmoon) {
                day.setMoonPhaseDate(phaseSet.getExactPhaseDate());
                phaseSet.reInit();
            }
            // Ratings are only looked up for a real activity; the placeholders carry id -1.
            if (activity.getId() > 0) {
                day.setRatingAndDesc();
            }
            month.add(day);
            // The sign advances only after the day is added, so the changeover day still shows the
            // old sign with signChanged set.
            if (signChanged) {
                tempSign = Functions.getNextSign(tempSign);
            }
            tempDate = tempDate.plusDays(1);
        }
        // Numbers the next month's leading days 1..post.
        for (int i = 1; i <= post; i++) {
            month.add(new CalendarDay(i, context));
        }

        adapter = new AdapterCalendarView(context, month);
    }

    private int getLastDayOfPrevMonth() {
        return displayedMonth.minusMonths(1).dayOfMonth().getMaximumValue();
    }

    /**
     * Moves displayedMonth by i months only when the result lies strictly between
     * Constants.minDate and Constants.maxDate; otherwise a toast is shown and the month stays as
     * it was. The callers rebuild the grid in both cases.
     */
    protected void switchToMonth(int i) {
        DateTime newDate = new DateTime(displayedMonth).plusMonths(i);
        if (newDate.isAfter(Constants.minDate) && newDate.isBefore(Constants.maxDate)) {
            displayedMonth = displayedMonth.plusMonths(i);
            showCalendarMonth();
        } else
            Toast.makeText(context, R.string.error_message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Fills activities from the database for the current language: a placeholder, then a header
     * per category followed by its activities.
     */
    private void setSubcategories() {
        if (activities != null)
            activities.clear();
        activities.add(new ItemActivity(getString(R.string.choose_please), -1));
        String category_head = "";

        // Sorting by category keeps each category's rows together, so the header check below adds
        // each header once.
        String query = "SELECT a.titledata AS activity, c.titledata AS cat, a._id " +
                " FROM activities a " +
                " JOIN activitycategories c " +
                " ON category = c._id " +
                " WHERE a.language = '" + ActivityMain.LANG.getAbbrev().toUpperCase() + "' " +
                " AND c.language = '" + ActivityMain.LANG.getAbbrev().toUpperCase() + "' " +
                " ORDER BY cat, a.titledata";

        DataBase db = DataBase.getInstance(context);
        SQLiteDatabase database = db.getReadableDatabase();
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                String cat = cursor.getString(cursor
                        .getColumnIndex("cat"));
                // A new header is added whenever the category name changes, ignoring case.
                if (!category_head.equalsIgnoreCase(cat)) {
                    activities.add(new ItemCategory(cat));
                    category_head = cat;
                }
                activities.add(new ItemActivity(cursor.getString(cursor
                        .getColumnIndex("activity")), cursor.getInt(cursor
                        .getColumnIndex("_id"))));

            } while (cursor.moveToNext());
        }
        // Cursor, database and helper are all closed once the list is built.
        cursor.close();
        database.close();
        db.close();
    }

    /**
     * Requires rootView, so it only works after populateViewForOrientation has inflated the
     * layout.
     */
    public void setBackground(int resource) {

        View elementBackground = rootView.findViewById(R.id.elementBackground);
        elementBackground.setBackgroundResource(resource);
    }

    /**
     * Full-screen month-and-year picker limited to the Constants range; the chosen month is
     * applied when the dialog is cancelled.
     */
    private void showDatePickerDialog() {

        dialog = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_date_picker);
        LinearLayout bg = (LinearLayout) dialog.findViewById(R.id.datepicker_background);
        bg.setBackgroundResource(background);
        final DatePicker picker = (DatePicker) dialog.findViewById(R.id.moonworxDate);
        picker.setMaxDate(Constants.maxDate.getMillis());
        picker.setMinDate(Constants.minDate.getMillis());
        // The day spinner is found through the framework id name; getIdentifier returns 0 when
        // there is none, and the spinner is then left as it is.
        int daySpinnerId = getActivity().getResources().getIdentifier("android:id/day", null, null);
        if (daySpinnerId != 0) {
            View daySpinner = picker.findViewById(daySpinnerId);
            if (daySpinner != null) {
                daySpinner.setVisibility(View.GONE);
            }
        }
        final Calendar temp = displayedMonth.toCalendar(Locale.getDefault());
        // Starts on displayedMonth; Calendar.MONTH and DatePicker months are both zero-based, so
        // no conversion is needed.
        picker.updateDate(temp.get(Calendar.YEAR), temp.get(Calendar.MONTH), 1);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Always selects day 1, keeping displayedMonth on the first of the month before
                // the grid is rebuilt.
                temp.set(picker.getYear(), picker.getMonth(), 1);
                displayedMonth = new DateTime(temp);
                prepareMonthAdapter();
                drawCalendar();
                showCalendarMonth();
            }
        });
        dialog.show();
    }

    /**
     * Empties the container and inflates the layout into it, then wires the controls for the
     * current version and orientation and draws the grid. setSubcategories must run before
     * adapterActivity is built and before activity is picked from the list, and
     * prepareMonthAdapter only after rootView is set, since it changes the background.
     */
    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        viewGroup.removeAllViewsInLayout();
        rootView = inflater.inflate(R.layout.fragment_search, viewGroup);
        calenderMonth = (TextView) rootView.findViewById(R.id.calenderMonth);
        if (Constants.VERSION == Constants.TYPE.PRO) {
            calenderMonth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDatePickerDialog();
                }
            });
        }

        previous = (ImageView) rootView.findViewById(R.id.buttonPrev);
        next = (ImageView) rootView.findViewById(R.id.buttonNext);
        setOnClickListeners();
        calendarView = (RecyclerView) rootView.findViewById(R.id.calenderView);
        calendarView.setLayoutManager(new GridLayoutManager(context, 7));
        // Binds the current cells at once; prepareMonthAdapter below replaces this adapter with a
        // fresh one.
        adapter = new AdapterCalendarView(context, month);
        calendarView.setAdapter(adapter);
        setSubcategories();
        adapterActivity = new AdapterActivity(context, activities, this);
        // Resets the current activity to the entry at categoryPos, so a rebuild starts from that
        // entry until a selection is replayed.
        activity = (ItemActivity) activities.get(categoryPos);
        // Portrait shows the current activity as text that opens a chooser dialog; landscape shows
        // the list directly. The LITE version hides both.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            TextView searchfor = (TextView) rootView.findViewById(R.id.searchActivities);
            searchfor.setText(activity.getActivity());
            if (Constants.VERSION == Constants.TYPE.LITE) {
                searchfor.setVisibility(View.GONE);
            } else {
                searchfor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showActivityChooserDialog();
                    }
                });
            }
        } else {
            categories = (RecyclerView) rootView.findViewById(R.id.searchCatsList);
            if (Constants.VERSION == Constants.TYPE.LITE) {
                categories.setVisibility(View.GONE);
            } else {
                categories.setVisibility(View.VISIBLE);
                GridLayoutManager manager3 = new GridLayoutManager(context, 1);
                categories.setLayoutManager(manager3);
                categories.setAdapter(adapterActivity);
            }
        }
        prepareMonthAdapter();
        drawCalendar();
        showCalendarMonth();
        prepareWeekDays();
        LinearLayout calendarWeek = (LinearLayout) rootView.findViewById(R.id.calendarWeek);
        for (int i = 0; i < weekDays.length; i++) {
            TextView weekDay = new TextView(getActivity());
            weekDay.setText(weekDays[i]);
            weekDay.setTextAppearance(getActivity(), R.style.simpleViewSmallText);
            weekDay.setTextColor(getResources().getColor(R.color.darker_gray));
            // Weight 1 gives the seven labels equal widths, lining them up over the seven grid
            // columns.
            weekDay.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            weekDay.setAllCaps(true);
            weekDay.setGravity(Gravity.CENTER_HORIZONTAL);
            calendarWeek.addView(weekDay);
        }
        drawCalendar();
    }

    /**
     * Shows the same adapterActivity as the landscape list inside a dialog with the month's
     * background.
     */
    private void showActivityChooserDialog() {
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_activity_chooser);
        View layout = dialog.findViewById(R.id.dialogBackground);
        layout.setBackgroundResource(background);

        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.categoryAndActivityList);
        GridLayoutManager manager = new GridLayoutManager(context, 1);
        list.setLayoutManager(manager);
        list.setAdapter(adapterActivity);
        dialog.show();
    }

    /**
     * Only portrait has the text showing the activity; in landscape nothing changes.
     */
    public void setActivityText() {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            TextView formActivity = (TextView) rootView.findViewById(R.id.searchActivities);
            formActivity.setText(activity.getActivity());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


        // Applies the language setting to the resources before reinflating, so the new layout uses
        // the chosen language.
        Configuration configuration = new LanguageHelper().setLanguage(context);
        getResources().updateConfiguration(configuration, null);
        // dialog is null until a dialog has been shown once; that case is caught and ignored.
        try {
            dialog.dismiss();
        } catch (NullPointerException npe) {
            //nothing to do at this point
        }
        populateViewForOrientation(LayoutInflater.from(getActivity()),
                (ViewGroup) getView());
        // Replays the last selection, because populateViewForOrientation has reset activity to the
        // entry at categoryPos.
        if (lastSelected != null) {
            adapterActivity.onClick(lastSelected);
        }
    }

    /**
     * Returns the dialog created last, or null if none has been shown yet.
     */
    public Dialog getDialog() {
        return dialog;
    }

    /**
     * The arrows move one month and rebuild the grid; the rebuild runs even when switchToMonth
     * refused the change.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonNext:
                switchToMonth(1);
                prepareMonthAdapter();
                drawCalendar();
                break;
            case R.id.buttonPrev:
                switchToMonth(-1);
                prepareMonthAdapter();
                drawCalendar();
                break;
        }
    }
}
