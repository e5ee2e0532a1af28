/*
 * Lets an adapter react when a list item is moved or dismissed, by position.
 */
package com.belbenex.moonworx.dashboard;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
