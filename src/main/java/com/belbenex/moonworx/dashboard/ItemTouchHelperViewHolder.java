/*
 * Lets a list row react when it becomes selected and when released.
 */
package com.belbenex.moonworx.dashboard;

public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
