/*
 * Hosts the daily view for one calendar day: it computes a Day through Moon, shows its date, and
 * pages between three child fragments that read that Day back through getDay. The field cal holds
 * the shown date. compareTime chooses between live mode, where a Handler runs doUpdate again with
 * the current time at the next event found by setTimer, and a fixed day picked by the navigation
 * buttons or the date picker, which stops those refreshes. doUpdate is the common refresh path: it
 * recomputes the Day, resets the pager adapter, keeps the current page and repaints backgrounds
 * from the current sign's element. startPDFProgess runs a background task that builds a PDF of the
 * Day and then opens or shares it.
 */
package com.belbenex.moonworx.daily;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belbenex.moonworx.Constants;
import com.belbenex.moonworx.R;
import com.belbenex.moonworx.activities.ActivityMain;
import com.belbenex.moonworx.activities.Start;
import com.belbenex.moonworx.calculations.Functions;
import com.belbenex.moonworx.calculations.LanguageHelper;
import com.belbenex.moonworx.objects.Day;
import com.belbenex.moonworx.objects.Moon;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.joda.time.DateTime;

public class MoonWorx extends Fragment implements View.OnClickListener
{
    /**
     * The Day computed for cal; child pages read it through getDay, so it must be set before the
     * pager is built.
     */
    private Day day;
    /**
     * Joda patterns from the preferences; the second is the date pattern, a comma and the time
     * pattern, for example "dd.MM.yyyy, HH:mm" with the defaults.
     */
    private String simpleDateFormat, simpleDateTimeFormat;
    /**
     * page is the pager index from 0 to 2, kept across adapter resets; padding holds the vertical
     * button padding reused by setButtonActivated.
     */
    private int page, padding;
    /**
     * nextRunCal is when the next live refresh fires, one second after the earliest event not
     * before cal; minDate and maxDate are exclusive limits for navigation.
     */
    private DateTime maxDate, minDate, nextRunCal;
    /**
     * True means live mode, which follows the current time and schedules refreshes; false means a
     * fixed day with no scheduled refresh.
     */
    private boolean compareTime = true;
    /**
     * Indexed like the pager pages: today, texts, quality.
     */
    private TextView[] buttons;
    private TextView dateView;
    private Dialog dialog;
    /**
     * The runnable refreshes with the current time and posts itself again for the next event; only
     * one pending post is meant to exist, so earlier ones are removed before reposting.
     */
    private Handler handler;
    private Runnable runnable;
    private Slider adapter;
    private MW_ViewPager pager;
    private DateTime cal;
    private Context context;
    private View view;


    @Override
    public void onCreate( @Nullable Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState);
        this.context = getActivity();

