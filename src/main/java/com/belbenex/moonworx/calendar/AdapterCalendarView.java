/*
 * Fills a month grid with CalendarDay cells and handles taps on them. onBindViewHolder passes each
 * cell to ViewHolder.bindValues. That method sets the day number, colours and rating bars at once,
 * then starts a ThumbnailTask that fetches the image resource ids off the main thread and applies
 * them afterwards. Every cell and every dialog button reports to the adapter's single onClick,
 * which branches on the view id. A day tap stores the day in currentDay and builds a quick-view
 * dialog. The dialog's buttons then read that same currentDay and dialog to switch to the daily
 * view or to open a calendar-event editor, so a button click depends on an earlier day click.
 */
package com.belbenex.moonworx.calendar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbenex.moonworx.Constants;
import com.belbenex.moonworx.R;
import com.belbenex.moonworx.activities.ActivityMain;
import com.belbenex.moonworx.calculations.Enums;
import com.belbenex.moonworx.calculations.Functions;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

class AdapterCalendarView extends RecyclerView.Adapter<AdapterCalendarView.ViewHolder> implements View.OnClickListener {

    private Context context;
    private List<CalendarDay> objects;
    /**
     * The default preferences supply the weekday flag and the date and time patterns. colorPrefs
     * is a separate private store that is passed to RATING.getColor for every rating bar and
     * description box.
     */
    private final SharedPreferences sharedPrefs;
    private SharedPreferences colorPrefs;

    private Boolean showWeekday;
    private String simpleDayFormat;
    private String simpleDateFormat;
    private String simpleTimeFormat;
    private String simpleDateTimeFormat;
    /**
     * One Calendar shared by every add-to-calendar click; each click sets it to the shown day's
     * midnight, then changes HOUR_OF_DAY and MINUTE.
     */
    private final Calendar c;
    /**
     * The day last tapped in the grid. The dialog buttons and the dismiss listener all read this
     * field, so a day click must have set it before any of them fire.
     */
    private CalendarDay currentDay;
    /**
     * The quick-view dialog built by the last day tap. The daily-view button dismisses it.
     */
    private Dialog dialog;

    public AdapterCalendarView(Context context, List<CalendarDay> objects) {
        this.context = context;
        this.objects = objects;

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        colorPrefs = context.getSharedPreferences("color_preferences", Context.MODE_PRIVATE);
        showWeekday = sharedPrefs.getBoolean("date_show_weekday", true);
        simpleDayFormat = "EEE";
        simpleDateFormat = sharedPrefs.getString("date_format", "dd.MM.yyyy");
        simpleTimeFormat = sharedPrefs.getString("time_format", "HH:mm");

        // Pattern for the void-of-course times, which need both date and time. With the defaults
        // it becomes "dd.MM.yyyy, HH:mm".
        simpleDateTimeFormat = simpleDateFormat + ", " + simpleTimeFormat;


        // Calendar
        c = Calendar.getInstance(TimeZone.getDefault());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.list_item_calendar, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.bindValues(objects.get(position), position);
        // The adapter itself is the listener, so a cell tap arrives in onClick with the row view
        // as its argument. onClick reads back the CalendarDay tag that bindValues stored on that
        // view.
        holder.itemView.setOnClickListener(this);
    }

