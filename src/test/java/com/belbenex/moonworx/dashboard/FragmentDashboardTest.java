/*
 * Opens the dashboard through OpenFromDrawer and checks, in grid cells, where each element lands
 * in portrait and landscape, what the add dialog shows after a long press, and that a drag only
 * reorders elements in edit mode. cells turns pixel bounds into column and row numbers by dividing
 * by the width of one column, and drag feeds a synthetic touch stream into the RecyclerView.
 * restoreZone puts back both default zones after each test, and the dialog test resets the static
 * isDefault flag it changes.
 */
package com.belbenex.moonworx.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belbenex.moonworx.R;
import com.belbenex.moonworx.activities.OpenFromDrawer;

import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class FragmentDashboardTest {

    private RecyclerView openDashboard() {
        // open returns the activity opened at the dashboard entry; the grid is its
        // dashboard_elements list.
        return (RecyclerView) OpenFromDrawer.open(R.id.nav_dashboard, 0).findViewById(R.id.dashboard_elements);
    }

    /** Each shown element as "name@column,row widthxheight" in cells, in the adapter's order. */
    private static String cells(RecyclerView grid, int columns) {
        // Cells are taken as square, so one column's width measures rows too: with a 480-pixel
        // grid and 4 columns a cell is 120, and a view at left 240, top 360, sized 240 by 120
        // prints @2,3 2x1.
        int cell = grid.getWidth() / columns;
        StringBuilder b = new StringBuilder();
        DashboardAdapter adapter = (DashboardAdapter) grid.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // findViewByPosition gives null for items that aren't laid out, so every element has
            // to be on screen.
            View v = grid.getLayoutManager().findViewByPosition(i);
            // The bound holder's view type must match what the adapter reports for that position.
            assertEquals(adapter.getItemViewType(i), grid.getChildViewHolder(v).getItemViewType());
            b.append(adapter.getItem(i)).append('@').append(v.getLeft() / cell).append(',').append(v.getTop() / cell)
                    .append(' ').append(v.getWidth() / cell).append('x').append(v.getHeight() / cell).append("; ");
        }
        return b.toString();
    }

    private final TimeZone zone = TimeZone.getDefault();
    private final DateTimeZone jodaZone = DateTimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
        DateTimeZone.setDefault(jodaZone);
    }

    @Test
    public void elementsTakeTheirSpansOnFourColumnsAndTheCurvesFollowTheSeededPerson() {
        // Both zones are fixed so the date arithmetic behind the curves doesn't depend on the
        // machine's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        DateTimeZone.setDefault(DateTimeZone.UTC);
        RecyclerView grid = openDashboard();
        // The month curves take all four columns and two rows; the 2x1 elements then fill two per
        // row, left to right.
        assertEquals("BiorhythmLinesMonth@0,0 4x2; SunRiseSet@0,2 2x1; MoonRiseSet@2,2 2x1; "
                + "SignNowText@0,3 2x1; SignNextText@2,3 2x1; MoonPhaseNow@0,4 2x1; ", cells(grid, 4));
        // the first run's person is born today, so all three curves start at 0
        View lines = grid.getLayoutManager().findViewByPosition(0);
        // Each curve text begins with its value and a space, so "0 " means the curve starts at
        // zero.
        for (int id : new int[]{R.id.txtEmotional, R.id.txtIntellectual, R.id.txtPhysical})
            assertTrue(((TextView) lines.findViewById(id)).getText().toString().startsWith("0 "));
    }

    @Test
    public void landscapeHasEightColumns() {
        // Set before the activity is built so the landscape layout is used; the 2x1 elements now
        // fill the space beside the curves first.
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals("BiorhythmLinesMonth@0,0 4x2; SunRiseSet@4,0 2x1; MoonRiseSet@6,0 2x1; "
                + "SignNowText@4,1 2x1; SignNextText@6,1 2x1; MoonPhaseNow@0,2 2x1; ", cells(openDashboard(), 8));
    }

    @Test
    public void aLongPressInTheAddDialogShowsEveryCheckboxAndChecksOnlyThePressedElement() {
        // The add button belongs to the activity's layout, not the grid, so it is found from the
        // root view.
        openDashboard().getRootView().findViewById(R.id.add_dashboard_element).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView moons = ShadowDialog.getLatestDialog().findViewById(R.id.moon_elements);
        try {
            // Long-pressing position 1 marks MoonPhaseNext as default, which the expected string
            // shows as '+'.
            moons.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item).performLongClick();
            shadowOf(Looper.getMainLooper()).idle();
            String shown = "";
            // A fresh FragmentDashboard lists the moon elements in the dialog's order; VISIBLE is
            // 0, so each trailing 0 is a shown checkbox.
            ArrayList<DashboardElements.ELEMENT> elements = new FragmentDashboard().getMoonElements();
            for (int i = 0; i < elements.size(); i++) {
                DashboardElements.ELEMENT e = elements.get(i);
                shown += e + (e.isDefault ? "+" : "-") + moons.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.check_element).getVisibility() + " ";
            }
            assertEquals("MoonPhaseNow+0 MoonPhaseNext+0 MoonRiseSet+0 SignNowText+0 SignNextText+0 VoidOfCourse-0 ", shown);
        } finally {
            // isDefault lives on the enum constant and outlives this test, so it is reset even
            // when the assertion fails.
            DashboardElements.ELEMENT.MoonPhaseNext.isDefault = false;
        }
    }

    /** Drags the element at position from down by rows cells, as a finger does. */
    private static void drag(RecyclerView grid, int from, float rows) {
        View v = grid.getLayoutManager().findViewByPosition(from);
        // The gesture starts at the center of the view.
        float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int k = 1; k <= 10; k++) {
            // Ten moves 20 ms apart reach rows times the view's height, e.g. 1.5 rows of a
            // 120-pixel view end 180 pixels lower; idling after each lets the drag handling react.
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 20, MotionEvent.ACTION_MOVE, x, y + v.getHeight() * rows * k / 10f, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + v.getHeight() * rows, 0));
        // A second of looper time lets any settle animation finish before positions are read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void editModeLetsADragMoveAnElementAndNothingMovesOutsideIt() {
        RecyclerView grid = openDashboard();
        // Outside edit mode the same drag must leave every cell unchanged.
        String before = cells(grid, 4);
        drag(grid, 1, 1.5f);
        assertEquals(before, cells(grid, 4));

        grid.getRootView().findViewById(R.id.edit_dashboard).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        drag(grid, 1, 1.5f);
        // In edit mode, dragging SunRiseSet 1.5 rows down swaps it with SignNowText below it; the
        // other elements keep their cells.
        assertEquals("BiorhythmLinesMonth@0,0 4x2; SignNowText@0,2 2x1; MoonRiseSet@2,2 2x1; "
                + "SunRiseSet@0,3 2x1; SignNextText@2,3 2x1; MoonPhaseNow@0,4 2x1; ", cells(grid, 4));
    }
}
