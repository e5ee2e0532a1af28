/*
 * Shows a two-page pager of biorhythm views (favorites and full list) for one displayed day, with
 * a background image chosen from the moon state of that day. The shown date lives in
 * todayCalendar, and doUpdate is the one refresh path: it moves the date, recomputes the
 * background and the next midnight, and rebuilds the pager adapter. While compareTime is true, a
 * Handler runnable refreshes at each midnight and reposts itself. Day navigation and the date
 * picker turn this off, and the today button turns it back on. populateViewForOrientation builds
 * every view binding and the handler, and runs at creation and again on each configuration change.
 */
package com.belbenex.moonworx.biorhythm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbenex.moonworx.R;
import com.belbenex.moonworx.activities.Start;
import com.belbenex.moonworx.calculations.LanguageHelper;
import com.belbenex.moonworx.daily.MW_ViewPager;
import com.belbenex.moonworx.objects.Moon;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.joda.time.DateTime;

public class FragmentBiorhythm extends Fragment implements View.OnClickListener {
    private View view;
    private Slider adapter;
    /**
     * Resource id of the background image for the shown day; setDay sets it, and it is reused for
     * the pager, the date picker dialog and the EditBiorhythms intent.
     */
    private int background;
    private MW_ViewPager pager;
    private Moon moon;
    /**
     * The day being shown. doUpdate changes it in place, but the date picker replaces it with a
     * new instance, so a reference obtained earlier from getTodayCalendar stops following the
     * display after a pick.
     */
    private Calendar todayCalendar = Calendar.getInstance();
    private TextView[] buttons;

    /* DATE TIME */
    // calendar for switching to new day
    private DateTime nextRunCal;
    private TextView dateView;
    private SimpleDateFormat simpleDateFormat;

    // If today is the actual day the time has to be compared with the time for next update
    private boolean compareTime = true;
    private Handler handler;
    private Runnable runnable;

    // Dialog
    private Dialog dialog;

    // Local preferences
    private SharedPreferences sharedPrefs;

    // Saves date format
    private String sdf;
    /**
     * Index of the selected pager page, 0 for favorites and 1 for all; it also indexes buttons, so
     * it must stay 0 or 1.
     */
    private int page = 0;

