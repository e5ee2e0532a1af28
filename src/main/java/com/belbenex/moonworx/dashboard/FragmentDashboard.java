/*
 * Shows a grid of dashboard elements for today, laid out by a spanned grid whose column count
 * depends on whether the display is wider than it is tall. onCreate loads the current day and the
 * date/time format. onCreateView and onConfigurationChanged both call populateViewForOrientation,
 * which builds a new adapter, layout manager, touch callback and item touch helper each time. The
 * edit button toggles edit mode, switching drag movement on or off through the stored callback and
 * adapter. The add button opens a full-screen dialog listing biorhythm and moon elements.
 */
package com.belbenex.moonworx.dashboard;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belbenex.moonworx.R;
import com.belbenex.moonworx.activities.Start;
import com.belbenex.moonworx.calculations.Functions;
import com.belbenex.moonworx.objects.Day;
import com.belbenex.moonworx.objects.Moon;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class FragmentDashboard extends Fragment implements View.OnClickListener, OnStartDragListener {

    private View view;
    private String simpleDateTimeFormat;
    private SharedPreferences sharedPrefs;
    /**
     * Read by the edit button handler to pick the button icon and whether drag movement is
     * enabled.
     */
    private boolean isEditMode = false;

    private RecyclerView gridLayout;
    private ItemTouchHelper mItemTouchHelper;
    private SpannedGridLayoutManager layoutManager;
    private DashboardAdapter adapter;
    /**
     * Stored as floats but cast to int when handed to the layout manager, giving 8 columns in
     * landscape and 4 in portrait.
     */
    private static float LAND_COLS = 8f;
    private static float PORT_COLS = 4f;
    /**
     * The current sign's element of this day picks the background of both the dashboard and the
     * add dialog.
     */
    private Day day;
    /**
     * Kept in a field because edit mode switches movement on and off after the grid is built.
     */
    private TouchHelperCallback callback;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /** Go back to the start activity if no context */
        if (getContext() == null) {
            // Without a context no day or preferences can be loaded, so those fields stay null.
            startActivity(new Intent(getActivity(), Start.class));
        }
            // do all other stuff if context exists
            else {
                day = new Moon(getContext()).getDayForOneDate(DateTime.now());
                this.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                // With neither preference stored this becomes "dd.MM.yyyy, HH:mm".
                this.simpleDateTimeFormat = sharedPrefs.getString("date_format", "dd.MM.yyyy") + ", " + sharedPrefs.getString("time_format", "HH:mm");
            }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // A code-built container serves as the fragment's root, so a configuration change can
        // empty and refill it without replacing the root view.
        FrameLayout mainLayout = new FrameLayout(getActivity());

        populateViewForOrientation(inflater, mainLayout);

        return mainLayout;

    }

    // rebuilds the dashboard inside the given group, with the column count chosen by screen orientation
    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        // Clears the previous dashboard so inflating again does not stack a second copy inside the
        // container.
        viewGroup.removeAllViewsInLayout();
        final DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Orientation comes from pixel sizes: 1920x1080 gives landscape and 8 columns, while a
        // square screen counts as portrait and gives 4.
        int currentOrientation = displayMetrics.widthPixels > displayMetrics.heightPixels ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;

        int columns = currentOrientation == Configuration.ORIENTATION_LANDSCAPE ? (int) LAND_COLS : (int) PORT_COLS;

        adapter = new DashboardAdapter(getActivity(), this);
        // The new adapter, callback and button icon are outside edit mode, and so is the flag.
        isEditMode = false;
        adapter.setmItems(getDefaultDashboardElements());
        adapter.setValues(day, simpleDateTimeFormat);
        // Inflating with a root attaches the layout to the container and returns the container
        // itself, so later lookups search the whole dashboard.
        view = inflater.inflate(R.layout.fragment_dashboard, viewGroup);
        view.findViewById(R.id.dashboard).setBackgroundResource(Functions.getBackgroundResource(this.day.geteSignNow().getSignElement()));



        layoutManager = new SpannedGridLayoutManager(
                new SpannedGridLayoutManager.GridSpanLookup() {
                    @Override
                    public SpannedGridLayoutManager.SpanInfo getSpanInfo(int position) {
                        // span taken from the element's horizontal and vertical size
                        return new SpannedGridLayoutManager.SpanInfo(adapter.getItem(position).gethSize(), adapter.getItem(position).getvSize());
                    }
                }, columns, 1f
        );
        // The layout manager is set after the adapter, and its span lookup reads sizes from that
        // same adapter by position.
        gridLayout = view.findViewById(R.id.dashboard_elements);
        gridLayout.setHasFixedSize(true);
        gridLayout.setAdapter(adapter);
        gridLayout.setLayoutManager(layoutManager);

        // Each rebuild binds a fresh helper and callback to the fresh adapter, replacing the ones
        // from any earlier orientation.
        callback = new TouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(gridLayout);

        // Both buttons route to onClick, which tells them apart by view id.
        view.findViewById(R.id.edit_dashboard).setOnClickListener(this);
        view.findViewById(R.id.add_dashboard_element).setOnClickListener(this);
    }

    /**
     * Keeps the enum's declaration order and takes only default elements with a positive resource
     * id. It returns an empty list if none qualify.
     */
    private ArrayList<DashboardElements.ELEMENT> getDefaultDashboardElements() {
        ArrayList<DashboardElements.ELEMENT> elements = new ArrayList<>();
        for (int i = 0; i < DashboardElements.ELEMENT.values().length; i++) {
            if (DashboardElements.ELEMENT.values()[i].isDefault()
                    && DashboardElements.ELEMENT.values()[i].getResID() > 0) {
                elements.add(DashboardElements.ELEMENT.values()[i]);
            }
        }
        return elements;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Relies on getView returning the FrameLayout from onCreateView. The rebuild also drops
        // edit mode and any unsaved drag order.
        populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_dashboard_element:
                // A full-screen theme without a title bar, so the dialog covers the dashboard.
                final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                dialog.setContentView(R.layout.dialog_dashboard_elements);
                dialog.findViewById(R.id.dialogBackground).setBackgroundResource(Functions.getBackgroundResource(this.day.geteSignNow().getSignElement()));
                RecyclerView bioElements = dialog.findViewById(R.id.bio_elements);
                // Biorhythm choices are shown in one column and moon choices in two.
                bioElements.setAdapter(new BioElementsAdapter(getBioElements()));
                bioElements.setLayoutManager(new GridLayoutManager(getContext(), 1));

                RecyclerView moonElements = dialog.findViewById(R.id.moon_elements);
                moonElements.setAdapter(new ElementsAdapter(getMoonElements()));
                moonElements.setLayoutManager(new GridLayoutManager(getContext(), 2));

                dialog.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case R.id.edit_dashboard:
                // Here view is the clicked button. findViewById returns the view itself when its
                // own id matches, so this finds the button.
                this.isEditMode = !this.isEditMode;
                FloatingActionButton fab = ((FloatingActionButton) view.findViewById(R.id.edit_dashboard));
                if (isEditMode) {
                    fab.setImageResource(R.mipmap.btn_save);
                    goToEditMode();
                } else {
                    fab.setImageResource(R.mipmap.btn_edit);
                    leaveEditMode();
                }
                break;

        }
    }

    /**
     * Turns off dragging, then rebinds every holder so items drop their edit-mode state. Passing
     * the same adapter to swapAdapter with false keeps existing views. The layout manager is then
     * set again.
     */
    private void leaveEditMode() {
        callback.disableMovement();
        adapter.setEditMode(isEditMode);
        saveItems();
        gridLayout.swapAdapter(adapter, false);
        gridLayout.setLayoutManager(layoutManager);
        adapter.notifyDataSetChanged();
    }

    /**
     * Writes each item's title and index to the debug log, in the adapter's current order after
     * any drags.
     */
    private void saveItems() {
        for(int i = 0; i < adapter.getItems().size(); i++){
            Log.d(FragmentDashboard.class.getSimpleName(), adapter.getItems().get(i).getTitle() + ", pos: " + i);
        }

    }

    /**
     * Mirrors leaveEditMode, except that it enables movement and logs nothing.
     */
    private void goToEditMode() {
        callback.enableMovement();
        adapter.setEditMode(isEditMode);
        gridLayout.swapAdapter(adapter, false);
        gridLayout.setLayoutManager(layoutManager);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Hands the holder to the helper attached to the grid so it starts a drag for that item.
        mItemTouchHelper.startDrag(viewHolder);
    }


    /**
     * Builds a new list of the five biorhythm elements for the add dialog on each call.
     */
    public ArrayList<DashboardElements.ELEMENT> getBioElements(){
        ArrayList<DashboardElements.ELEMENT> bios =  new ArrayList<>();
        bios.add(DashboardElements.ELEMENT.BiorhythmBars);
        bios.add(DashboardElements.ELEMENT.BiorhythmCircles);
        bios.add(DashboardElements.ELEMENT.BiorhythmLinesMonth);
        bios.add(DashboardElements.ELEMENT.BiorhythmLinesWeek);
        bios.add(DashboardElements.ELEMENT.BiorhythmValues);
        return bios;
    }

    /**
     * Builds a new list of the six moon and sign elements, shown in the dialog's two-column list.
     */
    public ArrayList<DashboardElements.ELEMENT> getMoonElements(){
        ArrayList<DashboardElements.ELEMENT> moons =  new ArrayList<>();
        moons.add(DashboardElements.ELEMENT.MoonPhaseNow);
        moons.add(DashboardElements.ELEMENT.MoonPhaseNext);
        moons.add(DashboardElements.ELEMENT.MoonRiseSet);
        moons.add(DashboardElements.ELEMENT.SignNowText);
        moons.add(DashboardElements.ELEMENT.SignNextText);
        moons.add(DashboardElements.ELEMENT.VoidOfCourse);
        return moons;
    }
}