    /**
     * React to click on view or child view
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_EDIT);

        // One handler serves the grid cells and three dialog buttons, told apart only by view id.
        // For a day tap to be handled, the row view that receives the click must carry the
        // calDayBackground id.
        switch (view.getId()) {
            case R.id.calDayBackground:
                this.currentDay = (CalendarDay) view.getTag();

                // Blank padding cells fall through without any action; only days with content open
                // the quick view.
                if (this.currentDay.getType() == CalendarDay.DayType.WithContent) {
                    // calculate meta data
                    this.currentDay.setDailyDetails();

                    dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar);
                    dialog.setContentView(R.layout.dialog_quickview);
                    View dialogBackground = dialog.findViewById(R.id.dialogBackground);

                    // The dialog background is chosen from the element of the day's current sign.
                    dialogBackground.setBackgroundResource(Functions.getBackgroundResource(this.currentDay.geteSignNow().getSignElement()));

                    String today = showWeekday ?
                            this.currentDay.getToday().toString(simpleDateFormat) :
                            this.currentDay.getToday().toString(simpleDayFormat) + ", " + this.currentDay.getToday().toString(simpleDateFormat);
                    Toolbar toolbar = (Toolbar) dialog.findViewById(R.id.toolbar);
                    toolbar.setTitle(today);

                    String phaseName = this.currentDay.getStrPhaseCurrent();
                    String moonPhaseNow;
                    // Only new moon and full moon show an exact time, as "<phase> <exact_at>
                    // 14:30". Every other phase shows its name alone.
                    if(this.currentDay.geteMoonPhaseNow() == Enums.MoonPhase.newmoon || this.currentDay.geteMoonPhaseNow()  == Enums.MoonPhase.fullmoon) {
                        moonPhaseNow = phaseName + " "+context.getString(R.string.exact_at)+" " + this.currentDay.getDtMoonPhaseCurrent().toString(simpleTimeFormat);
                    }
                    else {
                        moonPhaseNow = phaseName;
                    }

                    TextView moonPhaseToday = (TextView) dialog.findViewById(R.id.moonPhaseToday);
                    moonPhaseToday.setText(context.getString(R.string.moonphase));

                    TextView txtPhaseNow = (TextView) dialog.findViewById(R.id.txtPhaseNow);
                    txtPhaseNow.setText(moonPhaseNow);

                    ImageView moonNowImg = (ImageView) dialog.findViewById(R.id.moonNowImg);
                    moonNowImg.setImageResource(this.currentDay.getMoonPhaseImg());

                    ImageView signNowImg = (ImageView) dialog.findViewById(R.id.signNowImg);
                    ImageView signNextImg = (ImageView) dialog.findViewById(R.id.signNextImg);

                    signNowImg.setImageResource(this.currentDay.getSignImg1());

                    TextView signNowSince = (TextView) dialog.findViewById(R.id.signNowSince);
                    TextView signNow = (TextView) dialog.findViewById(R.id.signNow);

                    // On a sign change both sign names are shown as "<now>/<next>", the caption
                    // gives the change time and the second icon appears. Otherwise the single sign
                    // is labelled as lasting all day.
                    if (this.currentDay.isSignChange()) {
                        signNow.setText(String.format("%s/%s", this.currentDay.getStrSignNow(), this.currentDay.getStrSignNext()));

                        String changeAtTemp = String.format("%s %s", context.getString(R.string.change_at), this.currentDay.getDtSignNext().toString(simpleTimeFormat));
                        signNowSince.setText(changeAtTemp);

                        signNextImg.setVisibility(View.VISIBLE);
                        signNextImg.setImageResource(this.currentDay.getSignImg2());
                    } else {
                        // Without a second icon, the first icon keeps wrap width and full height,
                        // with a left margin of main_margin and a right margin of half of it.
                        // getDimension returns pixels and the casts drop fractions: 33.6 px gives
                        // 33 left and 16 right.
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
                        int mainMarginLeft = (int) context.getResources().getDimension(R.dimen.main_margin);
                        lp.setMargins(mainMarginLeft, 0, mainMarginLeft / 2, 0);
                        signNowImg.setLayoutParams(lp);

                        signNextImg.setVisibility(View.GONE);
                        signNow.setText(this.currentDay.getStrSignNow());
                        signNowSince.setText(R.string.all_day_long);
                    }

                    TextView moonRiseSet = (TextView) dialog.findViewById(R.id.moonRiseSet);
                    moonRiseSet.setText(this.currentDay.getStrMoonRiseSet());

                    TextView sunRiseSet = (TextView) dialog.findViewById(R.id.sunRiseSet);
                    sunRiseSet.setText(this.currentDay.getStrSunRiseSet());

                    TextView vocFrom = (TextView) dialog.findViewById(R.id.vocFrom);
                    // The end of the window comes from getDtVocEnd, which picks either the next or
                    // the next-but-one sign-change time depending on today.
                    vocFrom.setText(context.getString(R.string.from_to, this.currentDay.getDtVocStart().toString(simpleDateTimeFormat), this.currentDay.getDtVocEnd().toString(simpleDateTimeFormat)));

                    // The descriptions, the daily-view button, the dismiss listener and show() all
                    // sit inside this check, so the dialog is displayed only when VERSION is PRO.
                    if (Constants.VERSION == Constants.TYPE.PRO) {
                        // The description section appears when either rating text exists. Each box
                        // is coloured and iconed by its own rating, and each wires its own
                        // add-to-calendar button back to onClick.
                        if (this.currentDay.getDescription1() != null || this.currentDay.getDescription2() != null) {
                            View descriptionView = dialog.findViewById(R.id.description);
                            descriptionView.setVisibility(View.VISIBLE);

                            TextView activityView = (TextView) dialog.findViewById(R.id.activity);
                            activityView.setVisibility(View.VISIBLE);
                            activityView.setText(FragmentCalendar.activity.getActivity());

                            if (this.currentDay.getDescription1() != null) {
                                LinearLayout wrapper1 = (LinearLayout) dialog.findViewById(R.id.descriptionWrapper1);
                                wrapper1.setBackgroundColor(this.currentDay.getRating1().getColor(colorPrefs));
                                wrapper1.setVisibility(View.VISIBLE);

                                ImageView wrapper1Icon = (ImageView) wrapper1.findViewById(R.id.iconDO1);
                                wrapper1Icon.setImageResource(this.currentDay.getRating1().getIconResource());

                                TextView wrapper1Desc = (TextView) wrapper1.findViewById(R.id.description1);
                                wrapper1Desc.setText(this.currentDay.getDescription1());

                                View addToCalendar1 = wrapper1.findViewById(R.id.btn_into_calendar1);
                                addToCalendar1.setOnClickListener(this);
                            }

                            // Because && binds tighter than ||, this block runs in two cases. The
                            // first is when description2 is non-null and differs from description1
                            // ignoring case. The second is when description1 is null; the
                            // enclosing check then guarantees that description2 is non-null.
                            if (this.currentDay.getDescription2() != null &&
                                    (this.currentDay.getDescription1() != null &&
                                            !this.currentDay.getDescription1().equalsIgnoreCase(this.currentDay.getDescription2()))
                                    || this.currentDay.getDescription1() == null) {
                                LinearLayout wrapper2 = (LinearLayout) dialog.findViewById(R.id.descriptionWrapper2);
                                wrapper2.setBackgroundColor(this.currentDay.getRating2().getColor(colorPrefs));
                                wrapper2.setVisibility(View.VISIBLE);

                                ImageView wrapper2Icon = (ImageView) wrapper2.findViewById(R.id.iconDO2);
                                wrapper2Icon.setImageResource(this.currentDay.getRating2().getIconResource());

                                TextView wrapper2Desc = (TextView) wrapper2.findViewById(R.id.description2);
                                wrapper2Desc.setText(this.currentDay.getDescription2());

                                View addToCalendar2 = wrapper2.findViewById(R.id.btn_into_calendar2);
                                addToCalendar2.setOnClickListener(this);
                            }
                        }

                        View switchToDailyView = dialog.findViewById(R.id.btn_switchToDailyView);
                        switchToDailyView.setOnClickListener(this);


                        // The listener reads the currentDay field at dismissal time, not when it
                        // is created. It calls closeDB however the dialog closes, whether by back
                        // press or by the daily-view button.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                currentDay.closeDB();
                            }
                        });

                        dialog.show();
                    }
                }
                break;

            case R.id.btn_switchToDailyView:
                // Passes the tapped day's date to the main activity and then dismisses the dialog,
                // which also runs the closeDB listener. If context is not an ActivityMain, nothing
                // happens.
                if (context != null && context instanceof ActivityMain) {
                    ((ActivityMain) context).switchToDailyView(this.currentDay.getToday());
                    dialog.dismiss();
                }
                break;
            // Builds an event for the first rating text. It starts at 00:00 of the day and ends at
            // the sign-change time, or at 23:59 when there is no change; a change at 14:30 gives
            // 00:00–14:30.
            case R.id.btn_into_calendar1:
                intent.setType("vnd.android.cursor.item/event");
                intent.putExtra(CalendarContract.Events.TITLE, FragmentCalendar.activity.getActivity());
                intent.putExtra(CalendarContract.Events.DESCRIPTION, this.currentDay.getDescription1());

                int endHour = 23;
                endHour = this.currentDay.isSignChange() ? this.currentDay.getDtSignNext().getHourOfDay() : endHour;
                int endMinute = 59;
                endMinute = this.currentDay.isSignChange() ? this.currentDay.getDtSignNext().getMinuteOfHour() : endMinute;
                // The shared Calendar is reset from today's millis before the fields are set, so
                // values left over from an earlier click do not carry over. Seconds and
                // milliseconds are kept from today's millis.
                c.setTimeInMillis(this.currentDay.getToday().getMillis());
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, c.getTimeInMillis());

                c.set(Calendar.HOUR_OF_DAY, endHour);
                c.set(Calendar.MINUTE, endMinute);
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, c.getTimeInMillis());

                context.startActivity(intent);
                break;
            // Builds an event for the second rating text, running from the sign-change time to
            // 23:59 of the same day; a change at 14:30 gives 14:30–23:59.
            case R.id.btn_into_calendar2:
                intent = new Intent(Intent.ACTION_EDIT);
                intent.setType("vnd.android.cursor.item/event");
                intent.putExtra(CalendarContract.Events.TITLE, FragmentCalendar.activity.getActivity());
                intent.putExtra(CalendarContract.Events.DESCRIPTION, this.currentDay.getDescription2());

                int startHours = this.currentDay.getDtSignNext().getHourOfDay();
                int startMinutes = this.currentDay.getDtSignNext().getMinuteOfHour();
                c.setTimeInMillis(this.currentDay.getToday().getMillis());
                c.set(Calendar.HOUR_OF_DAY, startHours);
                c.set(Calendar.MINUTE, startMinutes);
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, c.getTimeInMillis());

                c.set(Calendar.HOUR_OF_DAY, 23);
                c.set(Calendar.MINUTE, 59);
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, c.getTimeInMillis());

                context.startActivity(intent);
                break;
        }

    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    /**
     * Reads one cell's three image resource ids in the background and sets them on the main
     * thread. The holder may be rebound to another day before the task ends. onPostExecute
     * therefore applies the icons only if the holder still reports mPosition and the list still
     * has that index. For example, a holder bound at position 5 and rebound at position 12 drops
     * the result for 5.
     */
    private class ThumbnailTask extends AsyncTask<Void, Void, Void> {