    // Local context
    private Context context;
    /**
     * Holds the bottom padding of the last button read in setButtonActivated, which is then
     * applied to the selected button as well.
     */
    private int padding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        if (context == null) {
            startActivity(new Intent(getActivity(), Start.class));
        } else {
            // Get settings
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            // load date format from settings
            sdf = sharedPrefs.getString("date_format", "dd.MM.yyyy");
            // Built once here from the stored pattern, so a changed date format shows only after
            // the fragment is created again.
            simpleDateFormat = new SimpleDateFormat(sdf);

            // Created up front so onDestroy and onConfigurationChanged have a dialog to dismiss;
            // opening the date picker swaps in a new one.
            dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar);
            // Without this call onCreateOptionsMenu is never invoked and the collection menu item
            // does not appear.
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // remove all callbacks when closing fragment
        try {
            // The handler exists only after populateViewForOrientation, so the catch covers a
            // fragment whose view was never built.
            handler.removeCallbacksAndMessages(null);
        } catch (NullPointerException e) {}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // dismiss dialog and remove all callbacks
        try {
            dialog.dismiss();
            handler.removeCallbacksAndMessages(null);
        } catch (NullPointerException e) {}
    }

    @Override
    public void onPause(){
        super.onPause();
        // remove all callbacks when pausing
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // run runnable when resuming
        try {
            // While the current date is shown, runs one update at once and then reposts itself for
            // the next midnight, so a day change during the pause is picked up; a chosen day stays.
            if (compareTime) {
                // run() reposts itself, so any pending post is cleared first to keep a single
                // midnight run queued.
                handler.removeCallbacks(runnable);
                runnable.run();
            }
        } catch (NullPointerException e) {}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_biorhythm, container, false);
        // Needs view assigned above, because every lookup in the rebuild goes through it.
        populateViewForOrientation();
        return view;
    }

    protected void showBuyDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(getString(R.string.titleGetFull));
        alertDialog.setMessage(getString(R.string.functionDisabledBuyApp));
        // The positive button opens the app's store page through a market URI; the neutral button
        // has no listener and only closes the dialog.
        alertDialog.setPositiveButton(R.string.button_buy, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.belbenex.moonworx"));
                startActivity(intent);
            }
        });
        alertDialog.setNeutralButton(R.string.button_close, null);
        alertDialog.create().show();
    }

    /**
     * Rebuilds every view binding and a new handler and runnable; it runs again on configuration
     * changes, so callbacks posted on the old handler are removed first.
     */
    private void populateViewForOrientation() {
        // A new Moon is made on each rebuild, and it must exist before setDay asks it for the
        // background.
        moon = new Moon(context);
        // Background and next midnight of the shown day
        setDay(todayCalendar);
        View v = view.findViewById(R.id.elementBackground);
        v.setBackgroundResource(background);

        pager = (MW_ViewPager) view.findViewById(R.id.pager);
        // set Background Image
        pager.setBackgroundResource(background);
        // A fresh adapter on the child fragment manager, so the two pages are nested fragments of
        // this one.
        adapter = new Slider(getChildFragmentManager());
        pager.setAdapter(adapter);
        pager.invalidate();

        // Array order matches the pager positions: index 0 is favorites and 1 is all.
        buttons = new TextView[]{
                (TextView) view.findViewById(R.id.btn_favorites),
                (TextView) view.findViewById(R.id.btn_all)
        };
        // Restores the highlight for the page kept across a rebuild.
        setButtonActivated(page);
        (view.findViewById(R.id.btn_favorites)).setOnClickListener(this);
        (view.findViewById(R.id.btn_all)).setOnClickListener(this);

        (view.findViewById(R.id.showDatePicker)).setOnClickListener(this);
        (view.findViewById(R.id.goToYesterday)).setOnClickListener(this);
        (view.findViewById(R.id.goToTomorrow)).setOnClickListener(this);
        (view.findViewById(R.id.goToToday)).setOnClickListener(this);

        dateView = (TextView) view.findViewById(R.id.date_view);
        dateView.setText(simpleDateFormat.format(todayCalendar.getTime()));

        // runnable updates daily at midnight
        if (handler != null) handler.removeCallbacksAndMessages(null);
        handler = new Handler();
        // Each run refreshes to now, which moves nextRunCal to the following midnight, and then
        // waits until that moment. At 23:59:30 the first delay is 30000 ms, and after the midnight
        // run it is about one day.
        runnable = new Runnable() {
            public void run() {
                doUpdate(DateTime.now().getMillis());
                handler.postDelayed(this, nextRunCal.getMillis() - DateTime.now().getMillis());
            }
        };
        // schedule runnable only if the current date is shown
        if (compareTime) {
            // The first wait runs from now until the next midnight after the shown day, as
            // computed by setDay.
            handler.postDelayed(runnable, nextRunCal.getMillis() - DateTime.now().getMillis());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.biorhythm_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the collection item is handled here. The background id is passed along so the
        // editor screen can use the same image, and returning false passes any other item on.
        if (item.getItemId() == R.id.action_collection) {
            Intent intent = new Intent(getActivity(), EditBiorhythms.class);
            intent.putExtra("background", background);
            startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // dismiss dialog if open
        if (dialog != null) {
            dialog.dismiss();
        }
        // Reapplies the app's chosen language to the resources before the views are rebuilt, so
        // the reloaded strings keep that language.
        Configuration config = new LanguageHelper().setLanguage(context);
        getResources().updateConfiguration(config, null);

        populateViewForOrientation();
        // The rebuilt pager starts at its first page, so the saved page is selected again.
        pager.setCurrentItem(page);
    }

    protected void switchDay(int delta) {
        // Copies only the year, month and day of the shown date into a calendar that keeps the
        // current time of day. add rolls over month and year ends, so 31 Jan with delta 1 gives 1
        // Feb.
        Calendar calendar = Calendar.getInstance();
        calendar.set(todayCalendar.get(Calendar.YEAR),
                todayCalendar.get(Calendar.MONTH),
                todayCalendar.get(Calendar.DAY_OF_MONTH));
        calendar.add(Calendar.DATE, delta);
        // Once the user leaves the current date, the next midnight run is dropped, so the shown
        // day stays.
        setCompareTime(false);
        doUpdate(calendar.getTimeInMillis());
    }

    public void doUpdate(long timeInMillis) {
        // setDay and setTimer both read todayCalendar, so it is updated first.
        todayCalendar.setTimeInMillis(timeInMillis);
        setDay(todayCalendar);
        setTimer(new DateTime(todayCalendar));
        dateView.setText(simpleDateFormat.format(todayCalendar.getTime()));

        // set new background
        View v = view.findViewById(R.id.elementBackground);
        v.setBackgroundResource(background);

        // set new Background Image and Adapter
        page = pager.getCurrentItem();
        pager.setBackgroundResource(background);
        // A new adapter is set so both pages are created again after the day changes.
        adapter = new Slider(getChildFragmentManager());
        pager.setAdapter(adapter);
        pager.setCurrentItem(page);
    }

    // set timer for new day
    private void setTimer(DateTime cal) {
        // Next midnight after the given moment: plusDays(1), then the time is set to 00:00:00.000,
        // so 14 March 15:20 gives 15 March 00:00 in the same zone.
        nextRunCal = new DateTime(cal.plusDays(1));
        nextRunCal = nextRunCal.withTime(0, 0, 0, 0);
    }

    private void setButtonActivated(int position) {
        // Every button loses its background first, so only one ends up underlined. The padding is
        // written back because changing a background can change a view's padding.
        for (TextView b : buttons) {
            padding = b.getPaddingBottom();
            b.setBackgroundResource(0);
            b.setPadding(0, padding, 0, padding);
        }
        // position must be 0 or 1, the indexes of buttons.
        buttons[position].setBackgroundResource(R.drawable.border_bottom);
        buttons[position].setPadding(0, padding, 0, padding);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goToYesterday:
                switchDay(-1);
                break;
            case R.id.goToTomorrow:
                switchDay(1);
                break;
            case R.id.goToToday:
                // Turning compareTime on reposts the midnight run, and doUpdate then shows the
                // current date.
                setCompareTime(true);
                Calendar today = Calendar.getInstance();
                doUpdate(today.getTimeInMillis());
                break;
            case R.id.showDatePicker:
                // A new dialog is made each time and stored in the field, so the lifecycle
                // callbacks dismiss the latest one.
                dialog = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
                dialog.setContentView(R.layout.dialog_date_picker);

                LinearLayout dialogBackground = (LinearLayout) dialog.findViewById(R.id.datepicker_background);
                dialogBackground.setBackgroundResource(getBackground());
                final DatePicker picker = (DatePicker) dialog.findViewById(R.id.moonworxDate);
                // The picker opens on the shown date, with the month 0-based as in Calendar.
                picker.updateDate(todayCalendar.get(Calendar.YEAR),
                        todayCalendar.get(Calendar.MONTH),
                        todayCalendar.get(Calendar.DAY_OF_MONTH));

                // The picked date is applied when the dialog is cancelled, so cancelling is what
                // selects the day.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Calendar user_cal = Calendar.getInstance();
                        // Only the date is set, so the new calendar keeps the current time of day.
                        user_cal.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                        todayCalendar = user_cal;
                        setCompareTime(false);
                        doUpdate(user_cal.getTimeInMillis());
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case R.id.btn_favorites:
                // Pager position, button highlight and page are kept in step by hand, here for
                // position 0.
                pager.setCurrentItem(0);
                setButtonActivated(0);
                page = 0;
                break;
            case R.id.btn_all:
                pager.setCurrentItem(1);
                setButtonActivated(1);
                page = 1;
                break;
            default:
                break;
        }
    }

    /* Setter and getter */

    // returns default SDF
    public SimpleDateFormat getSimpleDateFormat() {
        return simpleDateFormat;
    }

    public Calendar getTodayCalendar() {
        return todayCalendar;
    }

    public int getBackground() {
        return background;
    }

    /**
     * Both the background and nextRunCal follow the given day, so any caller also changes what the
     * midnight run waits for.
     */
    public void setDay(Calendar cal) {
        background = moon.getBackroundImg(new DateTime(cal));
        setTimer(new DateTime(cal));
    }

    /**
     * Uses handler and runnable, so it can only run after populateViewForOrientation has built
     * them.
     */
    public void setCompareTime(boolean compareTime) {
        // At most one midnight run is queued, and none while another day is shown.
        handler.removeCallbacksAndMessages(null);
        if (compareTime) {
            // Resets the background and the next midnight from now, so the delay below counts from
            // the present and not from a day shown earlier.
            setDay(DateTime.now().toGregorianCalendar());
            handler.postDelayed(runnable, nextRunCal.getMillis() - DateTime.now().getMillis());
        }
        this.compareTime = compareTime;
    }

    // slider Class
    public class Slider extends FragmentPagerAdapter {
        private static final int PAGE_COUNT = 2;

        public Slider(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new FragmentBioFavorites();
                case 1:
                    return new FragmentBioList();
                default:
                    return null;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored here before onCreate, which sets it again from getActivity.
        this.context = context;
    }

}