        if( this.context == null) {
            startActivity( new Intent(getActivity(), Start.class));
        }
        else {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences( this.context);
            this.simpleDateFormat = settings.getString( "date_format", "dd.MM.yyyy");
            String timeFormat = settings.getString( "time_format", "HH:mm");
            this.simpleDateTimeFormat = this.simpleDateFormat + ", " + timeFormat;

            // A cal already present is kept; otherwise the fragment starts on the current moment.
            if( this.cal == null) {
                this.cal = DateTime.now();
            }
            this.minDate = Constants.minDate;
            this.maxDate = Constants.maxDate;
            // Must run before onCreateView, because populateViewForOrientation uses both the Day
            // and the nextRunCal that setDay computes through setTimer.
            setDay( this.cal);

            // The options menu, and with it the share entry, exists only in the pro version.
            if( Constants.VERSION == Constants.TYPE.PRO)
                setHasOptionsMenu(true);

            if ((this.getActivity() != null) && (this.getActivity() instanceof ActivityMain))
                ((ActivityMain) this.getActivity()).setBackground(Functions.getBackgroundResource(this.day.geteSignNow().getSignElement()));
        }
    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
    }

    /**
     * Manages the menu entries
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        ContextCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE");
        // Sharing is handed to the hosting ActivityMain, which receives this fragment for the
        // storage permission check.
        if( item.getItemId() == R.id.item_share) {
            if( this.getActivity() != null) {
                if (this.getActivity() instanceof ActivityMain) {
                    ((ActivityMain) this.getActivity()).checkStoragePermission(this);
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts the AsyncTask to create the PDF-document
     */
    public void startPDFProgess()
    {
        // A new task is created on every call because an AsyncTask instance can be executed only
        // once.
        PDFProgress pdf = new PDFProgress();
        pdf.execute();
    }

    /**
     * Manage the creation of the daily's PDF-document as background task. During the creation a
     * progress-dialog will be shown, then the PDF is opened or shared.
     */
    private class PDFProgress extends AsyncTask<Void, Void, File>
    {
        private ProgressDialog pd;

        protected File doInBackground( Void... arg0)
        {
            // The PDF is built off the main thread from the current Day, both date patterns and
            // the shown date.
            MoonWorxPdf p = new MoonWorxPdf( getContext(), MoonWorx.this.day, MoonWorx.this.simpleDateFormat, MoonWorx.this.simpleDateTimeFormat, new DateTime( MoonWorx.this.cal));
            return p.getFile();
        }

        @Override
        protected void onPreExecute()
        {
            // The progress dialog is shown on the main thread before the background work starts
            // and is dismissed in both branches of onPostExecute.
            this.pd = new ProgressDialog( MoonWorx.this.getContext());
            this.pd.setTitle( MoonWorx.this.getString( R.string.create_pdf));
            this.pd.setMessage( MoonWorx.this.getString( R.string.please_wait));
            this.pd.show();

        }

        @Override
        protected void onPostExecute(File result)
        {
            // In debug builds the PDF is opened directly with ACTION_VIEW; otherwise a share
            // chooser is shown with the file as the stream extra.
            if( ActivityMain.DEBUG) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // FileProvider turns the file into a content URI, and the read-permission flag
                // lets the receiving app open it.
                Uri fileUri = FileProvider.getUriForFile( getActivity(), "com.belbenex.moonworxlite", result);
                i.setDataAndType( fileUri, "application/pdf");
                if (i.resolveActivity( MoonWorx.this.context.getPackageManager()) != null) {
                    startActivity( i);
                }
                this.pd.dismiss();
            }
            else {
                Intent i = new Intent( Intent.ACTION_SEND);
                i.setFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri fileUri = FileProvider.getUriForFile( getActivity(), "com.belbenex.moonworxlite", result);
                i.setType("application/pdf");
                i.putExtra(Intent.EXTRA_STREAM, fileUri);
                // resolveActivity returns null when no app can handle the intent, in which case
                // nothing is started and only the progress dialog closes.
                if (i.resolveActivity( MoonWorx.this.context.getPackageManager()) != null) {
                    startActivity( Intent.createChooser(i, MoonWorx.this.context.getString(R.string.share)));
                }
                this.pd.dismiss();
            }
        }
    }

    /**
     * Fetch the next timer from all selected daily events, for automatic updates
     */
    private void setTimer( DateTime cal)
    {
        // In fixed-day mode nextRunCal is left unchanged.
        if( this.compareTime) {
            // The start of the day after cal is always included, so live mode refreshes at least
            // at midnight.
            DateTime end = new DateTime( cal.plusDays(1)).withTime(0, 0, 0, 0);
            DateTime[] timer = {day.getDtSignNext(), day.getDtMoonPhaseNext(), day.getDtVocStart(), end};
            // DateTime is Comparable, so the array is sorted from earliest to latest.
            Arrays.sort(timer);
            this.nextRunCal = new DateTime( timer[0].plusSeconds(1));
            int x = 0;
            // Skips events that lie before cal. Example: cal at 14:00, events at 10:00 and 18:00,
            // midnight, and 03:00 the next day; 10:00:01 is before cal, so x becomes 1 and
            // nextRunCal is 18:00:01. The loop stops at the midnight entry at the latest, since
            // that entry is always after cal.
            while (nextRunCal.isBefore( cal)) {
                x++;
                this.nextRunCal = timer[x].plusSeconds(1);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container.
        this.view = inflater.inflate( R.layout.fragment_moonworx, container, false);
        populateViewForOrientation();
        return this.view;
    }

    /**
     * Set the Views for the MoonWorx-Layout
     */
    private void populateViewForOrientation()
    {
        // set on click listener FOR THE BUTTONS
        this.view.findViewById( R.id.btn_today).setOnClickListener( this);
        this.view.findViewById( R.id.btn_texts).setOnClickListener( this);
        this.view.findViewById( R.id.btn_quality).setOnClickListener( this);

        // buttons
        this.buttons = new TextView[]{(TextView) this.view.findViewById(R.id.btn_today),
                (TextView) this.view.findViewById(R.id.btn_texts),
                (TextView) this.view.findViewById(R.id.btn_quality)};

        // and the slider
        this.pager = (MW_ViewPager) this.view.findViewById(R.id.pager);
        // Needs this.day, which onCreate and doUpdate set before this method runs.
        this.pager.setBackgroundResource(Functions.getBackgroundResource(this.day.geteSignNow().getSignElement()));
        // The child fragment manager makes the three pages children of this fragment, which is
        // what FragmentQuality's getParentFragment cast relies on.
        this.adapter = new MoonWorx.Slider(getChildFragmentManager());
        this.pager.setAdapter(this.adapter);
        this.pager.invalidate();

        // navigation buttons
        this.view.findViewById( R.id.goToToday).setOnClickListener( this);
        this.view.findViewById( R.id.goToYesterday).setOnClickListener( this);
        this.view.findViewById( R.id.goToTomorrow).setOnClickListener( this);
        this.view.findViewById( R.id.showDatePicker).setOnClickListener( this);

        // date view
        this.dateView = (TextView) this.view.findViewById(R.id.date_view);
        // Shows the date part of cal with the user's pattern.
        this.dateView.setText(this.cal.toString( this.simpleDateFormat));

        // automatic daily table update; the refresh posted on a former handler is removed first
        if( this.handler != null)
            this.handler.removeCallbacksAndMessages( null);
        this.handler = new Handler();
        this.runnable = new Runnable()
        {
            public void run()
            {
                MoonWorx.this.doUpdate(DateTime.now());
                // The delay is computed after doUpdate has recalculated nextRunCal; a time already
                // past gives a negative delay, which the Handler runs without waiting.
                MoonWorx.this.handler.postDelayed(this, MoonWorx.this.nextRunCal.getMillis() - DateTime.now().getMillis());
            }
        };
        // Only live mode schedules the first refresh; fixed-day mode leaves the new handler idle.
        if( this.compareTime)
            this.handler.postDelayed( this.runnable, this.nextRunCal.getMillis() - DateTime.now().getMillis());
    }

    /**
     * Helper to set the button's style dependent on the selected ViewPager page
     */
    private void setButtonActivated(int which)
    {
        // Every button's background is cleared and its vertical padding set again, with horizontal
        // padding set to zero.
        for( TextView button : this.buttons) {

            // get padding dimensions
            this.padding = button.getPaddingBottom();

            // reset button's
            button.setBackgroundResource(0);

            // set the padding again
            button.setPadding(0, this.padding, 0, this.padding);
        }

        // set the active button style
        this.buttons[which].setBackgroundResource(R.drawable.border_bottom);

        // set the padding again
        this.buttons[which].setPadding(0, this.padding, 0, this.padding);
    }

    /**
     * Manage on click events
     */
    @Override
    public void onClick(View v)
    {
        // The three tab buttons move the pager to pages 0, 1 and 2; the other ids change the shown
        // day.
        switch( v.getId())
        {
            case R.id.btn_today:

                // set the current viewpager page
                this.page = 0;

                // show selected page
                this.pager.setCurrentItem( this.page);

                // and set the button as activated
                setButtonActivated( 0);
                break;

            case R.id.btn_texts:

                // set the current viewpager page
                this.page = 1;

                // show selected page
                this.pager.setCurrentItem( this.page);

                // and set the button as activated
                setButtonActivated( 1);
                break;

            case R.id.btn_quality:

                // set the current viewpager page
                this.page = 2;

                // show selected page
                this.pager.setCurrentItem( this.page);

                // and set the button as activated
                setButtonActivated( 2);
                break;


            case R.id.goToToday:

                // Switches back to live mode before the update, so the doUpdate below recalculates
                // nextRunCal for the current time.
                setCompareTime( true);
                doUpdate(DateTime.now());
                break;

            case R.id.goToTomorrow:

                // The day after cal must lie strictly before maxDate; otherwise only an error
                // toast appears and nothing changes.
                if( new DateTime(this.cal).plusDays(1).isBefore(this.maxDate))
                    switchDay( 1);
                else
                    Toast.makeText( getContext(), R.string.error_message, Toast.LENGTH_SHORT).show();
                break;

            case R.id.goToYesterday:

                // The day before cal must lie strictly after minDate, mirroring the forward check.
                if( new DateTime(this.cal).minusDays(1).isAfter(this.minDate))
                    switchDay( -1);
                else
                    Toast.makeText( getContext(), R.string.error_message, Toast.LENGTH_SHORT).show();
                break;

            case R.id.showDatePicker:

                // A new dialog is built on every tap; its picker is limited to the same bounds as
                // the day buttons.
                this.dialog = new Dialog( this.context, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
                this.dialog.setContentView(R.layout.dialog_date_picker);

                LinearLayout dateLayout = (LinearLayout) this.dialog.findViewById(R.id.datepicker_background);
                dateLayout.setBackgroundResource( Functions.getBackgroundResource(this.day.geteSignNow().getSignElement()));
                DatePicker datePicker = (DatePicker) this.dialog.findViewById(R.id.moonworxDate);
                datePicker.setMaxDate( this.maxDate.getMillis());
                datePicker.setMinDate( this.minDate.getMillis());

                // Calendar months are zero-based, as DatePicker expects, so the values pass to
                // updateDate unchanged.
                Calendar c = this.getCal().toCalendar( Locale.getDefault());
                final int day = c.get( Calendar.DAY_OF_MONTH);
                final int month = c.get( Calendar.MONTH);
                final int year = c.get( Calendar.YEAR);
                datePicker.updateDate( year, month, day);
                // The picked date is read and applied in the cancel listener, so it takes effect
                // when the dialog is cancelled.
                this.dialog.setOnCancelListener( new Dialog.OnCancelListener() {
                    public void onCancel( DialogInterface d) {
                        Calendar selected = Calendar.getInstance();
                        // Calendar.getInstance keeps the current time of day, so the chosen date
                        // carries the present hour and minute.
                        selected.set( datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                        MoonWorx.this.setCompareTime( false);
                        DateTime selectedDate = new DateTime( selected);
                        // The same strict bounds as the day buttons apply; a date outside them
                        // shows the error toast and leaves the view unchanged, while live mode has
                        // already been turned off.
                        if( selectedDate.isBefore(MoonWorx.this.maxDate) && selectedDate.isAfter(MoonWorx.this.minDate)) {
                            MoonWorx.this.setCal( selectedDate);
                            MoonWorx.this.setCompareTime( false);
                            MoonWorx.this.doUpdate( selectedDate);
                        }
                        else
                            Toast.makeText( MoonWorx.this.getContext(), R.string.error_message, Toast.LENGTH_SHORT).show();
                        d.dismiss();
                    }
                });
                this.dialog.show();
                break;
        }
    }

    /**
     * Managing the slider for switching between the 3 daily pages
     */
    public class Slider extends FragmentPagerAdapter
    {
        /**
         * Fixed at three to match the three buttons and the cases in getItem.
         */
        private final static int PAGE_COUNT = 3;

        public Slider( FragmentManager fragmentManager)
        {
            super( fragmentManager);
        }

        @Override
        public Fragment getItem( int position)
        {
            switch( position)
            {
                case 0:
                    return new FragmentMoonToday();

                case 1:
                    return new FragmentMoonTexts();

                case 2:
                    return new FragmentQuality();

                default:
                    // Unreachable while getCount returns 3, since the pager only asks for
                    // positions 0 to 2.
                    return null;
            }
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }

    /**
     * Set the moon-calculation for one Day
     */
    public void setDay( DateTime date)
    {
        Moon moon = new Moon( getContext());
        // Moon computes the complete Day for the given moment; setTimer then derives the next
        // refresh from its event times.
        this.day = moon.getDayForOneDate( date);
        setTimer(date);
    }

    public Day getDay()
    {
        return this.day;
    }

    /**
     * Set's the new Date and refresh the view
     */
    public void doUpdate( DateTime date)
    {
        // cal and the date label are updated before the Day, so the label matches the date passed
        // in.
        this.cal = new DateTime( date);
        this.dateView.setText( this.cal.toString( this.simpleDateFormat));

        setDay( date);
        setTimer( date);
        // A fresh adapter makes the pager request its pages again, so each page reads the new Day
        // through getDay.
        this.adapter = new MoonWorx.Slider(getChildFragmentManager());
        // The current page is stored before setAdapter and restored after it, so the user stays on
        // the same tab.
        this.page = pager.getCurrentItem();
        this.pager.setBackgroundResource(Functions.getBackgroundResource(this.day.geteSignNow().getSignElement()));
        this.pager.setAdapter(this.adapter);
        this.pager.setCurrentItem( this.page);
        if( (getActivity() != null) && (getActivity() instanceof ActivityMain))
            ((ActivityMain) getActivity()).setBackground(Functions.getBackgroundResource(this.day.geteSignNow().getSignElement()));
    }

    /**
     * Change the Day with -1 for going backwards or +1 to go forward
     */
    protected void switchDay( int range)
    {
        // Keeps the calendar day of cal but takes the current hour and minute, then shifts by
        // range. Example: cal at 09:15, now 14:30, range -1 gives the previous day at 14:30:00.
        DateTime date = new DateTime(
                this.cal.getYear(),
                this.cal.getMonthOfYear(),
                this.cal.getDayOfMonth(),
                DateTime.now().getHourOfDay(),
                DateTime.now().getMinuteOfHour(),
                0,
                0
        ).plusDays( range);

        // Stepping to another day leaves live mode and cancels the pending refresh.
        setCompareTime( false);
        this.cal = new DateTime( date);
        doUpdate( date);
    }

    public DateTime getCal() {
        return this.cal;
    }

    public void setCal( DateTime cal) {
        this.cal = cal;
    }

    public void setCompareTime( boolean compareTime)
    {
        // Turning live mode on recomputes the Day for now and posts the runnable for nextRunCal;
        // turning it off removes every pending callback of the handler.
        if( compareTime) {
            setDay( DateTime.now());
            this.handler.postDelayed( runnable, this.nextRunCal.getMillis() - DateTime.now().getMillis());
        } else {
            this.handler.removeCallbacksAndMessages( null);
        }
        this.compareTime = compareTime;
    }

    public boolean isCompareTime() {
        return this.compareTime;
    }

    public String getSimpleDateTimeFormat()
    {
        return this.simpleDateTimeFormat;
    }

    public String getSimpleDateFormat()
    {
        return this.simpleDateFormat;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // The catch covers a handler that was never created because the view was not built.
            this.handler.removeCallbacksAndMessages( null);
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            this.handler.removeCallbacksAndMessages( null);
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Refreshes stop while paused, and onResume posts them again in live mode.
        this.handler.removeCallbacksAndMessages( null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // An event passed during the pause gives a negative delay, so the refresh runs at once.
        if( this.compareTime) {
            this.handler.removeCallbacks( this.runnable);
            this.handler.postDelayed( this.runnable, this.nextRunCal.getMillis() - DateTime.now().getMillis());
        }
    }

    @Override
    public void onAttach( Context c)
    {
        super.onAttach(c);
        // Replaces the Context taken from getActivity in onCreate with the one passed at attach
        // time.
        this.context = c;
    }

    /**
     * Changes the Layout on orientation change
     */
    @Override
    public void onConfigurationChanged( Configuration newConfig)
    {
        super.onConfigurationChanged( newConfig);

        // re-apply the app language before rebuilding the views
        Configuration conf = new LanguageHelper().setLanguage( getContext());
        getResources().updateConfiguration( conf, null);
        // This creates a new handler and runnable and removes the refresh from the earlier one.
        populateViewForOrientation();
        // populateViewForOrientation installs a new adapter, so the page kept in this.page is
        // shown again afterwards.
        this.pager.setCurrentItem( this.page);
    }
}
