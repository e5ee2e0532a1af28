/*
 * Builds the dashboard's cards, giving each element its own view type so each card gets its own
 * layout. An element's ordinal is its view type. onCreateViewHolder turns it back into the
 * element, inflates that element's layout and fills it from the Day and date format given to
 * setValues; elements without a case of their own keep the plain edit-list row. At bind time each
 * card only gets a touch listener that starts a drag on press, while drags and swipes reorder or
 * remove entries in the adapter's own list, which getItems hands out. setmItems and setValues must
 * come before the list asks for items or creates views.
 */
package com.belbenex.moonworx.dashboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbenex.moonworx.R;
import com.belbenex.moonworx.activities.ActivityMain;
import com.belbenex.moonworx.biorhythm.BioPreferences;
import com.belbenex.moonworx.biorhythm.BioRhythm;
import com.belbenex.moonworx.biorhythm.BiorhythmObject;
import com.belbenex.moonworx.calculations.Functions;
import com.belbenex.moonworx.objects.Day;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.ItemViewHolder>
    implements ItemTouchHelperAdapter {

    /**
     * Stays null until setmItems is called, so getItemCount and getItemViewType throw before that.
     */
    private ArrayList<DashboardElements.ELEMENT> mItems;
    private final OnStartDragListener mDragStartListener;
    /**
     * Read only in onCreateViewHolder. Views already created keep the text they were filled with,
     * so a later setValues reaches only views created afterwards.
     */
    private Day day;
    private String simpleDateTimeFormat;
    private final SharedPreferences sharedPrefs;
    private boolean editMode = false;

    public DashboardAdapter(Context context, OnStartDragListener dragStartListener) {
        mDragStartListener = dragStartListener;
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setmItems(ArrayList<DashboardElements.ELEMENT> mItems) {
        // Copied so that reorders and removals here don't touch the caller's list.
        this.mItems = new ArrayList<>(mItems);
    }

    /**
     * Returns the internal list itself, not a copy, so it reflects the order and removals made by
     * dragging and swiping.
     */
    public ArrayList<DashboardElements.ELEMENT> getItems() { return mItems; }

    public DashboardElements.ELEMENT getItem(int index) { return mItems.get(index); }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_item_edit_dashboard, parent, false);
        // Works because getItemViewType returns the element's ordinal and values() is in
        // declaration order, so view type 8 gives SunRiseSet. Reordering the constants keeps the
        // two in step, since both sides use the ordinal.
        switch (DashboardElements.ELEMENT.values()[viewType]) {

            // These cases, and the others that only break, keep the list_item_edit_dashboard view
            // inflated above.
            case DailyViewBig:
                break;
            case DailyViewMedium:
                break;
            case DailyViewSmall:
                break;
            case MoonPhaseNext:
                inflatedView = LayoutInflater.from(parent.getContext())
                        .inflate(DashboardElements.ELEMENT.MoonPhaseNext.getResID(), parent, false);
                TextView nextPhase = (TextView)inflatedView.findViewById(R.id.datePhaseNext);
                // Cards are filled at creation, not in onBindViewHolder. A recycled view still
                // shows the right card because each element has its own view type, so the view
                // only ever goes to the same element.
                nextPhase.setText(day.getDatePhaseNextStr());
                break;
            case BiorhythmLinesMonth:
                inflatedView = LayoutInflater.from(parent.getContext())
                        .inflate(DashboardElements.ELEMENT.BiorhythmLinesMonth.getResID(), parent, false);
                BioRhythm linesBio = (BioRhythm)inflatedView.findViewById(R.id.curvesBiorhythm);
                Calendar today = Calendar.getInstance();
                // The first stored person, as on the biorhythm screen; with none stored, the epoch.
                ArrayList<BiorhythmObject> persons = new BioPreferences().getAllBiorhyms(parent.getContext());
                long bioBirthTime = persons == null || persons.isEmpty() ? 0 : persons.get(0).getDate().getTime();
                linesBio.setBioRhythmValues(parent.getContext(), bioBirthTime, today, ActivityMain.BACKGROUND,true);
                linesBio.setTextFields((TextView) inflatedView.findViewById(R.id.txtEmotional),
                        (TextView) inflatedView.findViewById(R.id.txtIntellectual),
                        (TextView) inflatedView.findViewById(R.id.txtPhysical),
                        (TextView) inflatedView.findViewById(R.id.lastBiodate),
                        (TextView) inflatedView.findViewById(R.id.todayBiodate),
                        (TextView) inflatedView.findViewById(R.id.nextBiodate));
                break;
            case MoonPhaseNow:
                inflatedView = LayoutInflater.from(parent.getContext())
                        .inflate(DashboardElements.ELEMENT.MoonPhaseNow.getResID(), parent, false);
                ImageView moonPhaseNow = (ImageView)inflatedView.findViewById(R.id.moonNowImg);
                moonPhaseNow.setImageResource(day.getMoonImages()[2]);
                TextView textPhaseNow = (TextView)inflatedView.findViewById(R.id.txtPhaseNow);
                textPhaseNow.setText(day.getStrPhaseCurrent());
                break;
            case BiorhythmBars:
                break;
            case BiorhythmCircles:
                break;
            case BiorhythmLinesWeek:
                break;
            case BiorhythmValues:
                break;
            case MoonRiseSet:
                inflatedView = LayoutInflater.from(parent.getContext())
                        .inflate(DashboardElements.ELEMENT.MoonRiseSet.getResID(), parent, false);
                TextView textViewRiseSet = (TextView)inflatedView.findViewById(R.id.moonRiseSet);
                textViewRiseSet.setText(day.getStrMoonRiseSet());
                break;
            case SignNowText:
                inflatedView = LayoutInflater.from(parent.getContext())
                        .inflate(DashboardElements.ELEMENT.SignNowText.getResID(), parent, false);
                ImageView imgSignCurrent = (ImageView)inflatedView.findViewById(R.id.signNowImg);
                imgSignCurrent.setImageResource(day.getImgSignNow());
                TextView textNow = (TextView)inflatedView.findViewById(R.id.signNowSince);
                textNow.setText(day.getDtSignNow().toString(simpleDateTimeFormat));
                TextView textSignNow = (TextView)inflatedView.findViewById(R.id.signNow);
                textSignNow.setText(day.getStrSignNow());
                break;
            case SignNextText:
                inflatedView = LayoutInflater.from(parent.getContext())
                        .inflate(DashboardElements.ELEMENT.SignNextText.getResID(), parent, false);
                // Two lookups: a string resource named icon_ plus the next sign's name holds a
                // mipmap name, which is then looked up as a mipmap. If no such string exists,
                // getIdentifier returns 0 and getString throws Resources.NotFoundException.
                String mimapName = parent.getContext().getResources().getString(parent.getContext().getResources().getIdentifier
                        ("icon_" + Functions.getNextSign(day.geteSignNow()).toString(), "string", parent.getContext().getPackageName()));
                int imgSignNext = parent.getContext().getResources().getIdentifier(mimapName,
                                        "mipmap", parent.getContext().getPackageName());
                ImageView imgSignTomorrow = (ImageView)inflatedView.findViewById(R.id.signNextImg);
                imgSignTomorrow.setImageResource(imgSignNext);
                TextView txtNext = (TextView)inflatedView.findViewById(R.id.signNextOn);
                txtNext.setText(day.getDtSignNext().toString(simpleDateTimeFormat));
                TextView txtSignNext = (TextView)inflatedView.findViewById(R.id.signNext);
                txtSignNext.setText(day.getStrSignNext());
                break;
            case SignNextImg:
                break;
            case SunRiseSet:
                inflatedView = LayoutInflater.from(parent.getContext())
                        .inflate(DashboardElements.ELEMENT.SunRiseSet.getResID(), parent, false);
                TextView textView = (TextView)inflatedView.findViewById(R.id.sunRiseSet);
                textView.setText(day.getStrSunRiseSet());
                break;
            case VoidOfCourse:
                break;
            default:
                break;
        }
        // Applied to every view type, including the plain rows. Because it happens at creation,
        // views already built keep their old background when edit mode changes.
        if (editMode)
            inflatedView.setBackgroundResource(R.drawable.edit_border);
        else
            inflatedView.setBackgroundResource(R.drawable.black_rounded_corners);
        return new ItemViewHolder(inflatedView);
    }

    @Override
    public int getItemViewType(int position) {
        // Using the ordinal as the view type means copies of one element share a recycling pool
        // and each element gets its own layout.
        return mItems.get(position).ordinal();
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        // Start a drag whenever the handle view is touched
        holder.viewHandler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // viewHandler is the whole card, so a press anywhere on it starts the drag.
                // getActionMasked drops the pointer-index bits, so a press is recognised on its
                // own.
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    mDragStartListener.onStartDrag(holder);
                }
                // Returning false leaves the event unconsumed, so the card's other touch and click
                // handling still receives it.
                return false;
            }
        });
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes from the internal copy and reports the removed position, so the rows after it
        // shift up by one.
        mItems.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Exchanges just the two entries: moving 1 to 2 in [A, B, C] gives [A, C, B].
        Collections.swap(mItems, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // Every move is accepted, whatever the positions.
        return true;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder
            implements ItemTouchHelperViewHolder {

        /**
         * The card's root view, the same one passed to super as itemView.
         */
        public final View viewHandler;


        public ItemViewHolder(View vHandler) {
            super(vHandler);
            viewHandler = vHandler;

        }

        @Override
        public void onItemSelected() {

        }

        @Override
        public void onItemClear() {

        }

    }
    /**
     * Must be called before views are created, because cases in onCreateViewHolder dereference day
     * and format dates with simpleDateTimeFormat.
     */
    public void setValues(Day day, String simpleDateTimeFormat) {
        this.day = day;
        this.simpleDateTimeFormat = simpleDateTimeFormat;
    }
    /**
     * Affects only views created after this call, since the background is chosen in
     * onCreateViewHolder.
     */
    public void setEditMode(boolean mode) {
        this.editMode = mode;
    }
}
