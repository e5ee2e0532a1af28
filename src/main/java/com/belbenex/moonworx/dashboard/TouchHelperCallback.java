/*
 * Bridges ItemTouchHelper to an `ItemTouchHelperAdapter`. `getMovementFlags` reads
 * `movementEnabled` each time a drag begins, so `enableMovement` and `disableMovement` take effect
 * from the next drag. Moves go straight to `onItemMove` with both adapter positions. View holders
 * that implement `ItemTouchHelperViewHolder` get `onItemSelected` when an item is picked up and
 * `onItemClear` once ItemTouchHelper has reset the view.
 */
package com.belbenex.moonworx.dashboard;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Passes drag moves and swipes to the adapter; drags are started by the fragment through
 * startDrag and only move items while movement is enabled (edit mode). Items are dragged in all
 * four directions on the grid and never swiped.
 */
public class TouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter mAdapter;
    /**
     * Starts false, so the movement flags are zero and nothing can be dragged until
     * `enableMovement` is called.
     */
    private boolean movementEnabled = false;

    public TouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    public void enableMovement() {
        movementEnabled = true;
    }

    public void disableMovement() {
        movementEnabled = false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // A long press never starts a drag; only an explicit `startDrag` call on the
        // ItemTouchHelper does.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = movementEnabled
                ? ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;
        // The swipe flags are always 0.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // The adapter's return value decides whether ItemTouchHelper treats the move as done.
        return mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
        }
        // The holder is notified before super, and only for non-idle states, so a release (idle
        // with a null holder) reaches only `clearView`.
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Super first resets the view's translation and elevation, then the holder can restore its
        // own look.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
        }
    }
}