        private int mPosition;
        private int moonImg;
        private int signImg1;
        private int signImg2;
        private ViewHolder mHolder;

        public ThumbnailTask(int position, ViewHolder holder) {
            mPosition = position;
            mHolder = holder;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mHolder.position == mPosition && objects.size() > mPosition) {
                mHolder.signIcon1.setImageResource(signImg1);
                mHolder.signAndRating1.setVisibility(View.VISIBLE);

                // The second sign icon and its row appear only on sign-change days; bindValues has
                // already set that row to GONE.
                if (objects.get(mPosition).isSignChange()) {
                    mHolder.signIcon2.setImageResource(signImg2);
                    mHolder.signIcon2.setVisibility(View.VISIBLE);
                    mHolder.signAndRating2.setVisibility(View.VISIBLE);
                }
                mHolder.moonIcon.setImageResource(moonImg);
                mHolder.moonIcon.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Reads the shared objects list by index from the background thread; the guard for a
            // shrunken list only runs later, in onPostExecute.
            signImg1 = objects.get(mPosition).getSignImg1();
            signImg2 = objects.get(mPosition).getSignImg2();
            moonImg = objects.get(mPosition).getMoonPhaseImg();
            return null;
        }
    }

    // Provide a reference to the views for each data item
    public class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout wrapper;
        public LinearLayout signAndRating1;
        public LinearLayout signAndRating2;

