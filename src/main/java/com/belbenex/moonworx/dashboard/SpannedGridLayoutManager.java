/*
 * Places every adapter item in a vertical grid by first-fit search over a growing list of per-row
 * occupancy arrays, then measures and lays out all children in one pass with exact cell-sized
 * specs. Scrolling does no relayout; it only shifts the children already placed. `scrollY` and
 * `contentHeight` are shared between `onLayoutChildren` and `scrollVerticallyBy`, so the scroll
 * limits always come from the most recent layout pass. The span lookup is asked once for each
 * position, 0 to count-1, on every layout pass.
 */
package com.belbenex.moonworx.dashboard;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Vertical grid where each item covers its column and row span; items go in adapter order to the
 * first free cell (rows top-down, columns left-right) where the span fits. All children are laid
 * out at once, which is enough for a dashboard.
 */
public class SpannedGridLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Supplies the column and row span for an adapter position; the layout clamps whatever it
     * returns to at least 1, and the column span to at most `columns`.
     */
    public interface GridSpanLookup {
        SpanInfo getSpanInfo(int position);
    }

    public static class SpanInfo {
        public int columnSpan;
        public int rowSpan;

        public SpanInfo(int columnSpan, int rowSpan) {
            this.columnSpan = columnSpan;
            this.rowSpan = rowSpan;
        }
    }

    private final GridSpanLookup spanLookup;
    private final int columns;
    /**
     * Cell width divided by cell height: with a cell width of 200 and a ratio of 2.0, cells are
     * 100 pixels high.
     */
    private final float cellAspectRatio;
    /**
     * Pixels the content is scrolled down; it is kept within 0 to `contentHeight` minus the
     * visible height, both here and in `scrollVerticallyBy`.
     */
    private int scrollY = 0;
    private int contentHeight = 0;

    public SpannedGridLayoutManager(GridSpanLookup spanLookup, int columns, float cellAspectRatio) {
        this.spanLookup = spanLookup;
        this.columns = columns;
        this.cellAspectRatio = cellAspectRatio;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        // Integer division leaves any remainder unused at the right: a 1000-pixel inner width over
        // 3 columns gives 333-pixel cells and one spare pixel.
        int cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / columns;
        int cellHeight = Math.round(cellWidth / cellAspectRatio);
        ArrayList<boolean[]> taken = new ArrayList<>();
        int count = state.getItemCount();
        int[][] cells = new int[count][];
        for (int i = 0; i < count; i++) {
            SpanInfo span = spanLookup.getSpanInfo(i);
            // Without the upper clamp, a span wider than the grid would never satisfy the inner
            // loop's bound, and the unbounded row loop below would never end.
            int colSpan = Math.max(1, Math.min(span.columnSpan, columns));
            int rowSpan = Math.max(1, span.rowSpan);
            int row, col;
            // The row loop has no limit; it always ends because `fits` treats rows past the end of
            // `taken` as free, so at worst the item starts a new row at column 0.
            search:
            for (row = 0; ; row++) {
                for (col = 0; col + colSpan <= columns; col++) {
                    if (fits(taken, row, col, colSpan, rowSpan)) break search;
                }
            }
            // Rows are added lazily as all-false arrays, so `taken` grows only as far as the
            // lowest occupied row.
            for (int r = row; r < row + rowSpan; r++) {
                while (taken.size() <= r) taken.add(new boolean[columns]);
                for (int c = col; c < col + colSpan; c++) taken.get(r)[c] = true;
            }
            // Stored as {col, row, colSpan, rowSpan}. With 3 columns and spans (2,1), (1,2),
            // (2,1), the items land at (0,0), (2,0) covering rows 0 and 1, and (0,1).
            cells[i] = new int[]{col, row, colSpan, rowSpan};
        }
        // Content height is the number of occupied rows times the cell height; partially filled
        // rows count as whole rows.
        contentHeight = taken.size() * cellHeight;
        // Re-clamps the kept scroll position after the content has shrunk; the outer max returns 0
        // when the content is shorter than the view.
        scrollY = Math.max(0, Math.min(scrollY, contentHeight - visibleHeight()));
        Rect insets = new Rect();
        for (int i = 0; i < count; i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            // The decoration insets are taken out of the measure size so that the child plus its
            // decorations fill the spanned cells exactly.
            calculateItemDecorationsForChild(child, insets);
            int width = cells[i][2] * cellWidth;
            int height = cells[i][3] * cellHeight;
            child.measure(View.MeasureSpec.makeMeasureSpec(width - insets.left - insets.right, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height - insets.top - insets.bottom, View.MeasureSpec.EXACTLY));
            int left = getPaddingLeft() + cells[i][0] * cellWidth;
            // Subtracting `scrollY` keeps the current scroll position across relayouts.
            int top = getPaddingTop() + cells[i][1] * cellHeight - scrollY;
            layoutDecorated(child, left, top, left + width, top + height);
        }
    }

    /**
     * Only rows that already exist are checked; rows below `taken.size()` count as empty, which is
     * what lets the search loop in `onLayoutChildren` terminate.
     */
    private boolean fits(ArrayList<boolean[]> taken, int row, int col, int colSpan, int rowSpan) {
        for (int r = row; r < Math.min(row + rowSpan, taken.size()); r++) {
            for (int c = col; c < col + colSpan; c++) {
                if (taken.get(r)[c]) return false;
            }
        }
        return true;
    }

    private int visibleHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    public void onItemsMoved(RecyclerView recyclerView, int from, int to, int itemCount) {
        // Placement depends on adapter order, so any move needs a full relayout.
        requestLayout();
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int max = Math.max(0, contentHeight - visibleHeight());
        // Clamps `dy` so that `scrollY` stays within 0 and max. For example, with content 1500, a
        // visible height of 1000, `scrollY` 400 and `dy` 300, only 100 is scrolled and returned,
        // which tells RecyclerView how much was consumed.
        int scrolled = Math.max(-scrollY, Math.min(dy, max - scrollY));
        scrollY += scrolled;
        offsetChildrenVertical(-scrolled);
        return scrolled;
    }
}
