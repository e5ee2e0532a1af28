/*
 * Shows one stored biorhythm in full: its curves in the BioRhythm view, the values for a chosen
 * day in text rows, and the moon background for that day. onCreate loads the record named by the
 * "biorhythmID" extra and calls setView, which rebuilds the midnight timer, binds the text rows to
 * the curve view and wires the buttons. The day buttons, the date picker and the midnight runnable
 * all go through doUpdate, which resets todayCalendar, background and nextRunCal and then calls
 * setView again. Swipes are handled by the curve view, and SwipeCallback only copies its new day
 * back. A second record can be overlaid for comparison, and sharing runs ExportTask to render the
 * screen into a PNG.
 */
package com.belbenex.moonworx.biorhythm;

import android.Manifest;
import android.animation.LayoutTransition;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belbenex.moonworx.Constants;
import com.belbenex.moonworx.R;
import com.belbenex.moonworx.activities.ActivityMain;
import com.belbenex.moonworx.calculations.LanguageHelper;
import com.belbenex.moonworx.objects.Moon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.joda.time.DateTime;

/**
 * One onClick serves all eight buttons registered in setOnClickListeners, and the permission
 * callback receives the storage request made before an export.
 */
public class ActivityBiorhythmDetail extends AppCompatActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    private Context context;
    /**
     * Loaded once in onCreate from the intent's ID; setView reads its birth date and name.
     */
    private BiorhythmObject biorhythmObject1;
    private BiorhythmObject biorhythmObject2;
    private BioPreferences bioPreferences;
    private BioRhythm bio;
    private Moon moon;

    /**
     * Stays -1 only when the extra is missing, and onCreate leaves before it is used in that case.
     */
    private int biorhythmID = -1;
    /**
     * Replaced by the intent extra, and later by setDay with the moon image for the day on screen;
     * dialogs and the export image reuse it.
     */
    private int background = R.mipmap.backwater;
    /**
     * Midnight after the day on screen, set by setTimer; the runnable's delay is this value minus
     * the current time.
     */
    private DateTime nextRunCal;

    private Handler handler;
    private Runnable runnable;

    private TextView tvBody;
    private TextView tvSoul;
    private TextView tvSpirit;
    private TextView dateView;
    private TextView exportViewHeadline;

    private Dialog dialog;
    private boolean compareTime;
    /**
     * setView only posts the midnight runnable while this is true; switchDay sets it false and
     * setCompareTime sets it from its argument.
     */
    private SharedPreferences sharedPrefs;
    /**
     * The day on screen: doUpdate overwrites its time, and the swipe callback and the date picker
     * replace the object.
     */
    private Calendar todayCalendar = Calendar.getInstance();
    private SwipeCallback swipeCallback;
    private boolean datePickerDialogIsActive = false;
    private DatePicker picker;
    private String dateFormat;
    private SimpleDateFormat simpleDateFormat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        // hasExtra is checked first, so the 0 default is never used.
        if (getIntent().hasExtra("background")) {
            background = getIntent().getIntExtra("background", 0);
        }
        if (getIntent().hasExtra("biorhythmID")) {
            biorhythmID = getIntent().getIntExtra("biorhythmID", -1);
        } else {
            Intent intent = new Intent(context, ActivityMain.class);
            intent.putExtra("showBioRhythm", true);
            startActivity(intent);
            finish();
            return;
        }

        moon           = new Moon(context);
        bioPreferences = new BioPreferences();
        biorhythmObject1 = bioPreferences.getBiorhythmObject(this, biorhythmID);

        sharedPrefs      = PreferenceManager.getDefaultSharedPreferences(context);
        // The user's date pattern, with "dd.MM.yyyy" as the default, formats the date label, the
        // export texts and the dates in the compare list.
        dateFormat       = sharedPrefs.getString("date_format", "dd.MM.yyyy");
        simpleDateFormat = new SimpleDateFormat(dateFormat);

        setContentView(R.layout.activity_biorhythm_detail);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        // Found after setContentView, because the view only exists once the layout is inflated.
        bio = (BioRhythm) findViewById(R.id.curvesBiorhythm);

        // compareTime is still false here, so nothing is posted yet; onResume runs the runnable,
        // which does the first doUpdate and schedules the next midnight.
        setView();

    }

    /**
     * Builds the whole screen from the current fields, and it is called again after every day
     * change and configuration change. Each call makes a new Handler and Runnable, and first
     * removes the callbacks left on the older handler.
     */
    private void setView() {
        // Replacing the field alone would not stop runnables already queued on the old handler, so
        // they are cleared first.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // doUpdate calls setView, which replaces handler and runnable, so the next line
                // posts this older runnable on the new handler.
                doUpdate(DateTime.now().getMillis());
                // doUpdate has just moved nextRunCal to the next midnight, so a run at 22:30 posts
                // itself again 1.5 hours later.
                handler.postDelayed(this, nextRunCal.getMillis() - DateTime.now().getMillis());
            }
        };

        // Only in live mode; after stepping to another day no midnight jump is scheduled.
        if (compareTime) {
            handler.postDelayed(runnable, nextRunCal.getMillis() - DateTime.now().getMillis());
        }

        findViewById(R.id.elementBackground).setBackgroundResource(background);
        findViewById(R.id.valuesBiorhythm).setVisibility(View.GONE);

        // Passes the birth date in milliseconds and the day to show, so the getTxt values read
        // below belong to that day.
        bio.setBioRhythmValues(context, biorhythmObject1.getDate().getTime(), todayCalendar, background, true);
        // The second curve keeps its flag across rebuilds, so its birth date is passed again from
        // the record chosen in the compare dialog.
        if (bio.isDrawSecond()) {
            bio.setSecond(biorhythmObject2.getDate().getTime());
        }

        bio.setDetailMode(true);

        //initialize the text fields below the view
        bio.setTextFields(
                (TextView) findViewById(R.id.txtMainBody1),
                (TextView) findViewById(R.id.txtMainSpirit1),
                (TextView) findViewById(R.id.txtMainSoul1),
                (TextView) findViewById(R.id.lastBiodate),
                (TextView) findViewById(R.id.todayBiodate),
                (TextView) findViewById(R.id.nextBiodate)
        );
        bio.setDetailViewTextFields(
                (TextView) findViewById(R.id.txtMental1),
                (TextView) findViewById(R.id.txtIntuition1),
                (TextView) findViewById(R.id.txtAwareness1),
                (TextView) findViewById(R.id.txtEsthetic1),
                (TextView) findViewById(R.id.txtAverage1),
                (TextView) findViewById(R.id.txtAverage2),
                (TextView) findViewById(R.id.txtMainBody2),
                (TextView) findViewById(R.id.txtMainSpirit2),
                (TextView) findViewById(R.id.txtMainSoul2),
                (TextView) findViewById(R.id.txtMental2),
                (TextView) findViewById(R.id.txtIntuition2),
                (TextView) findViewById(R.id.txtAwareness2),
                (TextView) findViewById(R.id.txtEsthetic2)
        );

        // Forces a redraw with the values just set.
        bio.invalidate();

        // Runs after setDetailViewTextFields because it ends by writing values into those fields.
        setTextFieldsVisible();

        TextView txtName1 = (TextView) findViewById(R.id.txtName1);
        txtName1.setText(biorhythmObject1.getName());

        tvBody = (TextView) findViewById(R.id.txtBody);
        tvBody.setText(bio.getTxtBody());

        tvSpirit = (TextView) findViewById(R.id.txtSpirit);
        tvSpirit.setText(bio.getTxtSpirit());

        tvSoul = (TextView) findViewById(R.id.txtSoul);
        tvSoul.setText(bio.getTxtSoul());

        dateView = (TextView) findViewById(R.id.date_view);

        // Swipes change the day inside the curve view without calling doUpdate, so only the
        // background, the three texts, todayCalendar and the date label are copied back, and
        // nextRunCal stays as it was.
        swipeCallback = new SwipeCallback() {
            @Override
            public void onBiorhythmSwipe() {
                findViewById(R.id.elementBackground).setBackgroundResource(bio.getMoonBackground());
                tvBody.setText(bio.getTxtBody());
                tvSpirit.setText(bio.getTxtSpirit());
                tvSoul.setText(bio.getTxtSoul());
                todayCalendar = bio.getToday();
                dateView.setText(simpleDateFormat.format(todayCalendar.getTime()));
            }
        };
        bio.swipeCallback = swipeCallback;

        setColorsToTextFields();

        setOnClickListeners();

        // Kept in a field for ExportTask, which shows and hides this headline.
        exportViewHeadline = (TextView) findViewById(R.id.exportHeadline);
        dateView.setText(simpleDateFormat.format(todayCalendar.getTime()));
    }

    /**
     * Each branch matches a toggle on the curve view, so it is called after every toggle and after
     * the compare dialog closes to keep the rows in step with the drawn lines.
     */
    private void setTextFieldsVisible() {
        if (bio.isDrawAdditional()) {
            findViewById(R.id.additionalValues).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.additionalValues).setVisibility(View.GONE);
        }

        if (bio.isDrawAverage()) {
            findViewById(R.id.averageDivider).setVisibility(View.VISIBLE);
            findViewById(R.id.averageValues).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.averageDivider).setVisibility(View.GONE);
            findViewById(R.id.averageValues).setVisibility(View.GONE);
        }

        // The name comes from biorhythmObject2, which the compare dialog sets before it turns the
        // second curve on.
        if (bio.isDrawSecond()) {
            ((TextView) findViewById(R.id.txtName2)).setText(biorhythmObject2.getName());
            findViewById(R.id.txtMainBody2).setVisibility(View.VISIBLE);
            findViewById(R.id.txtMainSpirit2).setVisibility(View.VISIBLE);
            findViewById(R.id.txtMainSoul2).setVisibility(View.VISIBLE);
            findViewById(R.id.txtMental2).setVisibility(View.VISIBLE);
            findViewById(R.id.txtIntuition2).setVisibility(View.VISIBLE);
            findViewById(R.id.txtAwareness2).setVisibility(View.VISIBLE);
            findViewById(R.id.txtEsthetic2).setVisibility(View.VISIBLE);
            findViewById(R.id.txtAverage2).setVisibility(View.VISIBLE);
        } else {
            ((TextView) findViewById(R.id.txtName2)).setText("");
            // Hidden rather than cleared, so the single column of the first record fills the row.
            findViewById(R.id.txtMainBody2).setVisibility(View.GONE);
            findViewById(R.id.txtMainSpirit2).setVisibility(View.GONE);
            findViewById(R.id.txtMainSoul2).setVisibility(View.GONE);
            findViewById(R.id.txtMental2).setVisibility(View.GONE);
            findViewById(R.id.txtIntuition2).setVisibility(View.GONE);
            findViewById(R.id.txtAwareness2).setVisibility(View.GONE);
            findViewById(R.id.txtEsthetic2).setVisibility(View.GONE);
            findViewById(R.id.txtAverage2).setVisibility(View.GONE);
        }

        // Refreshes the values after visibility changes, so rows that have just been shown are not
        // blank.
        bio.setDetailViewTextFieldValues();
    }

    private void setOnClickListeners() {
        findViewById(R.id.btn_switchBioMode).setOnClickListener(this);
        findViewById(R.id.btn_showAdditionalLines).setOnClickListener(this);
        findViewById(R.id.btn_showAverageLines).setOnClickListener(this);
        findViewById(R.id.btn_compare).setOnClickListener(this);
        findViewById(R.id.showDatePicker).setOnClickListener(this);
        findViewById(R.id.goToYesterday).setOnClickListener(this);
        findViewById(R.id.goToTomorrow).setOnClickListener(this);
        findViewById(R.id.goToToday).setOnClickListener(this);
    }

    /**
     * Colour indices follow the curve view's palette: 3 to 7 are the first record's average and
     * extra lines, and 8 to 15 are the second record's lines; 0 to 2 are not used here.
     */
    private void setColorsToTextFields() {
        findViewById(R.id.txtMental1).setBackgroundColor(bio.getColorsHex()[4]);
        findViewById(R.id.txtIntuition1).setBackgroundColor(bio.getColorsHex()[5]);
        findViewById(R.id.txtAwareness1).setBackgroundColor(bio.getColorsHex()[6]);
        findViewById(R.id.txtEsthetic1).setBackgroundColor(bio.getColorsHex()[7]);
        findViewById(R.id.txtAverage1).setBackgroundColor(bio.getColorsHex()[3]);

        findViewById(R.id.txtMainBody2).setBackgroundColor(bio.getColorsHex()[8]);
        findViewById(R.id.txtMainSpirit2).setBackgroundColor(bio.getColorsHex()[9]);
        findViewById(R.id.txtMainSoul2).setBackgroundColor(bio.getColorsHex()[10]);
        findViewById(R.id.txtAverage2).setBackgroundColor(bio.getColorsHex()[11]);
        findViewById(R.id.txtMental2).setBackgroundColor(bio.getColorsHex()[12]);
        findViewById(R.id.txtIntuition2).setBackgroundColor(bio.getColorsHex()[13]);
        findViewById(R.id.txtAwareness2).setBackgroundColor(bio.getColorsHex()[14]);
        findViewById(R.id.txtEsthetic2).setBackgroundColor(bio.getColorsHex()[15]);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LanguageHelper langChanger = new LanguageHelper();
        // The language chosen in the app is applied again, because a configuration change would
        // otherwise restore the system locale in the resources.
        Configuration conf = langChanger.setLanguage(getApplicationContext());
        getResources().updateConfiguration(conf, null);

        // The date dialog is closed before the rebuild so it does not stay over a screen that has
        // been set up again.
        if (dialog != null) dialog.dismiss();
        setView();
    }

    /**
     * Sets the background to the moon image for that date, and the timer to the midnight after it.
     */
    public void setDay(Calendar date) {
        background = moon.getBackroundImg(new DateTime(date));
        setTimer(new DateTime(date));
    }

    private void setTimer(DateTime startTime) {
        // Adds one day and then sets the time to zero, so a day shown at 15:20 gives 00:00 of the
        // next day.
        nextRunCal = new DateTime(startTime.plusDays(1));
        nextRunCal = nextRunCal.withTime(0, 0, 0, 0);
    }

    /**
     * Turning live mode on resets the day to now and posts the runnable for the next midnight;
     * turning it off clears every queued callback.
     */
    public void setCompareTime(boolean compareTime) {
        if (compareTime) {
            setDay(DateTime.now().toGregorianCalendar());
            handler.postDelayed(runnable, nextRunCal.getMillis() - DateTime.now().getMillis());
        } else handler.removeCallbacksAndMessages(null);
        this.compareTime = compareTime;
    }

    protected void switchDay(int plusMinusDays) {
        Calendar calendar = Calendar.getInstance();
        // Only year, month and date are copied, so the result keeps the current time of day from
        // getInstance.
        calendar.set(todayCalendar.get(Calendar.YEAR), todayCalendar.get(Calendar.MONTH), todayCalendar.get(Calendar.DATE));
        // add rolls over months and years, so -1 from the first day of a month gives the last day
        // of the month before.
        calendar.add(Calendar.DATE, plusMinusDays);

        // Cleared before doUpdate, so the setView call inside it posts no midnight jump back to
        // today.
        compareTime = false;
        doUpdate(calendar.getTimeInMillis());
    }

    public void doUpdate(long time) {
        // Sets the time on the existing calendar object; setDay and setTimer then derive the
        // background and the next midnight from it.
        todayCalendar.setTimeInMillis(time);
        setDay(todayCalendar);
        setTimer(new DateTime(todayCalendar));
        findViewById(R.id.elementBackground).setBackgroundResource(background);
        setView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The catch covers a field that is still null, for example dialog when the date picker was
        // never opened.
        try {
            dialog.dismiss();
            handler.removeCallbacksAndMessages(null);
        } catch (NullPointerException e) {}
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops midnight updates while the screen is not visible.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Jumps the view to the current time and posts the next midnight run, so any day picked
        // before pausing is replaced by today.
        runnable.run();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_switchBioMode:
                // After the mode changes, the button icon and the three texts are read back from
                // the view so they match the new mode.
                bio.switchMode();
                bio.invalidate();
                findViewById(R.id.btn_switchBioMode).setBackgroundResource(bio.getMode().getIcon(context));
                tvBody.setText(bio.getTxtBody());
                tvSoul.setText(bio.getTxtSoul());
                tvSpirit.setText(bio.getTxtSpirit());
                break;
            case R.id.btn_showAdditionalLines:
                bio.setDrawAdditional(!bio.isDrawAdditional());
                bio.invalidate();
                setTextFieldsVisible();
                break;
            case R.id.btn_showAverageLines:
                bio.setDrawAverage(!bio.isDrawAverage());
                bio.invalidate();
                setTextFieldsVisible();
                break;
            case R.id.btn_compare:
                showSelectSecondDioalog();
                bio.invalidate();
                setTextFieldsVisible();
                break;
            case R.id.showDatePicker:
                // Kept in the field so that onConfigurationChanged and onDestroy can dismiss it.
                dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
                dialog.setContentView(R.layout.dialog_date_picker);
                //add background
                LinearLayout dialogBackground = dialog.findViewById(R.id.datepicker_background);
                dialogBackground.setBackgroundResource(background);
                picker = dialog.findViewById(R.id.moonworxDate);
                // Opens at the day on screen; Calendar and DatePicker both count months from 0.
                picker.updateDate(todayCalendar.get(Calendar.YEAR), todayCalendar.get(Calendar.MONTH), todayCalendar.get(Calendar.DAY_OF_MONTH));
                // The picked date takes effect when the dialog is cancelled, for example with the
                // back key; the parameter named dialog shadows the field.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Calendar calendar = Calendar.getInstance();
                        // The new Calendar keeps the current time of day, and only the date comes
                        // from the picker.
                        calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                        todayCalendar = calendar;
                        doUpdate(calendar.getTimeInMillis());
                        datePickerDialogIsActive = false;
                        dialog.dismiss();
                    }
                });
                datePickerDialogIsActive = true;
                dialog.show();
                break;
            case R.id.goToYesterday:
                switchDay(-1);
                break;
            case R.id.goToTomorrow:
                switchDay(1);
                break;
            case R.id.goToToday:
                // The post made here goes on the old handler, and setView clears that handler
                // right away; the run that remains is the one setView posts, because compareTime
                // is now true.
                setCompareTime(true);
                doUpdate(Calendar.getInstance().getTimeInMillis());
                break;
        }
    }

    private void showSelectSecondDioalog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
        dialog.setContentView(R.layout.dialog_biorhythm_list);

        dialog.findViewById(R.id.dialogBackground).setBackgroundResource(background);

        RecyclerView bioList = dialog.findViewById(R.id.bioList);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        bioList.setLayoutManager(layoutManager);

        ArrayList<BiorhythmObject> biorhythmObjects = bioPreferences.getAllBiorhyms(this);

        AdapterBiorhythmDialogList.Callback callback = new AdapterBiorhythmDialogList.Callback() {
            @Override
            public void onItemClick(BiorhythmObject bioObj, int position) {
                biorhythmObject2 = bioObj;
                bio.setDrawSecond(true);
                // The view only needs the second birth date in milliseconds to draw the overlay.
                bio.setSecond(biorhythmObject2.getDate().getTime());
                bio.invalidate();
                setTextFieldsVisible();
                dialog.dismiss();
            }
        };

        RecyclerView.Adapter adapter = new AdapterBiorhythmDialogList(this, biorhythmObjects, simpleDateFormat, background, callback);

        bioList.setAdapter(adapter);

        dialog.findViewById(R.id.noSecond).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                biorhythmObject2 = null;
                bio.setDrawSecond(false);
                bio.invalidate();
                setTextFieldsVisible();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * onPreExecute shows the export headline on the UI thread; doInBackground waits, renders
     * shareView to a PNG and returns a content Uri or null; onPostExecute opens a share chooser
     * and hides the headline again.
     */
    private class ExportTask extends AsyncTask<Void, Void, Uri> {
        @Override
        protected void onPostExecute(Uri bmpUri) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The read grant lets the receiving app open the content Uri that FileProvider issues.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            String niceName = biorhythmObject1.getName();

            // The title names both records only while the comparison curve is drawn.
            if (bio.isDrawSecond()) {
                niceName += getString(R.string.and) + biorhythmObject2.getName();
            }

            String text = getResources().getString(R.string.biorhythm_of, niceName) + " "
                    + getResources().getString(R.string.on) + " " +
                            simpleDateFormat.format(todayCalendar.getTimeInMillis());

            // The chooser only opens when a file was saved and some installed app accepts
            // ACTION_SEND with a PNG.
            if (bmpUri != null && intent.resolveActivity(context.getPackageManager()) != null) {
                startActivity(Intent.createChooser(intent, text));
            }

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Runs whether or not anything was shared, so the export-only elements never stay on
            // screen.
            hideExportViewElements();
        }

        @Override
        protected void onPreExecute() {
            showExportViewElements();
        }

        @Override
        protected Uri doInBackground(Void... voids) {
            try {
                //Give the transition animation time
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The authority string must match a FileProvider entry in the manifest. When saveBitMap
            // returns null because the image could not be saved, there is nothing to share.
            File image = saveBitMap(findViewById(R.id.shareView));
            return image == null ? null : FileProvider.getUriForFile(
                    context,
                    "com.belbenex.moonworxlite",
                    image
            );
        }

        private Bitmap getBitmapFromView(View v){
            /*
            * Gets a View and returns the view as a bitmap image
             */

            Bitmap returnedBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);

            // The activity background is painted first and the view on top of it, so the image
            // shows the same backdrop as the screen.
            Canvas canvas = new Canvas(returnedBitmap);
            Drawable bgDrawable = getResources().getDrawable(background);
            bgDrawable.setBounds(0, 0, v.getWidth(), v.getHeight());
            bgDrawable.draw(canvas);
            v.draw(canvas);
            return returnedBitmap;
        }

        private File saveBitMap(View view) {
            /*
            * Renders the view into an image file in the documents directory and returns that file
             */
            File documentsDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "MoonWorx");
            // When the folder is missing and cannot be created, null is returned and onPostExecute
            // shares nothing.
            if (!documentsDirectory.exists()) {
                boolean created = documentsDirectory.mkdirs();
                if (!created) {
                    Log.i("ActivityBiorhythmDetail", "Can't create directory to save the image");
                    return null;
                }
            }


            // The name is fixed per language, so each export overwrites the previous file. The
            // content is PNG, as the share intent declares.
            String fileName = documentsDirectory.getPath() + File.separator + getString(R.string.biorhythm) + ".png";

            File imageFile = new File(fileName);
            Bitmap bm = getBitmapFromView(view);

            // try-with-resources closes the stream even when compress or flush throws.
            try (FileOutputStream ostream = new FileOutputStream(imageFile)) {
                // PNG is lossless, so Bitmap ignores the quality argument of 100.
                bm.compress(Bitmap.CompressFormat.PNG, 100, ostream);
                ostream.flush();
            } catch (IOException e) {
                e.printStackTrace();
                Log.i("ActivityBiorhythmDetail", "There was an issue saving the image.");
                return null;
            }
            return imageFile;
        }

        private void hideExportViewElements() {
            View imgCopy = findViewById(R.id.imgCopy);
            imgCopy.setVisibility(View.GONE);

            exportViewHeadline.setVisibility(View.GONE);

            View divider = findViewById(R.id.exportDividerLine);
            divider.setVisibility(View.GONE);
        }

        private void showExportViewElements() {
            // LayoutTransition.CHANGING exists from API 16, so the animation of the headline
            // appearing is only turned on there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                LinearLayout layout = (LinearLayout) findViewById(R.id.shareView);
                LayoutTransition layoutTransition = layout.getLayoutTransition();
                layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
            }

            View imgCopy = findViewById(R.id.imgCopy);
            imgCopy.setVisibility(View.VISIBLE);

            exportViewHeadline.setVisibility(View.VISIBLE);
            // Joins three parts with spaces: the word for biorhythm, the word for "on" and the
            // shown day in the user's pattern.
            exportViewHeadline.setText(String.format(
                    "%s %s %s",
                    getString(R.string.biorhythm),
                    getResources().getText(R.string.on),
                    simpleDateFormat.format(todayCalendar.getTimeInMillis()
            )));

            View divider = findViewById(R.id.exportDividerLine);
            divider.setVisibility(View.VISIBLE);

            View shareView = findViewById(R.id.shareView);
            // Asks for a new layout so the added headline and divider are in place when
            // doInBackground captures the view after its pause.
            shareView.requestLayout();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_share) {
            // Export only runs in the PRO build and only when the permission is already granted;
            // otherwise the permission request is started and onRequestPermissionsResult starts
            // the export.
            if (Constants.VERSION == Constants.TYPE.PRO && isStoragePermissionGranted()) {
                new ExportTask().execute();
            }
            // The share item counts as handled even when nothing is exported; any other item
            // returns false.
            return true;
        }
        return false;
    }

    public boolean isStoragePermissionGranted() {
        // Runtime permissions exist from API 23; below that a permission in the manifest is
        // granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // Request code 1 asks for the storage permission; the answer comes back in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1
                );
                return false;
            }
        } else { // permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result decides; an empty array, which the platform sends when the request
        // is cancelled, shows the toast like a denial.
        if (grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED) {
            new ExportTask().execute();
        }
        else {
            Toast.makeText(context, R.string.noStoragePermission, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * setView assigns an implementation of this to the curve view's swipeCallback field.
     */
    public interface SwipeCallback {
        void onBiorhythmSwipe();
    }
}