        public ImageView signIcon1;
        public ImageView signIcon2;
        public ImageView moonIcon;

        public View rating1;
        public View rating2;

        public TextView dateNo;
        public View itemView;

        /**
         * Index this holder was last bound to. ThumbnailTask compares it with its own position to
         * detect a recycled holder.
         */
        public int position;

        public ViewHolder(View itemView) {
            super(itemView);

            wrapper = (LinearLayout) itemView.findViewById(R.id.calDayBackground);
            signAndRating1 = (LinearLayout) itemView.findViewById(R.id.signAndRating1);
            signAndRating2 = (LinearLayout) itemView.findViewById(R.id.signAndRating2);

            rating1 = itemView.findViewById(R.id.rating1);
            rating2 = itemView.findViewById(R.id.rating2);

            dateNo = (TextView) itemView.findViewById(R.id.calDay);
            moonIcon = (ImageView) itemView.findViewById(R.id.moonIcon);
            signIcon1 = (ImageView) itemView.findViewById(R.id.signIcon1);
            signIcon2 = (ImageView) itemView.findViewById(R.id.signIcon2);

            this.itemView = itemView;
        }

        public void bindValues(CalendarDay currentItem, int position) {
            this.position = position;

            this.dateNo.setText(String.valueOf(currentItem.getDateOfMonth()));
            // The icons and sign rows are reset first because holders are reused. For content
            // days, ThumbnailTask makes them visible again once its ids arrive; blank days keep
            // them hidden.
            this.moonIcon.setVisibility(View.INVISIBLE);
            this.signAndRating1.setVisibility(View.INVISIBLE);
            this.signAndRating2.setVisibility(View.GONE);

            // days without content only get a grey date
            if (currentItem.getType() == CalendarDay.DayType.Blank) {
                this.dateNo.setTextColor(Color.GRAY);
                // no highlight left from a day this holder showed before
                this.wrapper.setBackgroundResource(0);

            } else {

                // A negative activity id hides both rating bars. Otherwise bar 1 is coloured and
                // shown, while bar 2 and the second sign row are shown only on sign-change days.
                if (FragmentCalendar.activity.getId() < 0) {
                    this.rating1.setVisibility(View.INVISIBLE);
                    this.rating2.setVisibility(View.INVISIBLE);
                } else {
                    rating1.setVisibility(View.VISIBLE);
                    this.rating1.setBackgroundColor(currentItem.getRating1().getColor(colorPrefs));
                    this.rating1.setBackgroundColor(currentItem.getRating1().getColor(colorPrefs));

                    if (currentItem.isSignChange()) {
                        this.rating2.setBackgroundColor(currentItem.getRating2().getColor(colorPrefs));
                        this.rating2.setVisibility(View.VISIBLE);
                        this.signAndRating2.setVisibility(View.VISIBLE);
                    } else {
                        this.signAndRating2.setVisibility(View.GONE);
                    }
                }

                // set Text in Calendar to white
                this.dateNo.setTextColor(Color.WHITE);

                // highlight marked days
                if (currentItem.isSetStroke()) {
                    this.wrapper.setBackgroundColor(Color.DKGRAY);
                } else {
                    this.wrapper.setBackgroundColor(Color.BLACK);
                }

                // A task starts on every bind of a content day, so one recycled holder can have
                // several tasks pending at once. Only a task whose position still matches applies
                // its icons.
                ThumbnailTask task = new ThumbnailTask(position, this);
                task.execute();
            }

            // save tag for onclick method
            itemView.setTag(currentItem);
        }
    }


}
